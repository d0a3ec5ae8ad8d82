package com.tencent.wnsnetsdk.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.tencent.wnsnetsdk.WnsTestSdk.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tencent.wnsnetsdk.WnsTestSdk;
import com.tencent.wnsnetsdk.client.WnsClient;
import com.tencent.wnsnetsdk.ipc.AbstractPushService;
import com.tencent.wnsnetsdk.ipc.IPushClient;
import com.tencent.wnsnetsdk.data.PushData;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * A timer set through the client is kept by the service's WnsTimerCenter and, on the service's
 * alarm tick, handed to the app's push service; an expired one fires once as expired and is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class WnsTimerTest {
    private Application app;
    private WnsClient client;

    /** The app's push service, as an app declares one. */
    public static class AppPushService extends AbstractPushService {
        volatile String timer;
        volatile boolean expired;

        @Override
        public boolean onPushReceived(PushData[] pushes, long uin) {
            return false;
        }

        @Override
        public boolean onWnsTimer(String timerName, boolean repeat) {
            expired = repeat;
            timer = timerName;
            return true;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        client = WnsTestSdk.start(app);
    }

    private Intent pushStart() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (IPushClient.PUSH_ACTION.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** Fires the service's next alarm and delivers what it starts to the app's push service. */
    private AppPushService tick() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        next.operation.send();
        Intent[] started = new Intent[1];
        // Skips the starts of the SDK's own service.
        await(() -> started[0] != null || (started[0] = pushStart()) != null);
        AppPushService push = Robolectric.buildService(AppPushService.class, started[0]).create().startCommand(0, 1).get();
        await(() -> push.timer != null);
        return push;
    }

    @Test
    public void timerFiresWhileValidThenOnceExpired() throws Exception {
        long now = System.currentTimeMillis();
        client.setTimer("moment.sync", now - 1000, now + 60_000, false);
        await(() -> client.checkTimerByPrefix("moment"));

        AppPushService push = tick();
        assertEquals("moment.sync", push.timer);
        assertFalse(push.expired);
        assertTrue(client.checkTimer("moment.sync"));

        // Set again, it replaces the first and ends soon.
        long end = System.currentTimeMillis() + 1000;
        client.setTimer("moment.sync", end - 2000, end, false);
        Thread.sleep(1500);
        push = tick();
        assertEquals("moment.sync", push.timer);
        assertTrue(push.expired);
        assertFalse(client.checkTimer("moment.sync"));
    }
}
