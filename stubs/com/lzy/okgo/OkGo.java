package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

/**
 * Replacement for the OkGo HTTP library (not served): the calls the app makes, on the real OkHttp.
 */
public class OkGo {
    public static GetRequest get(String url) {
        return new GetRequest(url);
    }
}
