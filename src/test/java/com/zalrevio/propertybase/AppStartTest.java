/*
 * Checks start-up from the manifest. Robolectric creates MainApplication, whose initialisation
 * started GeTuiPushService and wrote logs under the AppInitImpl tag. MainActivity then loads the
 * bundled index page into its Cordova web view, with MMediaPreviewer as the first registered
 * plugin entry.
 */
package com.zalrevio.propertybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.zalrevio.plugin.getuipush.GeTuiPushService;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationRunsAppInitsAndLauncherLoadsPage() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MainApplication.class, app.getClass());
        // AppInitImpl initialised the push SDK, which started the app's push service and logged
        // through Timber.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(GeTuiPushService.class.getName(), started.getComponent().getClassName());
        assertFalse(ShadowLog.getLogsForTag("AppInitImpl").isEmpty());

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // appView is a private field of the activity, so it is read by reflection.
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        assertEquals("file:///android_asset/www/index.html", shadowOf((WebView) appView.getView()).getLastLoadedUrl());
        // Only the first plugin entry is checked.
        assertEquals("MMediaPreviewer", appView.getPluginManager().getPluginEntries().iterator().next().service);
    }
}
