/*
 * Keeps the latest decoded ScheInfo for each APN name and turns it into ordered server lists for
 * connection attempts. Data comes in through updateScheInfo or, when an APN has nothing cached,
 * through loadScheDB reading ScheInfoDB. Both paths go through decodeScheJSON, which stores a
 * successful decode in mScheInfoMap and refreshes the domain-to-IP cache in mScheDomainIP. Access
 * to mScheInfoMap is synchronized on the map itself, while mScheDomainIP is a concurrent map used
 * without that lock. getRecentlyDomainIp and resetScheInfo share mResetScheIpFlag, which records
 * whether a cached IP was read since the last reset.
 */
package com.tencent.wnsnetsdk.common.sche;

import com.tencent.wnsnetsdk.account.ScheInfoDB;
import com.tencent.wnsnetsdk.common.handles.PlatformHandler;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.session.ServerProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheManager implements IScheInfoManager {
    public static final String TAG = "ScheManager";

    /**
     * Double-checked singleton; volatile makes the constructed instance visible to threads that
     * skip the lock.
     */
    public static volatile ScheManager instance = null;

    /**
     * Maps a domain to the first type-1 acc IP from the latest ScheInfo that listed it. Entries
     * are only ever put, so a domain keeps its last cached IP.
     */
    public Map<String, String> mScheDomainIP = new ConcurrentHashMap<>();
    public boolean mResetScheIpFlag = false;

    public int mAppId = 0;
    /**
     * Maps an APN name to its ScheInfo. It is a plain HashMap, so every access goes through
     * synchronized (mScheInfoMap).
     */
    public Map<String, ScheInfo> mScheInfoMap = new HashMap<>();

    public static ScheManager getInstance() {
        if (instance == null) {
            synchronized (ScheManager.class) {
                if (instance == null) {
                    instance = new ScheManager();
                }
            }
        }
        return instance;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    /**
     * Also replaces mAppId. The age limit comes from the sche_info_expire_time setting in hours,
     * converted to milliseconds; 48 hours gives 48*60*60*1000 = 172,800,000. A null result leaves
     * the map unchanged.
     */
    private void loadScheDB(String apnName, int appID) {
        mAppId = appID;
        byte[] scheBytes = ScheInfoDB.queryScheInfo(apnName,
                appID,
                SettingQuerier.queryInt("sche_info_expire_time", 0, 72, 48) * 60 * 60 * 1000);
        if (scheBytes == null) {
            WnsLogUtils.w(TAG, "load scheDB is empty:APN:" + apnName + " appId:" + appID);
            return;
        }
        // The bytes are decoded with the platform default charset.
        String loadSche = new String(scheBytes);
        decodeScheJSON(apnName, loadSche);
    }

    public void updateScheInfo(String apnName, String json) {
        decodeScheJSON(apnName, json);
    }

    /**
     * A JSONException or a null decode leaves any earlier ScheInfo for the APN in place; only a
     * full success replaces it.
     */
    private void decodeScheJSON(String apnName, String json) {
        ScheInfo scheInfo = null;
        try {
            scheInfo = ScheJsonDecoder.decodeScheJSONRsp(json);
            WnsLogUtils.d(TAG, "decodeScheJSON:" + scheInfo + " apnName:" + apnName);
        } catch (JSONException ignore) {

        }
        if (scheInfo != null) {
            synchronized (mScheInfoMap) {
                mScheInfoMap.put(apnName, scheInfo);
            }
            // Runs outside the lock, which mScheDomainIP does not need because it is a concurrent
            // map.
            cacheDomainIp(scheInfo);
        }
    }

    /**
     * The decoder puts a tcpScheUnits entry for every domainList item, so the lookup is non-null.
     * A domain with no type-1 acc IP keeps whatever IP it had cached before.
     */
    private void cacheDomainIp(ScheInfo schedInfo) {
        if (schedInfo.domainList.isEmpty()) {
            return;
        }
        for (int index = 0; index < schedInfo.domainList.size(); index++) {
            String domain = schedInfo.domainList.get(index);
            ScheUnit tcpScheUnit = schedInfo.tcpScheUnits.get(domain);
            List<ScheIP> accIpList = tcpScheUnit.accIPList;
            for (int i = 0; i < accIpList.size(); i++) {
                ScheIP accIp = accIpList.get(i);
                if (accIp.type == 1) { //accIp类型
                    mScheDomainIP.put(domain, accIp.ip);
                    break;
                }
            }
        }
    }

    @Override
    public void feedbackServerIp(String apnName, ServerProfile serverProfile, int errCode) {
        WnsLogUtils.w(TAG, "ignore do with feedbackServerIp#apnName:" + apnName);
    }

    @Override
    public List<ServerProfile> getServerLists(String apnName, String domain, int protocol) {
        List<ServerProfile> host_list = new ArrayList<>();
        // The lock covers both the lookup and the conversion, so a concurrent updateScheInfo
        // cannot swap this APN's ScheInfo while the list is being built.
        synchronized (mScheInfoMap) {
            if (!mScheInfoMap.containsKey(apnName)) {
                WnsLogUtils.w(TAG, "getServerLists# not contain apnName:" + apnName);
                return host_list;
            }
            ScheInfo schedInfo = mScheInfoMap.get(apnName);
            if (!schedInfo.domainList.contains(domain)) {
                WnsLogUtils.w(TAG, "getServerLists# not contain domainName:" + domain);
                return host_list;
            }
            // Only protocol 1 is served, the same protocol value given to every ServerProfile
            // built below.
            if (protocol != 1) {
                WnsLogUtils.w(TAG, "getServerLists# not contain target protocol:" + protocol);
                return host_list;
            }
            host_list = convertScheInfoToTcpServerLists(schedInfo, domain);
        }
        return host_list;
    }

    @Override
    public String getRecentlyDomainIp(String domain) {
        // Marks that a cached IP was handed out; resetScheInfo passes this flag to the platform
        // handler and clears it.
        mResetScheIpFlag = true;
        return mScheDomainIP.get(domain);
    }

    @Override
    public void resetScheInfo(String apnName) {
        // The flag is consumed on every reset, even when the APN is already cached or is skipped
        // below.
        PlatformHandler.getInstance().triggerPlatform(mResetScheIpFlag);
        mResetScheIpFlag = false;
        synchronized (mScheInfoMap) {
            if (mScheInfoMap.containsKey(apnName)) {
                return;
            }
        }
        // These two APN names are never looked up in the database.
        if (apnName.equals("ssid_unknown") || apnName.equals("unknown")) {
            WnsLogUtils.d(TAG, "Ignore to load scheInfo from db, as apnName is:" + apnName);
            return;
        }
        loadScheDB(apnName, mAppId);
    }

    /**
     * Returns JSON text mapping unit name to schedVersion, e.g. {"u1":"v3"}, or an empty string
     * when nothing is cached or loadable. Unlike resetScheInfo, the database fallback runs for any
     * APN name and runs while holding the map lock. decodeScheJSON re-enters that same lock, which
     * Java monitors allow.
     */
    public String obtainCurrentSchUnits(String apnName) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        synchronized (mScheInfoMap) {
            if (!mScheInfoMap.containsKey(apnName)) {
                WnsLogUtils.w(TAG, "obtainCurrentSchUnits# not contain apnName:" + apnName + " try to load from db");
                loadScheDB(apnName, mAppId);
                if (!mScheInfoMap.containsKey(apnName)) {
                    WnsLogUtils.w(TAG, "obtainCurrentSchUnits# not contain apnName");
                    return "";
                }
            }
            ScheInfo scheInfo = mScheInfoMap.get(apnName);
            Map<String, ScheUnit> scheUnits = scheInfo.scheUnits;
            if (scheUnits == null || scheUnits.isEmpty()) {
                return "";
            }
            for (Map.Entry<String, ScheUnit> entry : scheUnits.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue().schUnitCode);
            }
        }
        return jsonObject.toString();
    }

    /**
     * Builds the ordered list of servers to try: each type-1 acc IP with a round-robin port, then
     * the domain with the next port, then copies of all of these on every other port, then each
     * type-2 entry of accIPList on every port. Example with ports [80, 443] and type-1 IPs A, B:
     * A:80, B:443, domain:80, A:443, B:80, domain:443.
     */
    private List<ServerProfile> convertScheInfoToTcpServerLists(ScheInfo schedInfo, String domain) {
        List<ServerProfile> hostList = new ArrayList<>();
        Map<String, ScheUnit> tcpScheUnits = schedInfo.tcpScheUnits;
        if (tcpScheUnits == null || tcpScheUnits.isEmpty()
                || !schedInfo.tcpScheUnits.containsKey(domain)) {
            WnsLogUtils.w(TAG, "getServerLists# not contain tcpScheUnits");
            return hostList;
        }
        ScheUnit scheUnit = schedInfo.tcpScheUnits.get(domain);
        List<Integer> tcpPorts = scheUnit.tcpPort;
        List<ScheIP> accIpList = scheUnit.accIPList;
        //依次获取accIp
        int portIndex = 0;
        for (int i = 0; i < accIpList.size(); i++) {
            ScheIP accIpItem = accIpList.get(i);
            if (accIpItem.type == 1) { //accIp类型
                int tcpPort = obtainPort(tcpPorts, portIndex);
                hostList.add(new ServerProfile(accIpItem.ip, tcpPort, 1, 1));
                portIndex++;
            }
        }
        //域名服务
        int tcpPort = obtainPort(tcpPorts, portIndex);
        hostList.add(
                new ServerProfile(domain, tcpPort, 1, 4));
        hostList.addAll(copyMoreServerProfile(hostList, tcpPorts));
        //依次获取bgpIp
        for (int i = 0; i < accIpList.size(); i++) {
            ScheIP accIpItem = accIpList.get(i);
            if (accIpItem.type == 2) { //bgpIp类型
                for (int item = 0; item < tcpPorts.size(); item++) {
                    int port = tcpPorts.get(item);
                    hostList.add(
                            new ServerProfile(accIpItem.ip, port, 1, 5));
                }
            }
        }
        return hostList;
    }

    /**
     * Makes one copy of each profile for every listed port that differs from its own, keeping its
     * IP, protocol and type. A port repeated in the list yields repeated copies.
     */
    private List<ServerProfile> copyMoreServerProfile(List<ServerProfile> oldHostList, List<Integer> ports) {
        List<ServerProfile> moreHostList = new ArrayList<>();
        for (int hostListIndex = 0; hostListIndex < oldHostList.size(); hostListIndex++) {
            ServerProfile itemProfile = oldHostList.get(hostListIndex);
            for (int moreIndex = 0; moreIndex < ports.size(); moreIndex++) {
                if (itemProfile.getServerPort() != ports.get(moreIndex)) {
                    moreHostList.add(new ServerProfile(
                                    itemProfile.getServerIP(), ports.get(moreIndex),
                                    itemProfile.getProtocol(), itemProfile.getServerType()
                            )
                    );
                }
            }
        }
        return moreHostList;
    }

    /**
     * Wraps the index onto the list, so ports must be non-empty. Units built by ScheJsonDecoder
     * always have at least one tcp port.
     */
    private int obtainPort(List<Integer> ports, int index) {
        int curIndex = index % ports.size();
        return ports.get(curIndex);
    }
}
