/*
 * Wraps a list of per-address test results as tag 0 of a JCE struct. Each element is encoded by
 * WnsReportTestIpInfo's own writeTo, and a null list writes nothing.
 */
package com.tencent.wnsnetsdk.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Body of "wns.speed4test": the speed test results.
 */
public final class WnsCmdSpeed4TestReq extends JceStruct {
    /**
     * Holds one default result so the list reader knows which struct type to build for each
     * element. It is static and shared by all instances.
     */
    public static ArrayList<WnsReportTestIpInfo> cache_test_ip_info = new ArrayList<>();
    public ArrayList<WnsReportTestIpInfo> test_ip_info = null;

    static {
        cache_test_ip_info.add(new WnsReportTestIpInfo());
    }

    public WnsCmdSpeed4TestReq() {
    }

    public WnsCmdSpeed4TestReq(ArrayList<WnsReportTestIpInfo> test_ip_info) {
        this.test_ip_info = test_ip_info;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.test_ip_info = (ArrayList<WnsReportTestIpInfo>) inputStream.read(cache_test_ip_info, 0, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        if (this.test_ip_info != null) {
            outputStream.write(this.test_ip_info, 0);
        }
    }
}
