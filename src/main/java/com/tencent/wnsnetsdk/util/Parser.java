/*
 * Parses one downstream server packet held in datas into a QmfDownstream, while recording header
 * facts such as the ping, TLV, session-id, overload and push-ack flags, the encryption type, uin,
 * sequence number and decrypt return code in instance fields for the getters. parse reads the
 * fixed header and then the version-dependent extra fields through readExtraData, which yields the
 * total header length. extraDownStream then decrypts, optionally decompresses and decodes the
 * bytes after that header. The instance is stateful: callers set datas, call parse, then read the
 * getters. A ping packet returns early, so the other flag fields keep their values from the
 * previous parse.
 */
package com.tencent.wnsnetsdk.util;

import com.tencent.wnsnetsdk.base.data.Convert;
import com.tencent.wnsnetsdk.base.util.Utils;
import com.tencent.wnsnetsdk.data.WnsCmdMap;
import com.tencent.wnsnetsdk.data.protocol.Stream;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.security.ISecurityBuilder;
import com.tencent.wnsnetsdk.security.data.SecurityNativeData;
import com.tencent.wnsnetsdk.util.compress.CompressionFactory;
import com.tencent.wnsnetsdk.util.crypt.EmptyCryptor;

import com.qq.taf.jce.JceStruct;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 服务器数据包解析
 */
public class Parser {
    public static final String TAG = Parser.class.getName();
    /**
     * Bit masks tested against the 4-byte flag word read from the header; the compression bits 2,
     * 4 and 8 are tested as literals in extraDownStream.
     */
    public static final int TLV_MASK = 0x10;
    public static final int SEESION_ID_MASK = 0x20;
    public static final int OVERLOAD_MASK = 0x40;
    public static final int PUSHACK_MASK = 0x80;
    public static final int PING_MASK =0x100;
    public static final int SUPPORT_SHORT_CMD = 0x200;
    public static final int OVERLOAD_RESET_MASK = 0x800;
    /**
     * Whole raw packet to parse; it must be set through the constructor or setDatas before parse,
     * and a null value makes parse return null.
     */
    public byte[] datas;
    /**
     * Written only by readExtraData for header versions 3 to 5; for other versions it keeps the
     * value from an earlier parse, or 0 initially.
     */
    public int seqNo = 0;
    /**
     * Cleared at the start of each extraDownStream call, then set from a nonzero native decrypt
     * result, even when decoding still falls back to the raw payload.
     */
    public int mRetCode = 0;
    public boolean needPushAck;
    public long mUin = 0L;
    public boolean mIsTlvPack = false;
    public boolean mIsSessionIdSupported = false;
    public boolean mIsOverLoad = false;
    public boolean mIsOverloadForReset = false;
    public boolean mIsPing = false;
    public byte mEncType = 0;

    public Parser() {
    }

    public Parser(byte[] datas) {
        this.datas = datas;
    }

    public void setDatas(byte[] datas) {
        this.datas = datas;
    }

    public void setNeedPushAck(boolean ack){
        this.needPushAck = ack;
    }

    public boolean isNeedPushAck() {
        return needPushAck;
    }

    public boolean isTlvPack() {
        return mIsTlvPack;
    }

    public boolean IsSessionIdSupported() {
        return mIsSessionIdSupported;
    }

    public byte getEncType() {
        return mEncType;
    }

    public int getRetCode() {
        return mRetCode;
    }

    public boolean isOverload() {
        return mIsOverLoad;
    }

    public boolean isOverloadForReset() {
        return mIsOverloadForReset;
    }

    public boolean isPing() {
        return mIsPing;
    }

