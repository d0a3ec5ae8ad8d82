/*
 * Starts the app through StartedApp with different launch intents and checks what reaches Dart.
 * Links given at cold start, either as the intent's URI or in the "pseudo_enter_room" extra, are
 * held until Dart calls parse_listener_init. Links arriving in a new intent are sent at once. A
 * server push carried in the "ext" extra waits until Dart calls INTENT_PENETRATE. Other tests
 * cover the channel id, starting and stopping ForegroundService with enter_room and exit_room, and
 * a login ticket set from Dart reaching Beacon, crash reports and the log.
 */
package com.example.cupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import app.report.sdk.helper.BeaconHelper;

import com.tencent.bugly.crashreport.CrashReport;
import com.tordarel.oversea.StartedApp;

import io.flutter.DartDriver;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CupidApplication.class)
public class StartTest {
    private static final String PSEUDO = "flutter_base/pseudo";
    private static final String PUSH = "flutter_base/push";
    private static final String ROOM = "flutter_base/room";
    private static final String LINK = "tfungo://openPage/enterRoom?roomId=7";

    /**
     * Sets the URI only when data is given. An Integer value becomes an int extra, any other
     * non-null value a String extra, and a null value adds no extra.
     */
    private static Intent intent(String data, String key, Object value) {
        Intent i = new Intent();
        if (data != null) {
            i.setData(Uri.parse(data));
        }
        if (value instanceof Integer) {
            i.putExtra(key, (Integer) value);
        } else if (value != null) {
            i.putExtra(key, (String) value);
        }
        return i;
    }

    @Test
    public void coldStartKeepsTheLinkUntilDartListens() throws Exception {
        StartedApp s = StartedApp.start(intent(LINK, null, null));
        // Launch mode 1 for a cold start, against 2 once a link has come in a new intent.
        assertEquals(1, s.dart.call(PSEUDO, "app_launch_mode", null).value);
        // Nothing is sent before Dart calls parse_listener_init.
        assertTrue(s.dart.sent(PSEUDO).isEmpty());
        assertTrue(s.dart.call(PSEUDO, "parse_listener_init", null).done);
        assertEquals("open_pseudo", s.dart.sent(PSEUDO).get(0).method);
        assertEquals(LINK, s.dart.sent(PSEUDO).get(0).arguments);
    }

    @Test
    public void coldStartFromTheRoomNotificationWaitsForDartToo() throws Exception {
        String room = "tfungo://openPage/enterRoom?roomId=9";
        StartedApp s = StartedApp.start(intent(null, "pseudo_enter_room", room));
        assertTrue(s.dart.call(PSEUDO, "parse_listener_init", null).done);
        assertEquals("open_pseudo", s.dart.sent(PSEUDO).get(0).method);
        assertEquals(room, s.dart.sent(PSEUDO).get(0).arguments);
    }

    @Test
    public void theChannelComesFromTheChannelFile() throws Exception {
        StartedApp s = StartedApp.start();
        // The value comes from the channel file, not from anything passed in by the test.
        assertEquals(1001, s.dart.call("flutter_base/app_config", "getChannelId", null).value);
    }

    @Test
    public void warmLinksAndTheRoomNotificationAreSentAtOnce() throws Exception {
        StartedApp s = StartedApp.start();
        // The first new intent after start carries the link, so it is sent[0] below; the room
        // notification that follows is sent[1].
        s.controller.newIntent(intent(LINK, null, null));
        assertEquals(2, s.dart.call(PSEUDO, "app_launch_mode", null).value);
        s.controller.newIntent(intent(null, "pseudo_enter_room", "tfungo://openPage/enterRoom?roomId=9"));
        List<MethodCall> sent = s.dart.sent(PSEUDO);
        assertEquals(LINK, sent.get(0).arguments);
        assertEquals("tfungo://openPage/enterRoom?roomId=9", sent.get(1).arguments);
    }

