package com.zalrevio.core.base;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/**
 * Sends results to a JS callback as a JSON array: the status, then the data in order.
 */
public class CallbackWrapper {
    private final CallbackContext context;
    private boolean keep;

    public CallbackWrapper(CallbackContext context) {
        this.context = context;
    }

    /**
     * Keeps the JS callback open for the next result only.
     */
    public CallbackWrapper keep(boolean keep) {
        this.keep = keep;
        return this;
    }

    public void success(int status, Object... data) {
        JSONArray message = new JSONArray();
        message.put(status);
        for (Object item : data) {
            message.put(item);
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, message);
        result.setKeepCallback(keep);
        keep = false;
        context.sendPluginResult(result);
    }
}
