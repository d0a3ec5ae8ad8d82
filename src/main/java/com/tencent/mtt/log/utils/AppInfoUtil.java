/*
 * Reads a Context's package name and version name. A null context gives null, and so does any
 * failure while looking up the package info.
 */
package com.tencent.mtt.log.utils;

import android.content.Context;

public class AppInfoUtil {

  public static String getPackageName(Context context) {
    return context == null ? null : context.getPackageName();
  }

  public static String getVersionName(Context context) {
    if (context == null) {
      return null;
    }
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (Exception e) {
      return null;
    }
  }
}
