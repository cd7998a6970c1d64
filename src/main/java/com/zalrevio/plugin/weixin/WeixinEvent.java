/*
 * Wraps a WeChat result in an event with a type, a code and data, and posts it on EventBus's
 * default bus, with one helper per type.
 */
package com.zalrevio.plugin.weixin;

import org.greenrobot.eventbus.EventBus;

/**
 * A WeChat result posted on the default EventBus: which result it is, its code and its data.
 */
public class WeixinEvent {
    /**
     * Values for the type field; each post helper sets one of them.
     */
    public static final int AUTH = 1;
    public static final int SHARE = 2;
    public static final int MINI_PROGRAM = 3;
    public static final int PAY = 4;

    public final int type;
    public final int code;
    public final Object data;

    public WeixinEvent(int type, int code, Object data) {
        this.type = type;
        this.code = code;
        this.data = data;
    }

    public static void postAuth(int code, Object data) {
        EventBus.getDefault().post(new WeixinEvent(AUTH, code, data));
    }

    public static void postShare(int code, String message) {
        EventBus.getDefault().post(new WeixinEvent(SHARE, code, message));
    }

    public static void postMiniProgram(String extMsg) {
        // Mini-program results carry no code of their own, so the code is always 0.
        EventBus.getDefault().post(new WeixinEvent(MINI_PROGRAM, 0, extMsg));
    }

    public static void postPay(int code, String message) {
        EventBus.getDefault().post(new WeixinEvent(PAY, code, message));
    }
}
