/*
 * Reassembles downstream WNS packets from a byte stream that arrives in arbitrary chunks, and
 * hands each complete packet to a WupBufferSink. append copies new bytes to the end of buffer.
 * parsePacket then calls parseNormalPacket or parseNewTlvPacket, chosen by mTlvMode, until one of
 * them reports that more bytes are needed. A normal packet whose flag word has the new-TLV bit
 * switches the buffer into TLV mode, and the TLV chunk marked last switches it back. Consumed
 * bytes are shifted to the front by removeToBegin, so parsing always starts at index 0, and
 * malformed input ends with WnsSocketExecption code 517.
 */
package com.tencent.wnsnetsdk.session;

import com.tencent.wnsnetsdk.base.data.Convert;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.util.BufferUtil;

public class WupBuffer {
    public static final int INTEGER_LENGTH = 4;
    public static final int MAX_HTTP_PACKAGE_HEADER_LENGTH = 2048;
    public static final int MIN_TCP_PACKAGE_HEADER_LENGTH = 8;
    public static final int NEW_TLVMODE = 2;
    public static final int NO_TLVMODE = 0;
    public static final int OLD_TLVMODE = 1;
    public static final int SHORT_LENGTH = 2;
    public static String TAG = "WupBuffer";
    public static final int TLV_FLAG_COMPRESS_MASK = 2;
    public static final int TLV_FLAG_GCM_TAG_MASK = 16;
    public static final int TLV_FLAG_LAST_MASK = 1;
    public static final int TLV_FLAG_LENGTH = 1;
    public static final int TLV_FLAG_UNCOMPRESS_MASK = 0;
    public static final int TLV_LEN_LENGTH = 4;
    public static final int TLV_MASK = 16;
    public static final int TLV_NEW_MASK = 524288;
    public static final int TLV_UNCOMPRESS_LEN_LENGTH = 4;
    public static final int WNS_CONTENT_B2_LENGTH_POS = 26;
    public static final int WNS_CONTENT_FLAG_POS = 10;
    public static final int WNS_CONTENT_VERSION_POS = 8;
    /**
     * Holds received bytes, of which only indexes below position are valid; it stays null if the
     * constructor's allocation failed, in which case append ignores all input.
     */
    public byte[] buffer;
    public WupBufferSink mSink;
    /**
     * Chooses the parser for the next bytes: NEW_TLVMODE after a normal packet carrying the
     * TLV_NEW_MASK flag, NO_TLVMODE otherwise.
     */
    public int mTlvMode;
    /**
     * Number of valid bytes in buffer, which is also the index where the next appended data is
     * written.
     */
    public int position;

    public WupBuffer(WupBufferSink wupBufferSink, int bufferSize) {
        this.buffer = null;
        this.position = 0;
        this.mSink = null;
        this.mTlvMode = NO_TLVMODE;
        try {
            this.mSink = wupBufferSink;
            this.buffer = new byte[bufferSize];
        } catch (OutOfMemoryError e) {
            WnsLogUtils.e(TAG, "WupBuffer init failed", e);
        }
    }

    /**
     * Returns the declared length of the WNS packet at the buffer start, read as an unsigned
     * 4-byte value at offset 4, or -1 when fewer than 8 bytes are buffered. An HTTP header in
     * front of the packet is stripped first. While the header's end is missing, -1 is returned,
     * until more than 2048 bytes pile up; that case is treated as a broken stream.
     */
    private long getPacketLen() throws WnsSocketExecption {
        if (this.position < MIN_TCP_PACKAGE_HEADER_LENGTH) {
            if (this.position != 0) {
                WnsLogUtils.i(TAG, "getPacketLen [position = " + this.position + "] < TCP_PACKAGE_HEADER_LENGTH(8)");
            }
            return -1;
        }
        if (BufferUtil.isHttpHead(this.buffer)) {
            int headerEnd = BufferUtil.findHttpHeaderEndFromByte(this.buffer);
            if (headerEnd <= 0) {
                if (this.position > MAX_HTTP_PACKAGE_HEADER_LENGTH) {
                    WnsLogUtils.i(TAG, "HTTP CONTENT : " + Convert.bytesToASCIIString(this.buffer, 2048));
                    throw new WnsSocketExecption("wrong packet，cannot find http header end", 517);
                }
                return -1;
            }
            // Discards the HTTP header, then re-checks the minimum because the WNS part may still
            // be too short.
            removeToBegin(headerEnd - 1);
            if (this.position < MIN_TCP_PACKAGE_HEADER_LENGTH) {
                return -1;
            }
        }
        if (!BufferUtil.isWNSHead(this.buffer)) {
            WnsLogUtils.i(TAG, "no wns head: " + Convert.bytesToHexStr(this.buffer, 2048));
            throw new WnsSocketExecption("wrong packet，no wns head", 517);
        }
        return Convert.bytesToUint(this.buffer, 4);
    }

