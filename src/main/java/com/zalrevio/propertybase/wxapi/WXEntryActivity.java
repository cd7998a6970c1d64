/*
 * Receives callbacks from the WeChat app for authorization, mini-program launches and sharing, and
 * turns each result into a WeixinEvent for the plugin side. It sits in the wxapi package under the
 * app package with this class name, which is where the WeChat SDK delivers its callbacks. onCreate
 * builds the API object with the plugin's app id and hands it the launching intent. onNewIntent
 * does the same for an intent delivered to the existing instance. handleIntent dispatches to
 * onReq, which only logs, or to onResp. onResp maps the WeChat error code to a result code and
 * then finishes the activity: 0 for success, -1 for denial, 999 for cancel, and otherwise the raw
 * code.
 */
package com.zalrevio.propertybase.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalrevio.plugin.WeixinPlugin;
import com.zalrevio.plugin.weixin.ShareHandler;
import com.zalrevio.plugin.weixin.WeixinEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 微信事件处理类
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent for later intents to the same instance.
     */
    private IWXAPI wxapi;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxapi = WXAPIFactory.createWXAPI(this, WeixinPlugin.appId());
        wxapi.handleIntent(getIntent(), this);
    }

    @Override @Instrumented protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the original launching intent, not the
        // one being handled now.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    @Override public void onReq(BaseReq req) {
        Timber.e("onReq() called with: req = [ %s ]", req.toString());
    }

    @Override public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH: // 授权
                // The cast holds because responses of type COMMAND_SENDAUTH are SendAuth.Resp
                // objects.
                SendAuth.Resp auth = (SendAuth.Resp) resp;
                switch (auth.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        WeixinEvent.postAuth(-1, "拒绝授权");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        WeixinEvent.postAuth(999, "取消授权");
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        // On success the code, state, lang and country go into one JSON object. A
                        // JSONException from put is only printed, so the event is still posted
                        // with whatever fields were set.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("code", auth.code);
                            object.put("state", auth.state);
                            object.put("lang", auth.lang);
                            object.put("country", auth.country);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        WeixinEvent.postAuth(0, object);
                        break;
                    default:
                        // Any other authorization error passes the SDK's own code and message
                        // through unchanged.
                        Timber.e("code:%s,message:%s", auth.errCode, auth.errStr);
                        WeixinEvent.postAuth(auth.errCode, auth.errStr);
                        break;
                }
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM: // 小程序
                // extMsg carries the data the mini program returned and is forwarded as-is.
                WeixinEvent.postMiniProgram(((WXLaunchMiniProgram.Resp) resp).extMsg);
                break;
            default: // 分享
                // Any other type is treated as a share result. Each outcome goes to
                // both WeixinEvent and a local broadcast. An unknown error keeps its own code in
                // the event but broadcasts -1.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        WeixinEvent.postShare(-1, "分享失败");
                        sendBroadcast(-1);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        WeixinEvent.postShare(999, "取消分享");
                        sendBroadcast(999);
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        WeixinEvent.postShare(0, "分享成功");
                        sendBroadcast(0);
                        break;
                    default:
                        Timber.e("code:%s,message:%s", resp.errCode, resp.errStr);
                        WeixinEvent.postShare(resp.errCode, resp.errStr);
                        sendBroadcast(-1);
                        break;
                }
                break;
        }
        // This runs for every response type, so the activity closes as soon as the result has been
        // posted.
        finish();
    }

    private void sendBroadcast(int code) {
        // The action string is ShareHandler's canonical class name. Only receivers registered for
        // that action with LocalBroadcastManager get the code extra.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ShareHandler.class.getCanonicalName()).putExtra("code", code));
    }
}
