package com.tencent.wnsnetsdk.common.sche;

/**
 * A scheduled address; type 1 access, 2 BGP.
 */
public class ScheIP {
    public String ip;
    public int type;
    public String idc;

    @Override
    public String toString() {
        return ip + "/" + type + "/" + idc;
    }
}
