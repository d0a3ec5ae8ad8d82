/*
 * Encodes a request frame on tags 0 to 15. It carries identity and routing fields, nested token
 * and client-address structs, the business buffer with Extra bytes, flags, a session id, retry and
 * compression structs, and two strings. readFrom requires tags 0, 1, 2 and 4 and fails through the
 * stream if any is missing; all other tags are optional.
 */
package com.tencent.wnsnetsdk.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Body of every request frame. Seq, Appid, Uin and ServiceCmd are required.
 */
public final class QmfUpstream extends JceStruct {
    /**
     * Static prototypes, each telling the stream which struct or array type to build for its tag.
     * They are shared by every QmfUpstream instance.
     */
    public static QmfTokenInfo cache_Token = new QmfTokenInfo();
    public static QmfClientIpInfo cache_IpInfo = new QmfClientIpInfo();
    public static byte[] cache_BusiBuff = new byte[]{0};
    public static byte[] cache_Extra = new byte[]{0};
    public static RetryInfo cache_retryInfo = new RetryInfo();
    public static QmfBusiControl cache_busiControl = new QmfBusiControl();
    /**
     * Seq, Uin, ServiceCmd, BusiBuff and Extra keep the same tags (0, 2, 4, 8, 9) that
     * QmfDownstream reads.
     */
    public int Seq = 0;
    public int Appid = 0;
    public long Uin = 0L;
    public String Qua = "";
    public String ServiceCmd = "";
    public String DeviceInfo = "";
    public QmfTokenInfo Token = null;
    public QmfClientIpInfo IpInfo = null;
    public byte[] BusiBuff = null;
    public byte[] Extra = null;
    /**
     * Flag and sessionID are longs and are written even when 0.
     */
    public long Flag = 0L;
    public long sessionID = 0L;
    public RetryInfo retryInfo = null;
    public QmfBusiControl busiControl = null;
    public String busiBuffIdentify = "";
    public String meta = "";

    public QmfUpstream() {
    }

    public QmfUpstream(int Seq, int Appid, long Uin, String Qua, String ServiceCmd, String DeviceInfo, QmfTokenInfo Token, QmfClientIpInfo IpInfo, byte[] BusiBuff, byte[] Extra, long Flag, long sessionID, RetryInfo retryInfo, QmfBusiControl busiControl, String busiBuffIdentify, String meta) {
        this.Seq = Seq;
        this.Appid = Appid;
        this.Uin = Uin;
        this.Qua = Qua;
        this.ServiceCmd = ServiceCmd;
        this.DeviceInfo = DeviceInfo;
        this.Token = Token;
        this.IpInfo = IpInfo;
        this.BusiBuff = BusiBuff;
        this.Extra = Extra;
        this.Flag = Flag;
        this.sessionID = sessionID;
        this.retryInfo = retryInfo;
        this.busiControl = busiControl;
        this.busiBuffIdentify = busiBuffIdentify;
        this.meta = meta;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.Seq = inputStream.read(this.Seq, 0, true);
        this.Appid = inputStream.read(this.Appid, 1, true);
        this.Uin = inputStream.read(this.Uin, 2, true);
        this.Qua = inputStream.readString(3, false);
        this.ServiceCmd = inputStream.readString(4, true);
        this.DeviceInfo = inputStream.readString(5, false);
        // Nested structs are filled by the prototype type's own readFrom, and the cast restores
        // the concrete type from the Object the stream returns.
        this.Token = (QmfTokenInfo) inputStream.read(cache_Token, 6, false);
        this.IpInfo = (QmfClientIpInfo) inputStream.read(cache_IpInfo, 7, false);
        this.BusiBuff = inputStream.read(cache_BusiBuff, 8, false);
        this.Extra = inputStream.read(cache_Extra, 9, false);
        this.Flag = inputStream.read(this.Flag, 10, false);
        this.sessionID = inputStream.read(this.sessionID, 11, false);
        // Both are optional, so a frame without retry marks or compression control simply lacks
        // tags 12 and 13.
        this.retryInfo = (RetryInfo) inputStream.read(cache_retryInfo, 12, false);
        this.busiControl = (QmfBusiControl) inputStream.read(cache_busiControl, 13, false);
        this.busiBuffIdentify = inputStream.readString(14, false);
        this.meta = inputStream.readString(15, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(this.Seq, 0);
        outputStream.write(this.Appid, 1);
        outputStream.write(this.Uin, 2);
        if (this.Qua != null) {
            outputStream.write(this.Qua, 3);
        }
        // readFrom requires tag 4, so ServiceCmd must be non-null before writeTo for the frame to
        // decode again.
        if (this.ServiceCmd != null) {
            outputStream.write(this.ServiceCmd, 4);
        }
        if (this.DeviceInfo != null) {
            outputStream.write(this.DeviceInfo, 5);
        }
        // Token and IpInfo are written as nested structs, each through its own writeTo.
        if (this.Token != null) {
            outputStream.write(this.Token, 6);
        }
        if (this.IpInfo != null) {
            outputStream.write(this.IpInfo, 7);
        }
        if (this.BusiBuff != null) {
            outputStream.write(this.BusiBuff, 8);
        }
        if (this.Extra != null) {
            outputStream.write(this.Extra, 9);
        }
        outputStream.write(this.Flag, 10);
        outputStream.write(this.sessionID, 11);
        if (this.retryInfo != null) {
            outputStream.write(this.retryInfo, 12);
        }
        if (this.busiControl != null) {
            outputStream.write(this.busiControl, 13);
        }
        if (this.busiBuffIdentify != null) {
            outputStream.write(this.busiBuffIdentify, 14);
        }
        if (this.meta != null) {
            outputStream.write(this.meta, 15);
        }
    }
}
