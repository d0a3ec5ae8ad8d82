/*
 * Scopes reads and writes to one module name. Each put turns its value into a string and inserts a
 * (module, key, value) row through the ContentResolver; the provider's unique constraint makes
 * that a replace. Each getter queries that single row and parses the string back.
 */
package com.tencent.component.core.multiprocessstorage.preferencesprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tencent.component.core.multiprocessstorage.preferencesprovider.preferences.PreferencesColumns;
import com.tencent.component.core.multiprocessstorage.preferencesprovider.preferences.PreferencesCursor;

import java.util.NoSuchElementException;

/**
 * The keys of one module in {@link PreferencesProvider}. Values are stored as strings. A getter
 * throws when the key is absent or its value does not parse.
 */
public class PreferencesStorageModule {

    /**
     * Matches exactly one (module, key) pair. The module and key are bound as arguments, not
     * spliced into the SQL.
     */
    private static final String SELECTION = PreferencesColumns.MODULE + "=? AND " + PreferencesColumns.KEY + "=?";

    private final ContentResolver mResolver;
    private final String mModule;

    public PreferencesStorageModule(Context context, String module) {
        mResolver = context.getContentResolver();
        mModule = module;
    }

    public boolean getBoolean(String key) {
        // parseBoolean never throws. Anything other than "true" in any case, including a null
        // value, gives false.
        return Boolean.parseBoolean(read(key));
    }

    public float getFloat(String key) {
        // A bad string throws NumberFormatException, and a null value throws NullPointerException.
        // For example, put(key, 1.5f) stores "1.5", which reads back as 1.5.
        return Float.parseFloat(read(key));
    }

    public int getInt(String key) {
        // A value stored by put(key, 3000000000L) is out of int range and throws
        // NumberFormatException here, while getLong reads it.
        return Integer.parseInt(read(key));
    }

    public long getLong(String key) {
        return Long.parseLong(read(key));
    }

    public String getString(String key) {
        return read(key);
    }

    public void put(String key, boolean value) {
        write(key, String.valueOf(value));
    }

    public void put(String key, float value) {
        write(key, String.valueOf(value));
    }

    public void put(String key, int value) {
        write(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        write(key, String.valueOf(value));
    }

    public void put(String key, String value) {
        write(key, value);
    }

    public void remove(String key) {
        // Deletes this module's row for the key. A key that is absent deletes nothing.
        mResolver.delete(PreferencesColumns.CONTENT_URI, SELECTION, new String[]{mModule, key});
    }

    private String read(String key) {
        Cursor c = mResolver.query(PreferencesColumns.CONTENT_URI, null, SELECTION, new String[]{mModule, key}, null);
        // query returns null when the resolver finds no provider for the uri.
        if (c == null) {
            throw new IllegalStateException("no provider for " + PreferencesColumns.CONTENT_URI);
        }
        PreferencesCursor cursor = new PreferencesCursor(c);
        try {
            // The unique (module, key) constraint allows at most one row, so the first row holds
            // the value.
            if (!cursor.moveToFirst()) {
                throw new NoSuchElementException(mModule + "/" + key);
            }
            return cursor.getValue();
        } finally {
            // Closed in finally, so the cursor is also released when an absent key throws.
            cursor.close();
        }
    }

    private void write(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(PreferencesColumns.MODULE, mModule);
        values.put(PreferencesColumns.KEY, key);
        values.put(PreferencesColumns.VALUE, value);
        // Relies on the provider's ON CONFLICT REPLACE rule to overwrite an existing key. The
        // returned uri is ignored.
        mResolver.insert(PreferencesColumns.CONTENT_URI, values);
    }
}
