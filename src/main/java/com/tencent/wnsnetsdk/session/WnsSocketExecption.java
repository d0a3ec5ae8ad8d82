package com.tencent.wnsnetsdk.session;

/**
 * A received byte stream that can't be a frame; errCode is the session error it closes with.
 */
public class WnsSocketExecption extends Exception {
    public int errCode;

    public WnsSocketExecption(String message, int errCode) {
        super(message);
        this.errCode = errCode;
    }
}
