// Stand-in for the IM SDK's V2TIMImageElem (maker's SDK, not served): an image the in-process server holds, with download.
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
    public static final int V2TIM_IMAGE_TYPE_ORIGIN = 0;
    public static final int V2TIM_IMAGE_TYPE_THUMB = 1;
    public static final int V2TIM_IMAGE_TYPE_LARGE = 2;

    private final String path;
    final List<V2TIMImage> imageList = new ArrayList<>();

    V2TIMImageElem(String path) {
        this.path = path;
    }

    /** The receiver's elem: no local path, the same server images. */
    V2TIMImageElem received() {
        V2TIMImageElem e = new V2TIMImageElem(null);
        e.imageList.addAll(imageList);
        return e;
    }

    /** Puts the file on the server and lists its three sizes; false when the path is no readable file. */
    boolean upload() {
        File src = path == null ? null : new File(path);
        if (src == null || !src.isFile()) return false;
        String uuid = LocalImServer.newMessageID();
        File stored = new File(LocalImServer.imageDir(), uuid);
        try {
            copy(src, stored, null);
        } catch (Exception e) {
            return false;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stored.getPath(), o);
        // All three sizes share one stored file and the original's width and height, and getUrl
        // gives a file URL; the real SDK serves a smaller thumb and large image from network URLs.
        for (int type : new int[]{V2TIM_IMAGE_TYPE_THUMB, V2TIM_IMAGE_TYPE_ORIGIN, V2TIM_IMAGE_TYPE_LARGE}) {
            imageList.add(new V2TIMImage(type, uuid + "_" + type, stored, o.outWidth, o.outHeight));
        }
        return true;
    }

    public String getPath() {
        return path;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    /** Copies in chunks; each chunk is reported to the callback on the main thread. */
    static void copy(File from, File to, V2TIMDownloadCallback cb) throws Exception {
        long total = from.length();
        long current = 0;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                current += n;
                if (cb != null) {
                    V2ProgressInfo info = new V2ProgressInfo(current, total);
                    LocalImServer.post(() -> cb.onProgress(info));
                }
            }
        }
    }

    public static class V2TIMImage {
        private final int type;
        private final String uuid;
        private final File stored;
        private final int width;
        private final int height;

        V2TIMImage(int type, String uuid, File stored, int width, int height) {
            this.type = type;
            this.uuid = uuid;
            this.stored = stored;
            this.width = width;
            this.height = height;
        }

        public int getType() {
            return type;
        }

        public String getUUID() {
            return uuid;
        }

        /** A file URL of the server's copy. */
        public String getUrl() {
            return stored.toURI().toString();
        }

        public int getSize() {
            return (int) stored.length();
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void downloadImage(String path, V2TIMDownloadCallback callback) {
            if (path == null || !stored.isFile()) {
                LocalImServer.fail(callback, LocalImServer.ERR_INVALID_PARAMETERS);
                return;
            }
            try {
                copy(stored, new File(path), callback);
                LocalImServer.ok(callback);
            } catch (Exception e) {
                LocalImServer.post(() -> callback.onError(LocalImServer.ERR_IO, String.valueOf(e.getMessage())));
            }
        }
    }
}