    /**
     * Returns null for missing data, a wrong magic value, a ping packet or a failed decrypt or
     * decode; an IOException comes from the Convert reads of the header.
     */
    public QmfDownstream parse(ISecurityBuilder security) throws IOException {
        // Reset first so a non-ping packet never reports the previous packet's ping state.
        mIsPing = false;
        if (datas == null) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(datas);
        // The first four bytes must equal Stream.WNS, otherwise the buffer is not treated as a
        // packet.
        if (!Convert.compare(Convert.readByte(bais, 4), Stream.WNS)) {
            return null;
        }
        // Four header bytes are consumed but not used; they still count toward the 28-byte fixed
        // header length.
        Convert.readByte(bais, 4);
        int ver = bais.read();

        byte encType = (byte)bais.read();
        mEncType = encType;

        // The flag bits decide ping, TLV, session-id, overload, short-command and push-ack
        // handling here, and compression in extraDownStream.
        int flag = Convert.bytesToInt(Convert.readByte(bais, 4));

        //心跳数据包,直接返回
        if ((flag & PING_MASK) == PING_MASK) {
            WnsLogUtils.i(TAG, "this is ping request");
            mIsPing = true;
            return null;
        }

        if ((flag & TLV_MASK) == TLV_MASK) {
            mIsTlvPack = true;
        } else {
            mIsTlvPack = false;
        }

        if ((flag & SEESION_ID_MASK) == SEESION_ID_MASK) {
            mIsSessionIdSupported = true;
        } else {
            mIsSessionIdSupported = false;
        }

        if ((flag & OVERLOAD_RESET_MASK) == OVERLOAD_RESET_MASK) {
            mIsOverloadForReset = true;
        } else {
            mIsOverloadForReset = false;
        }

        if ((flag & OVERLOAD_MASK) == OVERLOAD_MASK) {
            mIsOverLoad = true;
        } else {
            mIsOverLoad = false;
        }

        // This updates the WnsCmdMap singleton, so each parsed packet switches short-command
        // support for all its users, not just this parser.
        if (Utils.Bit.has(flag, SUPPORT_SHORT_CMD)) {
            WnsCmdMap.instance().setEnableShortCommand(true);
        } else{
            WnsCmdMap.instance().setEnableShortCommand(false);
        }

        if (Utils.Bit.has(flag, PUSHACK_MASK)) {
            needPushAck = true;
        } else{
            needPushAck = false;
        }

        // Another four unused bytes, skipped to reach the uin.
        Convert.readByte(bais, 4);

        byte[] uinBytes = new byte[8];
        Convert.readBytes(bais, uinBytes, 0, uinBytes.length);
        mUin = Convert.bytesToLong(uinBytes);
        
        byte[] aLen = new byte[2];
        Convert.readBytes(bais, aLen, 0, aLen.length);
        // Unsigned 16-bit length of the request-info block, 0 to 65535; that block is later handed
        // to the decryptor as its JCE data.
        int length = Convert.bytesToUshort(aLen);
        byte[] data = new byte[length];
        Convert.readBytes(bais, data, 0, data.length);
        // Fixed fields total 4+4+1+1+4+4+8+2 = 28 bytes; with a 10-byte info block the payload
        // would start at offset 38 before any version extras.
        int headLen = 28 + length; //int + int + byte + byte + int + int + long + ushort
        headLen = readExtraData(bais, headLen, ver);

        // The seqNo passed here is the one just read by readExtraData for versions 3 to 5.
        QmfDownstream downstream = extraDownStream(datas, headLen, security, data, encType, seqNo, flag);

        if (null == downstream) {
            WnsLogUtils.e(TAG, "[C:" + seqNo + "]downstream is null, headerLen =" + headLen +  ", flag = " + flag +  ", enc = " + encType +
                    " , datas=" + Convert.bytesToHexStr(datas));
            return null;
        }

        // Only versions above 2 carry a header sequence number, so only they can correct the
        // body's Seq.
        if (ver > 2) {
            //如果请求序号seqNo有溢出，返回后设置为seqNo
            if (downstream.Seq != seqNo && downstream.Seq < 1) {
                downstream.Seq = seqNo;
            }
        }

        return downstream;
    }

