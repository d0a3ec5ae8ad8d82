/*
 * Runnable form of CapturesStorage.clearCapturesDir, so the clearing can be posted to a thread.
 */
package com.tencent.mtt.log.plugin.onlinedebug;

/**
 * Clears old captures.
 */
public class CleanupTask implements Runnable {

  @Override
  public void run() {
    CapturesStorage.clearCapturesDir();
  }
}
