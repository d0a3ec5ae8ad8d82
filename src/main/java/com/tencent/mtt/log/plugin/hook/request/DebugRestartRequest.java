/*
 * Sends the state "restart" through DebugStateRequest.execute.
 */
package com.tencent.mtt.log.plugin.hook.request;

public class DebugRestartRequest extends DebugStateRequest {

  @Override
  public String getState() {
    return "restart";
  }
}
