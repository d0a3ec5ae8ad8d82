package com.tencent.wnsnetsdk.base.os.info;

/**
 * A mobile access point: its APN name and operator.
 */
public class AccessPoint {

    public final String name;
    public final ServiceProvider provider;

    public AccessPoint(String name, ServiceProvider provider) {
        this.name = name;
        this.provider = provider;
    }

    public String getName() {
        return name;
    }

    public ServiceProvider getProvider() {
        return provider;
    }
}
