// Stand-in for the IM backend that the maker's IM SDK talks to (not available): an in-process server for
// several V2TIMManager clients. It issues and checks user sigs, keeps one store of messages and conversations
// per user, routes messages and signaling invites between logged-in users, and holds uploaded images.
// Callbacks and events reach the clients on the main thread, after the calling method has returned.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class LocalImServer {
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_NOT_FOUND = 6021;
    public static final int ERR_IO = 6022;
    public static final int ERR_SIG_EXPIRED = 70001;
    public static final int ERR_SIG_INVALID = 70003;
    public static final int ERR_NO_SUCH_INVITE = 8010;
    public static final int ERR_NOT_INVITEE = 8011;

    static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] SECRET = new byte[32];
    private static final AtomicLong IDS = new AtomicLong();
    private static File imageDir;

    static {
        RANDOM.nextBytes(SECRET);
    }

    /** What the server keeps for one user. */
    static final class User {
        final List<V2TIMMessage> messages = new ArrayList<>();
        final Map<String, V2TIMConversation> conversations = new LinkedHashMap<>();
        long nextSeq;
        V2TIMOfflinePushConfig pushConfig;
    }

    /** A pending signaling invite. */
    static final class Invite {
        final String inviter;
        final List<String> pending;

        Invite(String inviter, List<String> invitees) {
            this.inviter = inviter;
            this.pending = new ArrayList<>(invitees);
        }
    }

    static final Map<String, User> users = new HashMap<>();
    static final Map<String, V2TIMManager> online = new HashMap<>();
    static final Map<String, Invite> invites = new HashMap<>();
    static long order;

    private LocalImServer() {
    }

    /** The sig that the app's backend would hand out: user id, expiry (seconds) and an HMAC of both. */
    public static String issueUserSig(String userID, long validSeconds) {
        String body = userID + ":" + (System.currentTimeMillis() / 1000 + validSeconds);
        return Base64.encodeToString((body + ":" + mac(body)).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** 0 when the sig is good for this user, else ERR_SIG_INVALID or ERR_SIG_EXPIRED. */
    static int checkSig(String userID, String sig) {
        String text;
        try {
            text = new String(Base64.decode(sig, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return ERR_SIG_INVALID;
        }
        int cut = text.lastIndexOf(':');
        if (cut < 0) return ERR_SIG_INVALID;
        String body = text.substring(0, cut);
        if (!MessageDigest.isEqual(mac(body).getBytes(StandardCharsets.UTF_8), text.substring(cut + 1).getBytes(StandardCharsets.UTF_8))
                || !body.startsWith(userID + ":")) {
            return ERR_SIG_INVALID;
        }
        long expires = Long.parseLong(body.substring(userID.length() + 1));
        return expires <= System.currentTimeMillis() / 1000 ? ERR_SIG_EXPIRED : 0;
    }

    private static String mac(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets every user, message, invite and login (each test starts from an empty server). */
    public static synchronized void reset() {
        for (V2TIMManager c : online.values()) c.loginUser = null;
        users.clear();
        online.clear();
        invites.clear();
    }

    static String newMessageID() {
        return Long.toHexString(System.currentTimeMillis()) + "-" + IDS.incrementAndGet();
    }

    static synchronized File imageDir() {
        if (imageDir == null) {
            try {
                imageDir = Files.createTempDirectory("imserver").toFile();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return imageDir;
    }

    static User user(String userID) {
        return users.computeIfAbsent(userID, k -> new User());
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void postDelayed(Runnable r, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }

    static void ok(V2TIMCallback cb) {
        if (cb != null) post(cb::onSuccess);
    }

    static <T> void ok(V2TIMValueCallback<T> cb, T value) {
        if (cb != null) post(() -> cb.onSuccess(value));
    }

    static void fail(V2TIMCallback cb, int code) {
        if (cb != null) post(() -> cb.onError(code, describe(code)));
    }

    static void fail(V2TIMValueCallback<?> cb, int code) {
        if (cb != null) post(() -> cb.onError(code, describe(code)));
    }

    static String describe(int code) {
        switch (code) {
            case ERR_NOT_LOGGED_IN: return "not logged in";
            case ERR_NOT_FOUND: return "not found";
            case ERR_SIG_EXPIRED: return "user sig expired";
            case ERR_SIG_INVALID: return "user sig invalid";
            case ERR_NO_SUCH_INVITE: return "no such invite";
            case ERR_NOT_INVITEE: return "not an invitee of this invite";
            case ERR_IO: return "io error";
            default: return "invalid parameters";
        }
    }

    /** Adds a stored message to its conversation, firing the owner's conversation events. */
    static void touch(String owner, V2TIMMessage msg) {
        User u = user(owner);
        V2TIMConversation c = u.conversations.get(msg.userID);
        boolean created = c == null;
        if (created) {
            c = new V2TIMConversation(msg.userID);
            u.conversations.put(msg.userID, c);
        }
        c.lastMessage = msg;
        if (!msg.isSelf && !msg.isRead) c.unreadCount++;
        c.orderKey = ++order;
        conversationEvent(owner, c, created);
    }

    static void conversationEvent(String owner, V2TIMConversation c, boolean created) {
        V2TIMManager client = online.get(owner);
        V2TIMConversationListener l = client == null ? null : client.conversationManager.listener;
        if (l == null) return;
        List<V2TIMConversation> list = new ArrayList<>();
        list.add(c);
        post(() -> {
            if (created) l.onNewConversation(list);
            else l.onConversationChanged(list);
        });
    }

    /** The signaling listeners of a user who is logged in, or none. */
    static List<V2TIMSignalingListener> signalingListeners(String userID) {
        V2TIMManager client = online.get(userID);
        return client == null ? new ArrayList<>() : new ArrayList<>(client.signalingManager.listeners);
    }
}
