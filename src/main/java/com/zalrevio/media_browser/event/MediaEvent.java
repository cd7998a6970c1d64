package com.zalrevio.media_browser.event;

import org.greenrobot.eventbus.EventBus;

/**
 * 浏览器事件 on EventBus's default bus: 1 open, 2 error (obj: code), 4 close, 5 saved (obj: path).
 */
public class MediaEvent {
    public final int code;
    public final Object obj;

    private MediaEvent(int code, Object obj) {
        this.code = code;
        this.obj = obj;
    }

    public static void post(int code) {
        post(code, null);
    }

    public static void post(int code, Object obj) {
        EventBus.getDefault().post(new MediaEvent(code, obj));
    }
}
