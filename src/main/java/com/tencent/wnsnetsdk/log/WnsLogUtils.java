/*
 * Routes log calls to one of three sinks. A logger installed in Global wins whenever present and
 * receives tags prefixed with WNS_LOG_TAG. Otherwise the call goes to WnsClientLog in the main
 * process or to WnsLog elsewhere, both with the unprefixed tag. A lazily created singleton
 * remembers whether the current process is the main one, and the static logging methods consult it
 * only when no logger is installed. autoTrace takes the level as an int, while d, i, w, e and v
 * fix the level, each with and without a Throwable.
 */
package com.tencent.wnsnetsdk.log;

import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.base.debug.TraceLevel;
import com.tencent.wnsnetsdk.client.WnsClientLog;
import com.tencent.wnsnetsdk.debug.WnsLog;

public class WnsLogUtils {

    public static final String WNS_LOG_TAG = "[wns2]";

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public static volatile WnsLogUtils instance;

    public boolean isMainProcess;

    public WnsLogUtils() {
        this.isMainProcess = true;
        // The process check runs once, when the singleton is built, so the result is fixed for the
        // life of the instance.
        this.isMainProcess = Global.isMainProcess();
    }

    /**
     * The unsynchronized check skips locking after the first call. The second check inside the
     * lock stops two racing threads from each creating an instance.
     */
    public static WnsLogUtils getInstance() {
        if (instance == null) {
            synchronized (WnsLogUtils.class) {
                if (instance == null) {
                    instance = new WnsLogUtils();
                }
            }
        }
        return instance;
    }

    public boolean isMainProcess() {
        return this.isMainProcess;
    }

    public static void autoTrace(int level, String tag, String msg, Throwable th) {
        // An installed logger takes priority over the process-based fallback below.
        IWnsLog iWnsLog = Global.getIWnsLog();
        if (iWnsLog != null) {
            // Level mapping: VERBOSE, DEBUG, INFO, WARN and ERROR go to v, d, i, w and e. Any
            // other int, such as a value outside these constants, falls through to v.
            if (level != TraceLevel.VERBOSE) {
                if (level == TraceLevel.DEBUG) {
                    iWnsLog.d(WNS_LOG_TAG + tag, msg, th);
                    return;
                } else if (level == TraceLevel.INFO) {
                    iWnsLog.i(WNS_LOG_TAG + tag, msg, th);
                    return;
                } else if (level == TraceLevel.WARN) {
                    iWnsLog.w(WNS_LOG_TAG + tag, msg, th);
                    return;
                } else if (level != TraceLevel.ERROR) {
                    iWnsLog.v(WNS_LOG_TAG + tag, msg, th);
                    return;
                } else {
                    iWnsLog.e(WNS_LOG_TAG + tag, msg, th);
                    return;
                }
            }
            iWnsLog.v(WNS_LOG_TAG + tag, msg, th);
            return;
        }
        // Without an installed logger, autoTrace forwards the raw level int, so the chosen sink,
        // not this class, decides how unknown levels are handled.
        if (getInstance().isMainProcess()) {
            WnsClientLog.getInstance().trace(level, tag, msg, th);
        } else {
            WnsLog.getInstance().trace(level, tag, msg, th);
        }
    }

    /**
     * Fixed at TraceLevel.DEBUG, so unlike autoTrace no level dispatch is needed.
     */
    public static final void d(String tag, String msg) {
        IWnsLog iWnsLog = Global.getIWnsLog();
        if (iWnsLog != null) {
            // Two-argument overloads call the installed logger's two-argument method, while the
            // fallback passes a null Throwable.
            iWnsLog.d(WNS_LOG_TAG + tag, msg);
            return;
        }
        // getInstance() creates the singleton on first fallback use, so the process check first
        // runs here if nothing called it earlier.
        if (getInstance().isMainProcess()) {
            WnsClientLog.getInstance().trace(TraceLevel.DEBUG, tag, msg, null);
        } else {
            WnsLog.getInstance().trace(TraceLevel.DEBUG, tag, msg, null);
        }
    }

    public static final void d(String tag, String msg, Throwable th) {
        IWnsLog iWnsLog = Global.getIWnsLog();
        if (iWnsLog != null) {
            iWnsLog.d(WNS_LOG_TAG + tag, msg, th);
            return;
        }
        if (getInstance().isMainProcess()) {
            WnsClientLog.getInstance().trace(TraceLevel.DEBUG, tag, msg, th);
        } else {
            WnsLog.getInstance().trace(TraceLevel.DEBUG, tag, msg, th);
        }
    }

