/*
 * Decodes and encodes the log upload order: a time span, a level, primary and backup URLs, a batch
 * id and attach_info on tags 0 to 6. Every tag is optional when read, so a missing numeric tag
 * leaves its field at 0 on a fresh instance.
 */
package com.tencent.wnsnetsdk.jce.QMF_LOG;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Server order ("wns.logupload") to upload the log of a time span.
 */
public final class WnsCmdLogUploadReq extends JceStruct {
    public long begintime = 0L;
    public long endtime = 0L;
    public int loglevel = 0;
    public String serverUrl = "";
    public String backupServerUrl = "";
    /**
     * batchid travels as a long at tag 5. WnsCmdReportLog also carries a long batchid, at its tag
     * 12.
     */
    public long batchid = 0L;
    public String attach_info = "";

    public WnsCmdLogUploadReq() {
    }

    public WnsCmdLogUploadReq(long begintime, long endtime, int loglevel, String serverUrl, String backupServerUrl, long batchid, String attach_info) {
        this.begintime = begintime;
        this.endtime = endtime;
        this.loglevel = loglevel;
        this.serverUrl = serverUrl;
        this.backupServerUrl = backupServerUrl;
        this.batchid = batchid;
        this.attach_info = attach_info;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        // begintime and endtime are decoded as separate longs. This class does not compare them or
        // check their order.
        this.begintime = inputStream.read(this.begintime, 0, false);
        this.endtime = inputStream.read(this.endtime, 1, false);
        this.loglevel = inputStream.read(this.loglevel, 2, false);
        this.serverUrl = inputStream.readString(3, false);
        this.backupServerUrl = inputStream.readString(4, false);
        this.batchid = inputStream.read(this.batchid, 5, false);
        this.attach_info = inputStream.readString(6, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        // Numeric fields are always written. The three strings are skipped when null, which leaves
        // tags 3, 4 or 6 absent.
        outputStream.write(this.begintime, 0);
        outputStream.write(this.endtime, 1);
        outputStream.write(this.loglevel, 2);
        if (this.serverUrl != null) {
            outputStream.write(this.serverUrl, 3);
        }
        if (this.backupServerUrl != null) {
            outputStream.write(this.backupServerUrl, 4);
        }
        outputStream.write(this.batchid, 5);
        if (this.attach_info != null) {
            outputStream.write(this.attach_info, 6);
        }
    }
}
