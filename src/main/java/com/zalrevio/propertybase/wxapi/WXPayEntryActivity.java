/*
 * Receives WeChat payment callbacks, posts the outcome as a WeixinEvent, and then closes. onCreate
 * and onNewIntent pass each intent to an API object built with WeixinPlugin.appId(), which
 * dispatches to onReq or onResp, the same as in the authorization and share entry activity.
 */
package com.zalrevio.propertybase.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalrevio.plugin.WeixinPlugin;
import com.zalrevio.plugin.weixin.WeixinEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import timber.log.Timber;

/**
 * 微信支付回调类
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxapi;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxapi = WXAPIFactory.createWXAPI(this, WeixinPlugin.appId());
        wxapi.handleIntent(getIntent(), this);
    }

    @Override @Instrumented protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // setIntent first, so getIntent returns the intent now being handled.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    @Override public void onReq(BaseReq req) {
        Timber.e("onReq() called with: req = [ %s ]", req.toString());
    }

    /**
     * Only pay results are handled; any other response just finishes the activity.
     */
    @Override public void onResp(BaseResp resp) {
        // 支付结果
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The success payload is PayResp.returnKey, not errStr. The cast holds because
                    // the type was already checked as COMMAND_PAY_BY_WX.
                    WeixinEvent.postPay(0, ((PayResp) resp).returnKey);
                    break;
                // Only ERR_COMM maps to -1. Any code not listed, including ERR_AUTH_DENIED, keeps
                // the SDK's own code and message.
                case BaseResp.ErrCode.ERR_COMM:
                    WeixinEvent.postPay(-1, "支付失败");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    WeixinEvent.postPay(999, "取消支付");
                    break;
                default:
                    WeixinEvent.postPay(resp.errCode, resp.errStr);
                    break;
            }
        }
        finish();
    }

}
