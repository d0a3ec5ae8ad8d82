/*
 * Moves four long values between the object and a JCE stream under tags 0 to 3 in field order. All
 * four are written on every call, zeros included, since primitives have no null state.
 */
package com.tencent.wnsnetsdk.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Latencies in ms of one speed test: connect, upstream, accept and downstream.
 */
public final class WnsSpeedLatencyInfo extends JceStruct {
    public long conect = 0L;
    public long upstream = 0L;
    public long accepy = 0L;
    public long downstram = 0L;

    public WnsSpeedLatencyInfo() {
    }

    public WnsSpeedLatencyInfo(long conect, long upstream, long accepy, long downstram) {
        this.conect = conect;
        this.upstream = upstream;
        this.accepy = accepy;
        this.downstram = downstram;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        // Each read passes the current value as the default, so a tag absent from the stream keeps
        // what the field held, which is zero on a new object.
        this.conect = inputStream.read(this.conect, 0, false);
        this.upstream = inputStream.read(this.upstream, 1, false);
        this.accepy = inputStream.read(this.accepy, 2, false);
        this.downstram = inputStream.read(this.downstram, 3, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(this.conect, 0);
        outputStream.write(this.upstream, 1);
        outputStream.write(this.accepy, 2);
        outputStream.write(this.downstram, 3);
    }
}
