/*
 * Sends the state "begin" through DebugStateRequest.execute.
 */
package com.tencent.mtt.log.plugin.hook.request;

public class DebugBeginRequest extends DebugStateRequest {

  @Override
  public String getState() {
    return "begin";
  }
}
