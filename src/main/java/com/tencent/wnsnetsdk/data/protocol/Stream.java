/*
 * Holds the header fields of one WNS packet (sequence number, version, crypt type, flag, uin,
 * ticket, body bytes and command) with plain accessors; UpStream reads them when it serialises the
 * packet. QUA and AppID are static, so setting either one affects every stream built afterwards in
 * the process, while the other fields are per instance.
 */
package com.tencent.wnsnetsdk.data.protocol;

/**
 * @property seqNo                序列号
 * @property version            版本
 * @property cryptor            加密方式
 * @property flag                特殊请求标
 * @property uin                用户帐号
 * @property ticket                票据
 * @property stream                请求数据
 * @property command            服务请求命令
 */

public class Stream {
    public static String TAG = "Stream";
    // WNS命令请求前缀标识
    public static final byte[] WNS = {119, 110, 115, 0};
    // WNS OC Agent版本号
    public static final byte OcAgentVersion = -120;//0x88

    public static final String BUSI_COMP_CONTROL = "busiCompCtl";

    public static String QUA = "V1_AND_QZ_3.5.3_610_YYB_D";

    /**
     * Static and mutable; UpStream writes it into the binary header, into the encoded upstream and
     * into the proxy request.
     */
    public static int AppID = 65538;
    public int seqNo = 0;
    /**
     * UpStream.writeExtraData switches on this value to choose the extension layout; the default 0
     * writes no extension.
     */
    public char version = 0;
    /**
     * Sent as one header byte; it stays 2 unless a caller or subclass sets it.
     */
    public byte cryptor = 2;
    public int flag = 0;
    public long uin = 0L;
    public byte[] ticket = null;
    /**
     * UpStream.toByteArray returns null while this is null.
     */
    public byte[] stream = null;
    public String command = "";

    public static String getQUA() {
        return QUA;
    }

    public static void setQUA(String mQUA) {
        QUA = mQUA;
    }

    public static int getAppID() {
        return AppID;
    }

    public static void setAppID(int mAppID) {
        AppID = mAppID;
    }

    public String getCommand() {
        return command;
    }

    public byte getCryptor() {
        return cryptor;
    }

    public int getFlag() {
        return flag;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public byte[] getStreamBytes() {
        return stream;
    }

    public byte[] getTicket() {
        return ticket;
    }

    public long getUin() {
        return uin;
    }

    public char getVersion() {
        return version;
    }

    public void setCommand(String mCommand) {
        command = mCommand;
    }

    public void setCryptor(byte mCryptor) {
        cryptor = mCryptor;
    }

    public void setFlag(int mFlag) {
        flag = mFlag;
    }

    public void setSeqNo(int mSeqNo) {
        seqNo = mSeqNo;
    }

    public void setStream(byte[] mStream) {
        stream = mStream;
    }

    public void setTicket(byte[] mTicket) {
        ticket = mTicket;
    }

    public void setUin(long mUin) {
        uin = mUin;
    }

    public void setVersion(char mVersion) {
        version = mVersion;
    }

}
