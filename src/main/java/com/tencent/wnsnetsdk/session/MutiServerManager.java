/*
 * Chooses which servers a session should connect to and remembers the last working ones for each
 * network. reset builds a TCP list and an HTTP list from the scheduled servers plus the configured
 * domain on each port. It then returns either the remembered server alone or a first batch drawn
 * from both lists. getNext hands out further candidates after a failure by advancing the same list
 * cursors, so reset must run before it. save stores a working server under the current APN key
 * through RecentlyServerDataBase, and isNeedReset uses the saved timestamp to decide when a fresh
 * reset is due.
 */
package com.tencent.wnsnetsdk.session;

import com.tencent.wnsnetsdk.base.os.Http;
import com.tencent.wnsnetsdk.base.os.info.NetworkDash;
import com.tencent.wnsnetsdk.base.os.info.NetworkState;
import com.tencent.wnsnetsdk.base.os.info.NetworkStateListener;
import com.tencent.wnsnetsdk.common.base.ApnInfo;
import com.tencent.wnsnetsdk.common.sche.IScheInfoManager;
import com.tencent.wnsnetsdk.common.sche.ScheManager;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.config.IpInfoManager;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.network.DomainManager;
import com.tencent.wnsnetsdk.util.InetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class MutiServerManager extends IServerManager implements NetworkStateListener {
    public static final String TAG = "MutiServerManager";
    /**
     * Ports paired with the domain in both lists; initPort fills this and never leaves it empty.
     */
    public int[] mPort = null;

    /**
     * Last working TCP server for the current APN, stored with server type 3; null when none is
     * known or recent IPs are disabled.
     */
    public ServerProfile mRecentlyTcpServerProfile = null;

    public ServerProfile mRecentlyHttpServerProfile = null;

    public long mTimeStamp = 0;

    /**
     * APN key that the recent profiles and the scheduled list were loaded for; reset reloads them
     * only when the key differs, ignoring case.
     */
    public String mApn = "none";

    /**
     * Number of TCP candidates per batch; the constructor replaces both initial counts with
     * settings from 0 to 20, and the HTTP setting defaults to 0.
     */
    public int mTcpSessionNum = 2;

    public int mHttpSessionNum = 2;

    /**
     * Host placed in every domain entry of both lists.
     */
    public String mDomainIP = null;

    public List<ServerProfile> mTcpServerList = null;

    public List<ServerProfile> mHttpServerList = null;

    /**
     * Scheduled servers for the current APN, used as the source for both lists.
     */
    public List<ServerProfile> mScheServerList = new ArrayList<>();

    /**
     * Cursor into mTcpServerList; getNextTcpProfile advances it and initTcpServerList sets it back
     * to zero.
     */
    public int mTcpServerListIndex = 0;

    public int mHttpServerListIndex = 0;

    /**
     * Set by reset; in the background, reset skips the recent server and save rewrites the recent
     * profile even when it has not changed.
     */
    public boolean mIsInBackGroud = false;

    public static MutiServerManager sServerMgr;

    public IScheInfoManager mScheInfoMgrInterface = ScheManager.getInstance();

    /**
     * Lazily creates the single manager under the class lock, so concurrent first calls share one
     * instance.
     */
    public static synchronized IServerManager Instance() {
        if (sServerMgr == null) {
            sServerMgr = new MutiServerManager();
        }
        return sServerMgr;
    }

    public MutiServerManager() {
        // Registering here means onNetworkStateChanged fires for the whole life of the singleton.
        NetworkDash.addListener(this);
        initPort();
        mTcpSessionNum = SettingQuerier.queryInt("TcpParallelConnCount", 0, 20, 2);
        mHttpSessionNum = SettingQuerier.queryInt("HttpParallelConnCount", 0, 20, 0);
        mTcpServerList = new ArrayList<>();
        mHttpServerList = new ArrayList<>();
        mTcpServerListIndex = 0;
        mHttpServerListIndex = 0;
        mDomainIP = IpInfoManager.DEFAULT_DNS;
        mRecentlyTcpServerProfile = null;
        mRecentlyHttpServerProfile = null;
        mIsInBackGroud = false;
    }

    /**
     * Reloads the remembered TCP and HTTP servers for the current APN key. Both are cleared first,
     * so a disabled feature, an unknown key or a key with no record leaves none. IgnoreUseRecentIp
     * defaults to 1, which keeps the feature off unless it is set to 0.
     */
    private void updateRecentlyServerProfile() {
        mRecentlyTcpServerProfile = null;
        mRecentlyHttpServerProfile = null;

        if (SettingQuerier.queryInt("IgnoreUseRecentIp", 0, 1, 1) == 1) {
            WnsLogUtils.d(TAG, "ignore updateRecentlyServerProfile as disable use recent ip");
            return;
        }

        String key = getKey();
        if (key == null) {
            WnsLogUtils.e(TAG, "updateRecentlyServerProfile key == null!!!");
            return;
        }
        WnsLogUtils.i(TAG, "updateRecentlyServerProfile key = " + key);
        RecentlyServerData data = RecentlyServerDataBase.getInstance().getData(key);
        if (data != null) {
            mRecentlyTcpServerProfile = data.getRecentlyTcpServerProfile();
            mRecentlyHttpServerProfile = data.getRecentlyHttpServerProfile();
            // mTimeStamp is set here and in save, and isNeedReset measures age from it.
            mTimeStamp = data.getTimeStamp();
        }
    }

    /**
     * Drops the first list entry equal to each remembered server, so that once reset has handed
     * out the recent server alone, the lists do not offer it again. The protocol checks keep each
     * profile matched to its own list.
     */
    private void removeRecentlyServer() {
        if (mRecentlyTcpServerProfile != null && mRecentlyTcpServerProfile.getProtocol() == 1) {
            for (int i = 0; i < mTcpServerList.size(); i++) {
                if (mRecentlyTcpServerProfile.equals(mTcpServerList.get(i))) {
                    mTcpServerList.remove(i);
                    break;
                }
            }
        }

        if (mRecentlyHttpServerProfile != null && mRecentlyHttpServerProfile.getProtocol() == 2) {
            for (int i = 0; i < mHttpServerList.size(); i++) {
                if (mRecentlyHttpServerProfile.equals(mHttpServerList.get(i))) {
                    mHttpServerList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Parses the comma-separated AccPort setting. If any part is not a number, for example
     * "80,abc", parsing stops and all four default ports are used instead of a partial array.
     */
    private void initPort() {
        boolean portFlag = true;
        String ports = SettingQuerier.queryString("AccPort", "80,443,8080,14000");
        if (ports != null) {
            String[] tmpStr = null;
            try {
                tmpStr = ports.split(",");
            } catch (PatternSyntaxException pse) {
                portFlag = false;
            }
            if (tmpStr != null) {
                int tmpCount = 0;
                mPort = new int[tmpStr.length];
                for (String tmpS : tmpStr) {
                    try {
                        mPort[tmpCount++] = Integer.parseInt(tmpS);
                    } catch (NumberFormatException e) {
                        portFlag = false;
                        break;
                    }
                }
            }
        }
        if (mPort == null || mPort.length <= 0 || !portFlag) {
            mPort = new int[4];
            mPort[0] = 80;
            mPort[1] = 443;
            mPort[2] = 8080;
            mPort[3] = 14000;
        }
    }

    /**
     * Rebuilds the TCP candidates: scheduled servers first in their order, then the domain on
     * every port, so domain entries always come last and the cursor restarts at zero.
     */
    private void initTcpServerList() {
        // [step 1] init tcp server
        mTcpServerList.clear();
        mTcpServerListIndex = 0;

        boolean isUseDomainIp = SettingQuerier.queryInt("ConnectOnlyUseDomain", 0, 1, 0) == 1;
        if (!isUseDomainIp) {
            // add the scheduled servers unless only the domain may be used
            int ipStack = ApnInfo.getIPStack();
            for (int i = 0; i < mScheServerList.size(); i++) {
                ServerProfile serverProfile = mScheServerList.get(i);
                // Only types 1 and 5 are filtered by IP stack: stack 1 skips IPv6 addresses, stack
                // 2 skips IPv4 ones, and other stacks keep both. Entries of other types pass
                // unchanged.
                if (serverProfile.getServerType() == 1
                        || serverProfile.getServerType() == 5) {
                    if (ipStack == 1) {
                        if (InetUtils.isValidInet6Address(serverProfile.getServerIP())) {
                            WnsLogUtils.d(TAG, "ignore add ipv6 ip as in ipv4-only stack");
                            continue;
                        }
                    } else if (ipStack == 2) {
                        if (InetUtils.isValidInet4Address(serverProfile.getServerIP())) {
                            WnsLogUtils.d(TAG, "ignore add ipv4 ip as in ipv6-only stack");
                            continue;
                        }
                    }
                }
                // A new profile marked protocol 1 is added, and the scheduled entry itself is left
                // as it is.
                ServerProfile tmpProfile = new ServerProfile(serverProfile.getServerIP(),
                        serverProfile.getServerPort(),
                        1, serverProfile.getServerType());
                mTcpServerList.add(tmpProfile);
            }
        }

        // [step 2] add domain for tcp
        for (int i = 0; i < mPort.length; i++) {
            // Domain entries carry server type 4.
            ServerProfile serverProfile = new ServerProfile(mDomainIP, mPort[i],
                    1, 4);
            mTcpServerList.add(serverProfile);
        }
    }

    /**
     * Same build as the TCP list, but each entry is marked protocol 2; the two lists hold the same
     * addresses, and their cursors move independently.
     */
    private void initHttpServerList() {
        // [step 1] init http server
        mHttpServerList.clear();
        mHttpServerListIndex = 0;
        boolean isUseDomainIp = SettingQuerier.queryInt("ConnectOnlyUseDomain", 0, 1, 0) == 1;
        if (!isUseDomainIp) {
            // add the scheduled servers unless only the domain may be used
            int ipStack = ApnInfo.getIPStack();
            for (int i = 0; i < mScheServerList.size(); i++) {
                ServerProfile serverProfile = mScheServerList.get(i);
                if (serverProfile.getServerType() == 1
                        || serverProfile.getServerType() == 5) {
                    if (ipStack == 1) {
                        if (InetUtils.isValidInet6Address(serverProfile.getServerIP())) {
                            WnsLogUtils.d(TAG, "ignore add ipv6 ip as in ipv4-only stack");
                            continue;
                        }
                    } else if (ipStack == 2) {
                        if (InetUtils.isValidInet4Address(serverProfile.getServerIP())) {
                            WnsLogUtils.d(TAG, "ignore add ipv4 ip as in ipv6-only stack");
                            continue;
                        }
                    }
                }

                ServerProfile tmpProfile = new ServerProfile(serverProfile.getServerIP(),
                        serverProfile.getServerPort(),
                        2, serverProfile.getServerType());
                mHttpServerList.add(tmpProfile);
            }
        }

        // [step 2] add domain for http
        for (int i = 0; i < mPort.length; i++) {
            ServerProfile serverProfile = new ServerProfile(mDomainIP, mPort[i],
                    2, 4);
            mHttpServerList.add(serverProfile);
        }
    }

    /**
     * Returns the entry at the cursor and advances it, or null once every entry has been used;
     * only a list rebuild rewinds it.
     */
    private ServerProfile getNextTcpProfile() {
        if (mTcpServerListIndex == mTcpServerList.size()) {
            return null;
        }
        return mTcpServerList.get(mTcpServerListIndex++);
    }

    private ServerProfile getNextHttpProfile() {
        if (mHttpServerListIndex == mHttpServerList.size()) {
            return null;
        }
        return mHttpServerList.get(mHttpServerListIndex++);
    }

    /**
     * APN name used as the storage key, or null when it is unknown, in which case nothing is
     * loaded or saved.
     */
    private String getKey() {
        String key = ApnInfo.getDbApnName();
        if (key == null) {
            return null;
        }
        if (key.equals("ssid_unknown") || key.equals("unknown")) {
            return null;
        }
        return key;
    }

    @Override
    public ServerProfile[] reset(boolean isInBackground, boolean resetTry) {
        ApnInfo.updateApn();
        String key = ApnInfo.getDbApnName();
        mScheInfoMgrInterface.resetScheInfo(key);
        // The recent servers and the scheduled list are reloaded only when the APN key changes. A
        // repeat reset on the same network keeps those already in memory, though ports and lists
        // are rebuilt every time.
        if (mApn == null ? key != null : !(mApn.equalsIgnoreCase(key))) {
            mApn = key;
            updateRecentlyServerProfile();
            mScheServerList = mScheInfoMgrInterface.getServerLists(key, mDomainIP, 1);
        }
        initPort();
        initTcpServerList();
        initHttpServerList();
        mIsInBackGroud = isInBackground;
        boolean isUseDomainIp = SettingQuerier.queryInt("ConnectOnlyUseDomain", 0, 1, 0) == 1;
        // The remembered server is tried alone only in the foreground, on a first try, and when
        // scheduled IPs are allowed; TCP takes precedence over HTTP.
        if (!isUseDomainIp && !mIsInBackGroud && !resetTry) {
            removeRecentlyServer();
            if (mRecentlyTcpServerProfile != null) {
                ServerProfile[] profiles = new ServerProfile[]{mRecentlyTcpServerProfile};
                WnsLogUtils.i(TAG, "reset isBackGroud = " + mIsInBackGroud + ",has recently tcp server"
                        + mRecentlyTcpServerProfile);
                return profiles;
            }
            if (mRecentlyHttpServerProfile != null) {
                ServerProfile[] profiles = new ServerProfile[]{mRecentlyHttpServerProfile};
                WnsLogUtils.i(TAG, "reset isBackGroud = " + mIsInBackGroud + ",has recently http server"
                        + mRecentlyHttpServerProfile);
                return profiles;
            }
        }

        // has no recently server, try mTcpSessionNum + mHttpSessionNum
        ServerProfile[] profiles = new ServerProfile[(mTcpSessionNum + mHttpSessionNum)];
        // Lists shorter than the counts leave nulls, as getNext's batches do.
        for (int i = 0; i < mTcpSessionNum; i++) {
            profiles[i] = getNextTcpProfile();
        }

        for (int i = 0; i < mHttpSessionNum; i++) {
            profiles[mTcpSessionNum + i] = getNextHttpProfile();
        }
        WnsLogUtils.i(TAG, "reset isBackGroud = " + mIsInBackGroud + ",has no recently server, so try "
                + mTcpSessionNum + "+" + mHttpSessionNum + ",{" + Arrays.toString(profiles) + "} apnKey:" + key);
        return profiles;
    }

    @Override
    public ServerProfile[] getNext(ServerProfile serverProfile, int failReason) {
        if (serverProfile == null) {
            WnsLogUtils.e(TAG, "getNext serverProfile == null!!!");
            return null;
        }
        if (!NetworkDash.isAvailable()) {
            WnsLogUtils.e(TAG, "getNext Network is not available!!!");
            return null;
        }

        WnsLogUtils.i(TAG, "getNext failserver info:" + serverProfile + "," + "failReason = " + failReason);
        ServerProfile[] profiles;
        if (serverProfile.getProtocol() == 1) {

            // Type 3 is the type save gives remembered servers, so this branch handles a failed
            // remembered server by falling back to a batch.
            if (serverProfile.getServerType() == 3
                    || serverProfile.getServerType() == 8) {
                // try recently http
                if (mRecentlyHttpServerProfile != null) {
                    // Example: with 2 TCP sessions this yields the next two TCP entries plus the
                    // remembered HTTP server, three in all.
                    profiles = new ServerProfile[(mTcpSessionNum + 1)];
                    for (int i = 0; i < mTcpSessionNum; i++) {
                        profiles[i] = getNextTcpProfile();
                    }
                    profiles[mTcpSessionNum] = mRecentlyHttpServerProfile;
                    for (int i = 0; i < profiles.length; i++) {
                        WnsLogUtils.i(TAG, "getNext recently tcp failed,and has rencently http server,so try "
                                + mTcpSessionNum + "+1, server No." + i + ":" + profiles[i]);
                    }
                    return profiles;
                }

                // no recently http server
                profiles = new ServerProfile[(mTcpSessionNum + mHttpSessionNum)];
                for (int i = 0; i < mTcpSessionNum; i++) {
                    profiles[i] = getNextTcpProfile();
                }

                for (int i = 0; i < mHttpSessionNum; i++) {
                    profiles[mTcpSessionNum + i] = getNextHttpProfile();
                }
                for (int i = 0; i < profiles.length; i++) {
                    WnsLogUtils.i(TAG, "getNext recently tcp failed,and has no rencently http server,so try "
                            + mTcpSessionNum + "+" + mHttpSessionNum + ", server No." + i + ":" + profiles[i]);
                }
                return profiles;
            }
            // For any other TCP failure, one more TCP entry is returned, or null once the list is
            // used up.
            if (mTcpServerListIndex == mTcpServerList.size()) {
                WnsLogUtils.i(TAG, "getNext no tcp server to try");
                return null;
            }
            // try one tcp
            profiles = new ServerProfile[1];
            profiles[0] = getNextTcpProfile();
            WnsLogUtils.i(TAG, "getNext get tcp server," + profiles[0]);
            return profiles;

        } else if (serverProfile.getProtocol() == 2) {

            if (serverProfile.getServerType() == 3
                    || serverProfile.getServerType() == 8) {
                // try all http
                profiles = new ServerProfile[mHttpSessionNum];
                for (int i = 0; i < mHttpSessionNum; i++) {
                    profiles[i] = getNextHttpProfile();
                }
                for (int i = 0; i < profiles.length; i++) {
                    WnsLogUtils.i(TAG, "getNext recently http failed,so try " + mHttpSessionNum
                            + " http server, server No." + i + ":" + profiles[i]);
                }
                return profiles;
            }

            // On a WAP network, an HTTP server without a proxy is retried once through the default
            // proxy. The proxy is set on the passed profile, so its next failure skips this step
            // and moves down the list.
            if (NetworkDash.isWap() && serverProfile.getProxyIP() == null) {
                serverProfile.setProxyIP(Http.HttpProxy.Default.getHost());
                serverProfile.setPorxyPort(Http.HttpProxy.Default.getPort());
                profiles = new ServerProfile[1];
                profiles[0] = serverProfile;
                WnsLogUtils.i(TAG, "getNext http server failed,and is wap network,so try  :" + profiles[0]);
                return profiles;
            }

            // Other HTTP failures get one more HTTP entry, or null once the list is used up.
            if (mHttpServerListIndex == mHttpServerList.size()) {
                WnsLogUtils.i(TAG, "getNext no http server to try");
                return null;
            }
            profiles = new ServerProfile[1];
            profiles[0] = getNextHttpProfile();
            WnsLogUtils.i(TAG, "getNext get http server," + profiles[0]);
            return profiles;
        }
        return null;
    }

    @Override
    public boolean save(ServerProfile serverProfile) {
        if (serverProfile == null || serverProfile.getServerType() == 7 ||
                serverProfile.getServerType() == 9) {
            return false;
        }
        // The caller's profile receives the IP that DomainManager reports for its host, so the
        // IPv6 check and the stored copy both use that address.
        serverProfile.setServerIP(DomainManager.Instance().queryDomainIP(serverProfile.getServerIP()));
        if (InetUtils.isValidInet6Address(serverProfile.getServerIP())) {
            WnsLogUtils.d(TAG, "ignore save recent ip as ip is ipv6:" + serverProfile.getServerIP());
            return false;
        }

        if (SettingQuerier.queryInt("IgnoreUseRecentIp", 0, 1, 1) == 1) {
            WnsLogUtils.d(TAG, "ignore save recent ip as disable use recent ip");
            return false;
        }

        if (serverProfile.getProtocol() == 1) {
            // In the foreground an unchanged server is not written again; in the background it is
            // rewritten, which refreshes the timestamp.
            if (!mIsInBackGroud && mRecentlyTcpServerProfile != null && mRecentlyTcpServerProfile
                    .equals(serverProfile)) {
                return true;
            }
            // A copy with type 3 is kept, which is how getNext later recognises a remembered
            // server.
            mRecentlyTcpServerProfile = new ServerProfile(serverProfile.getServerIP(),
                    serverProfile.getServerPort(),
                    serverProfile.getProxyIP(), serverProfile.getPorxyPort(),
                    serverProfile.getProtocol(), 3);
        } else if (serverProfile.getProtocol() == 2) {
            if (!mIsInBackGroud && mRecentlyHttpServerProfile != null && mRecentlyHttpServerProfile
                    .equals(serverProfile)) {
                return true;
            }
            mRecentlyHttpServerProfile = new ServerProfile(serverProfile.getServerIP(),
                    serverProfile.getServerPort(),
                    serverProfile.getProxyIP(), serverProfile.getPorxyPort(),
                    serverProfile.getProtocol(), 3);
        } else {
            return false;
        }
        // The in-memory profile has already been replaced at this point, so a null key still
        // leaves it in use until the next APN change.
        ApnInfo.updateApn();
        String key = getKey();
        if (key == null) {
            WnsLogUtils.e(TAG, "save key == null!!!");
            return false;
        }
        WnsLogUtils.i(TAG, "save key = " + key + ", server profile = " + serverProfile);
        RecentlyServerDataBase serverDataBase = RecentlyServerDataBase.getInstance();
        RecentlyServerData data = serverDataBase.getData(key);
        if (data == null) {
            data = new RecentlyServerData();
        }
        // Both profiles are written together, so saving one keeps the other for this APN.
        data.setRecentlyTcpServerProfile(mRecentlyTcpServerProfile);
        data.setRecentlyHttpServerProfile(mRecentlyHttpServerProfile);
        data.setTimeStamp(System.currentTimeMillis());
        mTimeStamp = data.getTimeStamp();
        serverDataBase.setData(key, data);
        return true;
    }

    @Override
    public boolean isNeedReset() {
        if (mRecentlyTcpServerProfile == null && mRecentlyHttpServerProfile == null) {
            return false;
        }
        long upDateTimeInterval;

        long currTime = System.currentTimeMillis();
        if (mRecentlyTcpServerProfile == null) {
            upDateTimeInterval = 60 * 60 * 1000L * (SettingQuerier
                    .queryInt("NoneTcpRetryInterval", 1, 240, 6));
            return (currTime - mTimeStamp >= upDateTimeInterval);
        } else {
            upDateTimeInterval =
                    60 * 60 * 1000L * (SettingQuerier
                            .queryInt("UpdateOptimumIpInterval", 1, 3600, 168));
            return (currTime - mTimeStamp >= upDateTimeInterval);

        }
    }

    @Override
    public void onNetworkStateChanged(NetworkState oldNetworkState, NetworkState newNetworkState) {
        ApnInfo.updateApn();
        String key = ApnInfo.getDbApnName();
        mScheInfoMgrInterface.resetScheInfo(key);
    }

    @Override
    public boolean isSupport() {
        return true;
    }
}
