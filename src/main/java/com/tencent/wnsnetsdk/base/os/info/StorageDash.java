/*
 * Tells whether external storage is mounted; read-only or removed media count as not available.
 */
package com.tencent.wnsnetsdk.base.os.info;

import android.os.Environment;

/**
 * Storage facts.
 */
public class StorageDash {

    public static boolean hasExternal() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
