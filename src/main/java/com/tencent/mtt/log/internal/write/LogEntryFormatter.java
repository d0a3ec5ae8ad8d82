/*
 * Holds the fields of one report entry and renders them as a single JSON object text, with the
 * payload's own JSON nested under content.
 */
package com.tencent.mtt.log.internal.write;

import org.json.JSONObject;

/**
 * One report entry as JSON: time, level, business, category, thread id, repeat count and the
 * payload's JSON.
 */
public class LogEntryFormatter {

  public final long time;
  public final int level;
  public final String business;
  public final String category;
  public final long threadId;
  public final JsonSerializable payload;
  public final int count;

  public LogEntryFormatter(long time, int level, String business, String category, long threadId,
      JsonSerializable payload, int count) {
    this.time = time;
    this.level = level;
    this.business = business;
    this.category = category;
    this.threadId = threadId;
    this.payload = payload;
    this.count = count;
  }

  public String format() {
    try {
      JSONObject json = new JSONObject();
      json.put("time", time);
      json.put("level", level);
      json.put("business", business);
      json.put("category", category);
      json.put("threadId", threadId);
      json.put("count", count);
      // The payload must produce the text of a JSON object; an array, invalid JSON or a null
      // payload ends in the catch.
      json.put("content", new JSONObject(payload.toJson()));
      return json.toString();
    } catch (Exception e) {
      // Any failure yields "{}", an empty object, so callers get parsable JSON either way.
      return "{}";
    }
  }
}
