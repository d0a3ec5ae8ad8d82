/*
 * Moves one byte array under tag 0 between the object and a JCE stream. writeTo writes nothing
 * when the array is null, and readFrom uses the shared one-byte array only as a type sample.
 */
package com.tencent.wnsnetsdk.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Reply to a push registration: the device UID the server keeps.
 */
public final class WnsCmdPushRegisterRsp extends JceStruct {
    public static byte[] cache_UID = new byte[]{0};
    public byte[] UID = null;

    public WnsCmdPushRegisterRsp() {
    }

    public WnsCmdPushRegisterRsp(byte[] UID) {
        this.UID = UID;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.UID = inputStream.read(cache_UID, 0, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        if (this.UID != null) {
            outputStream.write(this.UID, 0);
        }
    }
}
