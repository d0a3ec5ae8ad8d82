/*
 * Reacts to the result of the asynchronous hook-plugin load by posting zero-delay messages to
 * LogInterceptorPlugin's main-thread handler, which handles them in posting order. On success it
 * queues a toast and then the hook installation. On failure it queues a toast with an empty
 * message and removes any pending load or install message.
 */
package com.tencent.mtt.log.plugin.loginterceptor;

import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.internal.plugin.PluginManager;

/**
 * LoadHookPluginCallback
 */
public final class LoadHookPluginCallback implements PluginManager.PluginManagerCallback {
    @Override
    public void onSuccess() {
        InternalLogger.info("LOGSDK_LogInterceptorPlugin", "doLoadHookPlugin, onOK: " );
        LogInterceptorPlugin.getHandler(LogInterceptorPlugin.INSTANCE)
                .postDelayed(LogInterceptorPlugin.PluginHandler.MSG_POST_TOAST, "加载 hook 插件成功!", 0);
        LogInterceptorPlugin.getHandler(LogInterceptorPlugin.INSTANCE)
                .postDelayed(LogInterceptorPlugin.PluginHandler.MSG_INSTALL_HOOK, null, 0);
    }

    @Override
    public void onFailure(String errorMsg) {
        InternalLogger.error("LOGSDK_LogInterceptorPlugin", "doLoadHookPlugin, onError: " + errorMsg);
        LogInterceptorPlugin.getHandler(LogInterceptorPlugin.INSTANCE)
                .postDelayed(LogInterceptorPlugin.PluginHandler.MSG_POST_TOAST, "", 0);
        // Only load and install messages are cancelled here, so the toast posted just above still
        // shows.
        LogInterceptorPlugin.getHandler(LogInterceptorPlugin.INSTANCE).cancelPending();
    }
}
