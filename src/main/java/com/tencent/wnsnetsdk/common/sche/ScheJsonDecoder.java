/*
 * Turns a scheduling JSON response into a ScheInfo, or null when anything required is missing.
 * decodeScheJSONRsp checks the top-level result and builds a domain-to-unit-name map from
 * domainRelaUnits, keeping only tcp routes. parseScheUnits then fills scheInfo.scheUnits with the
 * units that pass every field check, using parseScheIPList and parseProtocolPort for their
 * addresses and ports. Domains are joined to units by name, and only domains whose unit survived
 * parsing end up in domainList and tcpScheUnits. Each rejection is logged as a warning and returns
 * null; malformed JSON text raises JSONException from the JSONObject constructor instead.
 */
package com.tencent.wnsnetsdk.common.sche;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.util.InetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheJsonDecoder {

    public static final String TAG = "ScheJsonDecoder";

    /**
     * Only relaMap keys and protocols arrays under this name are used; other protocol names are
     * logged and dropped.
     */
    public static final String PROTOCOL_SUPPORT = "tcp";
    /**
     * The upper bound is exclusive in parseProtocolPort, so port 65535 itself is rejected.
     */
    public static final int PORT_MAX = 65535;

    public static ScheInfo decodeScheJSONRsp(String jsonStr) throws JSONException {
        String result = "";
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONObject rootJson = new JSONObject(jsonStr);
        // A missing result field reads as -1, so it is rejected like any nonzero code.
        int ret = rootJson.optInt("result", -1);
        if (ret != 0) {
            result = "result is invalid when:" + ret;
            WnsLogUtils.w(TAG, result);
            return null;
        }
        JSONObject domainRelaUnitJson = rootJson.optJSONObject("domainRelaUnits");
        if (domainRelaUnitJson == null) {
            result = "Fail to decode as not contain domainRelaUnits";
            WnsLogUtils.w(TAG, result);
            return null;
        }
        // The unit names in this map are not checked yet; they are matched against the parsed
        // units further down.
        Map<String, String> tcpDomainRelaUnitMap = parseDomainRelaUnit(domainRelaUnitJson);
        if (tcpDomainRelaUnitMap.isEmpty()) {
            result = "Fail to decode as tcpDomainRelaUnitMap is empty";
            WnsLogUtils.w(TAG, result);
            return null;
        }
        JSONArray unitsJson = rootJson.optJSONArray("units");
        if (unitsJson == null || unitsJson.length() == 0) {
            result = "Fail to decode as units is empty";
            WnsLogUtils.w(TAG, result);
            return null;
        }
        ScheInfo scheInfo = new ScheInfo();
        // Invalid units are skipped inside parseScheUnits, so an empty map here means every unit
        // failed its checks.
        parseScheUnits(unitsJson, scheInfo);
        if (scheInfo.scheUnits.isEmpty()) {
            result = "Fail to decode as scheInfo.scheUnits is empty";
            WnsLogUtils.w(TAG, result);
            return null;
        }
        //整理域名路由信息
        for (Map.Entry<String, String> entry : tcpDomainRelaUnitMap.entrySet()) {
            // Map values are unit names, the same key parseScheUnits uses, so a domain pointing at
            // a missing or rejected unit is left out. Example: {a.com→u1, b.com→u2} with only u1
            // parsed gives domainList [a.com].
            ScheUnit scheUnit = scheInfo.scheUnits.get(entry.getValue());
            if (scheUnit != null) {
                scheInfo.domainList.add(entry.getKey());
                scheInfo.tcpScheUnits.put(entry.getKey(), scheUnit);
            }
        }
        if (scheInfo.tcpScheUnits.isEmpty()) {
            result = "Fail to decode as scheInfo.tcpScheUnits is empty";
            WnsLogUtils.w(TAG, result);
            return null;
        }
        // Client fields are optional and default to empty strings.
        scheInfo.clientIP = rootJson.optString("clientIp", "");
        scheInfo.clientDesc = rootJson.optString("clientDesc", "");
        return scheInfo;
    }

    /**
     * Builds a map from domain to tcp unit name. A domain whose value or relaMap is not a JSON
     * object is skipped. JSON keys are unique, so each domain contributes at most one tcp entry. A
     * non-string tcp value is converted to text by optString.
     */
    public static final Map<String, String> parseDomainRelaUnit(JSONObject domainRelaUnitJson) {
        Map<String, String> tcpDomainRelaUnitMap = new HashMap<>();
        Iterator<String> domainIterator = domainRelaUnitJson.keys();
        while (domainIterator.hasNext()) {
            String domianName = domainIterator.next();
            JSONObject unitsJson = domainRelaUnitJson.optJSONObject(domianName);
            if (unitsJson == null) {
                continue;
            }
            JSONObject relaMap = unitsJson.optJSONObject("relaMap");
            if (relaMap == null) {
                continue;
            }
            Iterator<String> relaMapIterator = relaMap.keys();
            while (relaMapIterator.hasNext()) {
                String protocol = relaMapIterator.next();
                String targetUnitId = relaMap.optString(protocol, "");
                if (protocol.equals(PROTOCOL_SUPPORT)) {
                    tcpDomainRelaUnitMap.put(domianName, targetUnitId);
                } else {
                    WnsLogUtils.w(TAG, "not support protocol for:" + protocol);
                }
            }
        }
        return tcpDomainRelaUnitMap;
    }

    /**
     * Never returns null: a null object or a missing or empty array yields an empty list. optInt
     * gives 0 for entries that are not numbers, and the range check then drops them. Example: [80,
     * 0, 65535, "x", 8080] gives [80, 8080].
     */
    public static final List<Integer> parseProtocolPort(JSONObject protocolJson, String protocol) {
        List<Integer> portList = new ArrayList<>();
        JSONArray portListJson = protocolJson == null ? null : protocolJson.optJSONArray(protocol);
        if (portListJson == null || portListJson.length() == 0) {
            return portList;
        }
        for (int i = 0; i < portListJson.length(); i++) {
            Integer port = portListJson.optInt(i);
            if (port > 0 && port < PORT_MAX) {
                portList.add(port);
            }
        }
        return portList;
    }

    /**
     * Each element is expected to be a JSON object carrying ip, plus an optional type (default 0)
     * and idc (default empty). Entries whose ip fails InetUtils.isIPValid are logged and skipped,
     * so the result may be shorter than the input.
     */
    public static final List<ScheIP> parseScheIPList(JSONArray ipList) throws JSONException {
        List<ScheIP> scheIPList = new ArrayList<>();
        if (ipList == null || ipList.length() == 0) {
            return scheIPList;
        }
        for (int i = 0; i < ipList.length(); i++) {
            JSONObject jsonObject = (JSONObject) ipList.get(i);
            String ip = jsonObject.optString("ip");
            if (!InetUtils.isIPValid(ip)) {
                WnsLogUtils.w(TAG, "fail to parse invalid scheIp:" + ip);
                continue;
            }
            ScheIP scheIP = new ScheIP();
            scheIP.ip = ip;
            scheIP.type = jsonObject.optInt("type", 0);
            scheIP.idc = jsonObject.optString("idc", "");
            scheIPList.add(scheIP);
        }
        return scheIPList;
    }

    /**
     * Adds a unit to schedInfoOut.scheUnits only if it has an object body, a non-empty name, code
     * 0, a non-empty schedVersion and updateTime, at least one valid acc or bgp IP, and at least
     * one valid tcp port. Units are keyed by name, so a later unit with the same name replaces an
     * earlier one.
     */
    public static void parseScheUnits(JSONArray unitsArray, ScheInfo schedInfoOut) throws JSONException {
        for (int i = 0; i < unitsArray.length(); ++i) {
            JSONObject unitJson = unitsArray.optJSONObject(i);
            String result = "";
            if (unitJson == null) {
                result = "Fail to decode as unitJson is empty";
                WnsLogUtils.w(TAG, result);
                continue;
            }
            String unitName = unitJson.optString("name", "");
            if (TextUtils.isEmpty(unitName)) {
                result = "Fail to decode as unit not have unitName";
                WnsLogUtils.w(TAG, result);
                continue;
            }
            // A missing code defaults to -1 and is rejected.
            int ret = unitJson.optInt("code", -1);
            if (ret != 0) {
                result = "Fail to decode as unit[" + unitName + "] ret:" + ret;
                WnsLogUtils.w(TAG, result);
                continue;
            }
            String schedVersion = unitJson.optString("schedVersion", "");
            if (TextUtils.isEmpty(schedVersion)) {
                result = "Fail to decode as unit[" + unitName + "] schedVersion is empty";
                WnsLogUtils.w(TAG, result);
                continue;
            }
            String updateTime = unitJson.optString("updateTime");
            if (TextUtils.isEmpty(updateTime)) {
                result = "Fail to decode as unit[" + unitName + "] updateTime is empty";
                WnsLogUtils.w(TAG, result);
                continue;
            }
            List<ScheIP> accIPList = parseScheIPList(unitJson.optJSONArray("accIpList"));
            List<ScheIP> bgpIPList = parseScheIPList(unitJson.optJSONArray("bgpIpList"));
            // A unit needs only one of the two lists to be non-empty.
            if (accIPList.isEmpty() && bgpIPList.isEmpty()) {
                result = "Fail to decode as unit[" + unitName + "] accIps & bgpIps is empty";
                WnsLogUtils.w(TAG, result);
                continue;
            }
            List<Integer> tcpPort = parseProtocolPort(unitJson.optJSONObject("protocols"), PROTOCOL_SUPPORT);
            if (tcpPort.isEmpty()) {
                result = "Fail to decode as unit[" + unitName + "] portsList is empty";
                WnsLogUtils.w(TAG, result);
                continue;
            }
            ScheUnit scheUnit = new ScheUnit();
            scheUnit.scheUnitName = unitName;
            // schUnitCode holds the schedVersion string, which ScheManager.obtainCurrentSchUnits
            // reports for each unit name.
            scheUnit.schUnitCode = schedVersion;
            scheUnit.schCreateTime = updateTime;
            scheUnit.accIPList.addAll(accIPList);
            scheUnit.bgpIPList.addAll(bgpIPList);
            scheUnit.tcpPort.addAll(tcpPort);
            schedInfoOut.scheUnits.put(scheUnit.scheUnitName, scheUnit);
        }
    }
}
