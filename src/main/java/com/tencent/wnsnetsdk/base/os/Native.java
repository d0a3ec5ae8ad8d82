package com.tencent.wnsnetsdk.base.os;

/**
 * Native library support of the SDK.
 */
public class Native {

    /**
     * A native library could not be had or loaded.
     */
    public static class NativeException extends RuntimeException {
        public NativeException(String message) {
            super(message);
        }
    }
}
