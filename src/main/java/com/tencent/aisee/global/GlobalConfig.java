/*
 * Holds the SDK's settings in one eagerly created instance shared by the whole process. Callers
 * write through the setters and read through the getters, and nothing here checks or derives
 * values. Every field starts at its Java default (null, false or 0) except enable, which starts
 * true. ApiClient reads the app context from here each time it builds a request address.
 */
package com.tencent.aisee.global;

import android.content.Context;

import java.util.Map;

/**
 * Process-wide settings of the SDK, filled by AiSee.init and the AiSee setters.
 */
public class GlobalConfig {
    /**
     * The instance is created along with the class, so getInstance never returns null and needs no
     * locking.
     */
    private static final GlobalConfig INSTANCE = new GlobalConfig();

    private String appId;
    private boolean debugMode;
    private String appVersion;
    private String buildNo;
    private String platformId;
    private String userId;
    private String publicKey;
    private int mode;
    /**
     * This field is reached through the static instance, so any context stored here lives as long
     * as the process.
     */
    private Context appContext;
    private String serviceId;
    private boolean shakeState;
    /**
     * The map is stored by reference as passed, so later changes to the caller's map show through
     * here.
     */
    private Map<String, String> properties;
    private boolean multiLevelMenu;
    /**
     * This is the only field with a non-default starting value, so the SDK counts as enabled until
     * setEnable(false) is called.
     */
    private boolean enable = true;
    private boolean wtyRecurrentProblem;
    private String logFilePath;
    private boolean normalFeedback;
    private String productId;

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public boolean isDebugMode() { return debugMode; }
    public void setDebugMode(boolean debugMode) { this.debugMode = debugMode; }
    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public String getBuildNo() { return buildNo; }
    public void setBuildNo(String buildNo) { this.buildNo = buildNo; }
    public String getPlatformId() { return platformId; }
    public void setPlatformId(String platformId) { this.platformId = platformId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getPublicKey() { return publicKey; }
    public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public Context getAppContext() { return appContext; }
    public void setAppContext(Context appContext) { this.appContext = appContext; }
    public String getServiceId() { return serviceId; }
    public void setServiceId(String serviceId) { this.serviceId = serviceId; }
    public boolean getShakeState() { return shakeState; }
    public void setShakeState(boolean shakeState) { this.shakeState = shakeState; }
    public Map<String, String> getProperties() { return properties; }
    public void setProperties(Map<String, String> properties) { this.properties = properties; }
    public boolean getMultiLevelMenu() { return multiLevelMenu; }
    public void setMultiLevelMenu(boolean multiLevelMenu) { this.multiLevelMenu = multiLevelMenu; }
    public boolean isEnable() { return enable; }
    public void setEnable(boolean enable) { this.enable = enable; }
    public boolean getWtyRecurrentProblem() { return wtyRecurrentProblem; }
    public void setWtyRecurrentProblem(boolean wtyRecurrentProblem) { this.wtyRecurrentProblem = wtyRecurrentProblem; }
    public String getLogFilePath() { return logFilePath; }
    public void setLogFilePath(String logFilePath) { this.logFilePath = logFilePath; }
    public boolean isNormalFeedback() { return normalFeedback; }
    public String getProductId() { return productId; }
}
