/*
 * Allows sending for every scene from 1 to 8 and asks for a period reset for all of those except 3
 * and 4.
 */
package com.tencent.wnsnetsdk.heartbeat;

public class IMHeartbeatStrategy extends HeartbeatStrategy {

    public static final String TAG = "IMHeartbeatStrategy";

    @Override
    public boolean canSendHB(byte heartbeat) {
        // Any other value is refused, including 0 and the negatives a signed byte can hold, for
        // example 9 or -1.
        switch (heartbeat) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return true;
            default:
                return false;
        }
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
            // Scenes 3 and 4 may send but leave the period unchanged.
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "IMHeartbeatStrategy";
    }
}
