/*
 * Two int constants, one named for release builds and one for debug builds.
 */
package com.tencent.cupid.im;

public final class TimWrapperKt {

    public static final int RELEASE_IMSDK_APPID = 0;

    public static final int DEBUG_IMSDK_APPID = 0;

}
