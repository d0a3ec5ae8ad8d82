package com.tencent.aisee.proguard;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serialized objects in files of the app's files directory.
 */
public class FileCacheUtils {

    public static boolean save(Context context, Serializable object, String name) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The object stored under name, or null when there is none or it cannot be read. */
    public static Object readObject(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
