/*
 * Runs push registration and server pushes through a WnsClient started for the Robolectric
 * application, against an AccessServer on loopback. Traffic is counted from the commands the
 * server records, and heartbeats are counted as wns.handshake commands. Each test first logs the
 * test account off so no session left by another test carries traffic. It also saves the system
 * property naming the server in use before starting its own, and tearDown restores or clears that
 * property. Alarm ticks are fired by hand from Robolectric's shadow AlarmManager, and the main
 * looper is drained so the service handles each tick at once.
 */
package com.tencent.wnsnetsdk.push;

import static com.tencent.wnsnetsdk.WnsTestSdk.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.wnsnetsdk.WnsTestSdk;
import com.tencent.wnsnetsdk.client.WnsClient;
import com.tencent.wnsnetsdk.data.PushData;
import com.tencent.wnsnetsdk.ipc.AbstractPushService;
import com.tencent.wnsnetsdk.ipc.IPushClient;
import com.tencent.wnsnetsdk.ipc.RemoteCallback;
import com.tencent.wnsnetsdk.ipc.RemoteData;
import com.tencent.wnsnetsdk.security.SecurityBuilder;
import com.tencent.wnsnetsdk.server.AccessServer;
import com.tencent.wnsnetsdk.service.AbstractBizServant;
import com.tencent.wnsnetsdk.service.WnsAlarm;
import com.tencent.wnsnetsdk.service.WnsBinder;
import com.tencent.wnsnetsdk.session.SessionManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Push registration through the client, a server push reaching the app's push service, and the
 * heartbeat the service's alarm sends once registration has succeeded (and not before), all
 * against the replacement access server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndHeartbeatTest {
    /**
     * This is the account every test logs on, registers and logs off; tearDown also removes its
     * servant from WnsBinder.
     */
    private static final long UIN = 30001L;
    private Application app;
    private WnsClient client;
    private AccessServer server;
    /**
     * Server property in force before this test, or null; tearDown puts it back or clears it.
     */
    private String lastServer;

    /** The app's push service, as an app declares one. */
    public static class AppPushService extends AbstractPushService {
        /**
         * Written by onPushReceived and read by the test's await loop; volatile makes the write
         * visible to the polling thread.
         */
        volatile PushData[] pushes;

        @Override
        public boolean onPushReceived(PushData[] pushes, long uin) {
            this.pushes = pushes;
            return true;
        }

        @Override
        public boolean onWnsTimer(String timerName, boolean repeat) {
            return false;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Clears a debug-certificate failure flag so a failure from an earlier test does not carry
        // over.
        SecurityBuilder.sVerifyDebugErrorBefore = false;
        // A session an earlier test left open to its own server would carry the pushes.
        SessionManager.Instance().simpleLogOff(UIN, false, true);
        // The pause lets the log-off settle before the server property is read and a new server
        // starts.
        Thread.sleep(200);
        lastServer = System.getProperty(SessionManager.SERVER_PROPERTY);
        server = new AccessServer().use();
        app = RuntimeEnvironment.getApplication();
        client = WnsTestSdk.start(app);
    }

    @After
    public void tearDown() throws Exception {
        SessionManager.Instance().simpleLogOff(UIN, false, true);
        Thread.sleep(200);
        // Drops the servant, resets the first-kiss flag and stops the alarm, so the next test
        // starts with no account state and no pending heartbeat.
        WnsBinder.Instance.servants.remove(UIN);
        AbstractBizServant.FIRST_KISS = false;
        WnsAlarm.stop();
        server.stop();
        // An earlier test's server (the started app's) stays the one the SDK uses.
        if (lastServer != null) {
            System.setProperty(SessionManager.SERVER_PROPERTY, lastServer);
        } else {
            System.clearProperty(SessionManager.SERVER_PROPERTY);
        }
    }

    /**
     * Iterates while holding the list's monitor, so a command appended concurrently cannot break
     * the loop.
     */
    private int handshakes() {
        synchronized (server.commands) {
            int n = 0;
            for (String c : server.commands) {
                if ("wns.handshake".equals(c)) {
                    n++;
                }
            }
            return n;
        }
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, for at least n handshakes. It then waits
     * 300 ms more so an extra handshake would also show up, and asserts the count is exactly n,
     * putting the whole command list in the failure message. For example, n=3 with 4 arrived
     * fails.
     */
    private void awaitHandshakes(int n) throws Exception {
        for (int i = 0; i < 100 && handshakes() < n; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        synchronized (server.commands) {
            assertEquals(server.commands.toString(), n, handshakes());
        }
    }

    /** Fires the service's next alarm, the heartbeat tick. */
    private void tick() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // The next alarm must fall one heartbeat interval from now, give or take one second.
        assertEquals(WnsAlarm.interval(), next.triggerAtTime - SystemClock.elapsedRealtime(), 1000);
        // Sending the pending intent only posts the work; idling the main looper runs it before
        // tick returns.
        next.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers the account with push enabled and a fixed device id, then blocks until the
     * callback has stored a result.
     */
    private RemoteData.PushRegResult register() throws Exception {
        RemoteData.PushRegArgs args = new RemoteData.PushRegArgs();
        args.setUid(String.valueOf(UIN));
        args.setDeviceId("device-7");
        args.setPushEnable(true);
        AtomicReference<RemoteData.PushRegResult> result = new AtomicReference<>();
        client.registerPush(args, new RemoteCallback.PushRegCallback() {
            @Override
            public void onPushRegisterFinished(RemoteData.PushRegArgs a, RemoteData.PushRegResult r) {
                result.set(r);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void heartbeatOnlyAfterRegistrationThenOnEachTick() throws Exception {
        // Not registered yet: the account's servant and session exist, but a tick sends nothing.
        WnsBinder.Instance.obtainBizServant(UIN, false).ensureSessionAlive();
        // The tick only proves something once the session is open; with no session, a missing
        // heartbeat would show nothing.
        await(() -> SessionManager.Instance().isOpened());
        int before = handshakes();
        tick();
        // A heartbeat sent by the tick would have reached the server within this second.
        Thread.sleep(1000);
        assertEquals(before, handshakes());

        RemoteData.PushRegResult r = register();
        assertEquals(0, r.getWNSCode());
        assertEquals("device-7", r.getDeviceId());
        // Success sends the first heartbeat at once, then one on each alarm tick.
        awaitHandshakes(before + 1);
        tick();
        awaitHandshakes(before + 2);
    }

    @Test
    public void serverPushReachesTheAppsPushService() throws Exception {
        assertEquals(0, register().getWNSCode());
        assertEquals(1, server.push(UIN, new byte[]{4, 2}));
        Intent[] started = new Intent[1];
        await(() -> {
            // Drains the started-service queue until an intent with the push action appears; other
            // intents are taken off the queue and skipped.
            for (Intent i; started[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (IPushClient.PUSH_ACTION.equals(i.getAction())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        // Robolectric records startService calls without running the service, so the test creates
        // and starts it with the captured intent.
        AppPushService push = Robolectric.buildService(AppPushService.class, started[0]).create().startCommand(0, 1).get();
        await(() -> push.pushes != null);
        assertEquals(1, push.pushes.length);
        assertArrayEquals(new byte[]{4, 2}, push.pushes[0].data);
        // The push is acked to the server.
        await(() -> {
            synchronized (server.commands) {
                return server.commands.contains("wns.pushrsp");
            }
        });
    }
}
