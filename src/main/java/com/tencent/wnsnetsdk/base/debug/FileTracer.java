/*
 * Formats trace lines with a timestamp, level, thread name and tag, and buffers them in memory.
 * The buffer is written to the config's file for the current day on flush, or as soon as
 * FLUSH_LINES calls to trace have gathered. trace and flush share pending and pendingLines under
 * the object's lock.
 */
package com.tencent.wnsnetsdk.base.debug;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends trace lines to the day's file of its config. Lines are kept in memory and written on
 * flush, or once enough have gathered.
 */
public class FileTracer {

    public static final int FLUSH_LINES = 64;

    public final FileTracerConfig config;
    public final StringBuilder pending = new StringBuilder();
    public int pendingLines = 0;

    public FileTracer(FileTracerConfig config) {
        this.config = config;
    }

    public void trace(int level, Thread thread, long time, String tag, String msg, Throwable th) {
        StringBuilder line = new StringBuilder();
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time)))
                .append(' ').append(level).append(" [").append(thread.getName()).append("] ")
                .append(tag).append(": ").append(msg).append('\n');
        if (th != null) {
            StringWriter sw = new StringWriter();
            th.printStackTrace(new PrintWriter(sw));
            line.append(sw);
        }
        boolean full;
        synchronized (this) {
            pending.append(line);
            // Counts calls, not text lines: a message with a long stack trace still counts once.
            full = ++pendingLines >= FLUSH_LINES;
        }
        if (full) {
            // Called after leaving the synchronized block; flush takes the lock itself.
            flush();
        }
    }

    public synchronized void flush() {
        // When there is no root directory, the lines stay pending until a later flush finds one.
        if (pending.length() == 0 || config.getRootDir() == null) {
            return;
        }
        // The file is chosen by the time of the flush, not each line's time, so lines traced
        // before midnight and flushed after it land in the next day's file.
        File file = config.getFileForTime(System.currentTimeMillis());
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file, true)) {
            w.write(pending.toString());
        } catch (IOException e) {
            // On a write failure the buffer and the counter are kept, so the next flush tries the
            // same lines again.
            return;
        }
        pending.setLength(0);
        pendingLines = 0;
    }
}
