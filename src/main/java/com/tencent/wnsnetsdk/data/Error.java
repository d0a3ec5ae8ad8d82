package com.tencent.wnsnetsdk.data;

/**
 * Texts of the SDK's error codes, for logs and for a downstream that carries a code without a
 * message.
 */
public class Error {

    public static String getErrorMessage(int code) {
        return code == 0 ? "success" : "wns error(" + code + ")";
    }
}
