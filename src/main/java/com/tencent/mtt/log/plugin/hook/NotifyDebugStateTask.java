/*
 * Wraps a DebugStateRequest so it can run as a Runnable. The request and its callback run on
 * whatever thread runs this task.
 */
package com.tencent.mtt.log.plugin.hook;

import com.tencent.mtt.log.plugin.hook.request.DebugStateRequest;

public class NotifyDebugStateTask implements Runnable {

  public final DebugStateRequest request;

  public NotifyDebugStateTask(DebugStateRequest request) {
    this.request = request;
  }

  @Override
  public void run() {
    request.execute();
  }
}
