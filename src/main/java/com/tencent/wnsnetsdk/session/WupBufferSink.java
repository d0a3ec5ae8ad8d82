package com.tencent.wnsnetsdk.session;

/**
 * Receives what WupBuffer cuts out of the byte stream: whole frames, new-TLV chunks, and the
 * extra wait announced by a frame still arriving. Returning false for a chunk refuses it.
 */
public interface WupBufferSink {
    boolean OnRecvDownStream(byte[] downstream);

    boolean OnRecvTlv(boolean isCompressed, boolean isLast, boolean hasTag, int uncompressLen, byte[] data);

    boolean OnAddTimeOut(int seq);
}
