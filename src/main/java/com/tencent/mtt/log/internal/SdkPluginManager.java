/*
 * Registry of plugins keyed by integer id, plus the code that applies remote plugin commands to
 * them. applyConfig walks the config's command list in order and runs each command against the
 * plugin registered under its id. Command 1 marks the plugin in use and starts it with the
 * application Context, 2 marks it unused and stops it, and 3 passes it new params. Commands for
 * unknown ids, or with other codes, are ignored. dispatch hands the arguments to
 * PluginDispatchVisitor for each registered entry.
 */
package com.tencent.mtt.log.internal;

import android.content.Context;

import com.tencent.mtt.log.access.LogInterfaces;
import com.tencent.mtt.log.internal.config.TeslaConfig;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.utils.MapUtil;
import com.tencent.mtt.log.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum SdkPluginManager
{
  INSTANCE;
  
  /**
   * ConcurrentHashMap lets plugins be added while applyConfig or dispatch read them on other
   * threads.
   */
  public final Map<Integer, LogInterfaces.ITeslyPlugin> plugins = new ConcurrentHashMap();
  
  SdkPluginManager() {}
  
  public static void applyConfig(TeslaConfig teslaConfig)
  {
    if (teslaConfig == null || MapUtil.isEmpty(teslaConfig.pluginCommands)) {
      return;
    }
    Context context = LogContext.getContext();
    // Without an initialized LogContext no command is applied, since starting a plugin needs a
    // Context.
    if (context == null) {
      return;
    }
    ArrayList<TeslaConfig.PluginCommand> list = teslaConfig.pluginCommands;
    int size = list.size();
    for (int i = 0; i < size; i++)
    {
      TeslaConfig.PluginCommand item = list.get(i);
      int pluginId = item.pluginId;
      int command = item.command;
      List<String> params = item.params;
      LogInterfaces.ITeslyPlugin plugin = INSTANCE.getPlugin(pluginId);
      if (plugin != null) {
        switch (command)
        {
        case 1: 
          plugin.setInUse(true);
          plugin.start(context);
          break;
        case 2: 
          plugin.setInUse(false);
          plugin.stop();
          break;
        case 3: 
          plugin.setParams(params);
        }
      }
    }
  }
  
  public void addPlugin(int id, LogInterfaces.ITeslyPlugin plugin)
  {
    // The first plugin registered for an id wins; later addPlugin calls with the same id are
    // ignored.
    if (!plugins.containsKey(Integer.valueOf(id)))
    {
      plugins.put(Integer.valueOf(id), Preconditions.checkNotNull(plugin));
      InternalLogger.debug("LOGSDK_SdkPluginManager", "addPlugin: " + id + ", " + plugin);
    }
  }
  
  public void dispatch(Object... args)
  {
    MapUtil.forEach(plugins, new PluginDispatchVisitor(this, args));
  }
  
  public boolean isInUse(int id)
  {
    LogInterfaces.ITeslyPlugin plugin = plugins.get(id);
    // An unregistered id reports false rather than failing.
    boolean inUse = (plugin != null) && (plugin.isInUse());
    InternalLogger.debug("LOGSDK_SdkPluginManager", "isInUse, " + id + ", " + inUse);
    return inUse;
  }
  
  public LogInterfaces.ITeslyPlugin getPlugin(int id)
  {
    return plugins.get(id);
  }
}