    public static final void i(String tag, String msg) {
        IWnsLog iWnsLog = Global.getIWnsLog();
        if (iWnsLog != null) {
            iWnsLog.i(WNS_LOG_TAG + tag, msg);
            return;
        }
        if (getInstance().isMainProcess()) {
            WnsClientLog.getInstance().trace(TraceLevel.INFO, tag, msg, null);
        } else {
            WnsLog.getInstance().trace(TraceLevel.INFO, tag, msg, null);
        }
    }

    public static final void i(String tag, String msg, Throwable th) {
        IWnsLog iWnsLog = Global.getIWnsLog();
        if (iWnsLog != null) {
            iWnsLog.i(WNS_LOG_TAG + tag, msg, th);
            return;
        }
        if (getInstance().isMainProcess()) {
            WnsClientLog.getInstance().trace(TraceLevel.INFO, tag, msg, th);
        } else {
            WnsLog.getInstance().trace(TraceLevel.INFO, tag, msg, th);
        }
    }

    public static final void e(String tag, String msg) {
        IWnsLog iWnsLog = Global.getIWnsLog();
        if (iWnsLog != null) {
            iWnsLog.e(WNS_LOG_TAG + tag, msg);
            return;
        }
        if (getInstance().isMainProcess()) {
            WnsClientLog.getInstance().trace(TraceLevel.ERROR, tag, msg, null);
        } else {
            WnsLog.getInstance().trace(TraceLevel.ERROR, tag, msg, null);
        }
    }

    public static final void e(String tag, String msg, Throwable th) {
        IWnsLog iWnsLog = Global.getIWnsLog();
        if (iWnsLog != null) {
            iWnsLog.e(WNS_LOG_TAG + tag, msg, th);
            return;
        }
        if (getInstance().isMainProcess()) {
            WnsClientLog.getInstance().trace(TraceLevel.ERROR, tag, msg, th);
        } else {
            WnsLog.getInstance().trace(TraceLevel.ERROR, tag, msg, th);
        }
    }

    public static final void w(String tag, String msg) {
        IWnsLog iWnsLog = Global.getIWnsLog();
        if (iWnsLog != null) {
            iWnsLog.w(WNS_LOG_TAG + tag, msg);
            return;
        }
        if (getInstance().isMainProcess()) {
            WnsClientLog.getInstance().trace(TraceLevel.WARN, tag, msg, null);
        } else {
            WnsLog.getInstance().trace(TraceLevel.WARN, tag, msg, null);
        }
    }

    public static final void w(String tag, String msg, Throwable th) {
        IWnsLog iWnsLog = Global.getIWnsLog();
        if (iWnsLog != null) {
            iWnsLog.w(WNS_LOG_TAG + tag, msg, th);
            return;
        }
        if (getInstance().isMainProcess()) {
            WnsClientLog.getInstance().trace(TraceLevel.WARN, tag, msg, th);
        } else {
            WnsLog.getInstance().trace(TraceLevel.WARN, tag, msg, th);
        }
    }

    /**
     * Verbose output reaches the installed logger's v method, the same target autoTrace picks for
     * unrecognised levels.
     */
    public static final void v(String tag, String msg) {
        IWnsLog iWnsLog = Global.getIWnsLog();
        if (iWnsLog != null) {
            iWnsLog.v(WNS_LOG_TAG + tag, msg);
            return;
        }
        if (getInstance().isMainProcess()) {
            WnsClientLog.getInstance().trace(TraceLevel.VERBOSE, tag, msg, null);
        } else {
            WnsLog.getInstance().trace(TraceLevel.VERBOSE, tag, msg, null);
        }
    }

    /**
     * Passing a null th here matches the two-argument form only in the fallback path; the
     * installed logger is still called through its three-argument v.
     */
    public static final void v(String tag, String msg, Throwable th) {
        IWnsLog iWnsLog = Global.getIWnsLog();
        if (iWnsLog != null) {
            iWnsLog.v(WNS_LOG_TAG + tag, msg, th);
            return;
        }
        if (getInstance().isMainProcess()) {
            WnsClientLog.getInstance().trace(TraceLevel.VERBOSE, tag, msg, th);
        } else {
            WnsLog.getInstance().trace(TraceLevel.VERBOSE, tag, msg, th);
        }
    }
}
