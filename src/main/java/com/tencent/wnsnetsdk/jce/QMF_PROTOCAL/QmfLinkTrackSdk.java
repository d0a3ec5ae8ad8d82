/*
 * Encodes the trace id as a long at tag 0 and the two costs as ints at tags 1 and 2. Every tag is
 * optional on read and always written.
 */
package com.tencent.wnsnetsdk.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Body of "wns.linktrack": the trace id with the access and SDK costs in ms.
 */
public final class QmfLinkTrackSdk extends JceStruct {
    public long traceId = 0L;
    /**
     * Costs are int milliseconds, so values up to 2147483647 ms, about 24.8 days, fit without
     * overflow.
     */
    public int accCost = 0;
    public int sdkCost = 0;

    public QmfLinkTrackSdk() {
    }

    public QmfLinkTrackSdk(long traceId, int accCost, int sdkCost) {
        this.traceId = traceId;
        this.accCost = accCost;
        this.sdkCost = sdkCost;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.traceId = inputStream.read(this.traceId, 0, false);
        this.accCost = inputStream.read(this.accCost, 1, false);
        this.sdkCost = inputStream.read(this.sdkCost, 2, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(this.traceId, 0);
        outputStream.write(this.accCost, 1);
        outputStream.write(this.sdkCost, 2);
    }
}
