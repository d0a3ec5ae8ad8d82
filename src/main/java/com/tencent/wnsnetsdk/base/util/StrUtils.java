package com.tencent.wnsnetsdk.base.util;

/**
 * Small text helpers.
 */
public class StrUtils {

    public static boolean isTextEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Keeps the low byte of each element, e.g. {0x1FF, 0x7F} gives {0xFF, 0x7F}.
     */
    public static byte[] shortArrayToByteArray(short[] in) {
        if (in == null) {
            return null;
        }
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = (byte) in[i];
        }
        return out;
    }
}
