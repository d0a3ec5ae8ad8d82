/*
 * Starts the logging SDK in two phases and tears it down. coreInit, serialized on a lock, stores
 * the Context and host identity, checks storage, initializes components and the writer, and only
 * then sets the initialized flag. A failure records its error code and leaves the flag false, so a
 * later call reruns every step. postInit requires a finished core init. It starts the writer,
 * marks itself done, then starts the uploader, network receiver and event center, and schedules
 * PostInitTask on the main thread. exit clears both flags before unregistering the receiver and
 * flushing and shutting down the writer.
 */
package com.tencent.mtt.log.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.log.action.event.EventCenter;
import com.tencent.mtt.log.internal.exception.LogSdkException;
import com.tencent.mtt.log.internal.init.ComponentInitializer;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.internal.network.NetworkChangeReceiver;
import com.tencent.mtt.log.internal.report.ReportUploader;
import com.tencent.mtt.log.internal.write.LogWriter;
import com.tencent.mtt.log.utils.FileUtil;
import com.tencent.mtt.log.utils.UserInfo;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkLauncher
{
  /**
   * Used only as the monitor that serializes coreInit calls.
   */
  public static final Object lock = new int[0];
  public static final AtomicBoolean initialized = new AtomicBoolean(false);
  public static final AtomicBoolean postInitialized = new AtomicBoolean(false);
  /**
   * Starts at 7000 and holds the error code of the most recent failed core init; a later
   * successful init does not reset it.
   */
  public static final AtomicInteger initErrorCode = new AtomicInteger(7000);
  /**
   * Bound to the main Looper, so tasks posted by scheduleDelayed run on the main thread.
   */
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());
  
  public static boolean isReady()
  {
    return (initialized.get()) && (postInitialized.get());
  }
  
  public static boolean isCoreInitialized()
  {
    return initialized.get();
  }
  
  public static boolean isPostInitialized()
  {
    return postInitialized.get();
  }
  
  public static void exit()
  {
    if (isCoreInitialized())
    {
      InternalLogger.debug("LOGSDK_SdkLauncher", "exit");
      // Clearing the flags first makes a repeated exit call skip the teardown, since
      // isCoreInitialized is then false.
      reset();
      
      NetworkChangeReceiver.unregister();
      
      LogWriter.flush(null);
      
      LogWriter.shutdown();
    }
  }
  
  public static void reset()
  {
    InternalLogger.debug("LOGSDK_SdkLauncher", "reset");
    initialized.set(false);
    postInitialized.set(false);
  }
  
  public static void coreInit(Context context, String packageName, String version, String guid, String userId)
  {
    // A second caller waits here, then sees initialized set by the first and returns without
    // redoing the work.
    synchronized (lock)
    {
      InternalLogger.info("LOGSDK_SdkLauncher", "coreInit +++++++, pkgName: " + packageName + ", version: " + version + ", guid: " + guid);
      try
      {
        doCoreInit(context, packageName, version, guid, userId);
      }
      catch (LogSdkException e)
      {
        // The failure is swallowed; initialized stays false, so isReady reports false and postInit
        // refuses to run.
        initErrorCode.set(e.getErrorCode());
        InternalLogger.exception("LOGSDK_SdkLauncher", "coreInit failed ", e);
      }
      InternalLogger.info("LOGSDK_SdkLauncher", "coreInit -------");
    }
  }
  
  public static void doCoreInit(Context context, String packageName, String version, String guid, String userId)
    throws LogSdkException
  {
    // Checked inside the lock, so concurrent coreInit calls perform the steps only once.
    if (isCoreInitialized())
    {
      InternalLogger.warn("LOGSDK_SdkLauncher", "coreInit already success, return");
      return;
    }
    // A null context throws here, before any host field is changed.
    LogContext.init(context);
    
    LogHost.INSTANCE.setPackageName(packageName);
    
    LogHost.INSTANCE.setVersion(version);
    
    LogHost.INSTANCE.setGuid(guid);
    
    // The user id goes to UserInfo, not to LogHost.setUserId.
    UserInfo.setUserId(userId);
    // Host identity is already stored when this throws, but initialized stays false.
    if (!FileUtil.isSdcardAvailable()) {
      throw new LogSdkException(7004, "INIT_ERROR_NO_SDCARD");
    }
    ComponentInitializer.init(LogContext.getContext());
    
    LogWriter.init();
    
    LogWriter.prepare();
    
    // Set only after every step has returned normally.
    initialized.set(true);
  }
  
  public static void postInit()
  {
    InternalLogger.info("LOGSDK_SdkLauncher", "postInit +++++++");
    // Calling postInit before a successful coreInit logs and returns without changing any state.
    if (!isCoreInitialized())
    {
      InternalLogger.error("LOGSDK_SdkLauncher", "coreInit failed, return");
      return;
    }
    if (isPostInitialized())
    {
      InternalLogger.warn("LOGSDK_SdkLauncher", "postInit already success, return");
      return;
    }
    LogWriter.INSTANCE.start();
    
    // Set right after the writer starts, before the uploader, receiver and event center are
    // started.
    postInitialized.set(true);
    
    ReportUploader.INSTANCE.init();
    
    NetworkChangeReceiver.register();
    
    // PostInitTask runs on the main thread 5000 ms later.
    scheduleDelayed(5000L);
    
    EventCenter.getInstance().start();
    
    InternalLogger.info("LOGSDK_SdkLauncher", "postInit -------");
  }
  
  public static void scheduleDelayed(long delay)
  {
    mainHandler.postDelayed(new PostInitTask(), delay);
  }
}
