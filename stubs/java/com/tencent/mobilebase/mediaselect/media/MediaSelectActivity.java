// Stand-in for the maker's media selector SDK (com.tencent.mobilebase.mediaselect), which can't be had.
package com.tencent.mobilebase.mediaselect.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.database.Cursor;

import com.tencent.mobilebase.mediaselect.media.config.DVListConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The selector's screen, here the system's document picker: the picked files (at most maxNum,
 * videos within videoMaxSize) are copied into fileCachePath and answered as "result".
 */
public class MediaSelectActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        DVListConfig config = MediaSelectorManager.config;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, config.mediaType.mimeTypes)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.multiSelect);
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        DVListConfig config = MediaSelectorManager.config;
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            if (paths.size() >= config.maxNum) {
                break;
            }
            String type = getContentResolver().getType(uri);
            String path = copy(uri, config.fileCachePath != null ? config.fileCachePath : getCacheDir().getPath());
            if (path == null) {
                continue;
            }
            if (type != null && type.startsWith("video") && config.videoMaxSize > 0
                    && new File(path).length() > config.videoMaxSize * 1024) {
                new File(path).delete();
                continue;
            }
            paths.add(path);
        }
        if (paths.isEmpty() || paths.size() < config.minNum) {
            setResult(RESULT_CANCELED);
        } else {
            if (MediaSelectorManager.listener != null) {
                MediaSelectorManager.listener.onSelectMedia(paths);
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", paths));
        }
        finish();
    }

    private String copy(Uri uri, String dir) {
        String name = "media_" + System.nanoTime();
        try (Cursor cursor = getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = System.nanoTime() + "_" + cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        File target = new File(dir, name);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