    /**
     * Parses one TLV chunk and returns false while it is incomplete. The layout is one unread
     * byte, then a 4-byte length at offset 1 covering the whole chunk, a flag byte at offset 5, a
     * 4-byte uncompressed length at offset 6 when the compress flag is set, and then the body.
     */
    private boolean parseNewTlvPacket() throws WnsSocketExecption {
        int maxPacketSize = (int) SettingQuerier.queryLong("MaxPacketSize", 1, 2147483647L, 2097152); // 2m
        boolean decodeOk = false;
        if (this.position < 6) {
            return false;
        }
        int packetLen = Convert.bytesToInt(this.buffer, 1);
        if (packetLen < 7 || packetLen > maxPacketSize) {
            throw new WnsSocketExecption("parseNewTlvPacket() [wrong packetlen = " + packetLen + "]", 517);
        } else if (packetLen > this.position) {
            return false;
        } else {
            byte flags = this.buffer[5];
            boolean isLast = (flags & TLV_FLAG_LAST_MASK) == TLV_FLAG_LAST_MASK;
            if (isLast) {
                // The last chunk hands parsing back to parseNormalPacket on the next loop pass.
                this.mTlvMode = NO_TLVMODE;
            }
            boolean isCompressed = (flags & TLV_FLAG_COMPRESS_MASK) == TLV_FLAG_COMPRESS_MASK;
            boolean isTag = (flags & TLV_FLAG_GCM_TAG_MASK) == TLV_FLAG_GCM_TAG_MASK;
            // A compressed chunk needs 6 header bytes, 4 length bytes and 1 trailing byte, so 11
            // is its minimum, as 7 is for an uncompressed one.
            if (isCompressed && packetLen < 11) {
                throw new WnsSocketExecption("parseNewTlvPacket() [wrong packetlen = " + packetLen + "]", 517);
            }
            int unCompressLen = isCompressed ? Convert.bytesToInt(this.buffer, 6) : 0;
            if (unCompressLen < 0 || unCompressLen > maxPacketSize) {
                throw new WnsSocketExecption("parseNewTlvPacket() wrong unCompressLen = " + unCompressLen, 517);
            }
            int payloadLen = packetLen - 6;
            if (isCompressed) {
                payloadLen -= TLV_UNCOMPRESS_LEN_LENGTH;
            }
            // The final byte of the chunk is left out of the body. Example: a compressed chunk
            // with packetLen 20 gives payloadLen 20 - 6 - 4 = 10 and compressLen 9, so body is
            // bytes 10 to 18.
            int compressLen = payloadLen - 1;
            WnsLogUtils.i(TAG, "parseNewTlvPacket [packetLen = " + packetLen + ",compressLen = " + compressLen + ", unCompressLen = " + unCompressLen + ",isCompressed = " + isCompressed + ",isTag = " + isTag + ",isLast = " + isLast + "]");
            byte[] body = new byte[compressLen];
            System.arraycopy(this.buffer, (isCompressed ? TLV_UNCOMPRESS_LEN_LENGTH : 0) + 6, body, 0, compressLen);
            WupBufferSink wupBufferSink = this.mSink;
            if (wupBufferSink != null) {
                decodeOk = wupBufferSink.OnRecvTlv(isCompressed, isLast, isTag, unCompressLen, body);
            }
            // A missing sink also counts as a decode failure, since decodeOk then stays false.
            if (!decodeOk) {
                WnsLogUtils.i(TAG, "tlv new packet decode error: " + Convert.bytesToHexStr(this.buffer, packetLen));
                throw new WnsSocketExecption("tlv new packet decode error", 517);
            }
            removeToBegin(packetLen);
            return true;
        }
    }

