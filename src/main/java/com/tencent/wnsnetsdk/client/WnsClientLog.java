/*
 * Process-wide logger for the client side. Its static level methods forward to trace on one lazily
 * created instance, which writes through a FileTracer built from CLIENT_CONFIG. It can also pack
 * the service and client log sets for a given time into a single zip.
 */
package com.tencent.wnsnetsdk.client;

import com.tencent.wnsnetsdk.base.debug.FileTracer;
import com.tencent.wnsnetsdk.base.debug.FileTracerReader;
import com.tencent.wnsnetsdk.base.debug.TraceLevel;
import com.tencent.wnsnetsdk.base.util.FileUtils;
import com.tencent.wnsnetsdk.debug.WnsTracer;

import java.io.File;

public class WnsClientLog extends WnsTracer {
    /**
     * Volatile, so that the double-checked creation in getInstance publishes a fully built object.
     */
    public static volatile WnsClientLog instance;

    public static final void e(String tag, String msg) {
        getInstance().trace(TraceLevel.ERROR, tag, msg, null);
    }

    public static final void e(String tag, String msg, Throwable th) {
        getInstance().trace(TraceLevel.ERROR, tag, msg, th);
    }

    public static final void w(String tag, String msg) {
        getInstance().trace(TraceLevel.WARN, tag, msg, null);
    }

    public static final void w(String tag, String msg, Throwable th) {
        getInstance().trace(TraceLevel.WARN, tag, msg, th);
    }

    public static final void i(String tag, String msg) {
        getInstance().trace(TraceLevel.INFO, tag, msg, null);
    }

    public static final void i(String tag, String msg, Throwable th) {
        getInstance().trace(TraceLevel.INFO, tag, msg, th);
    }

    public static final void d(String tag, String msg) {
        getInstance().trace(TraceLevel.DEBUG, tag, msg, null);
    }

    public static final void d(String tag, String msg, Throwable th) {
        getInstance().trace(TraceLevel.DEBUG, tag, msg, th);
    }

    public static final void v(String tag, String msg) {
        getInstance().trace(TraceLevel.VERBOSE, tag, msg, null);
    }

    public static final void v(String tag, String msg, Throwable th) {
        getInstance().trace(TraceLevel.VERBOSE, tag, msg, th);
    }

    public static void ensureLogsToFile() {
        getInstance().flush();
    }

    public static WnsClientLog getInstance() {
        if (instance == null) {
            synchronized (WnsClientLog.class) {
                // The second check inside the lock keeps two racing threads from each creating an
                // instance.
                if (instance == null) {
                    instance = new WnsClientLog();
                }
            }
        }
        return instance;
    }

    public WnsClientLog() {
        this.fileTracer = new FileTracer(CLIENT_CONFIG);
        // Runs the inherited preference-change handler once during construction, with null for
        // both arguments.
        onSharedPreferenceChanged(null, null);
    }

    /**
     * Packs service and client logs for time into destDir, then zips both into zipFile. The result is
     * the zip's return value.
     */
    public boolean pack(long time, File destDir, File zipFile) {
        // Packs the service logs before the client logs, each through its own FileTracerReader.
        // Both resulting files then go into the one zip.
        return FileUtils.zip(new File[]{new FileTracerReader(SERVICE_CONFIG).pack(time, destDir, false), new FileTracerReader(CLIENT_CONFIG).pack(time, destDir, false)}, zipFile);
    }

    public static boolean packLogs(long time, File destDir, File zipFile) {
        return getInstance().pack(time, destDir, zipFile);
    }
}
