/*
 * Runs online debugging for the host app. Typed commands, server debug events and fetched config
 * commands drive a shared set of atomic flags and a main-thread handler. start registers the
 * singleton as text watcher, command interceptor and event listener, then sets activated. The
 * on/off switch flips enabled, which gates the hook stub and queues state uploads, toasts and
 * plugin loading. Server responses become handler messages that send debug begin, end or restart
 * requests. Hook config commands reach the stub only while both flags are set, and hooked-method
 * calls trigger throttled log uploads.
 */
package com.tencent.mtt.log.plugin.hook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

import com.tencent.mtt.log.access.LogInterfaces;
import com.tencent.mtt.log.access.LogSdkExt;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.log.access.UploadSetting;
import com.tencent.mtt.log.action.ActionHub;
import com.tencent.mtt.log.action.event.EventCenter;
import com.tencent.mtt.log.action.event.ResponseEvent;
import com.tencent.mtt.log.internal.LogHost;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.internal.plugin.PluginManager;
import com.tencent.mtt.log.plugin.cmdfetch.CmdFetchPlugin;
import com.tencent.mtt.log.plugin.hook.debugwindow.DebugWindowManager;
import com.tencent.mtt.log.plugin.hook.request.DebugBeginRequest;
import com.tencent.mtt.log.plugin.hook.request.DebugEndRequest;
import com.tencent.mtt.log.plugin.hook.request.DebugRestartRequest;
import com.tencent.mtt.log.plugin.hook.request.DebugStateRequest;
import com.tencent.mtt.log.plugin.useraction.UserActionPlugin;
import com.tencent.mtt.log.utils.DebugFlags;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public enum DynamicHookPlugin implements TextWatcher, ActionHub.ActionListener, LogInterfaces.ITeslyPlugin,
  CmdFetchPlugin.CmdInterceptor, HookPluginStub.HookCallback
{
  INSTANCE;
  
  /**
   * Set by the on/off switch; together with activated it forms isInUse, which gates hook config
   * commands and uploads from hooked calls.
   */
  public static final AtomicBoolean enabled = new AtomicBoolean(false);
  /**
   * True between start and stop; typed switch commands are ignored while it is false.
   */
  public static final AtomicBoolean activated = new AtomicBoolean(false);
  /**
   * One-shot permit for uploads from hooked calls: message 1006 sets it every 2000 ms and
   * onHookedMethodCalled consumes it.
   */
  public static final AtomicBoolean uploadAllowed = new AtomicBoolean(false);
  /**
   * Bound to the main looper, so every scheduled state change, toast and debug request runs on the
   * main thread in queue order.
   */
  public static final HookHandler handler = new HookHandler(Looper.getMainLooper());
  /**
   * The stub's records are printed under the same #HOOKDBG tag that uploadDebugLog filters on, so
   * hooked-call details land in the uploaded logs.
   */
  public static final JavaHookPluginStub hookStub = new JavaHookPluginStub(new HookLogger("#HOOKDBG"));
  /**
   * Weak so the plugin does not keep a context alive; toasts are dropped once it is cleared.
   */
  public static WeakReference contextRef = new WeakReference(null);
  public final int pluginType = 9;
  
  public static void setActivated(boolean active)
  {
    InternalLogger.info("LOGSDK_DynamicHookPlugin", "setActivated: " + active);
    activated.set(active);
  }
  
  public static void setEnabled(boolean enable)
  {
    InternalLogger.info("LOGSDK_DynamicHookPlugin", "setEnabled: " + enable);
    enabled.set(enable);
    // Updates the local flag and the stub's own gate together, then queues a state report;
    // scheduling replaces a pending report of the same kind, but an on report and an off report
    // can both be queued.
    hookStub.setEnabled(enable);
    handler.scheduleMessage(enable ? 1002 : 1003, null, 0L);
  }
  
  public static void syncPluginState(int state)
  {
    InternalLogger.info("LOGSDK_DynamicHookPlugin", "doSyncPluginState: " + state);
    LogSdkExt.printReservedLog("LOGSDK_DynamicHookPlugin", "#HOOKDBG", "doSyncPluginState: " + state);
    // Only 101 counts as on; any other state, such as the 100 sent for off, reports
    // online_debug_off.
    uploadDebugLog(state == 101 ? "online_debug_on" : "online_debug_off");
  }
  
  public static void resetHookForEvent(ResponseEvent event)
  {
    // The restart is reported first, then hooking is switched off and stays off until the switch
    // is turned on again.
    notifyDebugStateAsync(new DebugRestartRequest(), event);
    INSTANCE.handleHookSwitch("##hook0");
  }
  
  public static void startHookForEvent(ResponseEvent event)
  {
    DebugBeginRequest request = new DebugBeginRequest();
    // The begin request carries a callback tied to this request and event; unlike end and restart,
    // begin does not switch hooking itself.
    request.callback = new DebugBeginCallback(request, event);
    notifyDebugStateAsync(request, event);
  }
  
  public static void stopHookForEvent(ResponseEvent event)
  {
    notifyDebugStateAsync(new DebugEndRequest(), event);
    INSTANCE.handleHookSwitch("##hook0");
  }
  
  public static void notifyDebugStateAsync(DebugStateRequest request, ResponseEvent event)
  {
    // A null event only logs an error; no request is sent.
    if (event == null)
    {
      InternalLogger.error("LOGSDK_DynamicHookPlugin", "notifyDebugStateAsync, debugEvent cant be null!");
      return;
    }
    // Identity fields come from the host and debugId from the event before the request is handed
    // to the plugin task executor.
    request.packageName = LogHost.INSTANCE.getPackageName();
    request.guid = LogHost.INSTANCE.getGuidWithUserId();
    request.debugId = event.debugId;
    LogSdkExt.getPluginTaskExecutor().execute(new NotifyDebugStateTask(request));
  }
  
  private void handleHookSwitch(String command)
  {
    // Only the two switch commands act; any other text is ignored.
    if (DebugFlags.isSame("##hook1", command))
    {
      setEnabled(true);
      postToast("已开启在线调试");
      // Turning on also queues the asynchronous hook plugin load through message 1004.
      handler.scheduleMessage(1004, null, 0L);
    }
    else if (DebugFlags.isSame("##hook0", command))
    {
      setEnabled(false);
      postToast("已关闭在线调试");
      // Since 1005 and 1006 reschedule only from their own handlers, removing them here ends those
      // polling chains.
      handler.clearPendingHooks();
    }
  }
  
  private void runHookConfig(String config)
  {
    // Config is applied only while both activated and enabled are set.
    if (!isInUse())
    {
      InternalLogger.error("LOGSDK_DynamicHookPlugin", "doHook, hook plugin is not in use");
      return;
    }
    try
    {
      // doHook failures, including JSONException for a malformed config, are logged here and never
      // reach handleCmd.
      hookStub.doHook(INSTANCE, config);
    }
    catch (Exception e)
    {
      InternalLogger.exception("LOGSDK_DynamicHookPlugin", "doHook", e);
    }
  }
  
  public static void loadHookPlugin()
  {
    InternalLogger.info("LOGSDK_DynamicHookPlugin", "doLoadHookPlugin: ");
    // Loading runs asynchronously; HookPluginLoadCallback receives the result.
    PluginManager.INSTANCE.useAsync(hookStub, new HookPluginLoadCallback());
  }
  
  public static void postToast(String message)
  {
    handler.scheduleMessage(1001, message, 0L);
  }
  
  public static void showToastInternal(String message)
  {
    Context context = (Context)contextRef.get();
    // If no context was given or it has been collected, the toast is skipped.
    if (context == null) {
      return;
    }
    LogHost.INSTANCE.showToast(context, message, 0);
  }
  
  public static void showDebugWindow(String content)
  {
    try
    {
      // The context may be null here; any exception from the window manager is logged instead of
      // reaching the handler.
      DebugWindowManager.INSTANCE.showDebugWindow((Context)contextRef.get(), content);
    }
    catch (Exception e)
    {
      InternalLogger.exception("LOGSDK_DynamicHookPlugin", "doShowDebugWindow", e);
    }
  }
  
  public static void fetchHookConfig()
  {
    InternalLogger.info("LOGSDK_DynamicHookPlugin", "doFetchHookConfig");
    List cmdTypes = new ArrayList();
    // Called from message 1005 every 5000 ms while that chain runs; requests only command type 2.
    cmdTypes.add(Integer.valueOf(2));
    CmdFetchPlugin.INSTANCE.fetchCmdList(cmdTypes);
  }
  
  public static void uploadDebugLog(String searchTag)
  {
    InternalLogger.info("LOGSDK_DynamicHookPlugin", "doUpload, searchTag: " + searchTag);
    UploadSetting setting = new UploadSetting();
    setting.setSearchTag(searchTag);
    // Only records under #HOOKDBG are uploaded, bypassing both the network-type check and upload
    // frequency control.
    setting.setUploadBusinessFilter(new String[] { "#HOOKDBG" });
    setting.setUploadIgnoreNetwork(true);
    setting.setIgnoreUploadFrequencyControl(true);
    Logs.upload(setting, null);
  }
  
  public static AtomicBoolean getUploadAllowed()
  {
    return uploadAllowed;
  }
  
  public static HookHandler getHandler()
  {
    return handler;
  }
  
  @Override
  public void addResultHandler(LogInterfaces.IPluginResultHandler resultHandler) {}
  
  @Override
  public void afterTextChanged(Editable editable)
  {
    // Typed commands are honored only between start and stop; after stop this watcher may still be
    // called but does nothing.
    if (!activated.get())
    {
      InternalLogger.error("LOGSDK_DynamicHookPlugin", "afterTextChanged, not activated");
      return;
    }
    if (editable == null) {
      return;
    }
    handleHookSwitch(editable.toString());
  }
  
  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
  
  @Override
  public boolean handleCmd(String cmd)
  {
    if (!isInUse()) {
      return false;
    }
    // Commands without the prefix return false and stay unclaimed.
    if (cmd.startsWith("#HOOKCONF#"))
    {
      InternalLogger.info("LOGSDK_DynamicHookPlugin", "handleCmd, " + cmd);
      // replace strips every occurrence of the prefix, e.g. #HOOKCONF#[{...}] becomes [{...}];
      // true is returned even if applying the config then fails.
      runHookConfig(cmd.replace("#HOOKCONF#", ""));
      return true;
    }
    return false;
  }
  
  @Override
  public boolean isInUse()
  {
    return (activated.get()) && (enabled.get());
  }
  
  @Override
  public void onAction(Object... args) {}
  
  public void onEvent(ResponseEvent event)
  {
    InternalLogger.info("LOGSDK_DynamicHookPlugin", "onEvent, debugId: " + event.debugId);
    int what;
    // responseType 1 with commandType 1 queues begin (1010), with commandType 2 queues restart
    // (1012), and any other commandType is dropped without logging; responseType 2 queues end
    // (1011).
    if (event.responseType == 1)
    {
      int commandType = event.commandType;
      if (commandType == 1) {
        what = 1010;
      } else if (commandType == 2) {
        what = 1012;
      } else {
        return;
      }
    }
    else if (event.responseType == 2)
    {
      what = 1011;
    }
    else
    {
      InternalLogger.error("LOGSDK_DynamicHookPlugin", "onEvent, unknown responseType: " + event.responseType);
      return;
    }
    // Because scheduleMessage replaces a pending message of the same code, two begin events
    // arriving before the main thread runs leave only the later one.
    handler.scheduleMessage(what, event, 0L);
  }
  
  @Override
  public void onEvent(Object event)
  {
    onEvent((ResponseEvent)event);
  }
  
  @Override
  public void onHookedMethodCalled()
  {
    InternalLogger.info("LOGSDK_DynamicHookPlugin", "onHookedMethodCalled");
    if (!isInUse())
    {
      InternalLogger.error("LOGSDK_DynamicHookPlugin", "onHookedMethodCalled, hook plugin is not in use");
      return;
    }
    // compareAndSet lets exactly one of any concurrent hooked calls take the permit; the rest only
    // warn until message 1006 restores it, giving at most one upload per 2000 ms cycle.
    if (uploadAllowed.compareAndSet(true, false))
    {
      uploadDebugLog("online_debug_hook");
      return;
    }
    InternalLogger.warn("LOGSDK_DynamicHookPlugin", "onHookedMethodCalled, upload too frequent, please wait");
  }
  
  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {}
  
  @Override
  public void setInUse(boolean inUse) {}
  
  @Override
  public void setParams(List params) {}
  
  @Override
  public void start(Context context)
  {
    // The context is refreshed even on a repeated start, so toasts and the debug window use the
    // latest one.
    contextRef = new WeakReference(context);
    if (activated.get())
    {
      InternalLogger.warn("LOGSDK_DynamicHookPlugin", "start, already started, return");
      return;
    }
    InternalLogger.info("LOGSDK_DynamicHookPlugin", "start, context: " + context);
    // Registration happens only on the first start; activated is set last.
    UserActionPlugin.INSTANCE.requestWatchTextChange(this);
    CmdFetchPlugin.INSTANCE.addCmdInterceptor(this);
    EventCenter.getInstance().addListener(this);
    setActivated(true);
  }
  
  @Override
  public void stop()
  {
    InternalLogger.info("LOGSDK_DynamicHookPlugin", "stop");
    // Clears activated first so commands and hooked calls stop acting; enabled and the text
    // watcher registration are left as they are.
    setActivated(false);
    CmdFetchPlugin.INSTANCE.removeCmdInterceptor(this);
    EventCenter.getInstance().removeListener(this);
  }
  
  public void turnHookOnOrOff(boolean on)
  {
    // Same effect as a typed switch command, but does not require activated to be set.
    handleHookSwitch(on ? "##hook1" : "##hook0");
  }
  
  /**
   * Runs the plugin's state changes on the main thread; a newer message replaces a pending one of the same kind.
   */
  public static class HookHandler
    extends Handler
  {
    public HookHandler(Looper looper)
    {
      super(looper);
    }
    
    /**
     * Covers only load, config poll, upload permit and begin; toasts, state reports and end or
     * restart messages still run.
     */
    public void clearPendingHooks()
    {
      removeMessages(1004);
      removeMessages(1005);
      removeMessages(1006);
      removeMessages(1010);
    }
    
    @Override
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      // show a toast
      case 1001: 
        DynamicHookPlugin.showToastInternal((String)message.obj);
        return;
      // report that online debugging was switched on
      case 1002: 
        DynamicHookPlugin.syncPluginState(101);
        return;
      // report that online debugging was switched off
      case 1003: 
        DynamicHookPlugin.syncPluginState(100);
        return;
      // load the hook plugin; queued when hooking is switched on
      case 1004: 
        DynamicHookPlugin.loadHookPlugin();
        return;
      // fetch the hook config, then poll again
      case 1005: 
        DynamicHookPlugin.fetchHookConfig();
        scheduleMessage(1005, null, 5000L);
        return;
      // periodically re-allow one upload on a hooked call
      case 1006: 
        DynamicHookPlugin.getUploadAllowed().set(true);
        scheduleMessage(1006, null, 2000L);
        return;
      // online debug begin
      case 1010: 
        if ((message.obj instanceof ResponseEvent)) {
          DynamicHookPlugin.startHookForEvent((ResponseEvent)message.obj);
        }
        return;
      // online debug end
      case 1011: 
        if ((message.obj instanceof ResponseEvent)) {
          DynamicHookPlugin.stopHookForEvent((ResponseEvent)message.obj);
        }
        return;
      // online debug restart
      case 1012: 
        if ((message.obj instanceof ResponseEvent)) {
          DynamicHookPlugin.resetHookForEvent((ResponseEvent)message.obj);
        }
        return;
      // show the debug window, only when the payload is text
      case 1020: 
        if ((message.obj instanceof String)) {
          DynamicHookPlugin.showDebugWindow((String)message.obj);
        }
        return;
      default: 
        return;
      }
    }
    
    public void scheduleMessage(int what, Object obj, long delayMillis)
    {
      // Removing a pending message with this code first keeps at most one queued per code, so the
      // 1005 and 1006 loops never double up; rescheduling also restarts the delay, e.g. a pending
      // 2000 ms 1006 posted again waits a fresh 2000 ms.
      if (hasMessages(what)) {
        removeMessages(what);
      }
      sendMessageDelayed(Message.obtain(this, what, obj), delayMillis);
    }
  }
}
