/*
 * Encodes one log entry on tags 0 to 7: time, uin, two hint ints, level, text, binary detail and
 * offset. readFrom and writeTo use the same tag order, so an entry written here decodes back with
 * the same values. WnsCmdReportLog carries a list of these at its tag 0.
 */
package com.tencent.wnsnetsdk.jce.QMF_LOG;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One log piece of a log report.
 */
public final class LogInfo extends JceStruct {
    /**
     * A static prototype that makes the stream decode tag 6 as a byte array.
     */
    public static byte[] cache_log_binary_detail = new byte[]{0};
    public long time = 0L;
    public int uin = 0;
    public int hint1 = 0;
    public int hint2 = 0;
    public int loglevel = 0;
    public String log_detail = "";
    public byte[] log_binary_detail = null;
    public int offset = 0;

    public LogInfo() {
    }

    public LogInfo(long time, int uin, int hint1, int hint2, int loglevel, String log_detail, byte[] log_binary_detail, int offset) {
        this.time = time;
        this.uin = uin;
        this.hint1 = hint1;
        this.hint2 = hint2;
        this.loglevel = loglevel;
        this.log_detail = log_detail;
        this.log_binary_detail = log_binary_detail;
        this.offset = offset;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        // Every tag is optional. An entry missing tag 7, for example, keeps offset at its current
        // value instead of failing.
        this.time = inputStream.read(this.time, 0, false);
        this.uin = inputStream.read(this.uin, 1, false);
        this.hint1 = inputStream.read(this.hint1, 2, false);
        this.hint2 = inputStream.read(this.hint2, 3, false);
        this.loglevel = inputStream.read(this.loglevel, 4, false);
        this.log_detail = inputStream.readString(5, false);
        this.log_binary_detail = inputStream.read(cache_log_binary_detail, 6, false);
        this.offset = inputStream.read(this.offset, 7, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        // The six primitives are always written, so zero values still appear on the wire. Only
        // log_detail and log_binary_detail can be absent.
        outputStream.write(this.time, 0);
        outputStream.write(this.uin, 1);
        outputStream.write(this.hint1, 2);
        outputStream.write(this.hint2, 3);
        outputStream.write(this.loglevel, 4);
        if (this.log_detail != null) {
            outputStream.write(this.log_detail, 5);
        }
        if (this.log_binary_detail != null) {
            outputStream.write(this.log_binary_detail, 6);
        }
        outputStream.write(this.offset, 7);
    }
}
