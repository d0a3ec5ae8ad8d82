/*
 * Subclasses supply only the state string. Callers set the four public fields, then call execute,
 * which posts the JSON body and reports a code and message to the callback.
 */
package com.tencent.mtt.log.plugin.hook.request;

import com.tencent.mtt.log.internal.exception.LogSdkException;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.internal.request.LogServerClient;
import com.tencent.mtt.log.internal.request.callback.FetchCallback;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Tells the log server's /debug that a debug session began, ended or restarted.
 */
public abstract class DebugStateRequest {

  public String packageName;
  public String guid;
  public String debugId;
  public FetchCallback callback;

  public abstract String getState();

  public void execute() {
    // 0 means success, and msg then holds the server's reply.
    int code = 0;
    String msg;
    try {
      JSONObject body = new JSONObject();
      body.put("state", getState());
      body.put("packageName", packageName);
      body.put("guid", guid);
      body.put("debugId", debugId);
      msg = LogServerClient.post("/debug", "application/json",
          body.toString().getBytes(StandardCharsets.UTF_8), null);
    } catch (LogSdkException e) {
      // A LogSdkException passes its own code and message through.
      code = e.getErrorCode();
      msg = e.getErrorMessage();
    } catch (Exception e) {
      code = -1;
      // Any other exception becomes code -1. A message-less exception gives the text "null".
      msg = String.valueOf(e.getMessage());
    }
    InternalLogger.info("LOGSDK_DebugStateRequest", getState() + ": " + code + ", " + msg);
    // The callback is optional. When it is set, it runs on the thread that called execute, after
    // the outcome has been logged.
    if (callback != null) {
      callback.onResult(code, msg);
    }
  }
}
