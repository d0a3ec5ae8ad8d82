package com.tencent.wnsnetsdk.base;

/**
 * Init parameters of Global: the access server's domain name.
 */
public class GlobalInitParam {

    public String accessDomain;

    public GlobalInitParam(String accessDomain) {
        this.accessDomain = accessDomain;
    }

    public String getAccessDomain() {
        return accessDomain;
    }
}
