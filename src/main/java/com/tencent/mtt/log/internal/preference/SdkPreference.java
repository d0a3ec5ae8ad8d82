/*
 * Lazily opens the single preference file LogSDKSettings for the SDK's shared settings and exposes
 * it through SharedPreferenceBase. getInstance returns the instance held in SdkHolder, which is
 * created when that class loads.
 */
package com.tencent.mtt.log.internal.preference;

import android.content.Context;

import com.tencent.mtt.log.internal.LogContext;
import com.tencent.mtt.log.internal.logging.InternalLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class SdkPreference extends SharedPreferenceBase {

  public static final Object lock = new Object();
  public final AtomicBoolean initialized = new AtomicBoolean(false);

  public static SdkPreference getInstance() {

    return SdkHolder.getInstance();
  }

  @Override
  public boolean isReady() {
    // This uses the same double-checked setup as the multi-process store, but needs no process
    // name. The only retry case is therefore an exception while opening the file: the flag then
    // stays false and the next call tries again.
    if (initialized.get() == false) {
      synchronized (lock) {
        do {
          if (initialized.get() == false) {
            // lazy init
            Context context = LogContext.getContext();
            try {
              preferences =
                  context.getSharedPreferences(
                      "LogSDKSettings", Context.MODE_MULTI_PROCESS);
              editor = preferences.edit();
              // confirm
              initialized.set(true);
              InternalLogger.info("LOGSDK_SdkPreference", "lazyInit");
            } catch (Exception e) {
              InternalLogger.error("LOGSDK_SdkPreference", "lazyInit, failed: ", e);
            }
          }
        } while (false);
      }
    }
    return initialized.get();
  }

  public static class SdkHolder {

    public static SdkPreference instance = new SdkPreference();

    public static SdkPreference getInstance() {
      return instance;
    }
  }
}
