/*
 * Cordova plugin action that opens a full-screen media browser from a JSON list of URLs and
 * reports the browser's lifecycle back to JavaScript. open parses the URL list and the start
 * index, drops blank entries, sorts each URL into video or image by its file extension, and
 * launches MediaBrowserActivity with a fixed configuration. The plugin registers on the default
 * EventBus when it is initialized. onMediaEvent runs on the main thread and turns MediaEvent codes
 * into results on the inherited callback. onExecute accepts only the action "open" and returns
 * false for any other action.
 */
package com.zalrevio.plugin.mmediapreviewer;

import android.text.TextUtils;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.GsonInit;
import com.zalrevio.media_browser.MediaBrowserActivity;
import com.zalrevio.media_browser.bean.BottomBarConfig;
import com.zalrevio.media_browser.bean.MediaBrowserConfig;
import com.zalrevio.media_browser.bean.MediaBrowserSource;
import com.zalrevio.media_browser.event.MediaEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

public class MMediaPreviewer extends BaseCordovaPlugin {

    @Override public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Without this registration onMediaEvent is never called.
        EventBus.getDefault().register(this);
    }

    @Override public boolean onExecute(String action, JSONArray args, CallbackWrapper wrapper) throws JSONException {
        if (action.equals("open")) {
            this.open(args, wrapper);
            return true;
        }
        return false;
    }

    private void open(JSONArray args, CallbackWrapper wrapper) {
        LinkedList<String> mediaUrls;
        int startIndex;
        try {
            // args[0] is a JSON array encoded as a string, not a nested JSONArray, and args[1] is
            // the start index. A missing or wrongly typed argument throws, and the catch below
            // reports it.
            String mediaUrlsJson = args.getString(0);
            startIndex = args.getInt(1);
            // Gson fills a raw LinkedList. A JSON null yields a null list, and a non-string
            // element fails when the loop reads it as a String. Both cases throw inside the try
            // and are reported below.
            mediaUrls = GsonInit.fromJson(mediaUrlsJson, LinkedList.class);
            // Null and empty entries are dropped. For example, ["a.jpg","","b.mp4"] becomes
            // ["a.jpg","b.mp4"], and startIndex drops by one for each entry removed before it.
            int position = 0, requested = startIndex;
            for (Iterator<String> iterator = mediaUrls.iterator(); iterator.hasNext(); position++) {
                if (TextUtils.isEmpty(iterator.next())) {
                    iterator.remove();
                    // requested keeps the original index, so each position is compared against it
                    // and not against the shrinking startIndex. For example, with startIndex 2
                    // over ["a","","b"], the blank at position 1 is before 2, so startIndex
                    // becomes 1 and still points at "b".
                    if (position < requested) {
                        startIndex--;
                    }
                }
            }
        } catch (Exception e) {
            // Parse failures are reported through wrapper.success with status 1, code 1001 and the
            // exception's text, and the browser is not opened.
            wrapper.success(1, 1001, e + "");
            return;
        }

        // This is also reached when every entry was blank.
        if (mediaUrls.isEmpty()) {
            wrapper.success(1, 1001, "mediaUrls is empty");
            return;
        }

        ArrayList<MediaBrowserSource> sources = new ArrayList<>();
        for (String mediaUrl : mediaUrls) {
            MediaBrowserSource item = new MediaBrowserSource();
            // The match is a case-sensitive suffix test. A URL ending in ".MP4", or with a query
            // string after the extension, is therefore treated as an image.
            if (mediaUrl.endsWith(".mp4") || mediaUrl.endsWith(".avi") || mediaUrl.endsWith(".asf") || mediaUrl.endsWith(".mkv") || mediaUrl.endsWith(".wmv") || mediaUrl.endsWith(".mpeg4") || mediaUrl.endsWith(".rm") || mediaUrl.endsWith(".mov") || mediaUrl.endsWith(".rmvb")
                    || mediaUrl.endsWith(".flv")) {
                item.setVideoSource(mediaUrl);
            } else {
                item.setImageSource(mediaUrl);
            }
            sources.add(item);
        }

        MediaBrowserConfig config = new MediaBrowserConfig();
        config.setCanLongPressWithSave(true);
        config.setText("");
        config.setHorizontalOrientation(2);
        config.setVerticalOrientation(2);
        BottomBarConfig bottomBarConfig = new BottomBarConfig();
        bottomBarConfig.setShow(true);
        bottomBarConfig.setShowChange(true);
        config.setBottomBar(bottomBarConfig);

        // activity is inherited from the base plugin, and startIndex is the value adjusted by the
        // loop above.
        MediaBrowserActivity.start(activity, sources, startIndex, config);
    }

    /**
     * Codes 7 and 3 are only logged. Codes 1 and 2 call keep(true) before reporting, and codes 4
     * and 5 report without it. Code 1 sends status 0, code 2 sends status 1 with the event object,
     * code 4 sends status 2, and code 5 sends status 3 with the object as text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onMediaEvent(MediaEvent event) {
        switch (event.code) {
            case 7:
                Timber.d("onMediaEvent: TOGGLE_IMAGE" + event.obj.toString());
                break;
            case 3:
                Timber.d("onMediaEvent: DOWNLOAD_IMAGE: " + event.obj.toString());
                break;
            case 1:
                Timber.d("onMediaEvent: OPEN");
                callback.keep(true).success(0, "open success");
                break;
            case 4:
                Timber.d("onMediaEvent: CLOSE");
                callback.success(2, "close");
                break;
            case 2:
                Timber.d("onMediaEvent: ERROR");
                callback.keep(true).success(1, event.obj);
                break;
            case 5:
                Timber.d("onMediaEvent: SAVE," + event.obj);
                callback.success(3, event.obj + "");
                break;
            default:
                break;
        }
    }
}
