package com.tencent.mtt.log.access;

import com.tencent.mtt.log.action.event.EventCenter;
import com.tencent.mtt.log.action.event.ResponseEvent;
import com.tencent.mtt.log.internal.LogHost;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.internal.write.LogWriter;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's calls for its plugins and the feedback SDK.
 */
public class LogSdkExt {

  private static final ExecutorService pluginTaskExecutor = Executors.newSingleThreadExecutor();

  /** Writes an info line to the business's log file. */
  public static void printReservedLog(String tag, String business, String msg) {
    LogWriter.write(3, tag, business, msg);
  }

  /** One background thread for the plugins' requests and file work, in order. */
  public static Executor getPluginTaskExecutor() {
    return pluginTaskExecutor;
  }

  /** A debug command from the feedback platform, dispatched as a ResponseEvent. */
  public static void handleAiseeDebugCmd(String baseJson, String contentJson) {
    try {
      EventCenter.getInstance().dispatchEvent(ResponseEvent.parse(baseJson, contentJson));
    } catch (Exception e) {
      InternalLogger.exception("LOGSDK_LogSdkExt", "handleAiseeDebugCmd, bad command: ", e);
    }
  }

  public static LogInterfaces.IHostStateListener getHostStateListener() {
    return LogHost.INSTANCE;
  }
}
