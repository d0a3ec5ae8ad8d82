/*
 * Encodes the client address on tags 0 to 3: IP type, port, an IPv4 address held in one int, and
 * IPv6 as raw bytes.
 */
package com.tencent.wnsnetsdk.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Client address sent in QmfUpstream tag 7: IP type, port, IPv4 and IPv6 address.
 */
public final class QmfClientIpInfo extends JceStruct {
    /**
     * A static prototype that makes the stream decode tag 3 as a byte array.
     */
    public static byte[] cache_ClientIpv6 = new byte[]{0};
    public byte IpType = (byte) 0;
    /**
     * The port is a signed short, so values above 32767 come out negative. Mask with & 0xFFFF to
     * get the unsigned port: for example, 50000 is held as -15536.
     */
    public short ClientPort = (short) 0;
    public int ClientIpv4 = 0;
    public byte[] ClientIpv6 = null;

    public QmfClientIpInfo() {
    }

    public QmfClientIpInfo(byte IpType, short ClientPort, int ClientIpv4, byte[] ClientIpv6) {
        this.IpType = IpType;
        this.ClientPort = ClientPort;
        this.ClientIpv4 = ClientIpv4;
        this.ClientIpv6 = ClientIpv6;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.IpType = inputStream.read(this.IpType, 0, false);
        this.ClientPort = inputStream.read(this.ClientPort, 1, false);
        this.ClientIpv4 = inputStream.read(this.ClientIpv4, 2, false);
        this.ClientIpv6 = inputStream.read(cache_ClientIpv6, 3, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(this.IpType, 0);
        outputStream.write(this.ClientPort, 1);
        outputStream.write(this.ClientIpv4, 2);
        // Only the IPv6 bytes can be absent; the other three tags are always written.
        if (this.ClientIpv6 != null) {
            outputStream.write(this.ClientIpv6, 3);
        }
    }
}
