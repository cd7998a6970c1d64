package com.lzy.okgo.request;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Replacement for OkGo's GET request (not served): a synchronous call on the real OkHttp.
 */
public class GetRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    public Response execute() throws IOException {
        return CLIENT.newCall(new Request.Builder().url(url).build()).execute();
    }
}
