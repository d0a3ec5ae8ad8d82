/*
 * Calls are meant to go init, then prepare, then start: init sets up xlog and logDir, prepare
 * opens the main appender, and start launches the writer thread. Every line goes through the
 * shared pending queue. Whoever drains it, the writer thread or a caller of flush, holds
 * writeLock, so lines reach the appenders one at a time and in queue order. Appenders open lazily
 * per prefix and stay cached in appenders until shutdown closes them.
 */
package com.tencent.mtt.log.internal.write;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.tencent.mtt.log.internal.LogContext;
import com.tencent.mtt.log.internal.exception.LogSdkException;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.utils.FileUtil;

import java.io.File;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Writes the SDK's log lines through xlog, one appender (file name prefix) per business. Lines
 * queue until start(), then a writer thread hands them to the appenders; flush writes the queue
 * out on the caller's thread.
 */
public enum LogWriter {
  INSTANCE;

  public static final String DEFAULT_BUSINESS = "main";
  /**
   * Keyed by prefixOf's result, so businesses that differ only in dropped characters share one
   * appender and one file prefix.
   */
  public static final Map<String, LogAppender> appenders = new ConcurrentHashMap<>();
  /**
   * Each entry holds, in order: priority, tag, business, pid, thread id, time in ms and content.
   * drain reads them back by those indexes.
   */
  public static final Queue<Object[]> pending = new ConcurrentLinkedQueue<>();
  public static final Object writeLock = new Object();
  public static volatile File logDir;
  public static volatile HandlerThread thread;
  public static volatile Handler handler;

  /**
   * One shared instance, so that write's removeCallbacks can find an already-posted drain and
   * replace it.
   */
  private final Runnable drainTask = new Runnable() {
    @Override
    public void run() {
      drain();
    }
  };

  /** The log folder, and xlog's one-time set-up; a missing native writer fails the start. */
  public static void init() throws LogSdkException {
    File dir = FileUtil.getLogSdkDir(LogContext.getContext(), "xlog");
    File cache = FileUtil.getLogSdkDir(LogContext.getContext(), "xlog_cache");
    if (dir == null || cache == null) {
      throw new LogSdkException(7005, "INIT_ERROR_LOG_DIR");
    }
    try {
      Xlog.tryInit(dir.getAbsolutePath(), "LogSDK", cache.getAbsolutePath(), 0, false);
    } catch (Throwable t) {
      InternalLogger.exception("LOGSDK_LogWriter", "init, xlog: ", t);
      throw new LogSdkException(7006, "INIT_ERROR_XLOG");
    }
    // Set only after xlog set-up succeeds, so a failed init leaves it unchanged.
    logDir = dir;
  }

  /** Opens the main appender. */
  public static void prepare() throws LogSdkException {
    if (getAppender(DEFAULT_BUSINESS) == null) {
      throw new LogSdkException(7006, "INIT_ERROR_XLOG");
    }
  }

  /** The file name prefix of a business: "LogSDK-" and its letters and digits. */
  public static String prefixOf(String business) {
    String name = business == null || business.isEmpty() ? DEFAULT_BUSINESS : business;
    // For example, "pay-v2" gives "LogSDK-payv2", and null or "" gives "LogSDK-main".
    return "LogSDK-" + name.replaceAll("[^A-Za-z0-9]", "");
  }

  public static LogAppender getAppender(String business) {
    String prefix = prefixOf(business);
    LogAppender appender = appenders.get(prefix);
    if (appender == null) {
      appender = new Xlog(prefix);
      try {
        // A failed open isn't cached, so the next call for this prefix tries again.
        if (!appender.open()) {
          return null;
        }
      } catch (Throwable t) {
        InternalLogger.exception("LOGSDK_LogWriter", "open " + prefix + ": ", t);
        return null;
      }
      appenders.put(prefix, appender);
    }
    return appender;
  }

  public synchronized void start() {
    // A second start while the thread exists does nothing.
    if (thread != null) {
      return;
    }
    thread = new HandlerThread("LogSDKWriter");
    thread.start();
    handler = new Handler(thread.getLooper());
    // Writes out the lines that were queued before start, when there was no handler to post to.
    handler.post(drainTask);
  }

  /** Queues a line; priority 1..5 is verbose..error. */
  public static void write(int priority, String tag, String business, String content) {
    pending.add(new Object[] {priority, tag, business, Process.myPid(),
        (int) Thread.currentThread().getId(), System.currentTimeMillis(), content});
    // Before start, or after shutdown, the handler is null and the line just waits in the queue.
    Handler h = handler;
    if (h != null) {
      // Removing first keeps at most one drain posted, however many lines arrive.
      h.removeCallbacks(INSTANCE.drainTask);
      h.post(INSTANCE.drainTask);
    }
  }

  static void drain() {
    synchronized (writeLock) {
      Object[] line;
      while ((line = pending.poll()) != null) {
        // A line whose appender can't open is still taken off the queue, so it is lost.
        LogAppender appender = getAppender((String) line[2]);
        if (appender != null) {
          appender.log((Integer) line[0], (String) line[1], (Integer) line[3], (Integer) line[4],
              (Long) line[5], 0, (String) line[6]);
        }
      }
    }
  }

  /** Writes every queued line and flushes the files, then runs the callback (if any). */
  public static void flush(Runnable callback) {
    synchronized (writeLock) {
      // writeLock is reentrant, so drain can take it again here.
      drain();
      for (LogAppender appender : appenders.values()) {
        appender.flush(true);
      }
    }
    // The callback runs after the lock is released, on the caller's thread.
    if (callback != null) {
      callback.run();
    }
  }

  public static synchronized void shutdown() {
    HandlerThread t = thread;
    // Cleared before quitting so that write stops posting to the ending looper.
    handler = null;
    thread = null;
    if (t != null) {
      // quitSafely lets drains that are already due run, and join waits for them before the
      // appenders close.
      t.quitSafely();
      try {
        t.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    synchronized (writeLock) {
      for (LogAppender appender : appenders.values()) {
        if (appender instanceof Xlog) {
          ((Xlog) appender).close();
        }
      }
      // Lines still queued stay in pending. Later getAppender calls open new appenders on demand.
      appenders.clear();
    }
  }

  public interface LogAppender {
    boolean open();

    void flush(boolean setForceFlush);

    void log(int priority, String tag, int pid, int threadId, long logTime, long maintype,
        String content);
  }
}
