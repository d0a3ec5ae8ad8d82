// Stand-in for the Bugly crash SDK's log (the maker's, not served): the lines go to logcat.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
