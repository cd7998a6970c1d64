package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

/**
 * Stand-in for the GeTui push SDK's entry point: no push server is reached. initialize starts the
 * app's own push service, the one its manifest declares that extends PushService.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }

    /**
     * Unlike the real SDK, which also registers for a client id, this only starts the first
     * declared service whose class extends PushService.
     */
    public void initialize(Context context) {
        log("initialize " + context.getPackageName());
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                Class<?> type = Class.forName(info.name, false, context.getClassLoader());
                if (PushService.class.isAssignableFrom(type)) {
                    context.startService(new Intent(context, type));
                    log("started " + info.name);
                    return;
                }
            }
            log("no PushService declared");
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            log("initialize failed: " + e);
        }
    }

    private void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }
}
