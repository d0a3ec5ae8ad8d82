package com.tencent.wnsnetsdk.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Body of every reply frame. Seq and Uin are required; an empty ServiceCmd answers the request with the same Seq.
 */
public final class QmfDownstream extends JceStruct {
    public static byte[] cache_BusiBuff = new byte[]{0};
    public static byte[] cache_Extra = new byte[]{0};
    public int Seq = 0;
    public long Uin = 0L;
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
        this.Seq = inputStream.read(this.Seq, 0, true);
        this.Uin = inputStream.read(this.Uin, 1, true);
        this.WnsCode = inputStream.read(this.WnsCode, 2, false);
        this.WnsErrorMsg = inputStream.readString(3, false);
        this.BizCode = inputStream.read(this.BizCode, 4, false);
        this.ServiceCmd = inputStream.readString(5, false);
        this.BusiBuff = inputStream.read(cache_BusiBuff, 6, false);
        this.Extra = inputStream.read(cache_Extra, 7, false);
        this.uid = inputStream.readString(8, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(this.Seq, 0);
        outputStream.write(this.Uin, 1);
        outputStream.write(this.WnsCode, 2);
        if (this.WnsErrorMsg != null) {
            outputStream.write(this.WnsErrorMsg, 3);
        }
        outputStream.write(this.BizCode, 4);
        if (this.ServiceCmd != null) {
            outputStream.write(this.ServiceCmd, 5);
        }
        if (this.BusiBuff != null) {
            outputStream.write(this.BusiBuff, 6);
        }
        if (this.Extra != null) {
            outputStream.write(this.Extra, 7);
        }
        if (this.uid != null) {
            outputStream.write(this.uid, 8);
        }
    }
}
