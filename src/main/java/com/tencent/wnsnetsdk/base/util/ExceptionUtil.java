package com.tencent.wnsnetsdk.base.util;

/**
 * Exceptions made only to carry the caller's stack into a log line.
 */
public class ExceptionUtil {

    public static RuntimeException here(String message) {
        return new RuntimeException(message);
    }
}
