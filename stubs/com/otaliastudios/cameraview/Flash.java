package com.otaliastudios.cameraview;

/**
 * Stand-in for CameraView 1.x's flash modes.
 */
public enum Flash {
    OFF, ON, AUTO
}
