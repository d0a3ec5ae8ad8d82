/*
 * Drives the IM method channel and the IM event channel as Dart would, against a LocalImServer
 * that is reset before each test. setUp attaches a FlutterEngine to a started activity, adds both
 * plugins, and starts collecting events. It then logs bob in through TimWrapper and alice through
 * her own V2TIMManager, whose listeners record what she receives. Each test makes alice, or a
 * third user, act and pumps so callbacks run. It then checks the JSON events that reached Dart, or
 * calls methods through call(), which requires an answer without an error code. The tests cover
 * messages, history, conversations, signalling invitations, login failures, notifications and a
 * refused message type.
 */
package app.zenviro;

import com.tordarel.oversea.StartedApp;

import com.example.cupid.CupidApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import app.core.locator.ServiceLocator;
import com.example.cupid.MainActivity;
import com.tencent.cupid.im.TIMCallback;
import com.tencent.cupid.im.TimWrapper;
import com.tencent.imsdk.v2.LocalImServer;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSignalingListener;

import io.flutter.DartDriver;
import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The IM method and event channels as Dart drives them. The app's user is "bob"; "alice" is another
 * device on the same in-process IM server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CupidApplication.class)
public class IMChannelsTest {
    /**
     * Channel name used for every method call in these tests.
     */
    private static final String M = "flutter_base/im_method_channel";
    private Application app;
    private DartDriver dart;
    /**
     * Raw values the event channel sent to Dart, in arrival order. Each is a JSON string carrying
     * "name" and "data".
     */
    private List<Object> events;
    /**
     * Kept so a test can pause and stop the activity, leaving the app without a started activity.
     */
    private ActivityController<Activity> activity;
    /**
     * A second IM client in the same process, logged in as alice during setUp.
     */
    private final V2TIMManager alice = new V2TIMManager();
    private final List<V2TIMMessage> aliceGot = new ArrayList<>();
    private final List<String> aliceSignals = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears the in-process server, so messages, conversations and invitations of one test do
        // not carry into the next.
        LocalImServer.reset();
        app = RuntimeEnvironment.getApplication();
        StartedApp.host(app);
        FlutterEngine engine = new FlutterEngine(app);
        activity = Robolectric.buildActivity(Activity.class).setup();
        engine.attachToActivity(activity.get());
        engine.getPlugins().add(new IMMethodChannel());
        engine.getPlugins().add(IMEventChannel.INSTANCE);
        dart = new DartDriver(engine);
        // Collection starts before bob logs in, so events produced by his login can be recorded
        // too.
        events = dart.listen("flutter_base/im_event_channel", null);
        // A lifetime of 3600 gives a sig the server accepts; other tests pass -1 to get one
        // refused as expired (70001).
        ServiceLocator.get(TimWrapper.class).loginImSdk("bob", LocalImServer.issueUserSig("bob", 3600), null);
        alice.login("alice", LocalImServer.issueUserSig("alice", 3600), null);
        alice.messageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                aliceGot.add(msg);
            }
        });
        alice.signalingManager().addSignalingListener(new V2TIMSignalingListener() {
            @Override
            public void onReceiveNewInvitation(String id, String inviter, String groupID, List<String> invitees, String data) {
                // Recorded as "invited <id> <data>", the form the signalling test compares
                // against.
                aliceSignals.add("invited " + id + " " + data);
            }

            @Override
            public void onInviteeRejected(String id, String invitee, String data) {
                aliceSignals.add("rejected " + id);
            }

            @Override
            public void onInvitationCancelled(String id, String inviter, String data) {
                aliceSignals.add("cancelled " + id);
            }
        });
        // Lets the callbacks queued by both logins and listener registrations run before a test
        // starts.
        DartDriver.pump(10);
    }

    private void aliceSends(V2TIMMessage msg, V2TIMOfflinePushInfo push) {
        // Sends to "bob" with the given offline push info, then pumps so bob's side can turn the
        // message into an event for Dart.
        alice.messageManager().sendMessage(msg, "bob", null, 0, false, push, null);
        DartDriver.pump(10);
    }

    /** The events of this name that reached Dart, oldest first. */
    private List<JSONObject> events(String name) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (Object e : events) {
            // Every event is parsed as a JSON string; only those whose "name" matches are kept.
            JSONObject o = new JSONObject((String) e);
            if (name.equals(o.getString("name"))) out.add(o);
        }
        return out;
    }

    private JSONObject call(String method, Object args) throws Exception {
        DartDriver.Reply r = dart.call(M, method, args);
        assertTrue(method + " replied", r.done);
        assertNull(method + " " + r, r.errorCode);
        // A Map answer is wrapped as a JSONObject and a null answer stays null, as for methods
        // that answer nothing. Any other answer is parsed as a JSON string.
        return r.value instanceof Map ? new JSONObject((Map<?, ?>) r.value) : r.value == null ? null : new JSONObject((String) r.value);
    }

    private File image() throws Exception {
        File f = new File(app.getCacheDir(), "pic.png");
        // 10,000 zero bytes; the same length is checked on the downloaded copy.
        Files.write(f.toPath(), new byte[10_000]);
        return f;
    }

    @Test
    public void messagesTravelBetweenTwoUsers() throws Exception {
        V2TIMMessageManager mm = alice.messageManager();
        aliceSends(mm.createTextMessage("hi bob"), null);
        aliceSends(mm.createCustomMessage("{\"gift\":1}".getBytes()), null);
        aliceSends(mm.createImageMessage(image().getPath()), null);

        List<JSONObject> got = events("onRecvNewMessage");
        assertEquals(3, got.size());
        assertEquals("hi bob", got.get(0).getJSONObject("data").getJSONObject("textElem").getString("text"));
        assertEquals("{\"gift\":1}", got.get(1).getJSONObject("data").getJSONObject("customElem").getString("data"));
        JSONObject img = got.get(2).getJSONObject("data").getJSONObject("imageElem");
        DartDriver.pump(3100);   // ImageFileUtils renames the download after 3 s
        // The image is stored under the external files directory as im/<sender>/<originImageUuid>,
        // so alice's image lands in im/alice.
        File local = new File(app.getExternalFilesDir(""), "im/alice/" + img.getString("originImageUuid"));
        assertEquals(10_000, local.length());

        JSONObject sent = call("sendC2CTextMessage", Map.of("text", "hi alice", "userID", "alice"));
        assertEquals(V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC, sent.getJSONObject("data").getInt("status"));
        // elemType 3 marks an image message whose imageElem gives a local path; elemType 4 is
        // refused in another test.
        String imageJson = "{\"msgID\":\"\",\"timestamp\":0,\"elemType\":3,\"imageElem\":{\"path\":\"" + image().getPath() + "\"}}";
        sent = call("sendC2CMessage", Map.of("userID", "alice", "msg", imageJson));
        assertFalse(sent.has("error"));
        DartDriver.pump(10);
        // The text and the image both reach alice after one pump, in the order they were sent.
        assertEquals(2, aliceGot.size());
        assertEquals("hi alice", aliceGot.get(0).getTextElem().getText());
        assertEquals(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, aliceGot.get(1).getElemType());
    }

    @Test
    public void historyFindDeleteInsertAndRead() throws Exception {
        for (String t : Arrays.asList("one", "two", "three")) aliceSends(alice.messageManager().createTextMessage(t), null);
        // Three unread messages from alice make bob's conversation count 3.
        assertEquals(3, call("getConversationWithUser", "alice").getInt("unreadCount"));

        // An empty lastMsgID starts from the newest message, so a page of 2 holds "three" then
        // "two". Passing "two"'s ID next leaves only "one".
        JSONArray page = call("getC2CHistoryMessageList", Map.of("userID", "alice", "count", 2, "lastMsgID", "")).getJSONArray("list");
        assertEquals("three", page.getJSONObject(0).getJSONObject("textElem").getString("text"));
        assertEquals("two", page.getJSONObject(1).getJSONObject("textElem").getString("text"));
        String twoId = page.getJSONObject(1).getString("msgID");
        page = call("getC2CHistoryMessageList", Map.of("userID", "alice", "count", 2, "lastMsgID", twoId)).getJSONArray("list");
        assertEquals(1, page.length());
        String oneId = page.getJSONObject(0).getString("msgID");

        assertEquals(1, call("findMessagesByID", Collections.singletonList(oneId)).getJSONArray("list").length());
        // Deleting answers nothing, and afterwards the ID is no longer found. An empty ID is
        // refused with "-1".
        assertNull(call("deleteMessageFromLocalStorage", oneId));
        assertEquals(0, call("findMessagesByID", Collections.singletonList(oneId)).getJSONArray("list").length());
        assertEquals("-1", dart.call(M, "deleteMessageFromLocalStorage", "").errorCode);

        // An inserted message gets the logged-in user, bob, as its sender and becomes the newest.
        // With "one" deleted, the history then holds note, three and two, which makes 3.
        JSONObject inserted = call("insertC2CMessageToLocalStorage", Map.of("userID", "alice",
                "msg", "{\"msgID\":\"\",\"timestamp\":0,\"elemType\":1,\"textElem\":{\"text\":\"note\"}}")).getJSONObject("data");
        assertEquals("bob", inserted.getString("sender"));
        page = call("getC2CHistoryMessageList", Map.of("userID", "alice", "count", 5, "lastMsgID", "")).getJSONArray("list");
        assertEquals("note", page.getJSONObject(0).getJSONObject("textElem").getString("text"));
        assertEquals(3, page.length());

        assertNull(call("markC2CMessageAsRead", "alice"));
        // Marking the conversation read brings its unread count from 3 to 0.
        assertEquals(0, call("getConversationWithUser", "alice").getInt("unreadCount"));
    }

    @Test
    public void conversationListPinDraftAndDelete() throws Exception {
        V2TIMManager carol = new V2TIMManager();
        // A third user, so that bob has two conversations to order and page through.
        carol.login("carol", LocalImServer.issueUserSig("carol", 3600), null);
        aliceSends(alice.messageManager().createTextMessage("a"), null);
        carol.messageManager().sendMessage(carol.messageManager().createTextMessage("c"), "bob", null, 0, false, null, null);
        DartDriver.pump(10);
        assertEquals(2, events("onNewConversation").size());

        // With count 1 the first page holds carol's conversation, whose message came last.
        // isFinished is false because alice's is still left.
        JSONObject first = call("getConversationList", Map.of("nextSeq", 0, "count", 1));
        assertEquals("c2c_carol", first.getJSONArray("conversationList").getJSONObject(0).getString("conversationID"));
        assertFalse(first.getBoolean("isFinished"));
        // The method name is spelled as the channel expects it. Pinning moves alice's conversation
        // ahead of carol's even though carol's message is newer.
        assertNull(call("pintConversation", Map.of("conversationID", "c2c_alice", "pin", true)));
        assertNull(call("setConversationDraft", Map.of("conversationID", "c2c_alice", "draft", "later")));
        JSONObject all = call("getConversationList", Map.of("nextSeq", 0, "count", 10));
        assertTrue(all.getBoolean("isFinished"));
        JSONObject top = all.getJSONArray("conversationList").getJSONObject(0);
        assertEquals("c2c_alice", top.getString("conversationID"));
        assertTrue(top.getBoolean("sticky"));
        assertEquals("later", top.getString("draftText"));
        assertTrue(top.getLong("draftTimestamp") > 0);
        // Alice sent one message, still unread.
        assertEquals(1, top.getInt("unreadCount"));
        assertFalse(events("onConversationChanged").isEmpty());

        assertNull(call("deleteConversation", "c2c_alice"));
        JSONArray left = call("getConversationList", Map.of("nextSeq", 0, "count", 10)).getJSONArray("conversationList");
        assertEquals(1, left.length());
        assertEquals("c2c_carol", left.getJSONObject(0).getString("conversationID"));
        // Once the conversation is deleted, asking for it again is answered with error code 6021.
        assertEquals("6021", dart.call(M, "getConversationWithUser", "alice").errorCode);
    }

    @Test
    public void invitationsAreAnsweredCancelledAndTimeOut() throws Exception {
        // A timeout of 0 sets no timer on this invitation. The answer has code 0 and the invite ID
        // in "data".
        JSONObject invited = call("signalingInvite", Map.of("invitee", "alice", "data", "call", "timeout", 0, "onlineUserOnly", false));
        assertEquals(0, invited.getInt("code"));
        String id = invited.getString("data");
        DartDriver.pump(10);
        assertEquals("invited " + id + " call", aliceSignals.get(0));
        // Alice accepts on her own client, and bob's side reports onInviteeAccepted to Dart with
        // the same invite ID.
        alice.signalingManager().accept(id, "yes", null);
        DartDriver.pump(10);
        assertEquals(id, events("onInviteeAccepted").get(0).getJSONObject("data").getString("inviteID"));

        String fromAlice = alice.signalingManager().invite("bob", "ring", false, null, 0, null);
        DartDriver.pump(10);
        assertEquals(fromAlice, events("onReceiveNewInvitation").get(0).getJSONObject("data").getString("inviteID"));
        assertEquals(0, call("signalingReject", Map.of("inviteID", fromAlice, "data", "")).getInt("code"));
        DartDriver.pump(10);
        assertEquals("rejected " + fromAlice, aliceSignals.get(1));
        // An invitation bob already rejected can no longer be accepted, so the code is non-zero.
        assertNotEquals(0, call("signalingAccept", Map.of("inviteID", fromAlice, "data", "")).getInt("code"));

        String toCancel = call("signalingInvite", Map.of("invitee", "alice", "data", "", "timeout", 0, "onlineUserOnly", false)).getString("data");
        assertEquals(0, call("signalingCancel", Map.of("inviteID", toCancel, "data", "")).getInt("code"));
        DartDriver.pump(10);
        // Alice's records so far are: 0 invited (first), 1 rejected (fromAlice), 2 invited
        // (toCancel), 3 cancelled (toCancel). So the cancel is entry 3.
        assertEquals("cancelled " + toCancel, aliceSignals.get(3));

        String late = call("signalingInvite", Map.of("invitee", "alice", "data", "", "timeout", 5, "onlineUserOnly", false)).getString("data");
        // A 5-second timeout and a pump of 5.1 s let the invitation expire on bob's side.
        DartDriver.pump(5100);
        JSONObject timeout = events("onInvitationTimeout").get(0).getJSONObject("data");
        assertEquals(late, timeout.getString("inviteID"));
        // The timeout names the invitee that never answered.
        assertEquals("alice", timeout.getJSONArray("inviteeList").getString(0));
    }

    @Test
    public void kickedOffAndExpiredSigReachDart() throws Exception {
        // Logging bob in on another client takes over his session, so the app's client reports
        // onKickedOffline.
        new V2TIMManager().login("bob", LocalImServer.issueUserSig("bob", 3600), null);
        DartDriver.pump(10);
        assertFalse(events("onKickedOffline").isEmpty());

        String[] error = new String[1];
        // A sig with lifetime -1 is refused; the callback records the code and description it
        // receives.
        ServiceLocator.get(TimWrapper.class).loginImSdk("bob", LocalImServer.issueUserSig("bob", -1), new com.tencent.cupid.im.TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                error[0] = code + " " + desc;
            }
        });
        DartDriver.pump(10);
        assertFalse(events("onUserSigExpired").isEmpty());
        assertEquals("70001 user sig expired", error[0]);
    }

    @Test
    public void aLoginRetriedFromTheFailureCallbackGetsItsOwnResult() throws Exception {
        TimWrapper tim = ServiceLocator.get(TimWrapper.class);
        // One-element arrays let the anonymous callbacks write results that the test reads
        // afterwards.
        boolean[] retried = new boolean[1];
        TIMCallback second = new TIMCallback() {
            public void onSuccess() { retried[0] = true; }
            public void onError(int code, String desc) {}
        };
        tim.loginImSdk("bob", LocalImServer.issueUserSig("bob", -1), new TIMCallback() {
            public void onSuccess() {}
            // A new login started from inside the failure callback must reach its own callback,
            // second, and succeed there.
            public void onError(int code, String desc) { tim.loginImSdk("bob", LocalImServer.issueUserSig("bob", 3600), second); }
        });
        DartDriver.pump(10);
        assertTrue(retried[0]);
    }

    @Test
    public void messageWithoutStartedActivityPostsNotification() throws Exception {
        // Pausing and stopping leaves the app without a started activity, so an incoming message
        // should become a notification.
        activity.pause().stop();
        V2TIMOfflinePushInfo push = new V2TIMOfflinePushInfo();
        push.setDesc("alice: hi");
        push.setExt("{\"k\":1}".getBytes());
        aliceSends(alice.messageManager().createTextMessage("hi"), push);

        Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("alice: hi", shadowOf(n).getContentText());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // The notification's intent opens MainActivity with type 2, the sender in "from_uin" and
        // the push ext as a string.
        assertEquals(2, opens.getIntExtra("type", 0));
        assertEquals("alice", opens.getStringExtra("from_uin"));
        assertEquals("{\"k\":1}", opens.getStringExtra("ext"));
    }

    @Test
    public void unsupportedMessageTypeIsRefused() {
        // elemType 4 is not a type sendC2CMessage handles.
        DartDriver.Reply r = dart.call(M, "sendC2CMessage", Map.of("userID", "alice", "msg", "{\"msgID\":\"\",\"timestamp\":0,\"elemType\":4}"));
        assertEquals("-1", r.errorCode);
        assertEquals("unsupported msg type", r.errorMessage);
    }
}