    /**
     * Delivers one complete WNS packet, header included, to the sink and returns true; returns
     * false when more bytes are needed.
     */
    private boolean parseNormalPacket() throws WnsSocketExecption {
        int maxPacketSize = (int) SettingQuerier.queryLong("MaxPacketSize", 1, 2147483647L, 2097152);
        long packetLen = getPacketLen();
        if (packetLen == -1) {
            return false;
        }
        if (packetLen < 8 || packetLen > ((long) maxPacketSize)) {
            throw new WnsSocketExecption("[wrong packetlen = " + packetLen + "]", 517);
        } else if (packetLen > ((long) this.position)) {
            int pos = this.position;
            // While the packet is incomplete, a header of version 5 or later can already carry a
            // timeout. Its offset is the 2-byte B2 length at offset 26 plus 32: a B2 length of 10
            // puts it at 42, readable once 46 bytes are buffered. It may be reported again on each
            // append until the packet completes.
            if (pos >= WNS_CONTENT_B2_LENGTH_POS) {
                byte[] buf = this.buffer;
                if (buf[WNS_CONTENT_VERSION_POS] >= 5) {
                    // timeout value follows the B2 block and 4 more bytes
                    int timeoutPos = Convert.bytesToShort(buf, WNS_CONTENT_B2_LENGTH_POS) + 28 + 4;
                    // A timeoutPos below 32 means the short was negative, so nothing is read.
                    if (timeoutPos >= 32 && pos >= timeoutPos + 4) {
                        WnsLogUtils.i(TAG, "[package size = " + packetLen + " position = " + this.position + "]");
                        int timeout = Convert.bytesToInt(this.buffer, timeoutPos);
                        WupBufferSink wupBufferSink = this.mSink;
                        if (wupBufferSink != null) {
                            wupBufferSink.OnAddTimeOut(timeout);
                        }
                    }
                }
            }
            return false;
        } else {
            // The flag word at offset 10 decides whether the bytes after this packet are TLV
            // chunks.
            if ((Convert.bytesToInt(this.buffer, WNS_CONTENT_FLAG_POS) & TLV_NEW_MASK) == TLV_NEW_MASK) {
                this.mTlvMode = NEW_TLVMODE;
            } else {
                this.mTlvMode = NO_TLVMODE;
            }
            WnsLogUtils.i(TAG, "parseNormalPacket [packetLen = " + packetLen + "]");
            int len = (int) packetLen;
            byte[] packet = new byte[len];
            System.arraycopy(this.buffer, 0, packet, 0, len);
            WupBufferSink sink = this.mSink;
            if (sink != null) {
                sink.OnRecvDownStream(packet);
            }
            removeToBegin(len);
            return true;
        }
    }

    /**
     * Keeps parsing while packets are consumed, so one append can deliver several packets and
     * switch modes between them.
     */
    private void parsePacket() throws WnsSocketExecption {
        while (true) {
            if (!(this.mTlvMode == NEW_TLVMODE ? parseNewTlvPacket() : parseNormalPacket())) {
                return;
            }
        }
    }

    /**
     * Shifts the bytes from index start up to position to the front and sets position to their
     * count; if start exceeds position, the loop does not run and position becomes 0.
     */
    private void removeToBegin(int start) {
        if (this.buffer != null) {
            int remaining = this.position - start;
            int index = 0;
            this.position = 0;
            while (index < remaining) {
                byte[] buf = this.buffer;
                int target = this.position;
                this.position = target + 1;
                buf[target] = buf[index + start];
                index++;
            }
        }
    }

    /**
     * Adds received bytes and parses whatever complete packets they finish. When free space is too
     * small, buffer is replaced by a new array of exactly position plus data.length bytes. If that
     * allocation fails, the data is dropped, but parsing still runs on what was already buffered.
     */
    public void append(byte[] data) throws WnsSocketExecption {
        if (this.buffer != null) {
            int length = data.length;
            if (this.buffer.length - this.position < length) {
                try {
                    byte[] grown = new byte[this.position + length];
                    System.arraycopy(this.buffer, 0, grown, 0, this.position);
                    System.arraycopy(data, 0, grown, this.position, length);
                    this.buffer = grown;
                    this.position += length;
                } catch (OutOfMemoryError e) {
                    WnsLogUtils.e(TAG, "append new byte fail", e);
                }
            } else {
                System.arraycopy(data, 0, this.buffer, this.position, length);
                this.position += length;
            }
            parsePacket();
        }
    }

    /**
     * Drops buffered bytes and TLV state but keeps the current array, including any growth from
     * append.
     */
    public void reset() {
        this.position = 0;
        this.mTlvMode = NO_TLVMODE;
    }
}
