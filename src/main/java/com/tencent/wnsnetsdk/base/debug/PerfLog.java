package com.tencent.wnsnetsdk.base.debug;

import android.util.Log;

/**
 * Timing lines of the SDK, on logcat.
 */
public class PerfLog {
    public static final String TAG = "WnsPerf";

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
