/*
 * Static build helpers that return the device brand from Build.BRAND and choose a variant code by
 * whether AppConfig reports a test environment.
 */
package app.util;

import android.os.Build;

import app.core.config.AppConfig;

public class BuildInfo {

  /**
   * 获取品牌类型.
   */
  public static String getBrand() {
    return Build.BRAND;
  }

  /**
   * 获取 Variant Code
   */
  public static int getVariantCode(String flavor) {
      if (AppConfig.isTestEnv()) {
        return 16147;
      }
    return 16146;
  }
}
