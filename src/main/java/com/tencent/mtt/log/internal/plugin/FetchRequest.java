package com.tencent.mtt.log.internal.plugin;

import com.tencent.mtt.log.internal.exception.LogSdkException;
import com.tencent.mtt.log.internal.request.LogServerClient;
import com.tencent.mtt.log.internal.request.callback.FetchCallback;

/**
 * Fetches the plugin list from the log server's /plugins on the caller's thread and hands the
 * body (code 0) or the error to the listener.
 */
public class FetchRequest {

  public FetchCallback listener;
  public RemoteConfigResponse response;

  public void setResponse(RemoteConfigResponse response) {
    this.response = response;
  }

  public void execute() {
    int code = 0;
    String body;
    try {
      body = LogServerClient.get("/plugins");
    } catch (LogSdkException e) {
      code = e.getErrorCode();
      body = e.getErrorMessage();
    } catch (Exception e) {
      code = -1;
      body = String.valueOf(e.getMessage());
    }
    if (listener != null) {
      listener.onResult(code, body);
    }
  }
}
