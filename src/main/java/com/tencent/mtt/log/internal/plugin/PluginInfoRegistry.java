/*
 * Caches the server's plugin list, keyed by package name, in one process-wide map. refresh fills
 * the map from a synchronous fetch and does nothing while the map holds any entry. getInfo looks
 * up a plugin by its package name.
 */
package com.tencent.mtt.log.internal.plugin;

import com.tencent.mtt.log.internal.exception.LogSdkException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plugin list from the log server, by package name. Fetched while it is empty.
 */
public enum PluginInfoRegistry {
  INSTANCE;

  public final Map<String, PluginInfo> infos = new ConcurrentHashMap<>();

  public PluginInfo getInfo(Plugin plugin) {
    return infos.get(plugin.getPackageName());
  }

  public void refresh() throws LogSdkException {
    // A non-empty map is not fetched again, so a changed server list is not picked up here.
    if (!infos.isEmpty()) {
      return;
    }
    RemotePluginConfig config = new RemotePluginConfig();
    config.fetchPluginListSync();
    Map map = config.getConfigMap();
    // A null map leaves the registry empty, so the next refresh fetches again.
    if (map != null) {
      infos.putAll(map);
    }
  }

  public static class PluginInfo {
    public final String md5;
    public final String version;
    public final String name;
    public final String path;

    public PluginInfo(String md5, String version, String name, String path) {
      this.md5 = md5;
      this.version = version;
      this.name = name;
      this.path = path;
    }
  }
}
