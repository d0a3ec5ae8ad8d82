package com.tencent.mtt.log.action.event;

import org.json.JSONObject;

/**
 * A debug command's answer: responseType 1 (a command: commandType for the hook debugger, status
 * for capture) or 2 (the session ended), with the debug session's id.
 */
public class ResponseEvent {

  public int responseType;
  public int responseResult;
  public int commandType;
  public int status;
  public String debugId;
  public String receiver;

  public static ResponseEvent parse(String baseJson, String contentJson) throws Exception {
    JSONObject base = new JSONObject(baseJson);
    JSONObject content = new JSONObject(contentJson == null ? "{}" : contentJson);
    ResponseEvent event = new ResponseEvent();
    event.responseType = base.optInt("responseType");
    event.responseResult = base.optInt("responseResult");
    event.commandType = base.optInt("commandType", content.optInt("commandType"));
    event.status = base.optInt("status", content.optInt("status"));
    event.debugId = content.optString("debugId", null);
    event.receiver = content.optString("receiver", null);
    return event;
  }
}
