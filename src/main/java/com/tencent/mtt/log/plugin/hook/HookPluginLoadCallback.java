package com.tencent.mtt.log.plugin.hook;

import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.internal.plugin.PluginManager;

/**
 * Once the hook plugin is loaded: toast, then poll the hook config (1005) and open the upload
 * window (1006). On failure: toast the error and cancel the pending work.
 */
public final class HookPluginLoadCallback implements PluginManager.PluginManagerCallback {

  @Override
  public void onSuccess() {
    InternalLogger.info("LOGSDK_DynamicHookPlugin", "doLoadHookPlugin, onOK");
    DynamicHookPlugin.postToast("加载 hook 插件成功!");
    DynamicHookPlugin.getHandler().scheduleMessage(1005, null, 0L);
    DynamicHookPlugin.getHandler().scheduleMessage(1006, null, 0L);
  }

  @Override
  public void onFailure(String errorMsg) {
    InternalLogger.error("LOGSDK_DynamicHookPlugin", "doLoadHookPlugin, onError: " + errorMsg);
    DynamicHookPlugin.postToast(errorMsg);
    DynamicHookPlugin.getHandler().clearPendingHooks();
  }
}
