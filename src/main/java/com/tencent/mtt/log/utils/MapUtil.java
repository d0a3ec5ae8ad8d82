package com.tencent.mtt.log.utils;

import java.util.Collection;
import java.util.Map;

public class MapUtil {

  public static boolean isEmpty(Collection collection) {
    return collection == null || collection.isEmpty();
  }

  /** Hands each entry of the map (if any) to the consumer. */
  public static void forEach(Map map, EntryConsumer consumer) {
    if (map == null || consumer == null) {
      return;
    }
    for (Object entry : map.entrySet()) {
      consumer.onEntry((Map.Entry) entry);
    }
  }

  public interface EntryConsumer {
    void onEntry(Map.Entry entry);
  }
}
