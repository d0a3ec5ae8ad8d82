/*
 * Sends the state "end" through DebugStateRequest.execute.
 */
package com.tencent.mtt.log.plugin.hook.request;

public class DebugEndRequest extends DebugStateRequest {

  @Override
  public String getState() {
    return "end";
  }
}
