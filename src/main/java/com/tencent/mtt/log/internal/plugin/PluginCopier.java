/*
 * Installs a plugin's files into a load task's storage. It looks up the plugin's info in the
 * registry, then passes the info's name and path to PluginInstaller, along with a version-specific
 * target folder and a temp folder.
 */
package com.tencent.mtt.log.internal.plugin;

import java.io.File;
import java.io.IOException;

import com.tencent.mtt.log.utils.Preconditions;
import com.tencent.mtt.log.internal.exception.LogSdkException;

public class PluginCopier implements PluginStorage {

  public final Plugin plugin;

  public PluginCopier(Plugin plugin) {

    this.plugin = Preconditions.checkNotNull(plugin);
  }

  public void copyTo(PluginStorage dstStorage) throws LogSdkException, IOException {

    PluginInfoRegistry.PluginInfo pluginInfo = PluginInfoRegistry.INSTANCE.getInfo(this.plugin);
    if (pluginInfo == null) {
      // Code 2015 is the one PluginManager reacts to by running load and init once more.
      throw new LogSdkException(2015, "ERROR_PLUGIN_INFO_NOT_FOUND");
    }

    // Only a PluginLoadTask is accepted as the destination, because the target and temp folders
    // come from its methods.
    if (dstStorage instanceof PluginLoadTask) {
      PluginLoadTask loadTask = (PluginLoadTask) dstStorage;
      File pluginFolder = loadTask.getDirectory(pluginInfo.version);
      File tempFolder = loadTask.getTempDir();
      PluginInstaller.install(
          pluginInfo.name, pluginFolder, tempFolder, pluginInfo.path);
    } else {

      throw new RuntimeException("dstStorage is invalid");
    }
  }
}
