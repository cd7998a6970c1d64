package com.zalrevio.plugin;

/**
 * WeChat settings of the app.
 */
public class WeixinPlugin {
    /**
     * The app's WeChat app id, as registered on WeChat's open platform: set the real one here.
     */
    private static final String APP_ID = "wx0000000000000000";

    public static String appId() {
        return APP_ID;
    }
}
