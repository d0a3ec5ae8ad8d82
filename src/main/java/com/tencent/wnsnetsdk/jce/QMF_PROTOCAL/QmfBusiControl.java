/*
 * Encodes the compression control of a request's business buffer on tags 0 to 3. QmfUpstream
 * carries it at tag 13.
 */
package com.tencent.wnsnetsdk.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Compression control of BusiBuff: compFlag (0 none, 1 ZIP, 2 GZIP), length before compression, whether the client takes compressed replies, tRPC flag.
 */
public final class QmfBusiControl extends JceStruct {
    /**
     * All four fields are primitives, so writeTo always emits every tag, even when a field is 0 or
     * false.
     */
    public int compFlag = 0;
    public int dataLen = 0;
    public int supportCompress = 0;
    public boolean trpcFlag = false;

    public QmfBusiControl() {
    }

    public QmfBusiControl(int compFlag, int dataLen, int supportCompress, boolean trpcFlag) {
        this.compFlag = compFlag;
        this.dataLen = dataLen;
        this.supportCompress = supportCompress;
        this.trpcFlag = trpcFlag;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.compFlag = inputStream.read(this.compFlag, 0, false);
        this.dataLen = inputStream.read(this.dataLen, 1, false);
        this.supportCompress = inputStream.read(this.supportCompress, 2, false);
        // trpcFlag is decoded as a boolean. An absent tag 3 keeps the current value, false for a
        // fresh instance.
        this.trpcFlag = inputStream.read(this.trpcFlag, 3, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        // The write order matches readFrom tag for tag, so a control block written here decodes
        // back unchanged.
        outputStream.write(this.compFlag, 0);
        outputStream.write(this.dataLen, 1);
        outputStream.write(this.supportCompress, 2);
        outputStream.write(this.trpcFlag, 3);
    }
}
