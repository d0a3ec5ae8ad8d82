/*
 * Describes one server endpoint and is compared by value. equals and hashCode ignore serverType,
 * so the same address found through different sources counts as one server in sets and lists. It
 * is Serializable so RecentlyServerData can store it.
 */
package com.tencent.wnsnetsdk.session;

import java.io.Serializable;

/**
 * One server to try: address, optional HTTP proxy, protocol (1 TCP, 2 HTTP) and where it came from
 * (1 access, 2 redirect, 3 recent, 4 domain, 5 bgp, 7 debug).
 */
public class ServerProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    public String serverIP;
    public int serverPort;
    public String proxyIP;
    public int proxyPort;
    public int protocol;
    public int serverType;

    public ServerProfile(String serverIP, int serverPort, int protocol, int serverType) {
        this(serverIP, serverPort, null, 0, protocol, serverType);
    }

    public ServerProfile(String serverIP, int serverPort, String proxyIP, int proxyPort, int protocol, int serverType) {
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.proxyIP = proxyIP;
        this.proxyPort = proxyPort;
        this.protocol = protocol;
        this.serverType = serverType;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getProxyIP() {
        return proxyIP;
    }

    public void setProxyIP(String proxyIP) {
        this.proxyIP = proxyIP;
    }

    public int getPorxyPort() {
        return proxyPort;
    }

    public void setPorxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public int getProtocol() {
        return protocol;
    }

    public int getServerType() {
        return serverType;
    }

    /**
     * Same address, port, proxy and protocol; the type (where it came from) is not compared.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) is false.
        if (!(o instanceof ServerProfile)) {
            return false;
        }
        ServerProfile p = (ServerProfile) o;
        return eq(serverIP, p.serverIP) && serverPort == p.serverPort && eq(proxyIP, p.proxyIP)
                && proxyPort == p.proxyPort && protocol == p.protocol;
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Only fields that equals compares are hashed, so equal profiles always share a hash;
        // profiles that differ only in proxy collide but stay unequal. Example: IP "a" (hash 97),
        // port 80 and protocol 1 give 97*31 + 80*7 + 1 = 3568.
        return (serverIP == null ? 0 : serverIP.hashCode()) * 31 + serverPort * 7 + protocol;
    }

    @Override
    public String toString() {
        // Any protocol other than 1 or 2 prints as NONE.
        return "[sIP = " + serverIP + ",sPort = " + serverPort + ",pIP = " + proxyIP + ",pPort = " + proxyPort
                + ",protocol = " + (protocol == 1 ? "TCP" : protocol == 2 ? "HTTP" : "NONE") + ",type = " + serverType + "]";
    }
}
