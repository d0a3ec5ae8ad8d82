package com.tencent.component.core.multiprocessstorage.preferencesprovider.base;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Base of the table cursors: reads a column of the current row by name, null when the row holds
 * null.
 */
public abstract class AbstractCursor extends CursorWrapper {

    public AbstractCursor(Cursor cursor) {
        super(cursor);
    }

    public String getStringOrNull(String colName) {
        int index = getColumnIndexOrThrow(colName);
        return isNull(index) ? null : getString(index);
    }

    public Long getLongOrNull(String colName) {
        int index = getColumnIndexOrThrow(colName);
        return isNull(index) ? null : getLong(index);
    }
}
