/*
 * Opens and versions the SQLite database behind the SDK's storage, which holds five tables: IP
 * info, push data, schedule info, PSKs and certificates. Each open runs initDB, which caches the
 * writable handle in mDatabase and creates any missing table with CREATE TABLE IF NOT EXISTS, so
 * repeated runs are harmless. getDB lazily opens the database for callers. Any version change, up
 * or down, drops all five tables and recreates them empty rather than moving rows across.
 */
package com.tencent.wnsnetsdk.account.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wnsnetsdk.base.debug.TraceLevel;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade drop every table on devices holding an older database,
     * discarding all cached rows.
     */
    public final static int DATABASE_VERSION = 20;

    public static String DATABASE_NAME = "WNSNetSdk_DBHelper";
    /**
     * Set either by initDB during open callbacks or by getDB. It is volatile so the double-checked
     * read in getDB sees a fully assigned value.
     */
    public volatile SQLiteDatabase mDatabase;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A LIMIT 0 query returns no rows but still exposes the table's column names, so
     * getColumnIndex shows whether columnName exists. Any error, such as a missing table, yields
     * false.
     */
    private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            cursor = db.rawQuery(sql, null);
            result = null != cursor && -1 != cursor.getColumnIndex(columnName);
        } catch (Throwable e) {
            WnsLogUtils.autoTrace(TraceLevel.INFO, "db", "", e);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    private void deleteAllTable(SQLiteDatabase db) {
        if (db == null) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "Database Object is NULL", null);
            return;
        }

        // All five drops share one transaction. If any throws SQLException,
        // setTransactionSuccessful is skipped and endTransaction rolls back every drop.
        try {
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS " + "IpInfo");
            db.execSQL("DROP TABLE IF EXISTS " + "push_data");
            db.execSQL("DROP TABLE IF EXISTS " + "SecurityInfoTable");
            db.execSQL("DROP TABLE IF EXISTS " + "sche_info");
            db.execSQL("DROP TABLE IF EXISTS " + "cert_info");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "Database deleteAllTable exception", e);
        } finally {
            // endTransaction runs in finally so the transaction is closed even after an exception.
            db.endTransaction();
        }
    }

    private void initDB(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        // A read-only handle cannot run CREATE statements, so it is neither cached nor used.
        if (db.isReadOnly()) {
            return;
        }

        // Caching here lets getDB reuse the handle the framework passes to onCreate or onOpen.
        mDatabase = db;

        createIpInfoTable(db);
        createPushDataTable(mDatabase);
        createScheInfoTable(mDatabase);
        createSecurityInfoTable(mDatabase);
        createCertInfoTable(mDatabase);

        return;
    }

    public void createCertInfoTable(SQLiteDatabase db) {
        if (db == null) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "Database Object is NULL", null);
            return;
        }

        try {
            // Each create method catches and logs its own SQLException, so one failing table does
            // not stop initDB from creating the rest.
            String statement = "CREATE TABLE IF NOT EXISTS "
                    + "cert_info"
                    + "(" + "_id" + " INTEGER PRIMARY KEY autoincrement,"
                    + "cert_base_64" + " TEXT,"
                    + "cert_version" + " INTEGER "
                    + ");";
            db.execSQL(statement);
        } catch (SQLException e) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "", e);
        }
    }

    public void createIpInfoTable(SQLiteDatabase db) {
        if (db == null) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "Database Object is NULL", null);
            return;
        }

        try {
            String statement = "CREATE TABLE IF NOT EXISTS "
                    + "IpInfo"
                    + "(" + "_id" + " INTEGER PRIMARY KEY autoincrement,"
                    + "ip" + " BLOB,"
                    + "port" + " INTEGER,"
                    + "type" + " INTEGER,"
                    + "mccmnc" + " INTEGER "
                    + ");";
            db.execSQL(statement);
        } catch (SQLException e) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "Database createIpInfoTable exception", e);
        }
    }

    public void createPushDataTable(SQLiteDatabase db) {
        if (db == null) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "Database Object is NULL", null);
            return;
        }

        try {
            String statement = "CREATE TABLE IF NOT EXISTS "
                    + "push_data"
                    + "(" + "_id" + " INTEGER PRIMARY KEY autoincrement,"
                    + "time" + " INTEGER,"
                    + "data" + " BLOB, uin INTEGER, "
                    + "add_time" + " INTEGER, src INTEGER "
                    + ");";
            db.execSQL(statement);
        } catch (SQLException e) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "", e);
        }
    }

    public void createScheInfoTable(SQLiteDatabase db) {
        if (db == null) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "Database Object is NULL", null);
            return;
        }

        try {
            String statement = "CREATE TABLE IF NOT EXISTS "
                    + "sche_info"
                    + "(" + "_id" + " INTEGER PRIMARY KEY autoincrement,"
                    + "update_time" + " INTEGER,"
                    + "apn_name" + " TEXT,"
                    + "app_id" + " INTEGER,"
                    + "sche_result" + " BLOB "
                    + ");";
            db.execSQL(statement);
        } catch (SQLException e) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "", e);
        }
    }

    public void createSecurityInfoTable(SQLiteDatabase db) {
        if (db == null) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "Database Object is NULL", null);
            return;
        }

        try {
            String statement = "CREATE TABLE IF NOT EXISTS "
                    + "SecurityInfoTable"
                    + "(" + "_id" + " INTEGER PRIMARY KEY autoincrement,"
                    + "create_time" + " INTEGER,"
                    + "expire_time" + " INTEGER,"
                    + "use_sys_encrypt" + " INTEGER,"
                    + "psk_key" + " BLOB,"
                    + "encrypt_tag" + " BLOB,"
                    + "ticket" + " BLOB,"
                    + "psk_iv" + " BLOB,"
                    + "psk_add" + " BLOB "
                    + ");";
            db.execSQL(statement);

        } catch (SQLException e) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "Database createSecurityInfoTable exception", e);
        }
    }

    /**
     * Returns null if opening fails, because the exception is logged and swallowed, so callers
     * must handle a null database. Opening triggers onCreate or onUpgrade and then onOpen, which
     * also assign mDatabase through initDB.
     */
    public SQLiteDatabase getDB() {
        if (mDatabase == null) {
            synchronized (this) {
                try {
                    if (mDatabase == null) {
                        mDatabase = getWritableDatabase();
                    }
                } catch (Throwable e) {
                    WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "Database getWritableDatabase exception", e);
                }
            }
        }

        return mDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate only creates tables. The upgrade and downgrade paths reuse it after dropping
        // tables.
        initDB(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "Downgrade database from version " + oldVersion + " to " + newVersion, null);

        if (db == null) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "Database Object is NULL", null);
            return;
        }

        try {
            deleteAllTable(db);
            // Rows are not carried over: the downgrade discards everything and recreates empty
            // tables.
            onCreate(db);
        } catch (SQLException e) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "Database onDowngrade exception", e);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Running initDB on every open recreates any table that is missing, for example one whose
        // create failed on an earlier open.
        initDB(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "Upgrading database from version " + oldVersion + " to " + newVersion, null);

        if (db == null) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "Database Object is NULL", null);
            return;
        }

        // Routes a higher stored version to the drop-and-recreate path of onDowngrade.
        if (oldVersion > newVersion) {
            onDowngrade(db, newVersion, oldVersion);
            return;
        }

        // For example, a stored version 19 opened with version 20 drops all tables, so cached IPs,
        // push data, schedule results, PSKs and certificates are lost.
        if (oldVersion < DATABASE_VERSION) {
            try {
                deleteAllTable(db);
                onCreate(db);
            } catch (SQLException e) {
                WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "Database Exception : ", e);
                // A failed first attempt is retried once with the same steps. A second failure is
                // only logged.
                try {
                    deleteAllTable(db);
                    onCreate(db);
                } catch (SQLException e1) {
                    WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "WTF...", e1);
                }
            }
        }
    }
}
