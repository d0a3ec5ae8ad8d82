package com.tencent.wnsnetsdk.util;

import com.tencent.wnsnetsdk.base.os.WnsThreadPool;
import com.tencent.wnsnetsdk.config.IpInfoManager;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves the access domain ahead of the first connection, so the answer is cached by then.
 */
public class DnsHelper {

    public static final ConcurrentHashMap<String, String> RESOLVED = new ConcurrentHashMap<>();

    /**
     * Looks the access domain up on the SDK's thread pool; nothing when no domain is set.
     */
    public static void startDnsQuery() {
        final String domain = IpInfoManager.DEFAULT_DNS;
        if (domain == null || domain.isEmpty()) {
            return;
        }
        WnsThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RESOLVED.put(domain, InetAddress.getByName(domain).getHostAddress());
                } catch (Exception e) {
                    RESOLVED.remove(domain);
                }
            }
        });
    }
}
