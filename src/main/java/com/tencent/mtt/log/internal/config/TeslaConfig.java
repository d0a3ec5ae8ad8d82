/*
 * Parses the /config JSON into a list of plugin commands, each with a plugin id, a command number
 * and string parameters.
 */
package com.tencent.mtt.log.internal.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote plugin commands, from the log server's /config:
 * {"pluginCommands":[{"pluginId":9,"command":1,"params":["..."]}]}.
 */
public class TeslaConfig {

  public ArrayList<PluginCommand> pluginCommands = new ArrayList<>();

  public static TeslaConfig parse(String json) throws Exception {
    TeslaConfig config = new TeslaConfig();
    // If pluginCommands is missing or is not an array, the result is an empty config rather than
    // an error.
    JSONArray commands = new JSONObject(json).optJSONArray("pluginCommands");
    for (int i = 0; commands != null && i < commands.length(); i++) {
      JSONObject item = commands.getJSONObject(i);
      PluginCommand command = new PluginCommand();
      // pluginId and command are required: getInt throws when either is absent, which fails the
      // whole parse; params is optional.
      command.pluginId = item.getInt("pluginId");
      command.command = item.getInt("command");
      JSONArray params = item.optJSONArray("params");
      for (int j = 0; params != null && j < params.length(); j++) {
        command.params.add(params.getString(j));
      }
      config.pluginCommands.add(command);
    }
    return config;
  }

  public static class PluginCommand {
    public int pluginId;
    /** 1 start, 2 stop, 3 set params. */
    public int command;
    /**
     * Stays empty when the command has no params array.
     */
    public List<String> params = new ArrayList<>();
  }
}
