package com.zalrevio.library_medio.util;

import android.app.Activity;
import android.content.Intent;

import java.util.Locale;

public class CommonUtils {

    /**
     * An Intent for a system capture action, allowed to write to the Uri it is given.
     */
    public static Intent generateSystemIntent(Activity activity, String action) {
        return new Intent(action).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * "mm:ss", e.g. 6000 -> "00:06".
     */
    public static String formatTime(long millis) {
        return String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
    }
}
