package com.otaliastudios.cameraview;

import java.io.File;

/**
 * Stand-in for CameraView 1.x's listener of the camera device's results.
 */
public abstract class CameraListener {
    public void onCameraError(CameraException exception) {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }
}
