package com.tencent.mtt.log.plugin.hook;

import com.tencent.mtt.log.internal.plugin.Plugin;

import org.json.JSONException;

/**
 * The hook plugin as the SDK drives it: switched on or off, given a JSON array of methods to hook,
 * and reporting each hooked call to a callback.
 */
public interface HookPluginStub extends Plugin {

  void setEnabled(boolean enable);

  void doHook(HookCallback callback, String config) throws JSONException;

  void setLevel(int level);

  int getLevel();

  interface HookCallback {
    void onHookedMethodCalled();
  }
}
