/*
 * Trace levels as single bits so they can combine into masks; ALL sets all six.
 */
package com.tencent.wnsnetsdk.base.debug;

/**
 * Trace levels, one bit each.
 */
public interface TraceLevel {
    int VERBOSE = 1;
    int DEBUG = 2;
    int INFO = 4;
    int WARN = 8;
    int ERROR = 16;
    int ASSERT = 32;
    int ALL = 63;
    int ABOVE_INFO = INFO | WARN | ERROR | ASSERT;
}
