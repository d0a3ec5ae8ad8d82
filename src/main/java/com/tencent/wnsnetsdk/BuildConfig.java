package com.tencent.wnsnetsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.wnsnetsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 0;
  public static final String VERSION_NAME = "3.1.0";
  // Fields from default config.
  @Deprecated
  public static final String APPLICATION_ID = "com.tencent.wnsnetsdk";
  public static final int WNS_Build_Is_Debug = 0;
  public static final String WNS_SDK_VERSION = "5.2.0.26";
}
