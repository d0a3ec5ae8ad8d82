package com.tencent.mtt.log.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

  /** For example 20261217_154000_123: usable in a file name. */
  public static String format(long millis) {
    return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(millis));
  }
}
