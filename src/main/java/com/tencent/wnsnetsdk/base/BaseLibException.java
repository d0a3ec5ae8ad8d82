package com.tencent.wnsnetsdk.base;

/**
 * Thrown when an SDK call is made where it is not allowed.
 */
public class BaseLibException extends RuntimeException {
    public BaseLibException(String message) {
        super(message);
    }
}
