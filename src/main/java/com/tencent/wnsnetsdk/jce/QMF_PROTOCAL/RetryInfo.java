/*
 * Encodes retry marks: Flag and RetryCnt as ints at tags 0 and 1, and PkgId as a long at tag 2.
 * QmfUpstream carries this struct at tag 12.
 */
package com.tencent.wnsnetsdk.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Retry marks of a resent request: flag, retry count and the id shared by its attempts.
 */
public final class RetryInfo extends JceStruct {
    public int Flag = 0;
    public int RetryCnt = 0;
    public long PkgId = 0L;

    public RetryInfo() {
    }

    public RetryInfo(int Flag, int RetryCnt, long PkgId) {
        this.Flag = Flag;
        this.RetryCnt = RetryCnt;
        this.PkgId = PkgId;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        // Every tag is optional, so a missing one keeps the current value, 0 for a fresh instance.
        this.Flag = inputStream.read(this.Flag, 0, false);
        this.RetryCnt = inputStream.read(this.RetryCnt, 1, false);
        this.PkgId = inputStream.read(this.PkgId, 2, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        // All three fields are primitives, so every tag is always written.
        outputStream.write(this.Flag, 0);
        outputStream.write(this.RetryCnt, 1);
        outputStream.write(this.PkgId, 2);
    }
}
