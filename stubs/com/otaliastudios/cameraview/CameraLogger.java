package com.otaliastudios.cameraview;

import android.util.Log;

/**
 * Stand-in for CameraView 1.x's logger: at verbose level the stand-in device logs its actions.
 */
public class CameraLogger {
    public static final int LEVEL_VERBOSE = 0;
    private static int level = 3;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    static void log(String message) {
        if (level == LEVEL_VERBOSE) {
            Log.v("CameraView", message);
        }
    }
}
