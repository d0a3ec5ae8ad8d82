/*
 * Writes several files into one zip archive, and stores or loads a single Serializable object in a
 * file with Java object streams. Each method reports an I/O failure by returning false or null
 * rather than throwing.
 */
package com.tencent.wnsnetsdk.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Zips the given files (null entries and missing files are skipped) into zipFile. Returns
     * true when the zip was written.
     */
    public static boolean zip(File[] files, File zipFile) {
        if (files == null || zipFile == null) {
            return false;
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buf = new byte[8192];
            for (File f : files) {
                if (f == null || !f.isFile()) {
                    continue;
                }
                // Entries are flat and named by the file name alone, so two files with one name
                // from different folders make putNextEntry throw a ZipException, and the method
                // returns false.
                zos.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    int n;
                    // Copies in 8 KB pieces until read returns -1.
                    while ((n = in.read(buf)) > 0) {
                        zos.write(buf, 0, n);
                    }
                }
                zos.closeEntry();
            }
            // An empty or all-skipped array still yields a valid empty zip and true.
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The object and everything it references must be Serializable; a NotSerializableException is
     * an IOException and so gives false.
     */
    public static boolean writeObj2File(File file, Object obj) {
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
            oos.writeObject(obj);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The object stored by writeObj2File, or null when the file is missing or unreadable.
     */
    public static Object readObjFromFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))) {
            return ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A class missing from this build or a truncated file both end here as null, the same
            // as an absent file.
            return null;
        }
    }
}
