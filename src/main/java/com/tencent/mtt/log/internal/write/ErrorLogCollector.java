/*
 * A map-entry callback that casts each value to LogEvent and appends its built report entry to the
 * list given at construction.
 */
package com.tencent.mtt.log.internal.write;

import com.tencent.mtt.log.utils.MapUtil;

import java.util.List;
import java.util.Map;

/**
 * Adds each event's report entry to the list.
 */
public class ErrorLogCollector implements MapUtil.EntryConsumer {

  public final List list;

  public ErrorLogCollector(List list) {
    this.list = list;
  }

  @Override
  public void onEntry(Map.Entry entry) {
    list.add(((LogEvent) entry.getValue()).buildLogContent());
  }
}
