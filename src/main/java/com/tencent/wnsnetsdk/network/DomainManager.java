package com.tencent.wnsnetsdk.network;

import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves the access domain and remembers the address each domain last resolved to.
 */
public class DomainManager {
    public static final String TAG = "DomainManager";
    private static final DomainManager sInstance = new DomainManager();

    public final ConcurrentHashMap<String, String> mDomainIps = new ConcurrentHashMap<>();

    public static DomainManager Instance() {
        return sInstance;
    }

    /**
     * Blocking; null when the host can't be resolved.
     */
    public String getDomainIP(String host) {
        if (host == null || host.isEmpty()) {
            return null;
        }
        try {
            String ip = InetAddress.getByName(host).getHostAddress();
            mDomainIps.put(host, ip);
            return ip;
        } catch (Exception e) {
            WnsLogUtils.w(TAG, "getDomainIP failed " + host + ": " + e);
            return null;
        }
    }

    /**
     * The address the domain last resolved to, or the argument itself.
     */
    public String queryDomainIP(String domain) {
        if (domain == null) {
            return null;
        }
        String ip = mDomainIps.get(domain);
        return ip != null ? ip : domain;
    }
}
