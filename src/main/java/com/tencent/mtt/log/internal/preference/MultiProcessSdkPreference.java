/*
 * Lazily opens a preference file named after the current process, so each process keeps its own
 * copy of these settings, and serves it through SharedPreferenceBase. isReady performs the setup
 * on first use and returns whether the file and its editor are available. getInstance returns the
 * instance held in MultiProcessHolder, which is created when that class loads.
 */
package com.tencent.mtt.log.internal.preference;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.log.internal.LogContext;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.utils.ProcessUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class MultiProcessSdkPreference extends SharedPreferenceBase {

  public static final Object lock = new Object();
  public final AtomicBoolean initialized = new AtomicBoolean(false);

  public static MultiProcessSdkPreference getInstance() {

    return MultiProcessHolder.getInstance();
  }

  @Override
  public boolean isReady() {
    // The unlocked read skips the lock once setup is done. The second check under the lock stops
    // two threads from both opening the file.
    if (initialized.get() == false) {
      synchronized (lock) {
        do {
          if (initialized.get() == false) {
            // lazy init
            Context context = LogContext.getContext();

            String processName = ProcessUtil.getProcessName();
            if (TextUtils.isEmpty(processName)) {
              InternalLogger.warn(
                  "LOGSDK_MultiProcessSdkPreference", "lazyInit, process name is empty!");
              // Leaving without setting the flag means the next call retries. Until then, reads
              // return their defaults and writes are dropped.
              break;
            }
            try {
              preferences =
                  context.getSharedPreferences(
                      "LogSDKSettings_" + processName, Context.MODE_MULTI_PROCESS);
              editor = preferences.edit();
              // confirm
              initialized.set(true);
              InternalLogger.info("LOGSDK_MultiProcessSdkPreference", "lazyInit");
            } catch (Exception e) {
              InternalLogger.error("LOGSDK_MultiProcessSdkPreference", "lazyInit, failed: ", e);
            }
          }
        } while (false);
      }
    }
    return initialized.get();
  }

  public static class MultiProcessHolder {

    public static MultiProcessSdkPreference instance = new MultiProcessSdkPreference();

    public static MultiProcessSdkPreference getInstance() {
      return instance;
    }
  }
}
