/*
 * Decodes and encodes a reply frame. Sequence, uin, service command, business buffer and extra
 * bytes use the same tags as in QmfUpstream, and the WNS code, error text, business code and uid
 * use tags 16 to 19. Tags 1, 3, 5, 6 and 7 are not used here. readFrom fails through the stream
 * when tag 0 or 2 is missing; every other tag is optional.
 */
package com.tencent.wnsnetsdk.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Body of every reply frame. Seq and Uin are required; an empty ServiceCmd answers the request with the same Seq.
 */
public final class QmfDownstream extends JceStruct {
    /**
     * Static byte-array prototypes for tags 8 and 9, shared by all replies.
     */
    public static byte[] cache_BusiBuff = new byte[]{0};
    public static byte[] cache_Extra = new byte[]{0};
    public int Seq = 0;
    public long Uin = 0L;
    /**
     * The error fields sit at tags 16 to 19, clear of the tags this class shares with requests.
     */
    public short WnsCode = (short) 0;
    public String WnsErrorMsg = "";
    public int BizCode = 0;
    public String ServiceCmd = "";
    public byte[] BusiBuff = null;
    public byte[] Extra = null;
    public String uid = "";

    public QmfDownstream() {
    }

    public QmfDownstream(int Seq, long Uin, short WnsCode, String WnsErrorMsg, int BizCode, String ServiceCmd, byte[] BusiBuff, byte[] Extra, String uid) {
        this.Seq = Seq;
        this.Uin = Uin;
        this.WnsCode = WnsCode;
        this.WnsErrorMsg = WnsErrorMsg;
        this.BizCode = BizCode;
        this.ServiceCmd = ServiceCmd;
        this.BusiBuff = BusiBuff;
        this.Extra = Extra;
        this.uid = uid;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        // Seq, Uin, ServiceCmd, BusiBuff and Extra sit at the tags QmfUpstream gives them.
        this.Seq = inputStream.read(this.Seq, 0, true);
        // Tag 2 is also required, so a reply without a uin fails to decode instead of defaulting
        // to 0.
        this.Uin = inputStream.read(this.Uin, 2, true);
        this.ServiceCmd = inputStream.readString(4, false);
        this.BusiBuff = inputStream.read(cache_BusiBuff, 8, false);
        this.Extra = inputStream.read(cache_Extra, 9, false);
        // The error fields are optional. A reply without them keeps WnsCode and BizCode at their
        // current values, 0 for a fresh instance.
        this.WnsCode = inputStream.read(this.WnsCode, 16, false);
        this.WnsErrorMsg = inputStream.readString(17, false);
        this.BizCode = inputStream.read(this.BizCode, 18, false);
        this.uid = inputStream.readString(19, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        // Seq and Uin are always written, so a reply encoded here always carries the two tags that
        // readFrom requires.
        outputStream.write(this.Seq, 0);
        outputStream.write(this.Uin, 2);
        if (this.ServiceCmd != null) {
            outputStream.write(this.ServiceCmd, 4);
        }
        if (this.BusiBuff != null) {
            outputStream.write(this.BusiBuff, 8);
        }
        if (this.Extra != null) {
            outputStream.write(this.Extra, 9);
        }
        outputStream.write(this.WnsCode, 16);
        if (this.WnsErrorMsg != null) {
            outputStream.write(this.WnsErrorMsg, 17);
        }
        outputStream.write(this.BizCode, 18);
        if (this.uid != null) {
            outputStream.write(this.uid, 19);
        }
    }
}
