package com.tencent.mtt.log.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

  public static boolean isSdcardAvailable() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /** The SDK's root folder, "LogSDK" in the app's external files (or the given sub folder of it). */
  public static File getLogSdkDir(Context context, String subDir) {
    File base = context.getExternalFilesDir(null);
    if (base == null) {
      base = context.getFilesDir();
    }
    File root = getSubDir(base, "LogSDK");
    return subDir == null ? root : getSubDir(root, subDir);
  }

  /** The named folder under parent, made when missing; null when it can't be made. */
  public static File getSubDir(File parent, String name) {
    if (parent == null) {
      return null;
    }
    File dir = new File(parent, name);
    if (!dir.isDirectory() && !dir.mkdirs()) {
      return null;
    }
    return dir;
  }

  /** Deletes what the folder holds; the folder stays. */
  public static void clearDirectory(File dir) {
    File[] files = dir == null ? null : dir.listFiles();
    if (files == null) {
      return;
    }
    for (File file : files) {
      if (file.isDirectory()) {
        clearDirectory(file);
      }
      file.delete();
    }
  }
}
