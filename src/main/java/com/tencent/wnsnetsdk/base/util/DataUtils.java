/*
 * Moves byte arrays through Parcels with a null marker, and turns Serializable objects into bytes
 * and back with Java object streams. The two Parcel methods only work as a pair, since
 * readParcelBytes expects the length prefix that writeParcelBytes puts first.
 */
package com.tencent.wnsnetsdk.base.util;

import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Parcel and serialization helpers.
 */
public class DataUtils {

    /**
     * Writes a length (-1 for null) and then the bytes; readParcelBytes reads it back.
     */
    public static void writeParcelBytes(Parcel dest, byte[] bytes) {
        if (bytes == null) {
            dest.writeInt(-1);
        } else {
            // The length goes first so the reader can size its array; readByteArray then needs
            // exactly that many bytes, and an empty array reads back as byte[0], not null.
            dest.writeInt(bytes.length);
            dest.writeByteArray(bytes);
        }
    }

    public static byte[] readParcelBytes(Parcel src) {
        int len = src.readInt();
        if (len < 0) {
            return null;
        }
        byte[] bytes = new byte[len];
        src.readByteArray(bytes);
        return bytes;
    }

    public static byte[] toBytes(Object obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Closing the object stream before toByteArray flushes its buffered data into bos.
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(obj);
        }
        return bos.toByteArray();
    }

    public static Object fromBytes(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return ois.readObject();
        }
    }

    /**
     * Closes a possibly null object and drops any IOException from close.
     */
    public static void closeDataObject(Closeable obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
