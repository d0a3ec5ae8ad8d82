/*
 * Looks up the plugin's info and finds its APK in the version folder that PluginLoadTask installs
 * to. It loads the entry class through a DexClassLoader and stores that class on the plugin. run
 * then lets the plugin build its entry and sets its state to 1. The registry must already be
 * filled and the APK already installed, or prepare throws 2015 or 2012.
 */
package com.tencent.mtt.log.internal.plugin;

import com.tencent.mtt.log.internal.exception.LogSdkException;
import com.tencent.mtt.log.internal.exception.PluginException;
import com.tencent.mtt.log.internal.logging.InternalLogger;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * Loads the installed APK's entry class into the plugin, then lets it make its entry.
 */
public class PluginInitTask implements PluginStep {

  public final Plugin plugin;

  public PluginInitTask(Plugin plugin) {
    this.plugin = plugin;
  }

  public void prepare() throws LogSdkException {
    PluginInfoRegistry.PluginInfo info = PluginInfoRegistry.INSTANCE.getInfo(plugin);
    if (info == null) {
      throw new LogSdkException(2015, "ERROR_PLUGIN_INFO_NOT_FOUND");
    }
    File dir = PluginLoadTask.directoryOf(plugin, info.version);
    File apk = new File(dir, info.name);
    if (!apk.isFile()) {
      throw new PluginException(2012, "ERROR_PLUGIN_APK_NOT_FOUND");
    }
    try {
      // The version folder is also used as the output folder for optimized code, and the SDK's own
      // loader is the parent, so plugin code can resolve the SDK's classes.
      ClassLoader loader = new DexClassLoader(apk.getAbsolutePath(), dir.getAbsolutePath(), null,
          PluginInitTask.class.getClassLoader());
      plugin.setEntryClass(loader.loadClass(plugin.getEntryClassName()));
    } catch (Throwable t) {
      InternalLogger.exception("LOGSDK_PluginInitTask", "prepare, load entry: ", t);
      throw new PluginException(2013, "ERROR_ENTRY_CLASS_NOT_FOUND");
    }
  }

  @Override
  public void run() throws LogSdkException {
    prepare();
    plugin.beginInit();
    plugin.setState(1);
  }

  @Override
  public void finish() {
    InternalLogger.info("LOGSDK_PluginInitTask", "finish, " + plugin.getPackageName());
  }
}
