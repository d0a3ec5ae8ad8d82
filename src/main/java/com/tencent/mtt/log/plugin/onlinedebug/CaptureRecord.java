package com.tencent.mtt.log.plugin.onlinedebug;

import com.tencent.mtt.log.plugin.useraction.UserAction;
import com.tencent.mtt.log.utils.TimeFormatter;

/**
 * One capture: the action it shows, its page (title), the debug session, and the time and path
 * its file name is made of (path: the page with only letters, digits, '-' and '_').
 */
public class CaptureRecord {

  public final UserAction action;
  public final String page;
  public final String debugId;
  public final String time;
  public final String path;

  public CaptureRecord(UserAction action, String page, String debugId) {
    this.action = action;
    this.page = page;
    this.debugId = debugId;
    this.time = TimeFormatter.format(System.currentTimeMillis());
    this.path = String.valueOf(page).replaceAll("[^A-Za-z0-9_-]", "_");
  }
}
