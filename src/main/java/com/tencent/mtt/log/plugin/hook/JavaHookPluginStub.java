/*
 * Bridges the plugin manager and the hook entry loaded from the hook plugin apk. The entry class
 * is set first, then beginInit creates the entry and registers this stub as its logger. Each
 * record the entry logs then passes the stub's enabled gate before reaching the wrapped logger and
 * the current callback. doHook hands a JSON config to the entry and skips a repeat of the last
 * applied config.
 */
package com.tencent.mtt.log.plugin.hook;

import com.tencent.mtt.hookplugin.IHookEntry;
import com.tencent.mtt.hookplugin.ILogger;
import com.tencent.mtt.log.internal.exception.PluginException;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.utils.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaHookPluginStub
  implements ILogger, HookPluginStub
{
  /**
   * Returned by getExcludedPackages; these are hook framework packages whose frames HookLogger
   * also strips from stack traces.
   */
  public static final String[] excludedPackages = { "com.taobao.android.dexposed", "me.weishu.epic" };
  public HookPluginStub.HookCallback callback;
  public Class entryClass;
  public final AtomicBoolean enabled = new AtomicBoolean(false);
  public IHookEntry hookEntry;
  /**
   * Stored and returned as given; nothing in this class reads it.
   */
  public int level = 0;
  public String lastConfig;
  public ILogger logger;
  /**
   * volatile so a state written on one thread is seen by getState on another.
   */
  public volatile int state = 0;
  
  public JavaHookPluginStub(ILogger logger)
  {
    this.logger = ((ILogger)Preconditions.checkNotNull(logger));
  }
  
  @Override
  public void loadEntry()
    throws PluginException
  {
    // setEntryClass must run before beginInit, otherwise PluginException 2008 is thrown.
    if (this.entryClass == null) {
      throw new PluginException(2008, "ERROR_ENTRY_CLASS_NULL");
    }
    try
    {
      // Requires an accessible no-arg constructor; the two reflective failures map to codes 2009
      // and 2010.
      this.hookEntry = ((IHookEntry)this.entryClass.newInstance());
      this.hookEntry.setLogger(this);
    }
    catch (IllegalAccessException e)
    {
      throw new PluginException(2009, "ERROR_ENTRY_CLASS_NOT_ACCESSIBLE");
    }
    catch (InstantiationException e)
    {
      throw new PluginException(2010, "ERROR_ENTRY_CLASS_INSTANTIATION_FAILED");
    }
  }
  
  @Override
  public int getState()
  {
    return this.state;
  }
  
  @Override
  public void setState(int state)
  {
    this.state = state;
  }
  
  @Override
  public void beginInit()
    throws PluginException
  {
    loadEntry();
  }
  
  @Override
  public void setLevel(int level)
  {
    this.level = level;
  }
  
  @Override
  public void doHook(HookPluginStub.HookCallback callback, String config)
    throws JSONException
  {
    if (!this.enabled.get())
    {
      InternalLogger.info("LOGSDK_JavaHookPluginStub", "doHook, plugin disabled");
      return;
    }
    // The config string is compared exactly, so a resent identical config is ignored while a
    // reformatted one is applied again.
    if ((this.lastConfig != null) && (this.lastConfig.equals(config)))
    {
      InternalLogger.info("LOGSDK_JavaHookPluginStub", "doHook, same jsonConfig as last time, return");
      return;
    }
    if (this.hookEntry == null)
    {
      InternalLogger.error("LOGSDK_JavaHookPluginStub", "doHook, hook entry is null");
      return;
    }
    InternalLogger.info("LOGSDK_JavaHookPluginStub", "doHook, jsonConfig: " + config);
    // The callback is stored before startHook and lastConfig only after it returns, so if parsing
    // or startHook throws, the same config is tried again next time.
    this.callback = callback;
    this.hookEntry.startHook(new JSONArray(config));
    this.lastConfig = config;
  }
  
  @Override
  public void setEntryClass(Class entryClass)
  {
    this.entryClass = entryClass;
  }
  
  @Override
  public void setEnabled(boolean enable)
  {
    this.enabled.set(enable);
  }
  
  @Override
  public int getLevel()
  {
    return this.level;
  }
  
  @Override
  public String getPackageName()
  {
    return "com.tencent.mtt.hookplugin";
  }
  
  @Override
  public String getApkName()
  {
    return "hookplugin.apk";
  }
  
  @Override
  public int getPluginType()
  {
    return 1;
  }
  
  @Override
  public String[] getExcludedPackages()
  {
    return excludedPackages;
  }
  
  @Override
  public String getEntryClassName()
  {
    return "com.tencent.mtt.hookplugin.HookEntryImpl";
  }
  
  @Override
  public void logData(String tag, JSONObject data)
  {
    // Records arriving while disabled are dropped and do not notify the callback.
    if (!this.enabled.get())
    {
      InternalLogger.info("LOGSDK_JavaHookPluginStub", "logData, plugin disabled");
      return;
    }
    this.logger.logData(tag, data);
    // Read once into a local so the null check and the call use the same callback even if doHook
    // replaces it meanwhile.
    HookPluginStub.HookCallback current = this.callback;
    if (current != null) {
      current.onHookedMethodCalled();
    }
  }
  
  @Override
  public void logRunningInfo(String tag, String message)
  {
    if (!this.enabled.get())
    {
      InternalLogger.info("LOGSDK_JavaHookPluginStub", "logRunningInfo, plugin disabled");
      return;
    }
    this.logger.logRunningInfo(tag, message);
  }
}
