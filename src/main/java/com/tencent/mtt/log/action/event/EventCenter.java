package com.tencent.mtt.log.action.event;

import com.tencent.mtt.log.action.ActionHub;
import com.tencent.mtt.log.internal.logging.InternalLogger;

/**
 * The SDK's event hub for debug responses. Events dispatched before start (SDK postInit) are
 * dropped.
 */
public class EventCenter extends ActionHub {

  private static final EventCenter instance = new EventCenter();
  public volatile boolean started;

  public static EventCenter getInstance() {
    return instance;
  }

  public void start() {
    started = true;
  }

  @Override
  public void dispatchEvent(Object event) {
    if (!started) {
      InternalLogger.warn("LOGSDK_EventCenter", "dispatchEvent, not started: " + event);
      return;
    }
    super.dispatchEvent(event);
  }
}
