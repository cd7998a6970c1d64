package com.zalrevio.core.base;

import android.app.Application;
import android.content.Context;

/**
 * A part of the app that is called back at the Application's stages.
 */
public interface AppInit {

    void attachBaseContext(Context base);

    void onCreate(Application application);
}
