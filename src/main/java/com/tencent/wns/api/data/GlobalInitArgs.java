package com.tencent.wns.api.data;

/**
 * Arguments of WNSSDKHelper.globalInit: the access server's domain name.
 */
public class GlobalInitArgs {
    public String wnsAccDomain;

    public GlobalInitArgs() {
    }

    public GlobalInitArgs(String wnsAccDomain) {
        this.wnsAccDomain = wnsAccDomain;
    }
}
