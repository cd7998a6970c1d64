/*
 * Starts the push SDK when the application is created and sends the SDK's debug log lines to
 * Timber; attachBaseContext does nothing.
 */
package com.zalrevio.plugin.getuipush;

import android.app.Application;
import android.content.Context;

import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;
import com.zalrevio.core.base.AppInit;

import timber.log.Timber;

/**
 * 每个AppInitImpl实例会在Application生命周期中的各个阶段得到回调
 */
public class AppInitImpl implements AppInit {

    @Override public void attachBaseContext(Context base) {

    }

    @Override public void onCreate(Application application) {
        // The logger is set before initialize runs, so lines the SDK logs while it starts up are
        // forwarded too.
        PushManager.getInstance().setDebugLogger(application, new IUserLoggerInterface() {
            @Override public void log(String s) {
                Timber.d(s);
            }
        });
        PushManager.getInstance().initialize(application);
    }
}
