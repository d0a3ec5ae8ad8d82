package com.tencent.mtt.log.internal.write;

/**
 * An event for a recorder: its type prefix, its merge key and its report entry.
 */
public abstract class LogEvent {

  public final JsonSerializable payload;

  public LogEvent(JsonSerializable payload) {
    this.payload = payload;
  }

  public abstract String getPrefix();

  public abstract String getKey();

  public abstract String buildLogContent();
}
