/*
 * Saves screen captures as JPEG files in a debug_captures directory and can empty that directory.
 * Both saveImage and clearCapturesDir find the directory through getCapturesDir. getCapturesDir
 * builds it lazily from the SDK context and caches it in a static field that all callers share.
 */
package com.tencent.mtt.log.plugin.onlinedebug;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mtt.log.utils.FileUtil;
import com.tencent.mtt.log.internal.LogContext;
import com.tencent.mtt.log.internal.logging.InternalLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 负责文件存取工作。
 */
public class CapturesStorage {

    private static final String TAG = "LOGSDK_CapturesStorage";
    /**
     * Cache for getCapturesDir, reused only while the directory still exists, so a deleted
     * directory is resolved again on the next call.
     */
    public static File capturesDir;

    public static String saveImage(Bitmap image, CaptureRecord userAction) {
        if (image == null) {
            InternalLogger.error(TAG, "bitmap is null, cant save image");
            return null;
        }

        if (userAction == null) {
            InternalLogger.error(TAG, "userAction is null, cant save image");
            return null;
        }

        File capturesDir = getCapturesDir();
        if (capturesDir == null || !capturesDir.exists()) {
            InternalLogger.error(TAG, "capturesDir does not exist, cant save image");
            return null;
        }

        // The name comes from the record: for example, time "1200" and path "main" give
        // "1200_main.jpg", and an existing file with that name is overwritten.
        String fn = userAction.time + "_" + userAction.path + ".jpg";
        File imageFile = new File(capturesDir, fn);
        if (!imageFile.exists()) {
            try {
                // A failed create is only logged, because the FileOutputStream below creates or
                // truncates the file itself.
                boolean created = imageFile.createNewFile();
                InternalLogger.info(TAG, "saveImage, create new file result: " + created);
            } catch (IOException e) {
                InternalLogger.exception(TAG, "saveImage, create new file fail", e);
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // Writes JPEG at quality 85. Compress or write failures are logged rather than thrown,
            // so the absolute path is still returned once the directory checks have passed.
            image.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
        } catch (Throwable t) {
            InternalLogger.exception(TAG, "saveImage, compress bitmap", t);
        } finally {
            // Once the directory checks pass, the bitmap is recycled in every case, so callers
            // must not use it after handing it in.
            image.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    InternalLogger.exception(TAG, "saveImage, close fos", e);
                }
            }
        }

        return imageFile.getAbsolutePath();
    }

    public static void clearCapturesDir() {
        File capturesDir = getCapturesDir();
        try {
            FileUtil.clearDirectory(capturesDir);
        } catch (Throwable t) {
            InternalLogger.exception(TAG, "clearCapturesDir", t);
        }
    }

    /**
     * Synchronized so that concurrent first calls do not race on the static cache. Returns null
     * when no context exists. Otherwise it resolves log SDK dir/pangolin/debug_captures, and an
     * exception there leaves the previous cache value as the result.
     */
    public static synchronized File getCapturesDir() {
        if (capturesDir != null && capturesDir.exists()) {
            return capturesDir;
        }

        Context context = LogContext.getContext();
        if (context == null) {
            InternalLogger.error(TAG, "getCapturesDir, context is null!");
            return null;
        }

        //RootDir
        try {
            File logSDKDir = FileUtil.getLogSdkDir(context, null);
            File rootDir = FileUtil.getSubDir(logSDKDir, "pangolin"); //根目录

            capturesDir = FileUtil.getSubDir(rootDir, "debug_captures");
            InternalLogger.info(TAG, "getCapturesDir, " +
                    (capturesDir == null ? "null path" : capturesDir.getAbsolutePath()));
            return capturesDir;
        } catch (Exception e) {
            InternalLogger.exception(TAG, "getCapturesDir, error: ", e);
        }

        return capturesDir;
    }

}