    /**
     * Consumes the version-specific header extension and returns headLen plus its size. Version 5
     * adds 4 skipped bytes, a 4-byte seqNo and a 2-byte length followed by that many skipped
     * bytes, so with flen 6 it adds 16. Versions 3 and 4 add 8 and also set seqNo, version 2 adds
     * 4, and any other version adds nothing.
     */
    private int readExtraData(ByteArrayInputStream bais, int headLen, int ver) throws IOException {
        switch (ver) {
            case 5:
                Convert.readByte(bais, 4);
                headLen += 4;
                seqNo = Convert.bytesToInt(Convert.readByte(bais, 4));
                headLen += 4;
                byte[] flenb = new byte[2];
                Convert.readBytes(bais, flenb, 0, flenb.length);
                int flen = Convert.bytesToUshort(flenb);
                headLen += 2;
                if (flen > 0) {
                    Convert.readByte(bais, flen);
                    headLen += flen;
                }
                break;
            case 4:
            case 3:
                Convert.readByte(bais, 4);
                headLen += 4;

                seqNo = Convert.bytesToInt(Convert.readByte(bais, 4));
                headLen += 4;
                break;
            case 2:
                Convert.readByte(bais, 4);
                headLen += 4;
                break;
        }
        return headLen;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public long getUin() {
        return mUin;
    }

    /**
     * Decrypts the payload after headLen according to encType, decompresses it when the flag asks
     * for that, and decodes it as a QmfDownstream. It returns null for a null decryptor or data,
     * an unhandled encType, or a decrypt failure without a fallback.
     */
    private QmfDownstream extraDownStream(byte[] datas, int headLen, ISecurityBuilder decrypt, byte[] reqInfo, int encType, int seqno, int flag) {
        mRetCode = 0;
        if (null == decrypt || null == datas) {
            return null;
        }

        // The payload is everything from headLen to the end of the packet.
        byte[] encodedData = new byte[datas.length - headLen];
        System.arraycopy(datas, headLen, encodedData, 0, datas.length - headLen);

        /**
         * parse order:<br/>
         * 1.decrypt<br/>
         * 2.uncompress<br/>
         * 3.decode
         */
        byte[] decodeData = null;
        if (encType == 0) {
            decodeData = encodedData;
        }

        // Type 12 uses the security builder with the sequence number, the payload and the
        // request-info block. Return codes strictly between 2800 and 2900, and 711, still decode
        // the undecrypted payload. Any other nonzero code leaves decodeData null, so the method
        // returns null with mRetCode set.
        if (encType == 12) {
            SecurityNativeData securityData = new SecurityNativeData();
            securityData.setSeq(seqno);
            securityData.setData(encodedData);
            securityData.setJceData(reqInfo);
            SecurityNativeData decryptData = decrypt.decrypt(securityData);
            if (decryptData == null) {
                WnsLogUtils.e(TAG, "fail to decrypt server data as decryptData == null");
            } else if (decryptData.getRetCode() != 0) {
                if (decryptData.getRetCode() < 2900 && decryptData.getRetCode() > 2800) {
                    mRetCode = decryptData.getRetCode();
                    WnsLogUtils.w(TAG, "fail to decrypt server data as:" + decryptData.getRetCode() + " but try to use origin data");
                    decodeData = encodedData;
                } else {
                    if (decryptData.getRetCode() == 711) {
                        mRetCode = decryptData.getRetCode();
                        WnsLogUtils.w(TAG, "fail to decrypt server data when decode appData, but try to use origin data");
                        decodeData = encodedData;
                    } else {
                        mRetCode = decryptData.getRetCode();
                        WnsLogUtils.e(TAG, "fail to decrypt server data as:" + decryptData.getRetCode());
                    }
                }
            } else {
                decodeData = decryptData.getData();
            }
        }

        // Type 2 goes through EmptyCryptor; any encType other than 0, 2 or 12 leaves decodeData
        // null.
        if (encType == 2) {
            decodeData = new EmptyCryptor().decrypt(encodedData);
        }

        if (decodeData != null) {
            QmfDownstream qmfDownstream;
            // 解压
            if (Utils.Bit.has(flag, 2)) {
                CompressionFactory.METHOD method = CompressionFactory.METHOD.NONE;
                if (Utils.Bit.has(flag, 8)) {
                    method = CompressionFactory.METHOD.ZIP;
                } else if (Utils.Bit.has(flag, 4)) {
                    method = CompressionFactory.METHOD.SNAPPY;
                }
                decodeData = CompressionFactory.createCompression(method).decompress(decodeData);
                qmfDownstream = WupTool.decodeWup(QmfDownstream.class, decodeData);
            } else {
                qmfDownstream = WupTool.decodeWup(QmfDownstream.class, decodeData);
            }

            return qmfDownstream;
        } else {
            WnsLogUtils.e(TAG, "decrypt failed , data.len = " + (null != datas ? datas.length : 0));
        }

        return null;
    }
}
