/*
 * Turns automatic capture uploading on and off for online debugging, and uploads view captures
 * while it is on. One enum instance watches typed text for the ##dbg1 and ##dbg0 commands, listens
 * to host state and server response events, and receives user action results from
 * UserActionPlugin. Two flags gate the work: activated follows start, stop and host state, and
 * enabled follows the commands and switches itself off an hour after each enable. Toasts and
 * command replies run on a main-looper handler, while uploads and cleanup run on the plugin task
 * executor.
 */
package com.tencent.mtt.log.plugin.onlinedebug;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.tencent.mtt.log.action.event.EventCenter;
import com.tencent.mtt.log.action.event.ResponseEvent;
import com.tencent.mtt.log.action.ActionHub;
import com.tencent.mtt.log.access.LogInterfaces;
import com.tencent.mtt.log.access.LogSdkExt;
import com.tencent.mtt.log.utils.DebugFlags;
import com.tencent.mtt.log.utils.TimeFormatter;
import com.tencent.mtt.log.utils.ViewDescriber;
import com.tencent.mtt.log.internal.LogHost;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.plugin.useraction.UserAction;
import com.tencent.mtt.log.plugin.useraction.UserActionPlugin;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 在线调试插件：监听输入框中的调试命令(##dbg1 / ##dbg0)，
 * 开启后在用户操作时自动截图并上传。
 */
public enum OnlineDebugPlugin implements TextWatcher,
        ActionHub.ActionListener,
        LogInterfaces.IHostStateListener,
        LogInterfaces.IPluginResultHandler,
        LogInterfaces.ITeslyPlugin {

    INSTANCE;

    private static final String TAG = "LOGSDK_OnlineDebugPlugin";
    /**
     * Set by commands and server responses; isInUse needs both this flag and activated.
     */
    public static final AtomicBoolean enabled =  new AtomicBoolean(false);
    /**
     * True from start until stop, and also changed by host state; while it is false, typed text is
     * ignored.
     */
    public static final AtomicBoolean activated =  new AtomicBoolean(false);
    /**
     * Bound to the main looper, so toasts and posted command handling run on the UI thread no
     * matter which thread posted them.
     */
    public static final PluginHandler handler = new PluginHandler(Looper.getMainLooper());
    /**
     * Holds the last view from onPluginResult weakly, so the plugin does not keep it alive;
     * captureScreenAndUploadRecentLogs falls back to it.
     */
    public WeakReference<View> viewRef;
    public static WeakReference<Context> context =  new WeakReference<Context>(null);
    /**
     * Session id attached to automatic captures; it is regenerated on each enable and reset to
     * "unknown" on disable.
     */
    public static String debugId = "unknown";

    @Override
    public void addChildListener(LogInterfaces.IHostStateListener listener) {

    }

    @Override
    public void removeChildListener(LogInterfaces.IHostStateListener listener) {

    }

    @Override
    public void addResultHandler(LogInterfaces.IPluginResultHandler handler) {

    }

    public final int priority = 7;

    @Override
    public void afterTextChanged(Editable editable) {
        // Typed text is checked for commands only while the plugin is activated.
        if (!activated.get()) {
            InternalLogger.error(TAG, "afterTextChanged, not activated");
            return;
        }

        if (editable == null) {
            return;
        }

        String command = editable.toString();
        handleDebugCommand(command);


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onAction(Object... data) {

    }

    /**
     * Text matching neither command changes nothing and shows no toast, so ordinary typing passes
     * through.
     */
    private void handleDebugCommand(String command) {
        String toastMsg = null;
        if (DebugFlags.isSame("##dbg1", command)) {
            OnlineDebugPlugin.setEnabled(true);
            toastMsg = "已开启用户操作自动截图";
        } else if (DebugFlags.isSame("##dbg0", command)) {
            OnlineDebugPlugin.setEnabled(false);
            toastMsg = "已关闭用户操作自动截图";
        }

        if (toastMsg != null) {
            postToast(toastMsg);
        }
    }

    public static void setActivated(boolean activated) {
        InternalLogger.info(TAG, "setActivated: " + activated);
        OnlineDebugPlugin.activated.set(activated);
    }

    public static void postToast(String toast) {
        // Posting as unique means a newer toast replaces one still waiting in the queue.
        handler.postUniqueMessage(PluginHandler.MSG_DISPLAY_TOAST, toast, 0);
    }


    public static void scheduleCleanup() {
        LogSdkExt.getPluginTaskExecutor().execute(new CleanupTask());
    }

    public static class PluginHandler extends Handler {

        public static final int MSG_DISPLAY_TOAST = 1001;
        public static final int MSG_DISABLE_DEBUG = 1002;
        public static final int MSG_OPEN_CAPTURE_MATCHER = 1010;
        public static final int MSG_OPEN_CAPTURE_FAIL = 1011;
        public static final int MSG_OPEN_CAPTURE_SEND = 1012;

        public PluginHandler(Looper looper) {
            super(looper);
        }

        /**
         * 唯一消息，如有重复，先删除旧消息，再添加新消息。
         */
        public void postUniqueMessage(int messageId, Object message, long delay) {
            // removeMessages drops every pending message with this id, so at most one stays
            // queued, and re-posting the disable timer this way restarts it.
            if (hasMessages(messageId)) {
                removeMessages(messageId);
            }
            sendMessageDelayed(Message.obtain(this, messageId, message), delay);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISPLAY_TOAST: { //显示Toast消息
                    String message = (String) msg.obj;
                    displayMessage(message);
                    break;
                }

                case MSG_DISABLE_DEBUG: { //关闭调试模式
                    setEnabled(false);
                    break;
                }

                // Server responses reach this point and reuse the typed-command path, so they
                // toggle capture and show the same toasts.
                case MSG_OPEN_CAPTURE_MATCHER:
                    dispatchCommand(INSTANCE, "##dbg1");
                    break;
                case MSG_OPEN_CAPTURE_FAIL:
                case MSG_OPEN_CAPTURE_SEND:
                    dispatchCommand(INSTANCE, "##dbg0");
                    break;
            }
        }
    }

    public static void dispatchCommand(OnlineDebugPlugin plugin, String command) {
        plugin.handleDebugCommand(command);
    }

    public static void displayMessage(String msg) {
        showToast(msg);
    }

    public static void showToast(String toast) {
        Context c = context.get();
        // The toast is dropped silently when no context was stored or when it has been garbage
        // collected.
        if (c == null) {
            return;
        }
        LogHost.INSTANCE.showToast(c, toast, Toast.LENGTH_SHORT);
    }

    @Override
    public boolean onPluginResult(int resultCode, Object... args) {
        // Only result code 1 with exactly three args is used, in this order: title String,
        // UserAction, View; other types fail the casts. The method returns false in every case.
        if (resultCode == 1) {
            if (args == null || args.length != 3) {
                return false;
            }
            String title = (String) args[0];
            UserAction action = (UserAction) args[1];
            View view = (View) args[2];

            viewRef = new WeakReference<View>(view);

            //直接上传最近的Capture
            if (isInUse()) {
                // The capture is taken on the calling thread, while encoding and upload go to the
                // executor; the record carries the session debugId.
                uploadCapture(new CaptureRecord(action, title, debugId), ViewUtils.captureView(view),
                        new String[]{"#ONLINEDBG"});
            } else {
                InternalLogger.debug(TAG, "onPluginResult, not in use");
            }
        }
        return false;
    }

    public static void uploadCapture(CaptureRecord record, Bitmap bitmap, String[] extraTags) {
        LogSdkExt.getPluginTaskExecutor().execute(new UploadCaptureTask(bitmap, record, extraTags));
    }

    @Override
    public void stop() {
        InternalLogger.info(TAG, "stop");

        // After this, isInUse is false and typed text is ignored until start or a host state of 0
        // activates the plugin again.
        LogSdkExt.getHostStateListener().removeChildListener(this);
        setActivated(false);
    }

    @Override
    public boolean isInUse() {
        return enabled.get() && activated.get();
    }

    @Override
    public void setInUse(boolean isInUse) {
        //no-op
    }

    @Override
    public void setParams(List params) {
        //no-op
    }

    @Override
    public void start(Context context) {
        // A second start while activated returns early, which avoids registering the listeners
        // twice.
        if (activated.get()) {
            InternalLogger.warn(TAG, "start, already started, return");
            return;
        }

        InternalLogger.info(TAG, "start, context: " + context);

        //初始化
        OnlineDebugPlugin.context = new WeakReference<Context>(context);
        // Registers for host state, typed text and user action results, then activates; the
        // context stored just above lets command toasts show.
        LogSdkExt.getHostStateListener().addChildListener(this);
        UserActionPlugin.INSTANCE.requestWatchTextChange(this);
        UserActionPlugin.INSTANCE.addResultHandler(this);
        setActivated(true);
        // Hands CleanupTask to the plugin task executor, so it runs off the calling thread.
        scheduleCleanup();

        //注册事件监听
        EventCenter.getInstance().addListener(this);
    }

    /**
     * 截屏并上传
     */
    public void captureScreenAndUploadRecentLogs(View view) {
        // A null argument falls back to the last view seen in onPluginResult.
        if (view == null && viewRef != null) {
            view = viewRef.get();
        }
        if (view == null) {
            InternalLogger.error(TAG, "captureScreenAndUploadLogs, view is null");
            return;
        }

        UserAction userAction = new UserAction();
        userAction.actionType = "screenCapture";
        userAction.viewClassName = view.getClass().getName();
        userAction.viewDescription = ViewDescriber.describe(view, "");

        String time = TimeFormatter.format(System.currentTimeMillis());
        // Makes a fresh id just for this capture instead of using the session debugId, and the
        // capture is uploaded even when capture mode is off.
        String debugId = DebugFlags.createDebugId();
        Bitmap capture = ViewUtils.captureView(view);
        OnlineDebugPlugin.uploadCapture(new CaptureRecord(userAction, time, debugId), capture, null);

    }

    @Override
    public void onHostStateChange(int state) {
        // State 0 activates, states 1 and 2 deactivate, and any other value leaves the flag
        // unchanged.
        switch (state) {
            case 0:
                setActivated(true);
                break;
            case 1:
            case 2:
                setActivated(false);
                break;
        }
    }

     public void onEvent(ResponseEvent event) { //处理DBG
         InternalLogger.info(TAG, "onEvent, debugId: " + event.debugId);
         // responseType 1 with status 1 enables capture, and with status 2 disables it;
         // responseType 2 disables it; each case is handed to the main thread. Other statuses
         // under type 1 do nothing.
         switch (event.responseType) {
             case 1: {
                 if (event.status == 1) {
                     handler.postUniqueMessage(PluginHandler.MSG_OPEN_CAPTURE_MATCHER,
                             event, 0);
                 } else if (event.status == 2) {
                     handler.postUniqueMessage(PluginHandler.MSG_OPEN_CAPTURE_SEND,
                             event, 0);
                 }
                 break;
             }

             case 2: {
                 handler.postUniqueMessage(PluginHandler.MSG_OPEN_CAPTURE_FAIL,
                         event, 0);
                 break;
             }

             default: {
                 InternalLogger.error(TAG, "onEvent, unknown responseType: " + event.responseType);
             }
         }
     }

    @Override
    public void onEvent(Object event) {
        // Any event that is not a ResponseEvent fails this cast.
        onEvent((ResponseEvent) event);
    }

    public static void setEnabled(boolean enabled) {
        InternalLogger.info(TAG, "setEnabled: " + enabled);
        OnlineDebugPlugin.enabled.set(enabled);
        debugId = enabled ? DebugFlags.createDebugId() : "unknown";
        if (enabled) {
            // Auto-disable fires after 1*60*60*1000 = 3,600,000 ms, and each new enable restarts
            // this one-hour timer.
            handler.postUniqueMessage(PluginHandler.MSG_DISABLE_DEBUG, null, 1*60*60*1000);
        }
    }

}
