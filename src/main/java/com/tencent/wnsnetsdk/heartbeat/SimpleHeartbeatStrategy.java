/*
 * Allows sending only for scenes 1, 2, 3, 4, 5 and 7, and lists 1, 2, 5, 6, 7 and 8 as scenes that
 * reset the heartbeat period.
 */
package com.tencent.wnsnetsdk.heartbeat;

public class SimpleHeartbeatStrategy extends HeartbeatStrategy {

    public static final String TAG = "SimpleHeartbeatStrategy";

    @Override
    public boolean canSendHB(byte heartbeatScene) {
        // Scenes 6 and 8 fail here, so HeartbeatManager, which only checks the reset after
        // sending, resets only for 1, 2, 5 and 7.
        return heartbeatScene == 1 || heartbeatScene == 2 || heartbeatScene == 3
                || heartbeatScene == 4 || heartbeatScene == 5 || heartbeatScene == 7;
    }

    /**
     * 根据场景判断是否需要重置心跳时间
     */
    @Override
    public boolean enableResetHBPeriod(byte heartbeatScene) {

        //1,2,5,6,7,8 这6种scene下重置时间
        if (heartbeatScene == 1 ||
                heartbeatScene == 2 ||
                heartbeatScene == 5 ||
                heartbeatScene == 6 ||
                heartbeatScene == 7 ||
                heartbeatScene == 8) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "SimpleHeartbeatStrategy";
    }
}
