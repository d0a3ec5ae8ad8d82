// Stand-in for the IM SDK's V2TIMManager (maker's SDK, not served): one client of the in-process LocalImServer.
// getInstance() is this device's client; a test makes a peer's device with `new V2TIMManager()` and reaches its
// managers through messageManager(), conversationManager() and signalingManager().
package com.tencent.imsdk.v2;

import android.content.Context;

public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();

    final V2TIMMessageManager messageManager = new V2TIMMessageManager(this);
    final V2TIMConversationManager conversationManager = new V2TIMConversationManager(this);
    final V2TIMSignalingManager signalingManager = new V2TIMSignalingManager(this);
    final V2TIMOfflinePushManager offlinePushManager = new V2TIMOfflinePushManager(this);
    V2TIMSDKListener sdkListener;
    volatile String loginUser;

    public V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return INSTANCE.messageManager;
    }

    public static V2TIMConversationManager getConversationManager() {
        return INSTANCE.conversationManager;
    }

    public static V2TIMSignalingManager getSignalingManager() {
        return INSTANCE.signalingManager;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return INSTANCE.offlinePushManager;
    }

    public V2TIMMessageManager messageManager() {
        return messageManager;
    }

    public V2TIMConversationManager conversationManager() {
        return conversationManager;
    }

    public V2TIMSignalingManager signalingManager() {
        return signalingManager;
    }

    /** Connects to the in-process server: onConnecting, then onConnectSuccess. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        sdkListener = listener;
        if (listener != null) {
            LocalImServer.post(listener::onConnecting);
            LocalImServer.post(listener::onConnectSuccess);
        }
        return true;
    }

    public void unInitSDK() {
        logout(null);
        sdkListener = null;
    }

    /**
     * A bad or expired sig fails the login and fires onUserSigExpired. A good one logs this client in; a
     * client already logged in as the same user is kicked off (onKickedOffline).
     */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (userID == null || userID.isEmpty() || userSig == null) {
            LocalImServer.fail(callback, LocalImServer.ERR_INVALID_PARAMETERS);
            return;
        }
        int check = LocalImServer.checkSig(userID, userSig);
        if (check != 0) {
            LocalImServer.fail(callback, check);
            V2TIMSDKListener l = sdkListener;
            if (l != null) LocalImServer.post(l::onUserSigExpired);
            return;
        }
        synchronized (LocalImServer.class) {
            if (loginUser != null && LocalImServer.online.get(loginUser) == this) LocalImServer.online.remove(loginUser);
            V2TIMManager other = LocalImServer.online.put(userID, this);
            if (other != null && other != this) {
                other.loginUser = null;
                V2TIMSDKListener l = other.sdkListener;
                if (l != null) LocalImServer.post(l::onKickedOffline);
            }
            loginUser = userID;
        }
        LocalImServer.ok(callback);
        V2TIMConversationListener cl = conversationManager.listener;
        if (cl != null) {
            LocalImServer.post(cl::onSyncServerStart);
            LocalImServer.post(cl::onSyncServerFinish);
        }
    }

    public void logout(V2TIMCallback callback) {
        synchronized (LocalImServer.class) {
            if (loginUser != null && LocalImServer.online.get(loginUser) == this) LocalImServer.online.remove(loginUser);
            loginUser = null;
        }
        LocalImServer.ok(callback);
    }
}
