package com.tencent.mtt.log.utils;

import android.text.TextUtils;

import java.util.UUID;

public class DebugFlags {

  /** True when the typed text is exactly the command. */
  public static boolean isSame(String command, String text) {
    return TextUtils.equals(command, text);
  }

  public static boolean isEmpty(String s) {
    return TextUtils.isEmpty(s);
  }

  public static String createDebugId() {
    return UUID.randomUUID().toString().replace("-", "");
  }
}
