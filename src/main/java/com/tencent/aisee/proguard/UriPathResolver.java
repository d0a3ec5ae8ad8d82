/*
 * Turns a picked uri into a readable path. A file uri gives its own path. Any other uri is
 * streamed through the ContentResolver into a new cache-dir file, and that file's path is
 * returned; any failure gives null.
 */
package com.tencent.aisee.proguard;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file path for a picked uri: the path itself for a file uri, else a copy in the cache dir.
 */
public class UriPathResolver {
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The timestamp keeps repeated picks of one uri apart. For example, the last segment
        // image.jpg becomes pick_<millis>_image.jpg.
        File copy = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + "_" + uri.getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // openInputStream can return null. That case gives null here, just like an exception.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Copies in chunks of up to 8192 bytes until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
