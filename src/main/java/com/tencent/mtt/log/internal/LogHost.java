/*
 * Singleton holding the host app's identity (package name, version, guid, user id) and the
 * callbacks the host plugs in, and forwarding the interface calls it implements to those
 * callbacks. Package name and version are read lazily from the Context in LogContext and fall back
 * to fixed defaults. Guid and user id are only replaced by non-empty values. Host state changes
 * fan out to registered child listeners, and properties from the info printer build up in a shared
 * cache. Every pluggable field is volatile, so a setter on one thread is seen by callers on
 * others.
 */
package com.tencent.mtt.log.internal;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mtt.log.access.LogInterfaces;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.utils.AppInfoUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public enum LogHost
  implements LogInterfaces.IExternalInfoPrinter,
  LogInterfaces.IHostStateListener, LogInterfaces.IToaster, LogInterfaces.LogSDKNetworkMonitor
{
  INSTANCE;
  
  public volatile LogInterfaces.GuidProvider guidProvider;
  public volatile LogInterfaces.IExternalInfoPrinter infoPrinter;
  public volatile LogInterfaces.IRemoteConfigProvider remoteConfigProvider;
  public volatile LogInterfaces.IToaster toaster = new DefaultToaster();
  public volatile LogInterfaces.LogSDKNetworkMonitor networkMonitor;
  
  public volatile String packageName;
  public volatile String version;
  public volatile String guid;
  public volatile String userId;
  
  /**
   * CopyOnWriteArrayList lets onHostStateChange iterate while listeners are added or removed on
   * other threads; addChildListener keeps entries unique.
   */
  public final List<LogInterfaces.IHostStateListener> childListeners = new CopyOnWriteArrayList();
  /**
   * Insertion-ordered and not thread-safe by itself, so getProperties guards every access by
   * synchronizing on this map.
   */
  public final Map<String, String> propertiesCache = new LinkedHashMap();
  
  LogHost() {}
  
  public void setGuidProvider(LogInterfaces.GuidProvider guidProvider)
  {
    this.guidProvider = guidProvider;
  }
  
  public void setInfoPrinter(LogInterfaces.IExternalInfoPrinter infoPrinter)
  {
    this.infoPrinter = infoPrinter;
  }
  
  public void setRemoteConfigProvider(LogInterfaces.IRemoteConfigProvider remoteConfigProvider)
  {
    this.remoteConfigProvider = remoteConfigProvider;
  }
  
  public void setToaster(LogInterfaces.IToaster toaster)
  {
    this.toaster = toaster;
  }
  
  public void setNetworkMonitor(LogInterfaces.LogSDKNetworkMonitor networkMonitor)
  {
    this.networkMonitor = networkMonitor;
  }
  
  public String getPackageName()
  {
    // A null or empty field triggers the Context lookup on every call until a non-empty name is
    // found and cached in the field.
    if (TextUtils.isEmpty(packageName)) {
      packageName = AppInfoUtil.getPackageName(LogContext.getContext());
    }
    return !TextUtils.isEmpty(this.packageName) ? packageName : "package.name.unknown";
  }
  
  public void setPackageName(String packageName)
  {
    // Only null falls back to the Context lookup; an empty string is stored as given, and
    // getPackageName then retries the lookup later.
    this.packageName = (packageName == null ? AppInfoUtil.getPackageName(LogContext.getContext()) : packageName);
  }
  
  @Override
  public void addChildListener(LogInterfaces.IHostStateListener listener)
  {
    if (listener == null) {
      return;
    }
    if (!childListeners.contains(listener)) {
      childListeners.add(listener);
    }
  }
  
  public String getGuid()
  {
    // The placeholder is returned without storing it, so a later setGuid still takes effect.
    if (TextUtils.isEmpty(guid))
    {
      InternalLogger.info("LOGSDK_HostMock", "mGuid is null, return default guid");
      return "GUIDUNKOWNUNKOWNGUID";
    }
    return guid;
  }
  
  public void setGuid(String userId)
  {
    // Despite its name, the argument becomes the guid; null or empty input keeps the previous
    // guid.
    if (TextUtils.isEmpty(userId))
    {
      InternalLogger.error("LOGSDK_HostMock", "setGuid, guid is empty, ignore");
      return;
    }
    InternalLogger.info("LOGSDK_HostMock", "setGuid, old: " + guid + ", new: " + userId);
    guid = userId;
  }
  
  public String getGuidWithUserId()
  {
    String guid = getGuid();
    // Example: guid "abc" and userId "u1" give "abc]u1["; with no user id only the guid (or its
    // placeholder) is returned.
    return !TextUtils.isEmpty(this.userId) ? guid + "]" + this.userId + "[" : guid;
  }
  
  public void setUserId(String userId)
  {
    if (TextUtils.isEmpty(userId))
    {
      InternalLogger.error("LOGSDK_HostMock", "setUserId, userId is empty, ignore");
      return;
    }
    InternalLogger.info("LOGSDK_HostMock", "setUserId, old: " + this.userId + ", new: " + userId);
    this.userId = userId;
  }
  
  public String getVersion()
  {
    if (TextUtils.isEmpty(version)) {
      version = AppInfoUtil.getVersionName(LogContext.getContext());
    }
    return !TextUtils.isEmpty(this.version) ? version : "1.0.0";
  }
  
  public void setVersion(String version)
  {
    this.version = (version == null ? AppInfoUtil.getVersionName(LogContext.getContext()) : version);
  }
  
  public LogInterfaces.IRemoteConfigProvider getRemoteConfigProvider()
  {
    return remoteConfigProvider;
  }
  
  @Override
  public int getPingNetworkRetCode()
  {
    // Returns -1 when the host has set no network monitor.
    if (networkMonitor == null) {
      return -1;
    }
    return networkMonitor.getPingNetworkRetCode();
  }
  
  @Override
  public void onHostStateChange(int state)
  {
    // Listeners run on the calling thread in registration order; an exception from one stops the
    // ones after it.
    for (LogInterfaces.IHostStateListener listener : childListeners)
    {
      listener.onHostStateChange(state);
    }
  }
  
  @Override
  public Map<String, String> printProperties()
  {
    if (infoPrinter != null) {
      return this.infoPrinter.printProperties();
    }
    // With no printer, a fresh empty map is returned, so getProperties merges nothing.
    return new HashMap();
  }
  
  public Map<String, String> getProperties(boolean force)
  {
    // Only a non-forced call merges fresh printer output. New values overwrite matching keys, and
    // keys the printer no longer returns stay. A snapshot copy of the shared map is returned.
    synchronized (propertiesCache)
    {
      // force=true skips the printer entirely and returns only what earlier calls cached.
      if (!force) {
        propertiesCache.putAll(printProperties());
      }
      return new LinkedHashMap<String, String>(propertiesCache);
    }
  }
  
  @Override
  public void removeChildListener(LogInterfaces.IHostStateListener listener)
  {
    if (listener == null) {
      return;
    }
    childListeners.remove(listener);
  }
  
  @Override
  public void showToast(Context context, String msg, int duration)
  {
    // If setToaster(null) was called, the message is dropped silently.
    if (toaster != null) {
      this.toaster.showToast(context, msg, duration);
    }
  }
  
  public static class DefaultToaster
    implements LogInterfaces.IToaster
  {
    @Override
    public void showToast(Context context, String msg, int duration)
    {
      // Duration 1 maps to Toast.LENGTH_LONG (1) and any other value to LENGTH_SHORT (0); for
      // example, 5 gives a short toast.
      Toast.makeText(context, msg, duration == 1 ? 1 : 0).show();
    }
  }
}
