package com.tencent.wnsnetsdk.heartbeat;

/**
 * Decides, per heartbeat scene, whether a heartbeat goes out and whether it restarts the
 * heartbeat period.
 */
public abstract class HeartbeatStrategy {

    public abstract boolean canSendHB(byte heartbeatScene);

    public abstract boolean enableResetHBPeriod(byte heartbeatScene);
}
