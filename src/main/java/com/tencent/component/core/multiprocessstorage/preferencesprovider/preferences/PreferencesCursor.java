package com.tencent.component.core.multiprocessstorage.preferencesprovider.preferences;

import android.database.Cursor;

import com.tencent.component.core.multiprocessstorage.preferencesprovider.base.AbstractCursor;

/**
 * Cursor wrapper for the {@code preferences} table.
 */
public class PreferencesCursor extends AbstractCursor implements PreferencesModel {
    /**
     * Getters read the current row of the wrapped cursor by column name.
     */
    public PreferencesCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Get the {@link PreferencesColumns#_ID} value.
     * Cannot be {@code null}.
     */
    @Override
    public long getId() {
        // _id and key are required: a null in the row throws instead of returning a default.
        Long res = getLongOrNull(PreferencesColumns._ID);
        if (res == null)
            throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * Get the {@link PreferencesColumns#MODULE} value.
     * Can be {@code null}.
     */
    @Override
    public String getModule(){
        // module and value are optional and come back as null when the row holds null.
        return getStringOrNull(PreferencesColumns.MODULE);
    }

    /**
     * Get the {@link PreferencesColumns#KEY} value.
     * Cannot be {@code null}.
     */
    @Override
    public String getKey(){
        String res = getStringOrNull(PreferencesColumns.KEY);
        if (res == null)
            throw new NullPointerException("The value of 'key' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * Get the {@link PreferencesColumns#VALUE} value.
     *
     * Can be {@code null}.
     */
    @Override
    public String getValue() {
        return getStringOrNull(PreferencesColumns.VALUE);
    }
}
