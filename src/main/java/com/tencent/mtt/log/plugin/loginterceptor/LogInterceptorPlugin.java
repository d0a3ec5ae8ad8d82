/*
 * An enum singleton that intercepts android.util.Log.v/d/i/w/e calls taking two String arguments,
 * through a Java hook plugin whose InterceptorLogger writes each call under "#LOGINTERCEPTOR".
 * start enables the hook stub and posts MSG_LOAD_HOOK_PLUGIN to a handler on the main looper. The
 * handler calls loadHookPlugin, which asks PluginManager to load the stub asynchronously. On
 * success LoadHookPluginCallback posts MSG_INSTALL_HOOK, and the handler then runs installHooks.
 * stop disables the stub and cancels pending load and install messages, and the activated flag
 * makes a repeated start do nothing.
 */
package com.tencent.mtt.log.plugin.loginterceptor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mtt.log.access.LogInterfaces;
import com.tencent.mtt.log.internal.LogHost;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.internal.plugin.PluginManager;
import com.tencent.mtt.log.plugin.hook.HookPluginStub;
import com.tencent.mtt.log.plugin.hook.JavaHookPluginStub;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LogInterceptorPlugin
 *
 * hook android.util.Log 的 v/d/i/w/e 调用并转存日志
 */
public enum LogInterceptorPlugin implements LogInterfaces.ITeslyPlugin, HookPluginStub.HookCallback {
    INSTANCE;

    public final HookPluginStub hookPlugin =
            new JavaHookPluginStub(new InterceptorLogger("#LOGINTERCEPTOR"));

    /**
     * The handler is bound to the main looper, so loading, installing and toasts all run in turn
     * on the UI thread.
     */
    public final PluginHandler pluginHandler = new PluginHandler(Looper.getMainLooper());

    public final AtomicBoolean activated = new AtomicBoolean(false);

    /**
     * A weak reference keeps the plugin from holding the caller's Context; once that Context is
     * collected, toasts are skipped.
     */
    public WeakReference contextRef = new WeakReference(null);

    private void setActivated(boolean activated) {
        InternalLogger.debug("LOGSDK_LogInterceptorPlugin", "setActivated: " + activated);
        this.activated.set(activated);
    }

    /**
     * A start while already active is ignored, and it also keeps the earlier context. The flag is
     * set only after the load message is queued.
     */
    @Override
    public void start(Context context) {
        if (activated.get()) {
            InternalLogger.warn("LOGSDK_LogInterceptorPlugin", "start, already started, return");
            return;
        }

        InternalLogger.debug("LOGSDK_LogInterceptorPlugin", "start, context: " + context);
        contextRef = new WeakReference(context);

        hookPlugin.setEnabled(true);

        pluginHandler.postDelayed(PluginHandler.MSG_LOAD_HOOK_PLUGIN, null, 0);

        setActivated(true);
    }

    /**
     * Only load and install messages are cancelled, so a toast that is already queued can still
     * appear after stop.
     */
    @Override
    public void stop() {
        InternalLogger.debug("LOGSDK_LogInterceptorPlugin", "stop");
        hookPlugin.setEnabled(false);
        pluginHandler.cancelPending();
        setActivated(false);
    }

    @Override
    public boolean isInUse() {
        return activated.get();
    }

    @Override
    public void setInUse(boolean inUse) {
    }

    @Override
    public void setParams(List params ) {
    }

    @Override
    public void addResultHandler(LogInterfaces.IPluginResultHandler handler) {
    }

    @Override
    public void onAction(Object... params) {
    }

    /**
     * Only logs the call. It reports an error if a hook fires while the plugin is inactive.
     */
    @Override
    public void onHookedMethodCalled() {
        InternalLogger.debug("LOGSDK_LogInterceptorPlugin", "onHookedMethodCalled");
        if (!isInUse()) {
            InternalLogger.error("LOGSDK_LogInterceptorPlugin", "onHookedMethodCalled, hook plugin is not in use");
        }
    }

