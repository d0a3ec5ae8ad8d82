/*
 * Serialises an outgoing request in two layers. createUpStream builds a QmfUpstream around the
 * business data, optionally ZIP-compressed, together with a QmfBusiControl describing the data and
 * the encoded extension packet, and encodes it to WUP bytes. toByteArray wraps whatever bytes are
 * held in stream in the binary WNS header, optionally preceded by a reserved head block whose
 * offset and total length are patched in at the end. writeExtraData supplies the version-specific
 * part of that header.
 */
package com.tencent.wnsnetsdk.data.protocol;

import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.FreeProxyReq;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfBusiControl;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.base.data.Convert;
import com.tencent.wnsnetsdk.base.util.Utils;
import com.tencent.wnsnetsdk.data.CustomizeServer;
import com.tencent.wnsnetsdk.data.WnsCmdMap;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfClientIpInfo;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfTokenInfo;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfUpstream;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.session.SessionManager;
import com.tencent.wnsnetsdk.util.WupTool;
import com.tencent.wnsnetsdk.util.compress.CompressionFactory;
import com.tencent.wnsnetsdk.util.compress.ICompression;

import codec.wup.packet.attribute.DataPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UpStream extends Stream {
    public static String TAG = "UpStream";
    /**
     * Sent as supportCompress in each QmfBusiControl built here; it is per instance, unlike the
     * static header fields.
     */
    public int SUPPORT_COMPRESS = 1;
    public static final long WNS_NEW_LOGIN_FLAG = 0x100000L;

    public static final long mWnsUpstreamFlag = WNS_NEW_LOGIN_FLAG;

    /**
     * compFlag is 1 when the data is compressed and 0 otherwise. dataLen is the length before
     * compression. ResponseManager reads the same compFlag values on replies.
     */
    private QmfBusiControl createBusiControl(boolean zipFlag, int dataLen, int serverZipOk, boolean trpcFlag) {
        QmfBusiControl busiCtrl = new QmfBusiControl();
        busiCtrl.compFlag = zipFlag ? 1 : 0;
        busiCtrl.dataLen = dataLen;
        busiCtrl.supportCompress = serverZipOk;
        busiCtrl.trpcFlag = trpcFlag;

        return busiCtrl;
    }

    /**
     * Returns null when busiData is null, when compression is unavailable or fails, or when WUP
     * encoding throws. packet must be non-null, and so must wnsTokenInfo when needVerifyMachineId
     * is false, because both are used without checks.
     */
    public byte[] createUpStream(
            byte[] busiData, boolean zipFlag, DataPacket packet, RetryInfo retryInfo,
            String deviceInfo, long testFlag, boolean needVerifyMachineId, QmfTokenInfo wnsTokenInfo,
            String busiBuffIdentify, String meta) {
        if (null == busiData) {
            WnsLogUtils.e(TAG, "NO BUSI DATA BYE!");
            return null;
        }
        QmfBusiControl busiCtrl = createBusiControl(zipFlag, busiData.length, SUPPORT_COMPRESS, false);
        // The encoding is set before packet.encode() runs inside the QmfUpstream constructor
        // below.
        packet.setEncoding("UTF-8");
        String qua = Request.getQUA();
        String sentDeviceInfo = deviceInfo;

        // 不需要校验时清空设备信息与QUA
        if (!needVerifyMachineId) {
            // The caller's wnsTokenInfo is modified in place, and the QUA and device info sent are
            // blanked for this call only.
            wnsTokenInfo.setKey(new byte[]{0});
            qua = "";
            sentDeviceInfo = "";
        } else {
            WnsLogUtils.w(TAG, "sessionIdChanged=" + needVerifyMachineId + ", sessionId=" + testFlag + ",deviceInfo=" + deviceInfo);
        }

        // A local copy: the short form goes only into QmfUpstream, while toByteArray and
        // writeExtraData still use the full command field.
        String command = this.command;
        if (WnsCmdMap.instance().enableShortCommand()) {
            command = WnsCmdMap.instance().getShortCommand(this.command);
        }

        if (zipFlag) {
            ICompression compression = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP);
            if (null == compression) {
                WnsLogUtils.e(TAG, "NO COMPRESS METHOD!");
                return null;
            }
            byte[] afterCompressData = compression.compress(busiData);
            if (null == afterCompressData) {
                WnsLogUtils.e(TAG, "I AM SO SORRY,MAY BE NO MEMORY!");
                return null;
            }
            // The compressed bytes go in the body, but busiCtrl.dataLen keeps the original length;
            // 4096 bytes compressed to 900 still report 4096. Both branches pass the fixed
            // WNS_NEW_LOGIN_FLAG and a zeroed client IP info.
            QmfUpstream upStream = new QmfUpstream(
                    seqNo, Request.getAppID(), uin, qua, command, sentDeviceInfo, wnsTokenInfo, new QmfClientIpInfo((byte) 0, (short) 0, 0, null), afterCompressData, packet.encode(), WNS_NEW_LOGIN_FLAG, testFlag, retryInfo, busiCtrl, busiBuffIdentify, meta);
            try{
                return WupTool.encodeWup(upStream);
            }catch (Exception e){
                // On failure the whole upstream is dumped to the log so the field that broke
                // encoding can be seen.
                StringBuilder sb = new StringBuilder();
                upStream.display(sb,1);
                WnsLogUtils.e(TAG, "encode wup fail = " + sb.toString() ,e);
                return null;
            }

        } else {
            QmfUpstream upStream = new QmfUpstream(
                    seqNo, Request.getAppID(), uin, qua, command, sentDeviceInfo, wnsTokenInfo, new QmfClientIpInfo((byte) 0, (short) 0, 0, null), busiData, packet.encode(), WNS_NEW_LOGIN_FLAG, testFlag, retryInfo, busiCtrl, busiBuffIdentify, meta);
            try{
                return WupTool.encodeWup(upStream);
            }catch (Exception e){
                StringBuilder sb = new StringBuilder();
                upStream.display(sb,1);
                WnsLogUtils.e(TAG, "encode wup fail = " + sb.toString() ,e);
                return null;
            }
        }
    }

    // WNS前缀头中配置扩展字段
    public int mWnsHeadOffset = 0;

    // 按协议版本写入扩展头数据
    private void writeExtraData(char version, ByteArrayOutputStream byteStream) throws IOException {
        // Versions 2 to 5 add fields after the ticket, and any other version writes nothing.
        // Version 2 adds a zero int; 3 and 4 add a zero int and the sequence number; 5 adds both
        // of those plus a short length and the command as ASCII.
        switch (version) {
            case 2:
                byteStream.write(Convert.intToBytes(0));
                break;
            case 3:
            case 4:
                byteStream.write(Convert.intToBytes(0));
                byteStream.write(Convert.intToBytes(getSeqNo()));
                break;
            case 5:
                byteStream.write(Convert.intToBytes(0));
                byteStream.write(Convert.intToBytes(getSeqNo()));
                byte subCommand[] = null;
                short commandLen = 0;
                // An empty command, a failed encoding or a command longer than Short.MAX_VALUE
                // bytes all give a length field of 0 with no command bytes after it, so the length
                // always matches what follows.
                if (!TextUtils.isEmpty(command)) {
                    try {
                        subCommand = command.getBytes("US-ASCII");
                        if (null != subCommand && subCommand.length <= Short.MAX_VALUE && subCommand.length >= 0) {
                            commandLen = (short) subCommand.length;
                        }
                    } catch (Exception e) {
                    }

                }
                byteStream.write(Convert.shortToBytes(commandLen));
                if (null != subCommand && commandLen > 0) {
                    byteStream.write(subCommand);
                }
                break;
        }
    }

    /**
     * Builds a FreeProxyReq for the uin (also sent as its decimal text) and the full command. The
     * operator code and business buffer come from the session's custom server when one is set,
     * otherwise 0 and null. Its WUP encoding is appended to the stream.
     */
    private void writeProxyData(ByteArrayOutputStream byteStream) throws IOException {
        FreeProxyReq freeproxy = new FreeProxyReq();
        freeproxy.appId = Request.getAppID();
        freeproxy.command = command;
        freeproxy.operatorCode = 0;
        freeproxy.bizBuf = null;
        freeproxy.uinString = "" + uin;
        freeproxy.uin = uin;
        CustomizeServer customizeServer = SessionManager.Instance().getCustomServer();
        if (customizeServer != null) {
            freeproxy.operatorCode = customizeServer.getOperator().operatorCode();
            freeproxy.bizBuf = customizeServer.getBizBuf();
        }
        byteStream.write(WupTool.encodeWup(freeproxy));
    }

    /**
     * @return 封包完成的字节流
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream byteStream = null;
        try {
            // Returns null before writing anything when no body is set; an IOException during
            // packing also yields null.
            if (null == this.stream) {
                WnsLogUtils.i(TAG, "null == upstream || null == crt");
                return null;
            }
            byteStream = new ByteArrayOutputStream();
            // When positive, this must be at least 9: bytes 1 to 8 of the reserved block later
            // receive the offset and the full length, while byte 0 stays zero.
            if (mWnsHeadOffset > 0) {
                // Reserve the leading block; offset and full length are filled in after packing.
                byteStream.write(new byte[mWnsHeadOffset]);
            }
            byteStream.write(WNS);//写cmd前缀
            byteStream.write(new byte[]{0, 0, 0, 0});//长度占位，封包后回填
            // write(int) keeps only the low byte, so version and cryptor each take one byte.
            byteStream.write(version);
            byteStream.write(cryptor);//写加密类型
            if (mWnsHeadOffset > 0) {
                // 标记含扩展头偏移
                flag = Utils.Bit.add(flag, 524288);
            }

            byteStream.write(Convert.intToBytes(flag));
            byteStream.write(Convert.intToBytes(AppID));
            byteStream.write(Convert.longToBytes(uin));
            if (ticket != null) {
                // The ticket length is written as a short before the ticket bytes; a null ticket
                // writes length 0 and no bytes.
                byteStream.write(Convert.shortToBytes((short) ticket.length));
                byteStream.write(ticket);
            } else {
                byteStream.write(Convert.shortToBytes((short) 0));
            }

            writeExtraData(version, byteStream);

            if (this.stream != null) {
                byteStream.write(this.stream);
            }
            byte[] msg = byteStream.toByteArray();
            // The length field excludes the reserved block. For a 300-byte packet with a 20-byte
            // block, 280 goes into bytes 24 to 27, just after the prefix, and 300 goes into bytes
            // 5 to 8 as the total.
            byte len[] = Convert.intToBytes(msg.length - mWnsHeadOffset);
            msg[mWnsHeadOffset + 4] = len[0];
            msg[mWnsHeadOffset + 5] = len[1];
            msg[mWnsHeadOffset + 6] = len[2];
            msg[mWnsHeadOffset + 7] = len[3];
            if (mWnsHeadOffset > 0) {
                byte[] pos = Convert.intToBytes(mWnsHeadOffset);
                msg[1] = pos[0];
                msg[2] = pos[1];
                msg[3] = pos[2];
                msg[4] = pos[3];
                byte[] allLen = Convert.intToBytes(msg.length);
                msg[5] = allLen[0];
                msg[6] = allLen[1];
                msg[7] = allLen[2];
                msg[8] = allLen[3];
            }
            return msg;
        } catch (IOException e) {
            WnsLogUtils.e(TAG, "pack : pack failed", e);
            return null;
        }
    }
}
