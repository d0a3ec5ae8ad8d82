/*
 * Encodes a token as an int Type at tag 0 and raw Key bytes at tag 1. getKey and setKey return and
 * replace the array reference itself.
 */
package com.tencent.wnsnetsdk.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Login token sent in QmfUpstream tag 6: its type and key bytes.
 */
public final class QmfTokenInfo extends JceStruct {
    /**
     * A static prototype that makes the stream decode tag 1 as a byte array. It is shared by all
     * tokens.
     */
    public static byte[] cache_Key = new byte[]{0};
    public int Type = 0;
    public byte[] Key = null;

    public QmfTokenInfo() {
    }

    public QmfTokenInfo(int Type, byte[] Key) {
        this.Type = Type;
        this.Key = Key;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.Type = inputStream.read(this.Type, 0, false);
        this.Key = inputStream.read(cache_Key, 1, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(this.Type, 0);
        // A null Key leaves tag 1 out, so a reader keeps its own Key default.
        if (this.Key != null) {
            outputStream.write(this.Key, 1);
        }
    }

    public byte[] getKey() {
        return Key;
    }

    public void setKey(byte[] Key) {
        this.Key = Key;
    }
}
