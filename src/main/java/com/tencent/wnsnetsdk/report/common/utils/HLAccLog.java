/*
 * Routes logging calls to a pluggable IHLAccLog sink when one is installed, and falls back to
 * android.util.Log otherwise. Every call adds the "[HLAcc]" prefix to the caller's tag, so all
 * messages from this module share one tag prefix whichever sink receives them.
 */
package com.tencent.wnsnetsdk.report.common.utils;

import android.util.Log;

import com.tencent.wnsnetsdk.report.IHLAccLog;

public class HLAccLog {
    public static final String TAG = "[HLAcc]";

    /**
     * Shared by all callers and null until setIHLAccLog runs. Passing null again restores the
     * android.util.Log fallback for every method below.
     */
    public static IHLAccLog ihlAccLog = null;

    public static void setIHLAccLog(IHLAccLog log) {
        ihlAccLog = log;
    }

    public static void d(String tag, String msg) {
        if(ihlAccLog != null) {
            // The caller's tag is concatenated directly with no separator, so tag "Net" is logged
            // as "[HLAcc]Net".
            ihlAccLog.d(TAG + tag, msg);
        } else {
            Log.d(TAG + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if(ihlAccLog != null) {
            ihlAccLog.e(TAG + tag, msg);
        } else {
            Log.e(TAG + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if(ihlAccLog != null) {
            ihlAccLog.i(TAG + tag, msg);
        } else {
            Log.i(TAG + tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if(ihlAccLog != null) {
            ihlAccLog.v(TAG + tag, msg);
        } else {
            Log.v(TAG + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if(ihlAccLog != null) {
            ihlAccLog.w(TAG + tag, msg);
        } else {
            Log.w(TAG + tag, msg);
        }
    }

    public static void w(String tag, Throwable ex) {
        if(ihlAccLog != null) {
            ihlAccLog.w(TAG + tag, ex);
        } else {
            Log.w(TAG + tag, ex);
        }
    }

    public static void w(String tag, String msg, Throwable ex) {
        if(ihlAccLog != null) {
            ihlAccLog.w(TAG + tag, msg, ex);
        } else {
            Log.w(TAG + tag, msg, ex);
        }
    }
}
