/*
 * Moves four byte settings between the object and a JCE stream, one under each fixed tag from 0 to
 * 3 in field order. readFrom and writeTo must keep the same tag for each field, or the peer
 * decodes the wrong value.
 */
package com.tencent.wnsnetsdk.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Body of "wns.handshake": server type, whether a redirect is allowed, operator code and scene.
 */
public final class WnsCmdHandShakeReq extends JceStruct {
    public byte type = (byte) 0;
    public byte redirect = (byte) 0;
    public byte opr = (byte) 0;
    public byte scene = (byte) 0;

    public WnsCmdHandShakeReq() {
    }

    public WnsCmdHandShakeReq(byte type, byte redirect, byte opr, byte scene) {
        this.type = type;
        this.redirect = redirect;
        this.opr = opr;
        this.scene = scene;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        // Each read passes the field's current value as the default, so a tag missing from the
        // stream leaves that field as it was, which is zero on a new object.
        this.type = inputStream.read(this.type, 0, false);
        this.redirect = inputStream.read(this.redirect, 1, false);
        this.opr = inputStream.read(this.opr, 2, false);
        this.scene = inputStream.read(this.scene, 3, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(this.type, 0);
        outputStream.write(this.redirect, 1);
        outputStream.write(this.opr, 2);
        outputStream.write(this.scene, 3);
    }
}
