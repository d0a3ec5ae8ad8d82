// Stand-in for the IM SDK's V2TIMOfflinePushManager (maker's SDK, not served): binds a push token to the logged-in user.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushManager {
    private final V2TIMManager client;

    V2TIMOfflinePushManager(V2TIMManager client) {
        this.client = client;
    }

    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        String me = client.loginUser;
        if (me == null || config == null || config.token == null || config.token.isEmpty()) {
            LocalImServer.fail(callback, me == null ? LocalImServer.ERR_NOT_LOGGED_IN : LocalImServer.ERR_INVALID_PARAMETERS);
            return;
        }
        synchronized (LocalImServer.class) {
            LocalImServer.user(me).pushConfig = config;
        }
        LocalImServer.ok(callback);
    }
}
