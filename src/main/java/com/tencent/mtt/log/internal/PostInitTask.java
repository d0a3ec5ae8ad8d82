package com.tencent.mtt.log.internal;

import com.tencent.mtt.log.access.LogSdkExt;
import com.tencent.mtt.log.internal.config.TeslaConfig;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.internal.request.LogServerClient;

/**
 * Runs after postInit: fetches the remote plugin commands from the log server's /config (off the
 * main thread) and applies them.
 */
public class PostInitTask implements Runnable {

  @Override
  public void run() {
    LogSdkExt.getPluginTaskExecutor().execute(new Runnable() {
      @Override
      public void run() {
        try {
          String json = LogServerClient.get("/config?packageName=" + LogHost.INSTANCE.getPackageName());
          SdkPluginManager.applyConfig(TeslaConfig.parse(json));
        } catch (Exception e) {
          InternalLogger.exception("LOGSDK_PostInitTask", "fetch config, failed: ", e);
        }
      }
    });
  }
}
