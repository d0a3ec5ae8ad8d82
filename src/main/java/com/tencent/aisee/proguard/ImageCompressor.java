package com.tencent.aisee.proguard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks an image before upload. A file within maxSizeMb is uploaded as it is; a larger one is
 * scaled down and re-encoded as JPEG into the cache dir, lowering the quality until it fits.
 * Any failure gives back the original path.
 */
public class ImageCompressor {
    public static String compress(String path, Context context, int maxSizeMb) {
        long limit = maxSizeMb * 1024L * 1024L;
        File source = new File(path);
        if (source.length() <= limit) {
            return path;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return path;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int quality = 90;
            do {
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                quality -= 10;
            } while (out.size() > limit && quality > 10);
            File target = new File(context.getCacheDir(), "aisee_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream file = new FileOutputStream(target)) {
                out.writeTo(file);
            }
            return target.getPath();
        } catch (Exception e) {
            return path;
        }
    }
}
