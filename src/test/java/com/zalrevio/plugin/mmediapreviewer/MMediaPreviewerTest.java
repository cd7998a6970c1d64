/*
 * Tests the MMediaPreviewer Cordova plugin as MainActivity's web view loads it. The setup reads
 * the private appView field by reflection, looks the plugin up by service name and gives it a
 * CallbackContext that records results instead of sending them to JavaScript. The "open" action
 * takes a JSON string of URLs and an index. The tests check the started browser intent, the
 * results sent back as the browser opens and closes, and error 1001 for bad arguments.
 */
package com.zalrevio.plugin.mmediapreviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalrevio.media_browser.MediaBrowserActivity;
import com.zalrevio.media_browser.bean.MediaBrowserSource;
import com.zalrevio.propertybase.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MMediaPreviewerTest {
    /**
     * Results in the order the plugin sent them.
     */
    private final List<PluginResult> results = new ArrayList<>();
    private MainActivity launcher;
    private CordovaPlugin plugin;
    private CallbackContext callbackContext;

    @Before public void loadPlugin() {
        launcher = Robolectric.setupActivity(MainActivity.class);
        CordovaWebView appView = ReflectionHelpers.getField(launcher, "appView");
        plugin = appView.getPluginManager().getPlugin("MMediaPreviewer");
        // The JS bridge's callback, recording what is sent to it.
        callbackContext = new CallbackContext("MMediaPreviewer1", appView) {
            @Override public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        };
    }

    /**
     * Sends [urls, index] as a JSON string, requires execute to accept it, and returns the latest
     * result's message, or null if none was sent yet.
     */
    private String open(String urls, Object index) throws Exception {
        assertTrue(plugin.execute("open", new JSONArray().put(urls).put(index).toString(), callbackContext));
        return results.isEmpty() ? null : results.get(results.size() - 1).getMessage();
    }

    @Test public void openStartsBrowserAndForwardsItsEvents() throws Exception {
        // The empty middle entry is dropped, which leaves two sources. The .jpg becomes an image
        // source, the .mp4 a video source, and index 1 passes through. No result is sent before
        // the browser runs.
        assertEquals(null, open("[\"/sdcard/a.jpg\",\"\",\"http://127.0.0.1:8080/b.mp4\"]", 1));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MediaBrowserActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<MediaBrowserSource> sources = intent.getParcelableArrayListExtra("extra_browser_sources");
        assertEquals(2, sources.size());
        assertEquals("/sdcard/a.jpg", sources.get(0).getImageSource());
        assertEquals("http://127.0.0.1:8080/b.mp4", sources.get(1).getVideoSource());
        assertEquals(1, intent.getIntExtra("extra_current_index", -1));

        // "open success" arrives only once the browser activity is set up; keepCallback stays true
        // so later results can follow.
        ActivityController<MediaBrowserActivity> browser = Robolectric.buildActivity(MediaBrowserActivity.class, intent).setup();
        assertEquals("[0,\"open success\"]", results.get(0).getMessage());
        assertTrue(results.get(0).getKeepCallback());
        browser.get().onBackPressed();
        // Idling runs the posted work that delivers the close result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2,\"close\"]", results.get(1).getMessage());
        // The close result does not keep the callback, which ends the exchange with JavaScript.
        assertFalse(results.get(1).getKeepCallback());
    }

    @Test public void badArgsAnswer1001() throws Exception {
        // A urls string that is not a JSON array, and next a call with no index, both answer 1001
        // with a message.
        assertTrue(open("not a json array", 0).startsWith("[1,1001,"));
        assertTrue(plugin.execute("open", "[\"[\\\"a.jpg\\\"]\"]", callbackContext));
        assertTrue(results.get(1).getMessage().startsWith("[1,1001,"));
        // An all-empty list gets its own message, and an unknown action makes execute return
        // false.
        assertEquals("[1,1001,\"mediaUrls is empty\"]", open("[\"\",\"\"]", 0));
        assertFalse(plugin.execute("close", "[]", callbackContext));
        // No case that failed started an activity.
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
    }
}
