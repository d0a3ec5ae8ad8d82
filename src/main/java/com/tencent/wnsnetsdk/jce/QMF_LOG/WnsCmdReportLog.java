/*
 * Encodes a log report on tags 0 to 12: a list of LogInfo entries plus client identity, feedback
 * text, category, sizes, attach_info and a batch id. readFrom and writeTo follow the same tag
 * order, and every tag is optional on read. Null reference fields are left out when writing, while
 * the int, short and long fields are always written, even at 0.
 */
package com.tencent.wnsnetsdk.jce.QMF_LOG;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Body of "wns.reportlog", a log upload.
 */
public final class WnsCmdReportLog extends JceStruct {
    /**
     * Its single LogInfo tells the stream how to decode each entry of the tag 0 list. It is
     * static, so every report shares it.
     */
    public static ArrayList<LogInfo> cache_loglist = new ArrayList<>();
    /**
     * A static byte-array prototype that makes the stream decode tag 5 as raw bytes.
     */
    public static byte[] cache_UID = new byte[]{0};
    public ArrayList<LogInfo> loglist = null;
    public String qua = "";
    public int plat = 0;
    /**
     * version is a short, so passing it as the default makes the stream return a short for tag 3.
     */
    public short version = (short) 0;
    public int size = 0;
    public byte[] UID = null;
    public String sUID = "";
    public String sFeedbackTitle = "";
    public String sFeedback = "";
    public String category = "";
    public int total_size = 0;
    public String attach_info = "";
    /**
     * batchid is the last tag, 12, and is always written as a long, even when 0.
     */
    public long batchid = 0L;

    static {
        cache_loglist.add(new LogInfo());
    }

    public WnsCmdReportLog() {
    }

    public WnsCmdReportLog(ArrayList<LogInfo> loglist, String qua, int plat, short version, int size, byte[] UID, String sUID, String sFeedbackTitle, String sFeedback, String category, int total_size, String attach_info, long batchid) {
        this.loglist = loglist;
        this.qua = qua;
        this.plat = plat;
        this.version = version;
        this.size = size;
        this.UID = UID;
        this.sUID = sUID;
        this.sFeedbackTitle = sFeedbackTitle;
        this.sFeedback = sFeedback;
        this.category = category;
        this.total_size = total_size;
        this.attach_info = attach_info;
        this.batchid = batchid;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        // The cast is unchecked: the stream returns an object built after the prototype list,
        // typed only as Object.
        this.loglist = (ArrayList<LogInfo>) inputStream.read(cache_loglist, 0, false);
        this.qua = inputStream.readString(1, false);
        this.plat = inputStream.read(this.plat, 2, false);
        this.version = inputStream.read(this.version, 3, false);
        this.size = inputStream.read(this.size, 4, false);
        this.UID = inputStream.read(cache_UID, 5, false);
        this.sUID = inputStream.readString(6, false);
        this.sFeedbackTitle = inputStream.readString(7, false);
        this.sFeedback = inputStream.readString(8, false);
        this.category = inputStream.readString(9, false);
        this.total_size = inputStream.read(this.total_size, 10, false);
        this.attach_info = inputStream.readString(11, false);
        this.batchid = inputStream.read(this.batchid, 12, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        // Writing follows tag order 0 to 12. Keeping these tags identical to readFrom is what lets
        // the peer decode each field.
        if (this.loglist != null) {
            outputStream.write(this.loglist, 0);
        }
        if (this.qua != null) {
            outputStream.write(this.qua, 1);
        }
        outputStream.write(this.plat, 2);
        outputStream.write(this.version, 3);
        outputStream.write(this.size, 4);
        if (this.UID != null) {
            outputStream.write(this.UID, 5);
        }
        if (this.sUID != null) {
            outputStream.write(this.sUID, 6);
        }
        if (this.sFeedbackTitle != null) {
            outputStream.write(this.sFeedbackTitle, 7);
        }
        if (this.sFeedback != null) {
            outputStream.write(this.sFeedback, 8);
        }
        if (this.category != null) {
            outputStream.write(this.category, 9);
        }
        outputStream.write(this.total_size, 10);
        if (this.attach_info != null) {
            outputStream.write(this.attach_info, 11);
        }
        outputStream.write(this.batchid, 12);
    }
}
