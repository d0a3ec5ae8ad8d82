/*
 * Carries a domain string, an int address and an int port as JCE tags 0 to 2, with read-only
 * getters. writeTo omits the domain when it is null, while ip and port are always written.
 */
package com.tencent.wnsnetsdk.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * An address to speed-test: domain, IPv4 as int, port.
 */
public final class WnsSpeedTestIpInfo extends JceStruct {
    public String domain = "";
    public int ip = 0;
    public int port = 0;

    public WnsSpeedTestIpInfo() {
    }

    public WnsSpeedTestIpInfo(String domain, int ip, int port) {
        this.domain = domain;
        this.ip = ip;
        this.port = port;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        // The domain is read with no default, so after this call its value comes from the stream
        // alone and not from the "" the field started with.
        this.domain = inputStream.readString(0, false);
        this.ip = inputStream.read(this.ip, 1, false);
        this.port = inputStream.read(this.port, 2, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        if (this.domain != null) {
            outputStream.write(this.domain, 0);
        }
        outputStream.write(this.ip, 1);
        outputStream.write(this.port, 2);
    }

    public String getDomain() {
        return domain;
    }

    public int getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
