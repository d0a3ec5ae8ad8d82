// Stand-in for the hook plugin's API (com.tencent.mtt.hookplugin), which ships in a downloaded APK
// that can't be had: the logger a hook entry reports to.
package com.tencent.mtt.hookplugin;

import org.json.JSONObject;

public interface ILogger {
  void logData(String tag, JSONObject data);

  void logRunningInfo(String tag, String message);
}
