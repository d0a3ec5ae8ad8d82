/*
 * Thin wrappers over Android's Log at debug, info, warn and error level, under the tags the
 * callers pass.
 */
package com.tencent.mtt.log.internal.logging;

import android.util.Log;

/**
 * The SDK's own diagnostics, on Logcat.
 */
public class InternalLogger {

  public static void debug(String tag, String msg) {
    // String.valueOf turns a null message into the text "null", so Log never receives null.
    Log.d(tag, String.valueOf(msg));
  }

  public static void info(String tag, String msg) {
    Log.i(tag, String.valueOf(msg));
  }

  public static void warn(String tag, String msg) {
    Log.w(tag, String.valueOf(msg));
  }

  public static void error(String tag, String msg) {
    Log.e(tag, String.valueOf(msg));
  }

  public static void error(String tag, String msg, Throwable t) {
    Log.e(tag, String.valueOf(msg), t);
  }

  public static void error(String tag, Throwable t) {
    Log.e(tag, String.valueOf(t), t);
  }

  public static void exception(String tag, String msg, Throwable t) {
    // The whole stack trace is appended to the message text instead of passing the throwable to
    // Log.
    Log.e(tag, msg + Log.getStackTraceString(t));
  }
}