    public static class PluginHandler extends Handler {
        // 加载 hook 插件
        static final int MSG_LOAD_HOOK_PLUGIN = 1001;
        // 安装 hook
        static final int MSG_INSTALL_HOOK = 1002;
        // post toast
        static final int MSG_POST_TOAST = 1003;

        public PluginHandler(Looper looper) {
            super(looper);
        }

        /**
         * MSG_POST_TOAST is not removed here, so user feedback already queued is still delivered.
         */
        public void cancelPending() {
            removeMessages(MSG_LOAD_HOOK_PLUGIN);
            removeMessages(MSG_INSTALL_HOOK);
        }

        /**
         * Any queued message with the same code is replaced, so each code has at most one pending
         * message. For example, two quick load requests result in a single load.
         */
        public void postDelayed(int event, Object obj, long delayMs) {
            if (hasMessages(event)) {
                removeMessages(event);
            }
            sendMessageDelayed(Message.obtain(this, event, obj), delayMs);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_HOOK_PLUGIN: {
                    loadHookPluginTask();
                    break;
                }
                case MSG_INSTALL_HOOK: {
                    installHooksDelayed();
                    break;
                }
                case MSG_POST_TOAST: {
                    String message = (String) msg.obj;
                    postToast(message);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    // Static Methods //

    public static PluginHandler getHandler(LogInterceptorPlugin _this) {
        return _this.pluginHandler;
    }

    public static void loadHookPluginTask() {
        loadHookPlugin();
    }

    public static void postToast(String message) {
        showToast(message);
    }

    /**
     * Without a live context the toast is silently dropped.
     */
    public static void showToast(String message) {
        Context context = (Context) INSTANCE.contextRef.get();
        if (context == null) {
            return;
        }
        LogHost.INSTANCE.showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void loadHookPlugin() {
        InternalLogger.debug("LOGSDK_LogInterceptorPlugin", "doLoadHookPlugin: ");
        PluginManager.INSTANCE.useAsync(INSTANCE.hookPlugin, new LoadHookPluginCallback());
    }

    /**
     * The JSON describes five after-hooks, one each on android.util.Log.v, d, i, w and e with
     * (String, String) arguments and op "logdata". A failure is printed and not rethrown, so the
     * handler keeps running.
     */
    public static void installHooks() {
        try {
            INSTANCE.hookPlugin.doHook(
                    INSTANCE,
                    "[{\"arguments\":[\"java.lang.String\",\"java.lang.String\"],\"className\":\"android.util.Log\",\"hookType\":\"after\",\"methodName\":\"v\",\"op\":\"logdata\",\"tag\":\"HOOKHOOK\",\"isSynchronized\":false},{\"arguments\":[\"java.lang.String\",\"java.lang.String\"],\"className\":\"android.util.Log\",\"hookType\":\"after\",\"methodName\":\"d\",\"op\":\"logdata\",\"tag\":\"HOOKHOOK\",\"isSynchronized\":false},{\"arguments\":[\"java.lang.String\",\"java.lang.String\"],\"className\":\"android.util.Log\",\"hookType\":\"after\",\"methodName\":\"i\",\"op\":\"logdata\",\"tag\":\"HOOKHOOK\",\"isSynchronized\":false},{\"arguments\":[\"java.lang.String\",\"java.lang.String\"],\"className\":\"android.util.Log\",\"hookType\":\"after\",\"methodName\":\"w\",\"op\":\"logdata\",\"tag\":\"HOOKHOOK\",\"isSynchronized\":false},{\"arguments\":[\"java.lang.String\",\"java.lang.String\"],\"className\":\"android.util.Log\",\"hookType\":\"after\",\"methodName\":\"e\",\"op\":\"logdata\",\"tag\":\"HOOKHOOK\",\"isSynchronized\":false}]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void installHooksDelayed() {
        installHooks();
    }
}
