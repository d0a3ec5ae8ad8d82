package com.tencent.wns.api.data;

/**
 * The app's identity given to WNSSDKHelper.createWnsClient.
 */
public class WnsClientConfig {
    public int    appId;
    public String buildNumber;
    public String qua;
    public String version;
    public int    releaseVersion;
}
