/*
 * Makes sure the plugin list has been fetched, then hands the plugin and this storage to
 * PluginCopier. Folders are LogSDK/plugins/PACKAGE/VERSION, and the version "tmp" serves as the
 * download area that finish clears.
 */
package com.tencent.mtt.log.internal.plugin;

import com.tencent.mtt.log.internal.LogContext;
import com.tencent.mtt.log.internal.exception.LogSdkException;
import com.tencent.mtt.log.utils.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Fetches the plugin list when needed and installs the plugin's APK into
 * LogSDK/plugins/PACKAGE/VERSION.
 */
public class PluginLoadTask implements PluginStep, PluginStorage {

  public final Plugin plugin;
  public PluginStep next;

  public PluginLoadTask(Plugin plugin) {
    this.plugin = plugin;
  }

  /**
   * For package com.example.a and version 1.2 this gives plugins/com.example.a/1.2 under the SDK
   * folder.
   */
  public static File directoryOf(Plugin plugin, String version) {
    File pluginsDir = FileUtil.getLogSdkDir(LogContext.getContext(), "plugins");
    return FileUtil.getSubDir(FileUtil.getSubDir(pluginsDir, plugin.getPackageName()), version);
  }

  public File getDirectory(String version) {
    return directoryOf(plugin, version);
  }

  public File getTempDir() {
    return directoryOf(plugin, "tmp");
  }

  public void setNext(PluginStep next) {
    this.next = next;
  }

  @Override
  public void run() throws LogSdkException {
    PluginInfoRegistry.INSTANCE.refresh();
    try {
      new PluginCopier(plugin).copyTo(this);
    } catch (IOException e) {
      throw new LogSdkException(2011, "ERROR_PLUGIN_INSTALL: " + e.getMessage());
    }
  }

  /** Removes what the download left in the temp folder. */
  @Override
  public void finish() {
    FileUtil.clearDirectory(getTempDir());
  }
}
