/*
 * A Runnable that carries a manager, a plugin and a callback so that
 * PluginManager.dispatchUseInternal runs with them later, on whichever thread runs the task.
 */
package com.tencent.mtt.log.internal.plugin;

public class UseInternalTask implements Runnable {

  public final PluginManager owner;
  public final Plugin plugin;
  public final PluginManager.PluginManagerCallback callback;

  public UseInternalTask(PluginManager owner, Plugin plugin, PluginManager.PluginManagerCallback callback) {
    this.owner = owner;
    this.plugin = plugin;
    this.callback = callback;
  }

  @Override
  public void run() {
    PluginManager.dispatchUseInternal(owner, plugin, callback);
  }
}
