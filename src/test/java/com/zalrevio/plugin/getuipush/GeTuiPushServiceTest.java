/*
 * Tests GeTuiPushService, started from the intent the app queued at start-up. With the
 * manufacturer set to OPPO, the service keeps scheduling main-looper work and requests
 * notification permission once; the tests count the requests by log entries under the
 * HeytapPushManager tag. With another manufacturer nothing is scheduled, and destroying the
 * service stops the polling.
 */
package com.zalrevio.plugin.getuipush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.heytap.msp.push.HeytapPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GeTuiPushServiceTest {

    private ServiceController<GeTuiPushService> startPushService() {
        // The service the push SDK started from AppInitImpl.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(GeTuiPushService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Counts log entries whose message is exactly "requestNotificationPermission".
     */
    private int permissionRequests() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HeytapPushManager")) {
            if (item.msg.equals("requestNotificationPermission")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void pollsUntilRegisteredThenRequestsPermissionOnce() {
        ShadowBuild.setManufacturer("OPPO");
        startPushService();
        // No request after two seconds, and exactly one after ten more, so later polls do not
        // repeat it.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(0, permissionRequests());
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(1, permissionRequests());
    }

    @Test
    public void noPollingWithoutOppoPushAndDestroyStopsPolling() {
        ShadowBuild.setManufacturer("Google");
        startPushService();
        shadowOf(Looper.getMainLooper()).idle();
        // Duration.ZERO here means idle left nothing scheduled on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        ShadowBuild.setManufacturer("OPPO");
        // Destroyed right after starting, the service makes no request in ten seconds of looper
        // time.
        startPushService().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(0, permissionRequests());
    }
}
