/*
 * Reacts to the /debug "begin" reply. A non-zero code is only logged. On success, hooking is
 * switched on first, and then message 1020 is scheduled with the event's debugId.
 */
package com.tencent.mtt.log.plugin.hook;

import com.tencent.mtt.log.action.event.ResponseEvent;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.internal.request.callback.FetchCallback;
import com.tencent.mtt.log.plugin.hook.request.DebugBeginRequest;

/**
 * When the server accepts a debug session: switch hooking on and show the session's overlay
 * (1020).
 */
public class DebugBeginCallback implements FetchCallback {

  public final DebugBeginRequest request;
  public final ResponseEvent event;

  public DebugBeginCallback(DebugBeginRequest request, ResponseEvent event) {
    this.request = request;
    this.event = event;
  }

  @Override
  public void onResult(int resultCode, String resultMsg) {
    if (resultCode != 0) {
      InternalLogger.error("LOGSDK_DynamicHookPlugin", "debug begin failed: " + resultCode + ", " + resultMsg);
      return;
    }
    // Hooking has to be on before the overlay message is handled.
    DynamicHookPlugin.INSTANCE.turnHookOnOrOff(true);
    DynamicHookPlugin.getHandler().scheduleMessage(1020, event.debugId, 0L);
  }
}
