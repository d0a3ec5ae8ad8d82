package com.tencent.wnsnetsdk.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.base.debug.FileTracer;
import com.tencent.wnsnetsdk.base.debug.FileTracerConfig;
import com.tencent.wnsnetsdk.base.debug.FileTracerReader;
import com.tencent.wnsnetsdk.base.debug.TraceLevel;
import com.tencent.wnsnetsdk.base.util.FileUtils;
import com.tencent.wnsnetsdk.data.Option;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's tracer: each line goes to logcat and, at or above the file level, to a day file in
 * the log directory (HostInterface.getWnsLogPath, else filesDir/log/wns). The levels are read
 * from Option ("wns.trace.file.level", "wns.trace.logcat.level") and follow its changes.
 */
public class WnsTracer implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String KEY_FILE_LEVEL = "wns.trace.file.level";
    public static final String KEY_LOGCAT_LEVEL = "wns.trace.logcat.level";

    public static final FileTracerConfig CLIENT_CONFIG = new LogDirConfig("wns_client");
    public static final FileTracerConfig SERVICE_CONFIG = new LogDirConfig("wns_service");

    /**
     * Writes to the log directory as it is when asked, so that logs made before Global.init
     * still land there later.
     */
    public static class LogDirConfig extends FileTracerConfig {
        public LogDirConfig(String prefix) {
            super(null, prefix);
        }

        @Override
        public File getRootDir() {
            return getLogFilePath();
        }
    }

    public volatile FileTracer fileTracer;
    public volatile int fileLevel = TraceLevel.ABOVE_INFO;
    public volatile int logcatLevel = TraceLevel.ALL;

    public WnsTracer() {
        try {
            Option.startListen(this);
        } catch (Exception e) {
            // no context yet: the defaults stay
        }
    }

    public static File getLogFilePath() {
        Global.HostInterface host = Global.getHostInterface();
        File dir = host != null ? host.getWnsLogPath() : null;
        if (dir == null) {
            Context ctx = Global.getContext();
            dir = ctx == null ? null : new File(ctx.getFilesDir(), "log" + File.separator + "wns");
        }
        return dir;
    }

    public void trace(int level, String tag, String msg, Throwable th) {
        if ((level & logcatLevel) != 0) {
            int prio = level >= TraceLevel.ERROR ? Log.ERROR : level >= TraceLevel.WARN ? Log.WARN
                    : level >= TraceLevel.INFO ? Log.INFO : level >= TraceLevel.DEBUG ? Log.DEBUG : Log.VERBOSE;
            Log.println(prio, tag, th == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(th));
        }
        FileTracer tracer = fileTracer;
        if (tracer != null && (level & fileLevel) != 0) {
            tracer.trace(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, th);
        }
    }

    public void flush() {
        FileTracer tracer = fileTracer;
        if (tracer != null) {
            tracer.flush();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (key == null || KEY_FILE_LEVEL.equals(key) || KEY_LOGCAT_LEVEL.equals(key)) {
            try {
                fileLevel = Option.getInt(KEY_FILE_LEVEL, TraceLevel.ABOVE_INFO);
                logcatLevel = Option.getInt(KEY_LOGCAT_LEVEL, TraceLevel.ALL);
            } catch (Exception e) {
                // no context yet: the levels stay
            }
        }
    }

    public static String printTimeStr(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * Zips the client and service log files of each day from endTime - span to endTime into the
     * log directory and returns the zip, or null when there is no log of that time.
     */
    public static File prepareReportLogFileByTime(long endTime, long span) {
        WnsLog.getInstance().flush();
        File dir = getLogFilePath();
        if (dir == null) {
            return null;
        }
        File tmp = new File(dir, "report_tmp");
        List<File> files = new ArrayList<>();
        long day = 24L * 3600 * 1000;
        for (long t = endTime - span; ; t += day) {
            long at = Math.min(t, endTime);
            addIfNotNull(files, new FileTracerReader(CLIENT_CONFIG).pack(at, tmp, false));
            addIfNotNull(files, new FileTracerReader(SERVICE_CONFIG).pack(at, tmp, false));
            if (at >= endTime) {
                break;
            }
        }
        if (files.isEmpty()) {
            return null;
        }
        File zip = new File(dir, "wns_log_" + endTime + ".zip");
        return FileUtils.zip(files.toArray(new File[0]), zip) ? zip : null;
    }

    public static void addIfNotNull(List<File> files, File f) {
        if (f != null && !files.contains(f)) {
            files.add(f);
        }
    }

    /**
     * Writes message into file, replacing what it held.
     */
    public static boolean writeTagToFile(File file, String message) {
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file, false)) {
            w.write(message);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
