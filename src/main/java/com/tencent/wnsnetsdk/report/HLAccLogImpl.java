/*
 * Adapts the IHLAccLog interface to WnsLogUtils: each method passes its tag, message and optional
 * throwable on to the WnsLogUtils method of the same level and returns 0 whatever happens, so
 * callers get no status from the return value.
 */
package com.tencent.wnsnetsdk.report;

import com.tencent.wnsnetsdk.log.WnsLogUtils;

public class HLAccLogImpl implements IHLAccLog {
    @Override
    public int d(String tag, String info) {
        WnsLogUtils.d(tag, info);
        return 0;
    }

    @Override
    public int d(String tag, String info, Throwable tr) {
        WnsLogUtils.d(tag, info, tr);
        return 0;
    }

    @Override
    public int e(String tag, String info) {
        WnsLogUtils.e(tag, info);
        return 0;
    }

    @Override
    public int e(String tag, String info, Throwable tr) {
        WnsLogUtils.e(tag, info, tr);
        return 0;
    }

    @Override
    public int i(String tag, String info) {
        WnsLogUtils.i(tag, info);
        return 0;
    }

    @Override
    public int i(String tag, String info, Throwable tr) {
        WnsLogUtils.i(tag, info, tr);
        return 0;
    }

    @Override
    public int v(String tag, String info) {
        WnsLogUtils.v(tag, info);
        return 0;
    }

    @Override
    public int v(String tag, String info, Throwable tr) {
        WnsLogUtils.v(tag, info, tr);
        return 0;
    }

    @Override
    public int w(String tag, String info) {
        WnsLogUtils.w(tag, info);
        return 0;
    }

    /**
     * This overload has no message, so it passes an empty string in its place and still hands the
     * throwable to the three-argument warning call.
     */
    @Override
    public int w(String tag, Throwable tr) {
        WnsLogUtils.w(tag, "", tr);
        return 0;
    }

    @Override
    public int w(String tag, String info, Throwable tr) {
        WnsLogUtils.w(tag, info, tr);
        return 0;
    }
}
