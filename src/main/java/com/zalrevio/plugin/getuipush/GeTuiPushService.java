package com.zalrevio.plugin.getuipush;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.heytap.msp.push.HeytapPushManager;
import com.igexin.sdk.PushService;

/**
 * 个推推送服务
 */
public class GeTuiPushService extends PushService {
    private static Handler handler = new Handler();
    private Runnable requestNotification = new RequestNotificationRunnable();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId);
        HeytapPushManager.init(getApplicationContext(), false);
        if (HeytapPushManager.isSupportPush()) {
            // The first check runs after one second. The runnable then re-posts itself every two
            // seconds until OPPO returns a register ID, with no limit on retries. A pending check
            // from an earlier start is removed first, so only one polling chain runs.
            handler.removeCallbacks(requestNotification);
            handler.postDelayed(requestNotification, 1000);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // 等待OPPO推送注册完成后再申请通知权限
    protected static class RequestNotificationRunnable implements Runnable {
        @Override
        public void run() {
            if (TextUtils.isEmpty(HeytapPushManager.getRegisterID())) {
                // Polling continues while the ID is null or empty. The permission request is made
                // only once, after registration.
                handler.postDelayed(this, 2000);
            } else {
                HeytapPushManager.requestNotificationPermission();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback on the shared static handler, which ends
            // the polling loop when the service is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
