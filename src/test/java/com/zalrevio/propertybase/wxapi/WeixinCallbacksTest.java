/*
 * Tests WXEntryActivity and WXPayEntryActivity by delivering WeChat SDK responses the way the SDK
 * does and reading what the activities publish. They publish WeixinEvent objects on the default
 * EventBus and, for shares, a local broadcast whose action is ShareHandler's canonical name, with
 * an int "code" extra. Each test goes through deliver, which packs the response, sends it through
 * MMessageActV2, builds the entry activity from the recorded intent and requires it to finish. The
 * tests then check how each response kind and error code maps to event type, code and data.
 */
package com.zalrevio.propertybase.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalrevio.plugin.weixin.ShareHandler;
import com.zalrevio.plugin.weixin.WeixinEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeixinCallbacksTest {
    /**
     * Events in arrival order; deliver removes the one it returns.
     */
    private final List<WeixinEvent> events = new ArrayList<>();
    private final List<Integer> broadcastCodes = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // 12345 would show up for a broadcast that lacks the code extra.
            broadcastCodes.add(intent.getIntExtra("code", 12345));
        }
    };
    private final Application app = RuntimeEnvironment.getApplication();

    @Before public void register() {
        EventBus.getDefault().register(this);
        // The filter matches only intents whose action is ShareHandler's canonical class name.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(ShareHandler.class.getCanonicalName()));
    }

    @After public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe public void onEvent(WeixinEvent event) {
        events.add(event);
    }

    /** Delivers the response as WeChat does: through the SDK's message channel, then handleIntent. */
    private WeixinEvent deliver(Class<? extends Activity> entry, BaseResp resp, int errCode) {
        // For example errCode -3 gives errStr "err -3", which the error tests expect as data.
        resp.errCode = errCode;
        resp.errStr = "err " + errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send starts an activity, which Robolectric records instead of launching.
        MMessageActV2.send(app, args);
        // The token extra is added to the recorded intent before the entry activity is built from
        // it.
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Activity activity = Robolectric.buildActivity(entry, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Every delivered response must end the entry activity.
        assertTrue(activity.isFinishing());
        // Returns the latest event, or null if the activity posted none.
        return events.isEmpty() ? null : events.remove(events.size() - 1);
    }

    @Test public void authOkPostsCodeStateLangCountry() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        resp.state = "st";
        resp.lang = "zh_CN";
        resp.country = "CN";
        // A successful auth carries a JSON object with code, state, lang and country copied from
        // the response.
        WeixinEvent event = deliver(WXEntryActivity.class, resp, 0);
        assertEquals(WeixinEvent.AUTH, event.type);
        assertEquals(0, event.code);
        JSONObject data = (JSONObject) event.data;
        assertEquals("c0de", data.getString("code"));
        assertEquals("st", data.getString("state"));
        assertEquals("zh_CN", data.getString("lang"));
        assertEquals("CN", data.getString("country"));
    }

    @Test public void shareOkPostsEventAndBroadcast() {
        WeixinEvent event = deliver(WXEntryActivity.class, new SendMessageToWX.Resp(), 0);
        assertEquals(WeixinEvent.SHARE, event.type);
        assertEquals(0, event.code);
        // A successful share sends exactly one broadcast, with code 0.
        assertEquals("[0]", broadcastCodes.toString());
    }

    @Test public void miniProgramPostsExtMsg() {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "from mini program";
        WeixinEvent event = deliver(WXEntryActivity.class, resp, 0);
        assertEquals(WeixinEvent.MINI_PROGRAM, event.type);
        assertEquals("from mini program", event.data);
    }

    @Test public void payOkPostsReturnKey() {
        PayResp resp = new PayResp();
        resp.returnKey = "key";
        WeixinEvent event = deliver(WXPayEntryActivity.class, resp, 0);
        assertEquals(WeixinEvent.PAY, event.type);
        assertEquals(0, event.code);
        assertEquals("key", event.data);
    }

    @Test public void authErrors() {
        // ERR_AUTH_DENIED becomes -1 and ERR_USER_CANCEL becomes 999; any other code is kept, with
        // errStr as data.
        assertEquals(-1, deliver(WXEntryActivity.class, new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED).code);
        assertEquals(999, deliver(WXEntryActivity.class, new SendAuth.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL).code);
        WeixinEvent other = deliver(WXEntryActivity.class, new SendAuth.Resp(), BaseResp.ErrCode.ERR_SENT_FAILED);
        assertEquals(BaseResp.ErrCode.ERR_SENT_FAILED, other.code);
        assertEquals("err -3", other.data);
    }

    @Test public void shareErrorsBroadcastTheirCodes() {
        // Each call adds one broadcast code, so the list below is in call order.
        assertEquals(-1, deliver(WXEntryActivity.class, new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED).code);
        assertEquals(999, deliver(WXEntryActivity.class, new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL).code);
        assertEquals(BaseResp.ErrCode.ERR_UNSUPPORT, deliver(WXEntryActivity.class, new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_UNSUPPORT).code);
        // An unknown error keeps its code in the event but broadcasts -1.
        assertEquals("[-1, 999, -1]", broadcastCodes.toString());
    }

    @Test public void payErrorsAndOtherTypes() {
        // Pay error -1 gives the fixed text as data, -2 gives code 999, and another code such as
        // -5 passes errStr through.
        assertEquals("支付失败", deliver(WXPayEntryActivity.class, new PayResp(), -1).data);
        assertEquals(999, deliver(WXPayEntryActivity.class, new PayResp(), -2).code);
        assertEquals("err -5", deliver(WXPayEntryActivity.class, new PayResp(), -5).data);
        // An auth response sent to the pay entry posts no event, yet deliver still checks that the
        // activity finished.
        assertEquals(null, deliver(WXPayEntryActivity.class, new SendAuth.Resp(), 0));
    }
}
