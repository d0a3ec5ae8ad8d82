package com.tencent.wnsnetsdk.common.sche;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One decoded schedule: the units by name, the domains with a TCP unit, and the client address the
 * dispatcher saw.
 */
public class ScheInfo {
    public List<String> domainList = new ArrayList<>();
    public Map<String, ScheUnit> tcpScheUnits = new HashMap<>();
    public Map<String, ScheUnit> scheUnits = new HashMap<>();
    public String clientIP;
    public String clientDesc;

    @Override
    public String toString() {
        return "ScheInfo[domains=" + domainList + ", units=" + scheUnits.keySet() + ", clientIP=" + clientIP + "]";
    }
}
