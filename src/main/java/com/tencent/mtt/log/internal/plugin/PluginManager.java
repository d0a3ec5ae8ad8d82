/*
 * Runs plugin setup on a worker thread named LogSDKPlugin and reports the outcome through an
 * optional callback. useAsync posts a task with no delay. useInternal skips a plugin that is
 * already in state 1. Otherwise it refreshes the plugin registry, copies the files into a load
 * task, chains the init task after it, starts initialization and marks the plugin as state 1. A
 * LogSdkException carrying the plugin-info-not-found code also triggers one extra load-and-init
 * pass.
 */
package com.tencent.mtt.log.internal.plugin;

import android.os.Handler;
import android.os.Message;

import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.internal.exception.LogSdkException;
import com.tencent.mtt.log.internal.thread.WorkerHandler;

public enum PluginManager implements Handler.Callback {
  INSTANCE;

  public final WorkerHandler worker;

  PluginManager() {
    this.worker = new WorkerHandler("LogSDKPlugin", this);
  }

  /**
   * Any other error code is ignored. A LogSdkException thrown by the extra pass is only logged, so
   * it never reaches the caller.
   */
  public static void recoverMissingPlugin(Plugin plugin, LogSdkException exception) {
    try {
      if (exception.getErrorCode() == 2015) {
        // 重新加载一次
        PluginLoadTask loadTask = new PluginLoadTask(plugin);
        PluginInitTask initTask = new PluginInitTask(plugin);
        loadTask.run();
        initTask.run();
      }
    } catch (LogSdkException sdke) {
      InternalLogger.error("LOGSDK_ThirdPluginManager", "handlePluginException, ", sdke);
    }
  }

  /**
   * Both notify helpers accept a null callback, in which case they do nothing.
   */
  public static void notifySuccess(PluginManagerCallback callback) {
    if (callback != null) {
      callback.onSuccess();
    }
  }

  public static void notifyFailure(PluginManagerCallback callback, String errorMsg) {
    if (callback != null) {
      callback.onFailure(errorMsg);
    }
  }

  public static void dispatchUseInternal(
      PluginManager owner, Plugin plugin, PluginManagerCallback callback) {

    owner.useInternal(plugin, callback);
  }

  private void useInternal(final Plugin plugin, final PluginManagerCallback callback) {
    if (plugin.getState() == 1) {
      InternalLogger.info(
          "LOGSDK_ThirdPluginManager", "useInternal, plugin already initialized, nothing to do");
      notifySuccess(callback);
      return;
    }

    try {
      PluginInfoRegistry.INSTANCE.refresh();

      PluginCopier copier = new PluginCopier(plugin);
      PluginLoadTask loadTask = new PluginLoadTask(plugin);
      PluginInitTask initTask = new PluginInitTask(plugin);

      copier.copyTo(loadTask);

      loadTask.setNext(initTask);

      initTask.prepare();
      plugin.beginInit();

      plugin.setState(1);

      // Success is reported before the two finish calls. An exception from finish therefore
      // reaches the catch blocks after onSuccess has already run.
      notifySuccess(callback);

      loadTask.finish();
      initTask.finish();
    } catch (LogSdkException sdke) {
      notifyFailure(callback, sdke.getErrorMessage());
      recoverMissingPlugin(plugin, sdke);
    } catch (Exception gen) {
      notifyFailure(callback, gen.getMessage());
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    // No messages are handled here. Returning false leaves each message to the Handler's own
    // handling.
    return false;
  }

  public void useAsync(Plugin plugin, PluginManagerCallback callback) {
    this.worker.post(new UseInternalTask(this, plugin, callback), 0L);
  }

  public interface PluginManagerCallback {

    void onSuccess();

    void onFailure(String message);
  }
}
