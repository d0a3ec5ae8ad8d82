/*
 * Parses the plugin list JSON into a map of entries keyed by package name, each holding md5,
 * version, name and path.
 */
package com.tencent.mtt.log.internal.plugin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The plugin list: {"data":{"entries":{PACKAGE:{"md5","version","name","path"}}}}.
 */
public class RemoteConfigResponse {

  public ConfigData data;

  public void parse(String json) throws Exception {
    // A missing data or entries object throws, and so does an entry without version, name or path;
    // only md5 defaults, to an empty string.
    JSONObject entries = new JSONObject(json).getJSONObject("data").getJSONObject("entries");
    ConfigData parsed = new ConfigData();
    for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
      String key = keys.next();
      JSONObject item = entries.getJSONObject(key);
      ConfigData.ConfigEntry entry = new ConfigData.ConfigEntry();
      entry.md5 = item.optString("md5");
      entry.version = item.getString("version");
      entry.name = item.getString("name");
      entry.path = item.getString("path");
      parsed.entries.put(key, entry);
    }
    // data is replaced only after every entry has parsed, so a failed parse leaves the previous
    // data unchanged.
    data = parsed;
  }

  public static class ConfigData {
    public final Map<String, ConfigEntry> entries = new HashMap<>();

    public static class ConfigEntry {
      public String md5;
      public String version;
      public String name;
      public String path;
    }
  }
}
