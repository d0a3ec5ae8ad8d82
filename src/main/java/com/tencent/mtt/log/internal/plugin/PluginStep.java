package com.tencent.mtt.log.internal.plugin;

import com.tencent.mtt.log.internal.exception.LogSdkException;

/**
 * One step of making a plugin usable.
 */
public interface PluginStep {
  void run() throws LogSdkException;

  void finish();
}
