// Stand-in for the hook plugin's API (com.tencent.mtt.hookplugin), which ships in a downloaded APK
// that can't be had: the entry that installs method hooks.
package com.tencent.mtt.hookplugin;

import org.json.JSONArray;

public interface IHookEntry {
  void setLogger(ILogger logger);

  void startHook(JSONArray config);
}
