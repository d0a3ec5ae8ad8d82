package com.tencent.wnsnetsdk.common.sche;

import java.util.ArrayList;
import java.util.List;

/**
 * A schedule unit: its name, version and time, its access and BGP addresses and its TCP ports.
 */
public class ScheUnit {
    public String scheUnitName;
    public String schUnitCode;
    public String schCreateTime;
    public List<ScheIP> accIPList = new ArrayList<>();
    public List<ScheIP> bgpIPList = new ArrayList<>();
    public List<Integer> tcpPort = new ArrayList<>();
}
