/*
 * A map-entry callback that casts each entry's value to a plugin and calls its onAction with the
 * arguments given at construction.
 */
package com.tencent.mtt.log.internal;

import com.tencent.mtt.log.access.LogInterfaces;
import com.tencent.mtt.log.utils.MapUtil;

import java.util.Map;

/**
 * Hands the dispatched arguments to each registered plugin.
 */
public class PluginDispatchVisitor implements MapUtil.EntryConsumer {

  public final SdkPluginManager owner;
  public final Object[] args;

  public PluginDispatchVisitor(SdkPluginManager owner, Object[] args) {
    this.owner = owner;
    this.args = args;
  }

  /**
   * A value that is not an ITeslyPlugin throws ClassCastException here.
   */
  @Override
  public void onEntry(Map.Entry entry) {
    ((LogInterfaces.ITeslyPlugin) entry.getValue()).onAction(args);
  }
}
