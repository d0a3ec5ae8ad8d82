package com.tencent.wnsnetsdk.security.jce;

import java.util.Map;

/**
 * The server's handshake reply as SecurityJCEHelper.decodeServerHello gives it, strings turned
 * back into bytes.
 */
public class HandshakeJCEData {
    public int retCode;
    public byte[] random;
    public int cipherType;
    public byte[] keyShare;
    public int cruvGroup;
    public Map<Integer, byte[]> encryptTag;
    public byte[] encryptCertificateVerify;
    public byte[] encryptSessionTicket;
    public int curCertVersion;
    public int updateVersion;
}
