/*
 * Carries fifteen fields between an object and a JCE stream, tagged 0 to 14 in declaration order:
 * two byte arrays, two booleans, three shorts, an int and seven strings. writeTo always writes the
 * primitives and skips any null array or string, so the receiver sees that tag as absent. readFrom
 * reads each tag back under the same number. Both methods must change together when a field is
 * added or renumbered, or the two sides disagree on what each tag holds.
 */
package com.tencent.wnsnetsdk.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Body of "wns.push.register" / "wns.anony.register".
 */
public final class WnsCmdPushRegisterReq extends JceStruct {
    /**
     * These one-byte arrays are static and shared by all instances. They only tell the reader that
     * a byte array is expected at tags 0 and 1.
     */
    public static byte[] cache_UID = new byte[]{0};
    public static byte[] cache_DeviceToken = new byte[]{0};
    public byte[] UID = null;
    public byte[] DeviceToken = null;
    public boolean onoff = false;
    public boolean isBackground = false;
    public short ver = (short) 0;
    public short apn = (short) 0;
    public String sUID = "";
    public int pushFlag = 0;
    public String mark = "";
    public short scene = (short) 0;
    public String extra = "";
    public String xiaomiId = "";
    public String huaweiId = "";
    public String oppoId = "";
    public String vivoId = "";

    public WnsCmdPushRegisterReq() {
    }

    /**
     * Stores every argument as given, nulls included. The arrays are kept by reference, so changes
     * the caller makes to them later show up in what writeTo sends.
     */
    public WnsCmdPushRegisterReq(byte[] UID, byte[] DeviceToken, boolean onoff, boolean isBackground, short ver, short apn, String sUID, int pushFlag, String mark, short scene, String extra, String xiaomiId, String huaweiId, String oppoId, String vivoId) {
        this.UID = UID;
        this.DeviceToken = DeviceToken;
        this.onoff = onoff;
        this.isBackground = isBackground;
        this.ver = ver;
        this.apn = apn;
        this.sUID = sUID;
        this.pushFlag = pushFlag;
        this.mark = mark;
        this.scene = scene;
        this.extra = extra;
        this.xiaomiId = xiaomiId;
        this.huaweiId = huaweiId;
        this.oppoId = oppoId;
        this.vivoId = vivoId;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        // Here the shared array is passed only as a type sample; the value the stream returns
        // replaces the field.
        this.UID = inputStream.read(cache_UID, 0, false);
        this.DeviceToken = inputStream.read(cache_DeviceToken, 1, false);
        this.onoff = inputStream.read(this.onoff, 2, false);
        this.isBackground = inputStream.read(this.isBackground, 3, false);
        this.ver = inputStream.read(this.ver, 4, false);
        this.apn = inputStream.read(this.apn, 5, false);
        this.sUID = inputStream.readString(6, false);
        this.pushFlag = inputStream.read(this.pushFlag, 7, false);
        this.mark = inputStream.readString(8, false);
        this.scene = inputStream.read(this.scene, 9, false);
        this.extra = inputStream.readString(10, false);
        this.xiaomiId = inputStream.readString(11, false);
        this.huaweiId = inputStream.readString(12, false);
        this.oppoId = inputStream.readString(13, false);
        this.vivoId = inputStream.readString(14, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        // The null checks let an object with unset arrays or strings still encode. Primitives have
        // no null state, so onoff, isBackground, ver, apn, pushFlag and scene always go out, zero
        // or false included.
        if (this.UID != null) {
            outputStream.write(this.UID, 0);
        }
        if (this.DeviceToken != null) {
            outputStream.write(this.DeviceToken, 1);
        }
        outputStream.write(this.onoff, 2);
        outputStream.write(this.isBackground, 3);
        outputStream.write(this.ver, 4);
        outputStream.write(this.apn, 5);
        if (this.sUID != null) {
            outputStream.write(this.sUID, 6);
        }
        outputStream.write(this.pushFlag, 7);
        if (this.mark != null) {
            outputStream.write(this.mark, 8);
        }
        outputStream.write(this.scene, 9);
        if (this.extra != null) {
            outputStream.write(this.extra, 10);
        }
        if (this.xiaomiId != null) {
            outputStream.write(this.xiaomiId, 11);
        }
        if (this.huaweiId != null) {
            outputStream.write(this.huaweiId, 12);
        }
        if (this.oppoId != null) {
            outputStream.write(this.oppoId, 13);
        }
        if (this.vivoId != null) {
            outputStream.write(this.vivoId, 14);
        }
    }
}
