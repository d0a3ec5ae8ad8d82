/*
 * Bridges instant-messaging SDK callbacks to Flutter. The conversation, message, signaling, login
 * and connection callbacks each wrap their data in an IMEvent, and sendEvent serializes that event
 * to JSON with Gson and pushes it down one EventChannel. State lives in static fields shared by
 * this singleton and its nested listener singletons. onAttachedToEngine opens the channel and
 * registers every listener, onListen stores the sink, and onAttachedToActivity stores the
 * application context that message handling needs. Incoming messages with an offline-push
 * description also raise a local notification while the application counts no running activity.
 */
package app.zenviro;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tordarel.oversea.R;
import com.example.cupid.CupidApplication;
import com.example.cupid.MainActivity;
import com.tencent.cupid.im.ConnectStateChangeListener;
import com.tencent.cupid.im.LoginStateChangeListener;
import com.tencent.cupid.im.TimWrapper;
import com.tencent.cupid.im.entity.Conversation;
import com.tencent.cupid.im.entity.IMEvent;
import com.tencent.cupid.im.entity.Message;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationManager;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSignalingManager;

import app.flutter.channel.BasePlugin;
import app.util2.NotificationHelper;
import app.core.locator.ServiceLocator;

import com.google.gson.Gson;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.Charsets;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flutter插件 - IM事件通道
 *
 * 负责接收TIM SDK的各种事件回调，并转发给Flutter层。
 */
