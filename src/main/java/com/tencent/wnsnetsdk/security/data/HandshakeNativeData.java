package com.tencent.wnsnetsdk.security.data;

/**
 * Key exchange data of the handshake: the client's generated key share, or the server's share
 * handed back to derive the session keys (isClient true when the client derives).
 */
public class HandshakeNativeData {
    public int retCode;
    public int ciphType;
    public int cruvGroup;
    public byte[] exchangeKey;
    public byte[] random;
    public int reserve;
    public boolean isClient;

    public HandshakeNativeData() {
    }

    public HandshakeNativeData(int retCode, int ciphType, int cruvGroup, byte[] exchangeKey, byte[] random, int reserve) {
        this.retCode = retCode;
        this.ciphType = ciphType;
        this.cruvGroup = cruvGroup;
        this.exchangeKey = exchangeKey;
        this.random = random;
        this.reserve = reserve;
    }
}
