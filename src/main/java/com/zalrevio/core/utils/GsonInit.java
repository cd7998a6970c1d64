/*
 * Parses JSON into the requested class through one Gson held in a static field.
 */
package com.zalrevio.core.utils;

import com.google.gson.Gson;

/**
 * The app's one Gson.
 */
public final class GsonInit {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
