/*
 * Single BroadcastReceiver that watches connectivity-change broadcasts on the application Context
 * and passes each received Intent to the registered listeners. register and unregister need
 * LogContext to be initialized; otherwise they log an error and return. Register and unregister
 * errors are logged, not thrown. unregister also clears every listener, so listeners must be added
 * again after the next register.
 */
package com.tencent.mtt.log.internal.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mtt.log.internal.LogContext;
import com.tencent.mtt.log.internal.logging.InternalLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkChangeReceiver
  extends BroadcastReceiver
{
  /**
   * One shared instance, so unregister removes the same receiver object that register added.
   */
  public static final NetworkChangeReceiver instance = new NetworkChangeReceiver();
  /**
   * CopyOnWriteArrayList allows onReceive to iterate while listeners are added or cleared
   * concurrently.
   */
  public static final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList();
  
  public static void register()
  {
    Context context = LogContext.getContext();
    if (context == null)
    {
      InternalLogger.error("LOGSDK_NetworkChangeReceiver", "register, context can't be null!!");
      return;
    }
    IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    try
    {
      context.registerReceiver(instance, intentFilter);
      InternalLogger.debug("LOGSDK_NetworkChangeReceiver", "register");
    }
    catch (Throwable e)
    {
      InternalLogger.exception("LOGSDK_NetworkChangeReceiver", "register, error: ", e);
    }
  }
  
  public static void addListener(NetworkChangeListener listener)
  {
    if (listener == null) {
      return;
    }
    // Duplicate listeners are skipped, so each listener is notified once per broadcast.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }
  
  public static void unregister()
  {
    Context context = LogContext.getContext();
    if (context == null)
    {
      InternalLogger.error("LOGSDK_NetworkChangeReceiver", "unRegister, context can't be null!!");
      return;
    }
    try
    {
      context.unregisterReceiver(instance);
      InternalLogger.debug("LOGSDK_NetworkChangeReceiver", "unRegister");
    }
    catch (Exception e)
    {
      InternalLogger.exception("LOGSDK_NetworkChangeReceiver", "unRegister, error: ", e);
    }
    // Runs even when unregisterReceiver throws, for example if the receiver was never registered.
    listeners.clear();
  }
  
  @Override
  public void onReceive(Context context, final Intent intent)
  {
    if (intent == null) {
      return;
    }
    InternalLogger.debug("LOGSDK_NetworkChangeReceiver", "onReceive, " + intent.getAction());
    // Listeners are called in the order they were added; an exception from one skips the rest.
    for (NetworkChangeListener listener : listeners) {
      listener.onNetworkChange(intent);
    }
  }
}
