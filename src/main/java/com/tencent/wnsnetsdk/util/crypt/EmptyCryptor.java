package com.tencent.wnsnetsdk.util.crypt;

/**
 * Crypt type 2: the body goes as it is.
 */
public class EmptyCryptor {
    public byte[] encrypt(byte[] data) {
        return data;
    }

    public byte[] decrypt(byte[] data) {
        return data;
    }
}
