package com.tencent.wnsnetsdk.log;

/**
 * A log sink the host may give the SDK; it then takes all of the SDK's log output.
 */
public interface IWnsLog {
    void v(String tag, String msg);

    void v(String tag, String msg, Throwable th);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable th);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable th);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable th);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable th);
}
