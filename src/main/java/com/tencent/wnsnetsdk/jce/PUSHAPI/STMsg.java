/*
 * Holds one pushed message and encodes it as AddTime, Data, MsgTag and Flag on tags 0 to 3. The
 * getters return the time, payload and flag exactly as they were decoded.
 */
package com.tencent.wnsnetsdk.jce.PUSHAPI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One pushed message: add time, data, tag of an internal handler, flag (bit 0: no deduplication).
 */
public final class STMsg extends JceStruct {
    /**
     * A byte-array prototype that tells the stream how to decode tag 1. It is static and shared by
     * all instances.
     */
    public static byte[] cache_Data = new byte[]{0};
    public long AddTime = 0L;
    public byte[] Data = null;
    public String MsgTag = "";
    public byte Flag = (byte) 0;

    public STMsg() {
    }

    public STMsg(long AddTime, byte[] Data, String MsgTag, byte Flag) {
        this.AddTime = AddTime;
        this.Data = Data;
        this.MsgTag = MsgTag;
        this.Flag = Flag;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.AddTime = inputStream.read(this.AddTime, 0, false);
        this.Data = inputStream.read(cache_Data, 1, false);
        this.MsgTag = inputStream.readString(2, false);
        // Flag keeps its bits exactly as sent. Without tag 3 it stays at its current value, 0 for
        // a fresh instance.
        this.Flag = inputStream.read(this.Flag, 3, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        // AddTime and Flag are always written; Data and MsgTag are left out of the output when
        // null.
        outputStream.write(this.AddTime, 0);
        if (this.Data != null) {
            outputStream.write(this.Data, 1);
        }
        if (this.MsgTag != null) {
            outputStream.write(this.MsgTag, 2);
        }
        outputStream.write(this.Flag, 3);
    }

    public long getAddTime() {
        return AddTime;
    }

    public byte[] getData() {
        return Data;
    }

    /**
     * Returns the raw byte, so callers test single bits. For example, 0x3 & 0x1 is nonzero,
     * meaning bit 0 is set.
     */
    public byte getFlag() {
        return Flag;
    }
}
