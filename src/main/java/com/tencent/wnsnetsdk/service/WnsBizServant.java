/*
 * Makes the servant for a signed-in account, keyed by that account's uin. It reports push state
 * under the uin as a string with the anonymous flag false.
 */
package com.tencent.wnsnetsdk.service;

import com.tencent.wnsnetsdk.push.PushNotifyManager;

/**
 * The servant of a signed-in account.
 */
public class WnsBizServant extends AbstractBizServant {

    public WnsBizServant(WnsBinder parent, long accountUIN) {
        super(parent, accountUIN, false);
    }

    @Override
    public void notifyPushState(int wnsCode, int bizCode, int pushRegScene) {
        PushNotifyManager.getInstance().notifyPushWithMessager(String.valueOf(getAccountUin()), false, wnsCode, bizCode, pushRegScene);
    }
}
