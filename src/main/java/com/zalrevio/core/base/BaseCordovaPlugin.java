/*
 * Turns Cordova's execute call into onExecute for subclasses. initialize stores the host activity
 * first; then each execute wraps its CallbackContext, keeps the wrapper in a field and passes it
 * on.
 */
package com.zalrevio.core.base;

import android.app.Activity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plug-in base: keeps the host activity and the callback of the latest call.
 */
public abstract class BaseCordovaPlugin extends CordovaPlugin {
    protected Activity activity;
    protected CallbackWrapper callback;

    @Override public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        activity = cordova.getActivity();
    }

    @Override public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Replaced on every call, so the field reaches only the latest JS call; replying to an
        // older call needs the wrapper that onExecute was given.
        callback = new CallbackWrapper(callbackContext);
        return onExecute(action, args, callback);
    }

    public abstract boolean onExecute(String action, JSONArray args, CallbackWrapper wrapper) throws JSONException;
}
