/*
 * Encodes the push acknowledgement: UID, ptime, Mark, isBgd and sUID on tags 0 to 4. readFrom and
 * writeTo use the same tags, so an ack written here decodes back field for field.
 */
package com.tencent.wnsnetsdk.jce.PUSHAPI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Body of "wns.pushrsp", the push ack.
 */
public final class PushRsp extends JceStruct {
    /**
     * Its only job is to tell the stream that tag 0 holds a byte array; its one byte is never
     * copied into UID by this class.
     */
    public static byte[] cache_UID = new byte[]{0};
    public byte[] UID = null;
    public long ptime = 0L;
    public String Mark = "";
    public byte isBgd = (byte) 0;
    public String sUID = "";

    public PushRsp() {
    }

    public PushRsp(byte[] UID, long ptime, String Mark, byte isBgd, String sUID) {
        this.UID = UID;
        this.ptime = ptime;
        this.Mark = Mark;
        this.isBgd = isBgd;
        this.sUID = sUID;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.UID = inputStream.read(cache_UID, 0, false);
        this.ptime = inputStream.read(this.ptime, 1, false);
        this.Mark = inputStream.readString(2, false);
        // isBgd is passed as a byte default, so the stream decodes tag 3 as a byte. An absent tag
        // keeps the current value, 0 for a fresh instance.
        this.isBgd = inputStream.read(this.isBgd, 3, false);
        this.sUID = inputStream.readString(4, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        // Reference fields are written only when non-null. The primitives ptime and isBgd are
        // always written, even when they are 0.
        if (this.UID != null) {
            outputStream.write(this.UID, 0);
        }
        outputStream.write(this.ptime, 1);
        if (this.Mark != null) {
            outputStream.write(this.Mark, 2);
        }
        outputStream.write(this.isBgd, 3);
        if (this.sUID != null) {
            outputStream.write(this.sUID, 4);
        }
    }
}
