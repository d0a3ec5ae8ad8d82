/*
 * Returns the current process's name as the platform's Application.getProcessName reports it.
 */
package com.tencent.mtt.log.utils;

import android.app.Application;

public class ProcessUtil {

  public static String getProcessName() {
    return Application.getProcessName();
  }
}