@SuppressLint("StaticFieldLeak")
public final class IMEventChannel extends BasePlugin implements EventChannel.StreamHandler,
        LoginStateChangeListener, ConnectStateChangeListener {

    /**
     * The nested listeners and the static helpers route every event through this instance.
     */
    public static final IMEventChannel INSTANCE = new IMEventChannel();
    public static CupidApplication application;

    /**
     * Set by onListen and read by sendEvent; onCancel does not clear it, so it keeps the last sink
     * Flutter handed over.
     */
    public static EventChannel.EventSink eventSink;

    /**
     * Holds the application context, not the activity, so the static reference does not keep an
     * activity alive; it stays null until onAttachedToActivity runs, and dispatchMessage checks
     * for that before raising notifications.
     */
    public static Context appContext;

    public static final Gson serializer = new Gson();
    public static final Logger logger = LoggerFactory.getLogger("IMEventChannel");

    /**
     * Seeded from the clock in whole seconds: if the clock reads 5,000,500 ms the seed is 5,000,
     * the first notification gets id 5,001, and each later one gets the next integer.
     */
    private static final AtomicInteger notificationIdSeq = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    /**
     * Resolved on the first getValue by OfflinePushInfoClassProvider, which returns
     * V2TIMOfflinePushInfo.class; the reflective field lookup in OfflinePushSettingsFieldProvider
     * reads the class through this.
     */
    public static final Lazy<Class<V2TIMOfflinePushInfo>> offlinePushInfoClass = LazyKt.lazy(OfflinePushInfoClassProvider.INSTANCE);

    public IMEventChannel() {
        // Singleton pattern
    }

    public final Class<V2TIMOfflinePushInfo> getOfflinePushInfoClass() {
        return offlinePushInfoClass.getValue();
    }

    @Override
    public String getChannelName() {
        // The Flutter EventChannel must use this exact name on both sides; onAttachedToEngine
        // builds the channel from it.
        return "flutter_base/im_event_channel";
    }

    /**
     * Called from onAttachedToEngine. The conversation listener is set, which replaces any earlier
     * one, while the other four are added to lists held by TimWrapper and the SDK managers.
     */
    public final void registerListeners() {
        getConversationManager().setConversationListener(ConversationEventListener.INSTANCE);
        TimWrapper timWrapper = ServiceLocator.get(TimWrapper.class);
        timWrapper.addLoginStateChangeListener(INSTANCE);
        timWrapper.addConnectStateChangeListener(INSTANCE);
        getMessageManager().addAdvancedMsgListener(MessageEventListener.INSTANCE);
        getSignalingManager().addSignalingListener(SignalingEventListener.INSTANCE);
    }

    public final V2TIMConversationManager getConversationManager() {
        return V2TIMManager.getConversationManager();
    }

    public final V2TIMMessageManager getMessageManager() {
        return V2TIMManager.getMessageManager();
    }

    public final V2TIMSignalingManager getSignalingManager() {
        return V2TIMManager.getSignalingManager();
    }

    /**
     * Only the signaling listener is removed here; onDetachedFromEngine calls this, so the
     * conversation, message, login and connection listeners stay registered after detach.
     */
    public final void unregisterSignalingListener() {
        getSignalingManager().removeSignalingListener(SignalingEventListener.INSTANCE);
    }

    public final void sendEvent(IMEvent event) {
        if (logger.isDebugEnabled()) {
            logger.debug("sendEvent " + event);
        }
        // Flutter receives a JSON string, not a structured map; before onListen has run the event
        // is discarded without error.
        if (eventSink != null) {
            eventSink.success(serializer.toJson(event));
        }
    }

    /**
     * Posts a local notification that opens MainActivity with the sender and message ids as
     * extras. Each call takes the next id from a sequence, so every notification gets its own id.
     */
    public final void showNotification(String title, String content, String convId, String imMsgId, String rawExt) {
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("type", 2);
        // The sender id travels as from_uin and the IM message id as push_id; ext is added only
        // when the push carried extension bytes.
        intent.putExtra("from_uin", convId);
        intent.putExtra("push_id", imMsgId);
        if (rawExt != null) {
            intent.putExtra("ext", rawExt);
        }
        // The notification id doubles as the request code, so each notification keeps its own
        // PendingIntent and extras.
        int notificationId = notificationIdSeq.incrementAndGet();
        // With a distinct request code per call, FLAG_UPDATE_CURRENT only refreshes extras if a
        // code repeats, and FLAG_IMMUTABLE stops other apps from altering the wrapped intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Kotlin default-argument call: the mask 768 leaves the null and false arguments at their defaults
        NotificationHelper.showNotificationWithDefaults(
                NotificationHelper.instance,
                appContext,
                notificationId,
                content,
                "NOTIFICATION",
                title,
                1,
                pendingIntent,
                R.drawable.ic_launcher,
                null,
                false,
                1,
                768,
                null
        );
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        super.onAttachedToActivity(binding);
        // Both values come from the activity but outlive it, since they are the application
        // context and the application; dispatchMessage reads both.
        appContext = binding.getActivity().getApplicationContext();
        application = (CupidApplication) binding.getActivity().getApplication();
        File filesDir = application != null ? application.getExternalFilesDir("") : null;
        String externalFilesPath = filesDir != null ? filesDir.getAbsolutePath() : null;
        // Original images from messages are kept in an im folder under the app's external files
        // directory.
        Message.Companion.setV2TIM_ORIGIN_IMAGE_DIR(externalFilesPath + "/im");
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        super.onAttachedToEngine(binding);
        // The channel object is not kept; setting this plugin as its stream handler is what links
        // onListen and onCancel to it.
        EventChannel eventChannel = new EventChannel(binding.getBinaryMessenger(), getChannelName());
        eventChannel.setStreamHandler(this);
        // Listeners start at engine attach, which can be before any activity attaches, so messages
        // may arrive while appContext is still null.
        registerListeners();
    }

    @Override
    public void onCancel(Object arguments) {
        logger.info("IMEventChannel onCancel called");
    }

    @Override
    public void onConnectFailed() {
        // The connection callbacks and onKickedOffline each become a named event with no payload.
        sendEvent(new IMEvent("onConnectFailed"));
    }

    @Override
    public void onConnectSuccess() {
        sendEvent(new IMEvent("onConnectSuccess"));
    }

    @Override
    public void onConnecting() {
        sendEvent(new IMEvent("onConnecting"));
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        super.onDetachedFromEngine(binding);
        unregisterSignalingListener();
    }

    @Override
    public void onKickedOffline() {
        sendEvent(new IMEvent("onKickedOffline"));
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        // The parameter shadows the static field, so the field is assigned through the class name.
        IMEventChannel.eventSink = eventSink;
    }

    @Override
    public void onLoginSuccess(String userID) {
        LoginStateChangeListener.super.onLoginSuccess(userID);
        // Flutter receives the name onLoginSucceed, which differs from this method's name, with
        // the user ID as payload.
        sendEvent(new IMEvent("onLoginSucceed", userID));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // IMEventChannel doesn't handle method calls (EventChannel only)
    }

    @Override
    public void onUserSigExpired() {
        sendEvent(new IMEvent("onUserSigExpired"));
    }

    /**
     * Converts SDK conversations to Conversation entities and forwards sync progress; each
     * callback calls super first, then emits one event.
     */
    public static final class ConversationEventListener extends V2TIMConversationListener {

        public static final ConversationEventListener INSTANCE = new ConversationEventListener();

        @Override
        public void onConversationChanged(List<V2TIMConversation> conversations) {
            super.onConversationChanged(conversations);
            List<Conversation> conversationList = new ArrayList<>();
            // A null list yields an event with an empty list, and conversions that return null are
            // skipped: three conversations with one unconvertible give a two-item event.
            if (conversations != null) {
                for (V2TIMConversation c : conversations) {
                    Conversation conversation = Conversation.Companion.fromTIMConversation(c);
                    if (conversation != null) {
                        conversationList.add(conversation);
                    }
                }
            }
            // Sent even when the list is empty.
            IMEventChannel.INSTANCE.sendEvent(new IMEvent("onConversationChanged", conversationList));
        }

        @Override
        public void onNewConversation(List<V2TIMConversation> conversationList) {
            // Uses the same conversion and filtering as onConversationChanged, under the
            // onNewConversation name.
            super.onNewConversation(conversationList);
            List<Conversation> conversations = new ArrayList<>();
            if (conversationList != null) {
                for (V2TIMConversation c : conversationList) {
                    Conversation conversation = Conversation.Companion.fromTIMConversation(c);
                    if (conversation != null) {
                        conversations.add(conversation);
                    }
                }
            }
            IMEventChannel.INSTANCE.sendEvent(new IMEvent("onNewConversation", conversations));
        }

        @Override
        public void onSyncServerFailed() {
            super.onSyncServerFailed();
            IMEventChannel.INSTANCE.sendEvent(new IMEvent("onSyncServerFailed"));
        }

        @Override
        public void onSyncServerFinish() {
            super.onSyncServerFinish();
            IMEventChannel.INSTANCE.sendEvent(new IMEvent("onSyncServerFinish"));
        }

        @Override
        public void onSyncServerStart() {
            super.onSyncServerStart();
            IMEventChannel.INSTANCE.sendEvent(new IMEvent("onSyncServerStart"));
        }
    }

    /**
     * Registered through the message manager; onRecvNewMessage routes image messages through
     * handleMessage and all others straight to dispatchMessage.
     */
    public static final class MessageEventListener extends V2TIMAdvancedMsgListener {

        public static final MessageEventListener INSTANCE = new MessageEventListener();

        public final void handleMessage(V2TIMMessage message) {
            // The Flutter event goes out before downloadMessageImages is called.
            dispatchMessage(message);
            ImageFileUtils.downloadMessageImages(message);
        }

        public final void dispatchMessage(V2TIMMessage message) {
            Message msg = Message.Companion.fromTIMMessage(message);
            // Every message is forwarded to Flutter whatever its push info; the notification below
            // is raised in addition.
            IMEventChannel.INSTANCE.sendEvent(new IMEvent("onRecvNewMessage", msg));
            if (message != null) {
                V2TIMOfflinePushInfo pushInfo = message.getOfflinePushInfo();
                if (pushInfo != null) {
                    String desc = pushInfo.getDesc();
                    if (desc != null) {
                        // desc is non-null here, so this is true only for a non-empty description;
                        // an empty one raises no notification.
                        boolean localDial = !TextUtils.isEmpty(desc);
                        // appContext and application are set together in onAttachedToActivity, so
                        // a non-null context is taken to mean the application is available too.
                        if (appContextOf(IMEventChannel.INSTANCE) != null) {
                            // An activity count of zero is treated as the app being in the
                            // background, and only then is a local notification shown.
                            boolean background = applicationOf(IMEventChannel.INSTANCE).getActivityCount() == 0;
                            if (background && localDial) {
                                IMEventChannel channel = IMEventChannel.INSTANCE;
                                String title = null;
                                V2TIMOfflinePushInfo pushInfoForTitle = message.getOfflinePushInfo();
                                if (pushInfoForTitle != null) {
                                    title = pushInfoForTitle.getTitle();
                                }
                                // Falls back to the app_name string when the push info has no
                                // title.
                                if (title == null) {
                                    title = appContextOf(IMEventChannel.INSTANCE).getString(R.string.app_name);
                                }
                                // The message sender becomes convId, which showNotification stores
                                // as from_uin.
                                String convId = msg != null ? msg.getSender() : null;
                                String imMsgId = msg != null ? msg.getMsgID() : null;
                                String rawExt = null;
                                V2TIMOfflinePushInfo pushInfoForExt = message.getOfflinePushInfo();
                                if (pushInfoForExt != null) {
                                    byte[] ext = pushInfoForExt.getExt();
                                    if (ext != null) {
                                        // Extension bytes are decoded as UTF-8 and passed on as
                                        // text.
                                        rawExt = new String(ext, Charsets.UTF_8);
                                    }
                                }
                                forwardNotification(channel, title, desc, convId, imMsgId, rawExt);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onRecvMessageRevoked(String msgID) {
            super.onRecvMessageRevoked(msgID);
            loggerOf(IMEventChannel.INSTANCE).info("onRecvMessageRevoked message key msgID[" + msgID + "]");
            // Only the revoked message's ID is sent as the payload.
            IMEventChannel.INSTANCE.sendEvent(new IMEvent("onRecvMessageRevoked", msgID));
        }

        @Override
        public void onRecvNewMessage(V2TIMMessage timMessage) {
            // Image messages also trigger the image download; every other element type goes only
            // to dispatchMessage.
            if (timMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
                handleMessage(timMessage);
            } else {
                dispatchMessage(timMessage);
            }
        }
    }

    /**
     * Each callback logs its arguments, calls super, then sends a map payload; LinkedHashMap keeps
     * the keys in insertion order, and Gson writes them in that order.
     */
    public static final class SignalingEventListener extends V2TIMSignalingListener {

        public static final SignalingEventListener INSTANCE = new SignalingEventListener();

        @Override
        public void onInvitationCancelled(String inviteID, String inviter, String data) {
            loggerOf(IMEventChannel.INSTANCE).info("onInvitationCancelled ,inviteID:{}, inviter:{},data:{},", inviteID, inviter, data);
            super.onInvitationCancelled(inviteID, inviter, data);
            Map<String, Object> args = new LinkedHashMap<>();
            args.put("inviteID", inviteID);
            args.put("inviter", inviter);
            args.put("data", data);
            IMEventChannel.INSTANCE.sendEvent(new IMEvent("onInvitationCancelled", args));
        }

        @Override
        public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
            loggerOf(IMEventChannel.INSTANCE).info("onInvitationTimeout ,inviteID:{}", inviteID);
            super.onInvitationTimeout(inviteID, inviteeList);
            Map<String, Object> args = new LinkedHashMap<>();
            // The timeout payload has no inviter or data, only the invite ID and the invitee list.
            args.put("inviteID", inviteID);
            args.put("inviteeList", inviteeList);
            IMEventChannel.INSTANCE.sendEvent(new IMEvent("onInvitationTimeout", args));
        }

        @Override
        public void onInviteeAccepted(String inviteID, String invitee, String data) {
            loggerOf(IMEventChannel.INSTANCE).info("onInviteeAccepted ,inviteID:{}, invitee:{},data:{},", inviteID, invitee, data);
            super.onInviteeAccepted(inviteID, invitee, data);
            Map<String, Object> args = new LinkedHashMap<>();
            args.put("inviteID", inviteID);
            args.put("invitee", invitee);
            args.put("data", data);
            IMEventChannel.INSTANCE.sendEvent(new IMEvent("onInviteeAccepted", args));
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            loggerOf(IMEventChannel.INSTANCE).info("onInviteeRejected ,inviteID:{}, invitee:{},data:{},", inviteID, invitee, data);
            super.onInviteeRejected(inviteID, invitee, data);
            Map<String, Object> args = new LinkedHashMap<>();
            args.put("inviteID", inviteID);
            args.put("invitee", invitee);
            args.put("data", data);
            IMEventChannel.INSTANCE.sendEvent(new IMEvent("onInviteeRejected", args));
        }

        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
            loggerOf(IMEventChannel.INSTANCE).info("onReceiveNewInvitation ,inviteID:{}, inviter:{},groupID:{},data:{},", inviteID, inviter, groupID, data);
            super.onReceiveNewInvitation(inviteID, inviter, groupID, inviteeList, data);
            // This is the fullest payload, with five keys; the log line above omits inviteeList,
            // but the event includes it.
            Map<String, Object> args = new LinkedHashMap<>();
            args.put("inviteID", inviteID);
            args.put("inviter", inviter);
            args.put("groupID", groupID);
            args.put("inviteeList", inviteeList);
            args.put("data", data);
            IMEventChannel.INSTANCE.sendEvent(new IMEvent("onReceiveNewInvitation", args));
        }
    }

    // ── Static accessors used by inner listener classes ──
    public static final CupidApplication applicationOf(IMEventChannel channel) {
        // Ignores its argument and returns the static field set in onAttachedToActivity, which is
        // null before that.
        return application;
    }

    public static final Context appContextOf(IMEventChannel channel) {
        return appContext;
    }

    public static final Logger loggerOf(IMEventChannel channel) {
        return logger;
    }

    public static final Class offlinePushInfoClassOf(IMEventChannel channel) {
        // Unlike the other accessors this dereferences channel, so it must be non-null;
        // OfflinePushSettingsFieldProvider passes INSTANCE.
        return channel.getOfflinePushInfoClass();
    }

    public static final void forwardNotification(IMEventChannel channel, String title, String content, String convId, String imMsgId, String rawExt) {
        // Lets the message listener reach showNotification through an instance; dispatchMessage
        // passes INSTANCE.
        channel.showNotification(title, content, convId, imMsgId, rawExt);
    }

    static {
        // The lazy field lookup is created here but its result is not kept
        LazyKt.lazy(OfflinePushSettingsFieldProvider.INSTANCE);
    }
}
