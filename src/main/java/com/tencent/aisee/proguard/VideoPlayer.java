/*
 * Wraps the file in a content uri from the FileProvider whose authority is the package name plus
 * .aisee.fileprovider. The viewer is granted read access. When no app can play video, a toast is
 * shown instead of crashing.
 */
package com.tencent.aisee.proguard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Plays a local video in the system's player, shared through the SDK's FileProvider.
 */
public class VideoPlayer {
    public static void play(Activity activity, String path) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".aisee.fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, "没有可以播放视频的应用");
        }
    }
}
