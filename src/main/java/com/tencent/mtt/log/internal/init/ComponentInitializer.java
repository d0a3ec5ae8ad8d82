package com.tencent.mtt.log.internal.init;

import android.content.Context;

import com.tencent.mtt.log.internal.SdkPluginManager;
import com.tencent.mtt.log.plugin.hook.DynamicHookPlugin;

/**
 * Registers the SDK's plugins with the plugin manager, under their plugin type, so remote
 * commands reach them.
 */
public class ComponentInitializer {

  public static void init(Context context) {
    SdkPluginManager.INSTANCE.addPlugin(DynamicHookPlugin.INSTANCE.pluginType, DynamicHookPlugin.INSTANCE);
  }
}
