/*
 * Per-network server schedule keyed by APN name: lists servers for a domain and protocol, takes
 * result feedback, and resets a network's data.
 */
package com.tencent.wnsnetsdk.common.sche;

import com.tencent.wnsnetsdk.session.ServerProfile;

import java.util.List;

/**
 * The scheduled servers per network.
 */
public interface IScheInfoManager {
    void feedbackServerIp(String apnName, ServerProfile serverProfile, int errCode);

    List<ServerProfile> getServerLists(String apnName, String domain, int protocol);

    String getRecentlyDomainIp(String domain);

    void resetScheInfo(String apnName);
}
