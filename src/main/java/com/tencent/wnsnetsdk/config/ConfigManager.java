/*
 * Eager process-wide singleton; its one IpInfoManager is made along with INSTANCE and shared by
 * every getIpInfoManager caller.
 */
package com.tencent.wnsnetsdk.config;

/**
 * Holds the SDK's process-wide configuration objects.
 */
public class ConfigManager {

    public static final ConfigManager INSTANCE = new ConfigManager();

    public final IpInfoManager ipInfoManager = new IpInfoManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public IpInfoManager getIpInfoManager() {
        return ipInfoManager;
    }
}
