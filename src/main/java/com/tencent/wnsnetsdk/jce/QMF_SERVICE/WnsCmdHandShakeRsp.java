/*
 * Decodes and encodes the handshake reply as a JCE struct with tags 0 to 3: a string, two bytes
 * and a list of strings. readFrom fills every field from the stream. writeTo leaves out the string
 * and the list when they are null, so such a field is simply absent from the encoded data.
 */
package com.tencent.wnsnetsdk.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Reply to "wns.handshake": client info "ip/.../op", principle, cross-operator flag and redirect addresses ("ip:port").
 */
public final class WnsCmdHandShakeRsp extends JceStruct {
    /**
     * This list is static, shared by all instances and holds one empty string. It only serves the
     * list reader in readFrom as a sample of the element type and is not the field's value.
     */
    public static ArrayList<String> cache_redirect = new ArrayList<>();
    public String clientinfo = "";
    public byte uprinciple = (byte) 0;
    public byte cross_opr = (byte) 0;
    public ArrayList<String> redirect = null;

    static {
        cache_redirect.add("");
    }

    public WnsCmdHandShakeRsp() {
    }

    public WnsCmdHandShakeRsp(String clientinfo, byte uprinciple, byte cross_opr, ArrayList<String> redirect) {
        this.clientinfo = clientinfo;
        this.uprinciple = uprinciple;
        this.cross_opr = cross_opr;
        this.redirect = redirect;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.clientinfo = inputStream.readString(0, false);
        this.uprinciple = inputStream.read(this.uprinciple, 1, false);
        this.cross_opr = inputStream.read(this.cross_opr, 2, false);
        this.redirect = (ArrayList<String>) inputStream.read(cache_redirect, 3, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        if (this.clientinfo != null) {
            outputStream.write(this.clientinfo, 0);
        }
        outputStream.write(this.uprinciple, 1);
        outputStream.write(this.cross_opr, 2);
        if (this.redirect != null) {
            outputStream.write(this.redirect, 3);
        }
    }
}
