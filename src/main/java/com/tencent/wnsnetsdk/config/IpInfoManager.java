package com.tencent.wnsnetsdk.config;

/**
 * Server addresses: the access domain given at init and the operator the server last reported.
 */
public class IpInfoManager {

    /**
     * The access server's domain, from GlobalInitParam.
     */
    public static volatile String DEFAULT_DNS = "";

    public volatile int operator = 0;

    public static void setDefaultDns(String domain) {
        DEFAULT_DNS = domain == null ? "" : domain;
    }

    /**
     * Parses "ip:port"; a missing or bad port gives defPort. Null for empty text.
     */
    public static IpInfo toIpInfo(String address, int defPort) {
        if (address == null || address.trim().isEmpty()) {
            return null;
        }
        String s = address.trim();
        int pos = s.lastIndexOf(':');
        if (pos <= 0 || s.indexOf(':') != pos) {
            return new IpInfo(s, defPort);
        }
        int port;
        try {
            port = Integer.parseInt(s.substring(pos + 1));
        } catch (NumberFormatException e) {
            port = defPort;
        }
        return new IpInfo(s.substring(0, pos), port);
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public int getOperator() {
        return operator;
    }
}
