package com.zalrevio.propertybase;

import android.app.Application;
import android.content.Context;

import com.zalrevio.core.base.AppInit;
import com.zalrevio.plugin.getuipush.AppInitImpl;

import timber.log.Timber;

/**
 * Creates every AppInit of the app and calls it at each of its own stages.
 */
public class MainApplication extends Application {
    private final AppInit[] appInits = {new AppInitImpl()};

    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        for (AppInit appInit : appInits) {
            appInit.attachBaseContext(base);
        }
    }

    @Override public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        for (AppInit appInit : appInits) {
            appInit.onCreate(this);
        }
    }
}
