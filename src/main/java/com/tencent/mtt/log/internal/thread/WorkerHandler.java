/*
 * Starts a named HandlerThread at construction and binds a Handler to its looper, so posted tasks
 * and callback messages run on that thread in order.
 */
package com.tencent.mtt.log.internal.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A handler on its own named thread.
 */
public class WorkerHandler {

  public final HandlerThread thread;
  public final Handler handler;

  public WorkerHandler(String name, Handler.Callback callback) {
    thread = new HandlerThread(name);
    thread.start();
    handler = new Handler(thread.getLooper(), callback);
  }

  public void post(Runnable task, long delayMillis) {
    handler.postDelayed(task, delayMillis);
  }
}
