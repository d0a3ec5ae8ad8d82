/*
 * Holds the process-wide application Context. init rejects a null context with LogSdkException and
 * otherwise stores context.getApplicationContext(), so getContext returns null until init
 * succeeds.
 */
package com.tencent.mtt.log.internal;

import android.content.Context;

import com.tencent.mtt.log.internal.exception.LogSdkException;

public class LogContext
{
  public static Context appContext;
  
  public static Context getContext()
  {
    return appContext;
  }
  
  public static void init(Context context)
    throws LogSdkException
  {
    if (context == null) {
      throw new LogSdkException(7001, "INIT_ERROR_CONTEXT_NULL");
    }
    appContext = context.getApplicationContext();
  }
}
