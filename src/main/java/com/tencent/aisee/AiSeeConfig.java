/*
 * Holds the settings in private fields with getters. Only app id, app version, build number and
 * user id have setters, and each setter returns this so calls can chain. The other fields keep
 * their defaults: platformId is "android", mode is 0, both flags are false, and publicKey and
 * serviceId are null.
 */
package com.tencent.aisee;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings handed to {@link AiSee#init}. AiSee copies them into GlobalConfig.
 */
public class AiSeeConfig {
    private String appId;
    private String appVersion;
    private String buildNo;
    private String platformId = "android";
    private String userId;
    private String publicKey;
    private int mode;
    private String serviceId;
    private boolean canInvokeShake;
    /**
     * getProperties returns this map itself, so entries a caller puts into it become part of the
     * config.
     */
    private Map<String, String> properties = new HashMap<>();
    private boolean multiLevelMenu;

    public String getAppId() { return appId; }
    public AiSeeConfig setAppId(String appId) { this.appId = appId; return this; }
    public String getAppVersion() { return appVersion; }
    public AiSeeConfig setAppVersion(String appVersion) { this.appVersion = appVersion; return this; }
    public String getBuildNo() { return buildNo; }
    public AiSeeConfig setBuildNo(String buildNo) { this.buildNo = buildNo; return this; }
    public String getPlatformId() { return platformId; }
    public String getUserId() { return userId; }
    public AiSeeConfig setUserId(String userId) { this.userId = userId; return this; }
    public String getPublicKey() { return publicKey; }
    public int getMode() { return mode; }
    public String getServiceId() { return serviceId; }
    public boolean isCanInvokeShake() { return canInvokeShake; }
    public Map<String, String> getProperties() { return properties; }
    public boolean getMultiLevelMenu() { return multiLevelMenu; }
}
