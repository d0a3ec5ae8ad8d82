package com.tencent.wnsnetsdk.security.data;

/**
 * In and out data of one encrypt or decrypt call: the body, its GCM tag, the JCE slot of the frame
 * (handshake or application-data header), the seq the nonce derives from, the cipher level, and
 * whether the PSK keys or the consult handshake apply. retCode 0 means success.
 */
public class SecurityNativeData {
    public byte[] data;
    public byte[] tag;
    public byte[] jceData;
    public int seq;
    public int level;
    public boolean usePSK;
    public boolean isConsultCmd;
    public int retCode;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getTag() {
        return tag;
    }

    public void setTag(byte[] tag) {
        this.tag = tag;
    }

    public byte[] getJceData() {
        return jceData;
    }

    public void setJceData(byte[] jceData) {
        this.jceData = jceData;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setUsePSK(boolean usePSK) {
        this.usePSK = usePSK;
    }

    public boolean isConsultCmd() {
        return isConsultCmd;
    }

    public void setConsultCmd(boolean consultCmd) {
        isConsultCmd = consultCmd;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }
}
