package com.tencent.wnsnetsdk.heartbeat;

import com.tencent.wnsnetsdk.data.Const;
import com.tencent.wnsnetsdk.service.WnsGlobal;

/**
 * The strategy in force until one is set: it follows the client's business type, the IM rules
 * for an IM client and the simple rules otherwise.
 */
public class DefaultHeartbeatStrategy extends HeartbeatStrategy {

    public static final String TAG = "DefaultHeartbeatStrategy";

    private static HeartbeatStrategy current() {
        return WnsGlobal.getClient().getBusiness() == Const.BusinessType.IM
                ? StrategyFactory.getImHeartbeatStrategy()
                : StrategyFactory.getSimpleHeartbeatStrategy();
    }

    @Override
    public boolean canSendHB(byte heartbeatScene) {
        return current().canSendHB(heartbeatScene);
    }

    @Override
    public boolean enableResetHBPeriod(byte heartbeatScene) {
        return current().enableResetHBPeriod(heartbeatScene);
    }

    @Override
    public String toString() {
        return "DefaultHeartbeatStrategy";
    }
}
