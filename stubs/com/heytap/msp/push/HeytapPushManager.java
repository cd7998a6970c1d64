package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the OPPO (Heytap) push SDK: no push server is reached. On an OPPO-family device
 * init registers after a short delay, as the real round trip would, and then yields a register id.
 */
public class HeytapPushManager {
    private static final String TAG = "HeytapPushManager";
    private static final long REGISTER_DELAY = 3000;
    private static volatile String registerId;

    public static void init(final Context context, boolean debug) {
        registerId = null;
        if (!isSupportPush()) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                registerId = UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString();
                Log.i(TAG, "registered: " + registerId);
            }
        }, REGISTER_DELAY);
    }

    public static boolean isSupportPush() {
        String device = (Build.BRAND + " " + Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        return device.contains("oppo") || device.contains("realme") || device.contains("oneplus");
    }

    public static String getRegisterID() {
        return registerId;
    }

    public static void requestNotificationPermission() {
        Log.i(TAG, "requestNotificationPermission");
    }
}
