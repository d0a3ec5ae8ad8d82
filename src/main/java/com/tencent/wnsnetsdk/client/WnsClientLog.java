package com.tencent.wnsnetsdk.client;

import com.tencent.wnsnetsdk.base.debug.FileTracer;
import com.tencent.wnsnetsdk.base.debug.FileTracerReader;
import com.tencent.wnsnetsdk.base.util.FileUtils;
import com.tencent.wnsnetsdk.debug.WnsTracer;

import java.io.File;

public class WnsClientLog extends WnsTracer {
    public static volatile WnsClientLog instance;

    /**
     * Level values are single bits: 16 error, 8 warn, 4 info, 2 debug, 1 verbose.
     */
    public static final void e(String str, String str2) {
        getInstance().trace(16, str, str2, null);
    }

    public static final void e(String str, String str2, Throwable th) {
        getInstance().trace(16, str, str2, th);
    }

    public static final void w(String str, String str2) {
        getInstance().trace(8, str, str2, null);
    }

    public static final void w(String str, String str2, Throwable th) {
        getInstance().trace(8, str, str2, th);
    }

    public static final void i(String str, String str2) {
        getInstance().trace(4, str, str2, null);
    }

    public static final void i(String str, String str2, Throwable th) {
        getInstance().trace(4, str, str2, th);
    }

    public static final void d(String str, String str2) {
        getInstance().trace(2, str, str2, null);
    }

    public static final void d(String str, String str2, Throwable th) {
        getInstance().trace(2, str, str2, th);
    }

    public static final void v(String str, String str2) {
        getInstance().trace(1, str, str2, null);
    }

    public static final void v(String str, String str2, Throwable th) {
        getInstance().trace(1, str, str2, th);
    }

    public static void ensureLogsToFile() {
        getInstance().flush();
    }

    /**
     * Created lazily under the class lock. The second null check stops racing callers from
     * creating two instances.
     */
    public static WnsClientLog getInstance() {
        if (instance == null) {
            synchronized (WnsClientLog.class) {
                if (instance == null) {
                    instance = new WnsClientLog();
                }
            }
        }
        return instance;
    }

    public WnsClientLog() {
        this.fileTracer = new FileTracer(CLIENT_CONFIG);
        onSharedPreferenceChanged(null, null);
    }

    /**
     * Packs service and client logs for time j into file, then zips both into file2. The result is
     * the zip's return value.
     */
    public boolean pack(long j, File file, File file2) {
        return FileUtils.zip(new File[]{new FileTracerReader(SERVICE_CONFIG).pack(j, file, false), new FileTracerReader(CLIENT_CONFIG).pack(j, file, false)}, file2);
    }

    /**
     * Static shortcut through the shared instance.
     */
    public static boolean packLogs(long j, File file, File file2) {
        return getInstance().pack(j, file, file2);
    }
}
