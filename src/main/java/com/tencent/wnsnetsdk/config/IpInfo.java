/*
 * Holds one server address, a host or IP plus a port, printed as ip:port.
 */
package com.tencent.wnsnetsdk.config;

/**
 * A server address.
 */
public class IpInfo {

    public String ip;
    public int port;

    public IpInfo(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
