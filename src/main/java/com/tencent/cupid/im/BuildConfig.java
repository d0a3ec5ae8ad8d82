package com.tencent.cupid.im;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean FinalRelease = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.cupid.im";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.10.1.77";
  public static final int VERSION_CODE = 110014;
}
