package com.tencent.mtt.log.plugin.hook.debugwindow;

/**
 * What the debug overlay reports: 1000 added, 1001 removed, 2000 a button's action.
 */
public class DebugEvent {

  public final int code;
  public final String action;

  public DebugEvent(int code, String action) {
    this.code = code;
    this.action = action;
  }
}
