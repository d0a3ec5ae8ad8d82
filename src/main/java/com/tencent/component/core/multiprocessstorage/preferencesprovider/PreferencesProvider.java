/*
 * Serves one table through a ContentProvider. onCreate only builds a SQLiteOpenHelper, which
 * creates the table on first open and forwards create, open and upgrade events to
 * PreferencesSQLiteOpenHelperCallbacks. Each data method checks the uri through table and runs on
 * the helper's database. Writes notify observers of the uri, and query registers its cursor for
 * that same uri.
 */
package com.tencent.component.core.multiprocessstorage.preferencesprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.tencent.component.core.multiprocessstorage.preferencesprovider.preferences.PreferencesColumns;

/**
 * Content provider over the SQLite {@code preferences} table, so that every process of the app
 * reads and writes one store. The authority is set by {@link #setAuthority} before
 * {@link PreferencesColumns} is first used.
 */
public class PreferencesProvider extends ContentProvider {

    public final static String TAG = "PreferencesProvider";
    public static final String DATABASE_FILE_NAME = "preferences.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * The unique (module, key) constraint with ON CONFLICT REPLACE means inserting an existing
     * pair deletes the old row and adds a new one. Insert therefore acts as a put, and the new row
     * gets a fresh _id.
     */
    public static final String SQL_CREATE_TABLE_PREFERENCES = "CREATE TABLE IF NOT EXISTS "
            + PreferencesColumns.TABLE_NAME + " ( "
            + PreferencesColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + PreferencesColumns.MODULE + " TEXT, "
            + PreferencesColumns.KEY + " TEXT NOT NULL, "
            + PreferencesColumns.VALUE + " TEXT, "
            + "CONSTRAINT unique_module_key UNIQUE (" + PreferencesColumns.MODULE + ", "
            + PreferencesColumns.KEY + ") ON CONFLICT REPLACE )";

    /**
     * Public and not final. Both fields are null until setAuthority runs.
     */
    public static String AUTHORITY;
    public static String CONTENT_URI_BASE;

    public static void setAuthority(String authority) {
        AUTHORITY = authority;
        CONTENT_URI_BASE = "content://" + authority;
    }

    private final PreferencesSQLiteOpenHelperCallbacks mCallbacks = new PreferencesSQLiteOpenHelperCallbacks();
    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Building the helper opens nothing. The database file is created or opened on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new SQLiteOpenHelper(getContext(), DATABASE_FILE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The pre and post hooks run on either side of CREATE TABLE, inside the helper's
                // onCreate.
                mCallbacks.onPreCreate(getContext(), db);
                db.execSQL(SQL_CREATE_TABLE_PREFERENCES);
                mCallbacks.onPostCreate(getContext(), db);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                mCallbacks.onOpen(getContext(), db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Upgrading is left entirely to the callbacks. This class itself changes no schema
                // on a version bump.
                mCallbacks.onUpgrade(getContext(), db, oldVersion, newVersion);
            }
        };
        return true;
    }

    /**
     * Accepts a uri only when its last path segment equals TABLE_NAME. A uri ending in a row id,
     * such as the one insert returns, is rejected with IllegalArgumentException.
     */
    private static String table(Uri uri) {
        if (!PreferencesColumns.TABLE_NAME.equals(uri.getLastPathSegment())) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return PreferencesColumns.TABLE_NAME;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null sortOrder falls back to PreferencesColumns.DEFAULT_ORDER. Grouping and having are
        // always null.
        Cursor cursor = mOpenHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder == null ? PreferencesColumns.DEFAULT_ORDER : sortOrder);
        // Ties the cursor to this uri, so the notifyChange calls in insert, update and delete
        // reach its observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow throws SQLException instead of returning -1. Because of the REPLACE
        // conflict rule, a duplicate (module, key) does not fail.
        long id = mOpenHelper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        int count = mOpenHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
