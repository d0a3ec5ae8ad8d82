/*
 * Records one test result as a JCE struct with tags 0 to 7: a short, a byte, two strings, three
 * ints and a nested WnsSpeedLatencyInfo. writeTo always writes the numbers and skips a null string
 * or a null nested struct. readFrom decodes the nested struct using the shared sample instance.
 * The six setters cover all fields except clientip and latencyInfo, which are set only through the
 * constructor or by direct field access.
 */
package com.tencent.wnsnetsdk.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Result of one speed test.
 */
public final class WnsReportTestIpInfo extends JceStruct {
    /**
     * This sample struct is static and shared by all instances. It is passed to the reader at tag
     * 7 only to name the type to decode.
     */
    public static WnsSpeedLatencyInfo cache_latencyInfo = new WnsSpeedLatencyInfo();
    public short retCmd = (short) 0;
    public byte apn = (byte) 0;
    public String domain = "";
    /**
     * The address is a plain int, like port and clientip; no conversion or range check is done, so
     * any int value is accepted.
     */
    public int ip = 0;
    public int port = 0;
    public String signal = "";
    public int clientip = 0;
    public WnsSpeedLatencyInfo latencyInfo = null;

    public WnsReportTestIpInfo() {
    }

    public WnsReportTestIpInfo(short retCmd, byte apn, String domain, int ip, int port, String signal, int clientip, WnsSpeedLatencyInfo latencyInfo) {
        this.retCmd = retCmd;
        this.apn = apn;
        this.domain = domain;
        this.ip = ip;
        this.port = port;
        this.signal = signal;
        this.clientip = clientip;
        this.latencyInfo = latencyInfo;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.retCmd = inputStream.read(this.retCmd, 0, false);
        this.apn = inputStream.read(this.apn, 1, false);
        this.domain = inputStream.readString(2, false);
        this.ip = inputStream.read(this.ip, 3, false);
        this.port = inputStream.read(this.port, 4, false);
        this.signal = inputStream.readString(5, false);
        this.clientip = inputStream.read(this.clientip, 6, false);
        // The cast is needed because the generic struct read returns a JceStruct.
        this.latencyInfo = (WnsSpeedLatencyInfo) inputStream.read(cache_latencyInfo, 7, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(this.retCmd, 0);
        outputStream.write(this.apn, 1);
        if (this.domain != null) {
            outputStream.write(this.domain, 2);
        }
        outputStream.write(this.ip, 3);
        outputStream.write(this.port, 4);
        if (this.signal != null) {
            outputStream.write(this.signal, 5);
        }
        outputStream.write(this.clientip, 6);
        if (this.latencyInfo != null) {
            outputStream.write(this.latencyInfo, 7);
        }
    }

    public void setRetCmd(short retCmd) {
        this.retCmd = retCmd;
    }

    public void setApn(byte apn) {
        this.apn = apn;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }
}
