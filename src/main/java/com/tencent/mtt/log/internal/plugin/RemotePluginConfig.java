/*
 * Fetches the remote plugin list and keeps it as a map from key to PluginInfo. fetchPluginListSync
 * clears the map, sends a FetchRequest whose listener routes the result back to handleFetchResult,
 * and then counts the attempt. handleFetchResult parses the message, attaches the response to the
 * request and rebuilds the map from the response entries.
 */
package com.tencent.mtt.log.internal.plugin;

import java.util.HashMap;
import java.util.Map;

import com.tencent.mtt.log.utils.MapUtil;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.internal.exception.LogSdkException;

public class RemotePluginConfig {

  public Map configMap;

  // counts fetch attempts; further fetches are refused after two
  public static int fetchCount = 0;

  public RemotePluginConfig() {
    configMap = null;
  }

  public static Map accessConfigMap(RemotePluginConfig owner) {
    return owner.configMap;
  }

  private void handleFetchResult(FetchRequest request, int resultCode, String resultMsg) {

    InternalLogger.debug(
        "LOGSDK_RemotePluginConfig", "handleFetchResult, onResult, resultCode: "+resultCode+", resultMsg: "+resultMsg);
    // Parse and memory errors are logged and swallowed. If parsing fails, the map stays null; if a
    // failure happens partway through iterating the entries, the map holds only the entries added
    // so far.
    do {
      try {
        RemoteConfigResponse response = new RemoteConfigResponse();
        response.parse(resultMsg);
        request.setResponse(response);
        configMap = new HashMap();
        MapUtil.forEach(response.data.entries, new ConfigEntryConsumer(this));
      } catch (Exception | OutOfMemoryError e) {
        InternalLogger.error("LOGSDK_RemotePluginConfig", e);
      }
    } while (false);

  }

  public static void dispatchFetchResult(
      RemotePluginConfig owner, FetchRequest request, int resultCode, String resultMsg) {
    owner.handleFetchResult(request, resultCode, resultMsg);
  }

  public Map getConfigMap() {
    return configMap;
  }

  public void fetchPluginListSync() throws LogSdkException {
    InternalLogger.debug("LOGSDK_RemotePluginConfig", "fetchPluginListSync");
    if (fetchCount >= 2) {
        throw new LogSdkException(8301, "ERROR_PLUGIN_LIST_REQ_TOO_OFTEN");
    }

    // Because the map is cleared first, getConfigMap returns null until a result has been parsed.
    configMap = null;
    FetchRequest request = new FetchRequest();
    request.listener = new FetchResultListener(this, request);
    request.execute();
    fetchCount++;
  }
}
