/*
 * Encodes one int, bodyCostTime, at tag 0. An absent tag on read keeps the current value, 0 for a
 * fresh instance.
 */
package com.tencent.wnsnetsdk.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Server-side body cost in ms, carried in a reply's Extra under "linktrack_accCost".
 */
public final class QmfLinkTrackCost extends JceStruct {
    public int bodyCostTime = 0;

    public QmfLinkTrackCost() {
    }

    public QmfLinkTrackCost(int bodyCostTime) {
        this.bodyCostTime = bodyCostTime;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.bodyCostTime = inputStream.read(this.bodyCostTime, 0, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        // Always written, even at 0, because it is a primitive.
        outputStream.write(this.bodyCostTime, 0);
    }
}
