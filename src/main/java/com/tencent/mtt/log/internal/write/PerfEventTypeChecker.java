/*
 * True only for a non-empty type that starts with "PerfEvent_". Null and "" give false.
 */
package com.tencent.mtt.log.internal.write;

import android.text.TextUtils;

public class PerfEventTypeChecker {

  public static boolean isPerfEventType(String type) {
    return !TextUtils.isEmpty(type) && type.startsWith("PerfEvent_");
  }
}
