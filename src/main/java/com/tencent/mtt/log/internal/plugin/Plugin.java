package com.tencent.mtt.log.internal.plugin;

import com.tencent.mtt.log.internal.exception.PluginException;

/**
 * A plugin APK the SDK downloads, installs and loads: its package and APK names, its entry class
 * and its state (1 once initialized).
 */
public interface Plugin {
  int getState();

  void setState(int state);

  /** Called once the entry class is set: makes the entry. */
  void beginInit() throws PluginException;

  String getPackageName();

  String getApkName();

  int getPluginType();

  String[] getExcludedPackages();

  String getEntryClassName();

  void setEntryClass(Class entryClass);

  void loadEntry() throws PluginException;
}
