package com.tencent.mtt.log.internal.write;

/**
 * Collects one type of LogEvent for reporting.
 */
public interface EventRecorder {
  void record(LogEvent event);
}
