// Stand-in for the hook plugin's entry class (an ART method-hook engine, device only), which can't
// be had: a plain entry that keeps the logger and the last hook config and hooks nothing.
package com.tencent.mtt.hookplugin;

import org.json.JSONArray;

public class HookEntryImpl implements IHookEntry {
  public ILogger logger;
  public JSONArray config;

  @Override
  public void setLogger(ILogger logger) {
    this.logger = logger;
  }

  @Override
  public void startHook(JSONArray config) {
    this.config = config;
    if (logger != null) {
      logger.logRunningInfo("HookEntryImpl", "startHook: " + config.length() + " methods (not hooked here)");
    }
  }
}
