/*
 * Prints instead of asserting: each stage of start-up writes one line, so the output alone shows
 * how far the start got.
 */
package com.zalrevio.propertybase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start command: runs the app on Robolectric from its manifest (the Application,
 * then the launcher) and prints what started.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent push = shadowOf(app).getNextStartedService();
        // A null intent means no service was started, and it prints as "none".
        System.out.println("AppInitImpl ran, push service started: " + (push == null ? "none" : push.getComponent().getClassName()));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        System.out.println("Launcher " + activity.getClass().getName() + " loaded: " + shadowOf((WebView) appView.getView()).getLastLoadedUrl());
        // Lists every registered plugin, service name first and then its class.
        for (PluginEntry entry : appView.getPluginManager().getPluginEntries()) {
            System.out.println("Plug-in registered: " + entry.service + " -> " + entry.pluginClass);
        }
    }
}
