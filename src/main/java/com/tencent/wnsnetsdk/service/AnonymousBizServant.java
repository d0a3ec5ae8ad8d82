/*
 * Serves the anonymous connection. It is always keyed by uin 999, always answers that it is
 * anonymous, and reports push state with the anonymous flag true and "999" as the account string.
 */
package com.tencent.wnsnetsdk.service;

import com.tencent.wnsnetsdk.push.PushNotifyManager;

/**
 * The servant of the anonymous connection, under the fixed uin 999.
 */
public class AnonymousBizServant extends AbstractBizServant {

    public static final long ANONYMOUS_UIN = 999L;

    public AnonymousBizServant(WnsBinder parent) {
        super(parent, ANONYMOUS_UIN, false);
    }

    @Override
    public boolean isAnonymous() {
        return true;
    }

    @Override
    public void notifyPushState(int wnsCode, int bizCode, int pushRegScene) {
        PushNotifyManager.getInstance().notifyPushWithMessager(String.valueOf(getAccountUin()), true, wnsCode, bizCode, pushRegScene);
    }
}
