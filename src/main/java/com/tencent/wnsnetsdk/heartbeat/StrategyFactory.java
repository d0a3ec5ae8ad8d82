/*
 * Builds one instance of each heartbeat strategy when the class loads, and each getter returns
 * that same shared object on every call.
 */
package com.tencent.wnsnetsdk.heartbeat;

public class StrategyFactory {
    public static final HeartbeatStrategy imStrategy = new IMHeartbeatStrategy();
    public static final HeartbeatStrategy simpleStrategy = new SimpleHeartbeatStrategy();
    /**
     * HeartbeatManager starts with this one.
     */
    public static final HeartbeatStrategy defaultStrategy = new DefaultHeartbeatStrategy();

    public static HeartbeatStrategy getImHeartbeatStrategy() {
        return imStrategy;
    }

    public static HeartbeatStrategy getSimpleHeartbeatStrategy() {
        return simpleStrategy;
    }

    public static HeartbeatStrategy getDefaultHeartbeatStrategy() {
        return defaultStrategy;
    }

}
