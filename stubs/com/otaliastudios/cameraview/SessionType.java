package com.otaliastudios.cameraview;

/**
 * Stand-in for CameraView 1.x's session types: pictures or videos.
 */
public enum SessionType {
    PICTURE, VIDEO
}
