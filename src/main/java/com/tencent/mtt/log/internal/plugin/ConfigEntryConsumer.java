/*
 * Converts each entry of a parsed remote config into a PluginInfo built from its md5, version,
 * name and path, and stores it under the same key in the owning RemotePluginConfig's map.
 */
package com.tencent.mtt.log.internal.plugin;

import java.util.Map;

import com.tencent.mtt.log.utils.MapUtil;

public class ConfigEntryConsumer implements MapUtil.EntryConsumer {

  public final RemotePluginConfig owner;

  public ConfigEntryConsumer(RemotePluginConfig owner) {
    this.owner = owner;
  }

  @Override
  public void onEntry(Map.Entry entry) {
    String key = (String) entry.getKey();
    RemoteConfigResponse.ConfigData.ConfigEntry value = (RemoteConfigResponse.ConfigData.ConfigEntry) entry.getValue();
    PluginInfoRegistry.PluginInfo pluginInfo =
        new PluginInfoRegistry.PluginInfo(value.md5, value.version, value.name, value.path);
    // The owner's map must already exist, because handleFetchResult creates it just before
    // iterating. A repeated key overwrites the earlier PluginInfo.
    RemotePluginConfig.accessConfigMap(this.owner).put(key, pluginInfo);
  }
}
