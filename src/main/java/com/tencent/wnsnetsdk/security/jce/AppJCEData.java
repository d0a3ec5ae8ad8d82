package com.tencent.wnsnetsdk.security.jce;

/**
 * Slot of an application-data frame: encrypted size, cipher level and GCM tag.
 */
public class AppJCEData {
    public int encryptDataSize;
    public int cipherLevel;
    public byte[] encryptTag;
}