    @Test
    public void aServerPushWaitsForDartThenReachesIt() throws Exception {
        StartedApp s = StartedApp.start(intent(null, "ext", "{\"room\":1}"));
        DartDriver.pump(1200);
        // 1.2 s after start the push has still not been sent, so it waits for Dart's call rather
        // than a timer.
        assertTrue(s.dart.sent(PUSH).isEmpty());
        // Dart's INTENT_PENETRATE call is answered, and 600 ms later the push follows with
        // "offline":1 and "type":2.
        assertEquals("Hello, null", s.dart.call(PUSH, "INTENT_PENETRATE", null).value);
        DartDriver.pump(600);
        MethodCall push = s.dart.sent(PUSH).get(0);
        assertEquals("INTENT_PENETRATE", push.method);
        String json = String.valueOf(push.arguments);
        assertTrue(json, json.contains("\"offline\":1") && json.contains("\"type\":2") && json.contains("room"));
    }

    @Test
    public void aLocalPushIsForwardedWithItsOwnExtras() throws Exception {
        StartedApp s = StartedApp.start();
        Intent local = intent(null, "type", 2);
        local.putExtra("from_uin", "1001");
        s.controller.newIntent(local);
        String json = String.valueOf(s.dart.sent(PUSH).get(0).arguments);
        // A local push with an int "type" extra is forwarded with its own extras such as from_uin,
        // and without the "offline" marker a server push gets.
        assertTrue(json, json.contains("1001") && !json.contains("offline"));
    }

    @Test
    public void enterRoomStartsTheServiceOnlyWithTheRoomsDetails() throws Exception {
        StartedApp s = StartedApp.start();
        Map<String, Object> room = new HashMap<>();
        room.put("room_name", "Night");
        room.put("room_type", "1");
        // Drains the services started by the app's start, so the checks below see only those
        // started by enter_room.
        while (shadowOf(s.app).getNextStartedService() != null) {
            // the services the start itself asked for
        }
        assertTrue(s.dart.call(ROOM, "enter_room", room).done);
        // Without a room_id, enter_room starts no service.
        assertNull(shadowOf(s.app).getNextStartedService());
        room.put("room_id", "55");
        s.dart.call(ROOM, "enter_room", room);
        assertEquals(ForegroundService.class.getName(), shadowOf(s.app).getNextStartedService().getComponent().getClassName());
        s.dart.call(ROOM, "exit_room", null);
        Intent stopped;
        // Other services may be stopped too, so the loop skips them until ForegroundService is
        // found.
        do {
            stopped = shadowOf(s.app).getNextStoppedService();
        } while (!ForegroundService.class.getName().equals(stopped.getComponent().getClassName()));
    }

    @Test
    public void aTicketSetFromDartReachesTheLoginListeners() throws Exception {
        StartedApp s = StartedApp.start();
        Map<String, Object> ticket = new HashMap<>();
        ticket.put("ilive_a2", "a2");
        ticket.put("ilive_uin", 42);
        ticket.put("ilive_tinyid", 7);
        ticket.put("openid", "open-1");
        ticket.put("access_token", "token-1");
        ticket.put("loginType", 0);
        s.dart.call("flutter_base/account_plugin", "setLoginTicket", ticket);
        // Lets the login listeners run before their effects are checked.
        DartDriver.pump(500);
        assertEquals("42", BeaconHelper.uid);
        Map<String, Object> crash = new HashMap<>();
        crash.put("crash_message", "m");
        crash.put("crash_detail", "d");
        s.dart.call("flutter/crash", "postCatchedException", crash);
        List<CrashReport.Posted> posted = CrashReport.posted();
        // The most recent crash report carries the uin from the ticket as its user id.
        assertEquals("42", posted.get(posted.size() - 1).userId);
        String log = new String(Files.readAllBytes(new File(s.app.getFilesDir(), "log/app.log").toPath()));
        // The app's log file under files/log must contain the IM push line.
        assertTrue(log.contains("imsdk Push getid"));
    }
}
