/*
 * Declares the reporter's log sink, with verbose, debug, info, warning and error calls that each
 * take a tag and a message, optionally with a throwable. Warning also accepts a throwable alone.
 * Each call returns an int.
 */
package com.tencent.wnsnetsdk.report;

/**
 * The log the reporter writes to.
 */
public interface IHLAccLog {
    int d(String tag, String info);

    int d(String tag, String info, Throwable tr);

    int e(String tag, String info);

    int e(String tag, String info, Throwable tr);

    int i(String tag, String info);

    int i(String tag, String info, Throwable tr);

    int v(String tag, String info);

    int v(String tag, String info, Throwable tr);

    int w(String tag, String info);

    int w(String tag, Throwable tr);

    int w(String tag, String info, Throwable tr);
}
