/*
 * Encodes a proxied request header on tags 0 to 5: appId, command, an operator byte, a business
 * buffer, and the uin both as a string and as a long. Every tag is optional on read. On write,
 * appId, operatorCode and uin always go out, and the three reference fields only when non-null.
 */
package com.tencent.wnsnetsdk.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Proxy header of a request: app id, command, operator, business buffer and uin.
 */
public final class FreeProxyReq extends JceStruct {
    /**
     * A static prototype that makes the stream decode tag 3 as a byte array.
     */
    public static byte[] cache_bizBuf = new byte[]{0};
    public int appId = 0;
    public String command = "";
    public byte operatorCode = (byte) 0;
    public byte[] bizBuf = null;
    /**
     * uinString and uin travel on separate tags, 4 and 5. This class never derives one from the
     * other.
     */
    public String uinString = "";
    public long uin = 0L;

    public FreeProxyReq() {
    }

    public FreeProxyReq(int appId, String command, byte operatorCode, byte[] bizBuf, String uinString, long uin) {
        this.appId = appId;
        this.command = command;
        this.operatorCode = operatorCode;
        this.bizBuf = bizBuf;
        this.uinString = uinString;
        this.uin = uin;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.appId = inputStream.read(this.appId, 0, false);
        this.command = inputStream.readString(1, false);
        this.operatorCode = inputStream.read(this.operatorCode, 2, false);
        this.bizBuf = inputStream.read(cache_bizBuf, 3, false);
        this.uinString = inputStream.readString(4, false);
        this.uin = inputStream.read(this.uin, 5, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(this.appId, 0);
        if (this.command != null) {
            outputStream.write(this.command, 1);
        }
        outputStream.write(this.operatorCode, 2);
        if (this.bizBuf != null) {
            outputStream.write(this.bizBuf, 3);
        }
        if (this.uinString != null) {
            outputStream.write(this.uinString, 4);
        }
        // uin is written as a long, so values above the int range survive the round trip.
        outputStream.write(this.uin, 5);
    }
}
