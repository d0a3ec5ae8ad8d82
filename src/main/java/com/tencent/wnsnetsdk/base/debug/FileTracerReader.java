package com.tencent.wnsnetsdk.base.debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads back what a FileTracer wrote.
 */
public class FileTracerReader {

    public final FileTracerConfig config;

    public FileTracerReader(FileTracerConfig config) {
        this.config = config;
    }

    /**
     * Copies the log file of the day of time into destDir (appending when append is set) and
     * returns the copy, or null when there is no such file.
     */
    public File pack(long time, File destDir, boolean append) {
        File src = config.getRootDir() == null ? null : config.getFileForTime(time);
        if (src == null || !src.isFile()) {
            return null;
        }
        destDir.mkdirs();
        File dest = new File(destDir, src.getName());
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest, append)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return dest;
    }
}
