package com.otaliastudios.cameraview;

/**
 * Stand-in for CameraView 1.x's camera error.
 */
public class CameraException extends RuntimeException {
    public CameraException(Throwable cause) {
        super(cause);
    }
}
