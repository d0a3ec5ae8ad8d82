/*
 * Stores account data in SQLite through a DBHelper. It keeps four kinds of record: push messages
 * per uin, certificates keyed by version, scheduling results keyed by APN name and runVer, and PSK
 * security records. Private helpers turn each record type into ContentValues for writes and
 * rebuild objects from cursor rows for reads, and every query closes its cursor in a finally
 * block. Deletes and the update-then-insert helper serialize on DB_WRITE_LOCK, and the push
 * methods are also synchronized on the instance. destroy nulls dbHelper, so it must be the last
 * call made on an instance.
 */
package com.tencent.wnsnetsdk.account.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.tencent.wnsnetsdk.base.debug.TraceLevel;
import com.tencent.wnsnetsdk.data.CertInfo;
import com.tencent.wnsnetsdk.data.PushData;
import com.tencent.wnsnetsdk.data.SecurityInfo;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地存储
 */
public class DBStorage extends AbsStorage {

    /**
     * Held by every delete and by atomicUpdateOrInsertWithId, so that an update and its fallback
     * insert cannot interleave with another write made through this lock.
     */
    public final Object DB_WRITE_LOCK = new Object();
    /**
     * Supplies the SQLiteDatabase for every method; getDB may yield null, which every method
     * except queryScheInfo checks before use.
     */
    public DBHelper dbHelper;

    public DBStorage(Context context) {
        this.dbHelper = new DBHelper(context);
    }

    /**
     * Updates the rows that match the selection and inserts values as a new row only when nothing
     * changed. It returns the inserted row id, or the count of updated rows when the update
     * matched. Example: saving cert version 3 twice returns the new row id the first time and 1
     * the second. It returns 0 for a null db, an empty table name or null values.
     */
    private long atomicUpdateOrInsertWithId(String table, String sqlSelection, String[] selectionArgs,
            ContentValues values) {

        long returnId = 0;
        SQLiteDatabase db = this.dbHelper.getDB();

        if (db == null || TextUtils.isEmpty(table) || values == null) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "atomicUpdateOrInsert args illegal", null);
            return returnId;
        }

        // Holding the lock across both steps stops another writer that uses the lock from
        // inserting the same key between the update and the insert, which would leave two rows for
        // one key.
        synchronized (DB_WRITE_LOCK) {
            int updateCount = db.update(table, values, sqlSelection, selectionArgs);
            if (updateCount <= 0) {
                // insertOrThrow raises on failure instead of returning -1; saveCertInfo and
                // saveScheInfo catch that and return 0.
                returnId = db.insertOrThrow(table, null, values);
            } else {
                returnId = updateCount;
            }
        }

        return returnId;
    }

    /**
     * Accepts null for a cursor that was never opened because rawQuery threw, and logs close
     * errors instead of throwing them, so a finally block cannot replace the query's own
     * exception.
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "cursor close err", e);
        }
    }

    /* cert */
    private ContentValues getCertInfoContentValus(CertInfo certInfo) {
        ContentValues values = new ContentValues();
        values.put("cert_base_64", certInfo.getBase64Cert());
        values.put("cert_version", certInfo.getVersion());
        return values;
    }

    /**
     * The _id read here is SQLite's row id; delCertInfoById takes that value to remove the row.
     */
    private CertInfo getCertInfoFromCursor(Cursor cursor) {
        CertInfo ret = new CertInfo();
        ret.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        ret.setBase64Cert(cursor.getString(cursor.getColumnIndex("cert_base_64")));
        ret.setVersion(cursor.getInt(cursor.getColumnIndex("cert_version")));
        return ret;
    }

    /**
     * 存储PushData
     * @param uin UIN
     * @param pushData 需要存储的PushData
     * @param pppType 存储push的类型，PUSH/PPP
     * @return 存储的storage id
     */
    @Override
    public synchronized long addPushData(long uin, PushData pushData, byte pppType) {
        SQLiteDatabase db = this.dbHelper.getDB();
        if (db != null) {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure; -1 is also returned
            // when there is no db.
            return db.insert("push_data", null, getPushContentValues(uin, pushData, pppType));
        }
        return -1;
    }

    private ContentValues getPushContentValues(long uin, PushData pushData, byte pppType) {
        ContentValues values = new ContentValues();
        values.put("time", pushData.getTime());
        values.put("add_time", pushData.getAddTime());
        values.put("data", pushData.getData());
        values.put("uin", uin);
        // The byte is stored as its int value, so a pppType of -1 is kept as -1 and narrowed back
        // unchanged by getPushDataFromCursor.
        values.put("src", pppType);
        return values;
    }

    private PushData getPushDataFromCursor(Cursor cursor) {
        PushData pushData = PushData.create();
        pushData.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        pushData.setData(cursor.getBlob(cursor.getColumnIndex("data")));
        pushData.setAddTime(cursor.getLong(cursor.getColumnIndex("add_time")));
        int type = cursor.getInt(cursor.getColumnIndex("src"));
        pushData.setSrc((byte)type);
        return pushData;
    }

    /* security info */
    private ContentValues getSecurityInfoContentValues(SecurityInfo securityInfo) {
        ContentValues values = new ContentValues();
        values.put("create_time", securityInfo.getCreateTime());
        values.put("expire_time", securityInfo.getExpireTime());
        // Stored as 1 or 0; getSecurityInfoFromCursor treats only 1 as true.
        values.put("use_sys_encrypt", securityInfo.isUseSysEncrypt() ? 1 : 0);
        values.put("psk_key", securityInfo.getPskKey());
        values.put("encrypt_tag", securityInfo.getEncryptTag());
        values.put("ticket", securityInfo.getTicket());
        values.put("psk_iv", securityInfo.getPskIv());
        values.put("psk_add", securityInfo.getPskAdd());
        return values;
    }

    private SecurityInfo getSecurityInfoFromCursor(Cursor cursor) {
        SecurityInfo ret = new SecurityInfo();
        ret.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        ret.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        ret.setExpireTime(cursor.getLong(cursor.getColumnIndex("expire_time")));
        // Any stored value other than 1 reads back as false.
        ret.setUseSysEncrypt(cursor.getInt(cursor.getColumnIndex("use_sys_encrypt")) == 1);
        ret.setPskKey(cursor.getBlob(cursor.getColumnIndex("psk_key")));
        ret.setEncryptTag(cursor.getBlob(cursor.getColumnIndex("encrypt_tag")));
        ret.setTicket(cursor.getBlob(cursor.getColumnIndex("ticket")));
        ret.setPskIv(cursor.getBlob(cursor.getColumnIndex("psk_iv")));
        ret.setPskAdd(cursor.getBlob(cursor.getColumnIndex("psk_add")));
        return ret;
    }

    @Override
    public void destroy() {
        // A failed close is logged, and the helper is still dropped so a second destroy does
        // nothing.
        if (this.dbHelper != null) {
            try {
                this.dbHelper.close();
            } catch (Exception e) {
                WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "dbHelper close exception", e);
            }
            this.dbHelper = null;
        }
    }

    @Override
    public int clearAllCertInfo() {
        // Returns the number of rows deleted, or 0 without a db.
        SQLiteDatabase db = this.dbHelper.getDB();
        if (db != null) {
            synchronized (DB_WRITE_LOCK) {
                // saveCertInfo stores only versions of 0 or more, so this removes every row.
                return db.delete("cert_info", "cert_version>= ? ", new String[]{String.valueOf(0)});
            }
        }
        return 0;
    }

    @Override
    public synchronized PushData[] getAllPushData(long uin) {
        SQLiteDatabase db = this.dbHelper.getDB();
        if (db != null) {
            Cursor cursor = null;
            int index = 0;
            try {
                // Returns only this uin's rows, oldest time first.
                cursor = db.rawQuery(
                        "select * from push_data where uin=? order by time asc ",
                        new String[]{String.valueOf(uin)});
                // The array is sized from the row count, so the loop fills it exactly with no null
                // slots.
                PushData[] pushDatas = new PushData[cursor.getCount()];
                while (cursor.moveToNext()) {
                    pushDatas[index] = getPushDataFromCursor(cursor);
                    index++;
                }
                // index counts the rows filled; with zero rows a new empty array is returned,
                // never null.
                return index <= 0 ? new PushData[0] : pushDatas;
            } finally {
                closeCursor(cursor);
            }
        } else {
            return new PushData[0];
        }
    }

    @Override
    public List<CertInfo> queryAllCertInfo() {
        List<CertInfo> certInfos = new ArrayList<>();

        SQLiteDatabase db = this.dbHelper.getDB();
        if (db != null) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(
                        "select * from cert_info order by cert_version desc ", null);
                while (cursor.moveToNext()) {
                    certInfos.add(getCertInfoFromCursor(cursor));
                }
            } finally {
                closeCursor(cursor);
            }
        }
        return certInfos;
    }

    @Override
    public byte[] queryScheInfo(String apnName, int runVer, long timeout) {
        SQLiteDatabase db = this.dbHelper.getDB();
        if (TextUtils.isEmpty(apnName)) {
            return null;
        }
        long lastTime = System.currentTimeMillis() - timeout;
        Cursor cursor = null;

        byte[] result = null;
        try {
            cursor = db.rawQuery("select sche_result from sche_info where apn_name=? and app_id=? and update_time >?",
                    new String[]{apnName, String.valueOf(runVer), String.valueOf(lastTime)});

            if (cursor != null) {
                // Only the first row is read; saveScheInfo keeps one row per apn_name and app_id
                // pair by updating before inserting.
                if (cursor.moveToNext()) {
                    result = cursor.getBlob(cursor.getColumnIndex("sche_result"));
                }
            }
        } catch (Exception e) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "db exception", e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    @Override
    public long saveCertInfo(CertInfo certInfo) {
        if (certInfo == null || TextUtils.isEmpty(certInfo.getBase64Cert()) || certInfo.getVersion() < 0) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "saveCertInfo args illegal", null);
            return 0;
        } else {
            try {
                ContentValues cv = getCertInfoContentValus(certInfo);
                long saveId = atomicUpdateOrInsertWithId("cert_info", "cert_version=?",
                        new String[]{String.valueOf(certInfo.getVersion())}, cv);
                return saveId;
            } catch (Throwable e) {
                WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "db exception", e);
            }
        }

        return 0;
    }

    @Override
    public long saveScheInfo(String apnName, int runVer, byte[] result) {
        if (TextUtils.isEmpty(apnName) || result == null) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "saveScheInfo args illegal", null);
            return 0;
        } else {
            try {
                ContentValues cv = new ContentValues();
                // This timestamp is what the freshness filter in queryScheInfo and the age cut in
                // clearScheInfo compare against, and each save refreshes it.
                cv.put("update_time", System.currentTimeMillis());
                cv.put("apn_name", apnName);
                cv.put("app_id", runVer);
                cv.put("sche_result", result);
                long saveId = atomicUpdateOrInsertWithId("sche_info",
                        "apn_name=? and app_id =?", new String[]{apnName, String.valueOf(runVer)}, cv);

                return saveId;
            } catch (Throwable e) {
                WnsLogUtils.autoTrace(TraceLevel.ERROR, "Ticket/Account", "db exception", e);
            }
        }

        return 0;
    }

    @Override
    public int clearAllScheInfo() {
        SQLiteDatabase db = this.dbHelper.getDB();
        if (db != null) {
            synchronized (DB_WRITE_LOCK) {
                // saveScheInfo stamps update_time with a positive currentTimeMillis, so the filter
                // update_time > 0 matches every row it wrote.
                return db.delete("sche_info", "update_time> ? ", new String[]{String.valueOf(0)});
            }
        }
        return 0;
    }

    /**
     * Deletes rows whose update_time is before now minus timeout. Example: a timeout of 3,600,000
     * removes rows older than one hour. Returns the deleted count, or 0 without a db.
     */
    @Override
    public int clearScheInfo(long timeout, int exceptAppId) {
        SQLiteDatabase db = this.dbHelper.getDB();
        long lastTime = System.currentTimeMillis() - timeout;
        if (db != null) {
            synchronized (DB_WRITE_LOCK) {
                return db.delete("sche_info", "update_time< ? ", new String[]{String.valueOf(lastTime)});
            }
        }
        return 0;
    }

    @Override
    public boolean delCertInfoById(long rowId) {
        SQLiteDatabase db = this.dbHelper.getDB();
        if (db != null) {
            synchronized (DB_WRITE_LOCK) {
                // Returns true only when exactly one row was removed; it is false when the id did
                // not match or there is no db.
                int delCount = db.delete("cert_info", BaseColumns._ID + "=" + rowId, null);
                return delCount == 1;
            }
        }

        return false;
    }

    @Override
    public long insertPSK(SecurityInfo securityInfo) {
        SQLiteDatabase db = this.dbHelper.getDB();
        if (db != null) {
            return db.insert("SecurityInfoTable", null, getSecurityInfoContentValues(securityInfo));
        }
        return -1;
    }

    @Override
    public List<SecurityInfo> getAllPSKData() {
        List<SecurityInfo> ret = new ArrayList<>();

        SQLiteDatabase db = this.dbHelper.getDB();
        if (db != null) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from SecurityInfoTable", null);
                while (cursor.moveToNext()) {
                    ret.add(getSecurityInfoFromCursor(cursor));
                }
            } finally {
                closeCursor(cursor);
            }
        }

        return ret;
    }

    @Override
    public List<SecurityInfo> getPSKDataByTime(long createTime, long validTime) {
        long createTimeGreater = createTime - validTime;

        List<SecurityInfo> ret = new ArrayList<>();

        SQLiteDatabase db = this.dbHelper.getDB();
        if (db != null) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from SecurityInfoTable where create_time> ? and expire_time> ?",
                        new String[]{String.valueOf(createTimeGreater), String.valueOf(createTime)});
                while (cursor.moveToNext()) {
                    ret.add(getSecurityInfoFromCursor(cursor));
                }
            } finally {
                closeCursor(cursor);
            }
        }
        return ret;
    }

    @Override
    public int delAllPSKData() {
        SQLiteDatabase db = this.dbHelper.getDB();
        if (db != null) {
            synchronized (DB_WRITE_LOCK) {
                // A null where clause deletes every row, and the return value is that count.
                return db.delete("SecurityInfoTable", null, null);
            }
        }
        return 0;
    }

    @Override
    public boolean delPSKById(long rowId) {
        SQLiteDatabase db = this.dbHelper.getDB();
        if (db != null) {
            synchronized (DB_WRITE_LOCK) {
                int delCount = db.delete("SecurityInfoTable", BaseColumns._ID + "=" + rowId, null);
                return delCount == 1;
            }
        }

        return false;
    }

    @Override
    public int delExpirePSK(long currentTime, long validTime) {
        long createTime = currentTime - validTime;

        SQLiteDatabase db = this.dbHelper.getDB();
        if (db != null) {
            synchronized (DB_WRITE_LOCK) {
                return db.delete("SecurityInfoTable", "create_time<=? or expire_time<=? ",
                        new String[]{String.valueOf(createTime), String.valueOf(currentTime)});
            }
        }
        return 0;
    }

    @Override
    public synchronized PushData[] getPushDataByTime(long uin, long time) {
        SQLiteDatabase db = this.dbHelper.getDB();
        if (db != null) {
            Cursor cursor = null;
            int index = 0;
            try {
                cursor = db.rawQuery(
                        "select * from push_data where uin=? and time>= ? order by time asc ",
                        new String[]{String.valueOf(uin), String.valueOf(time)});
                PushData[] pushDatas = new PushData[cursor.getCount()];
                while (cursor.moveToNext()) {
                    pushDatas[index] = getPushDataFromCursor(cursor);
                    index++;
                }
                return index <= 0 ? new PushData[0] : pushDatas;
            } finally {
                closeCursor(cursor);
            }
        } else {
            return new PushData[0];
        }
    }

    @Override
    public synchronized int delOldPushDataByTime(long uin, long time) {
        SQLiteDatabase db = this.dbHelper.getDB();
        if (db != null) {
            synchronized (DB_WRITE_LOCK) {
                return db.delete("push_data", "time<=" + time + " and uin=" + uin, null);
            }
        }
        return -1;
    }

    @Override
    public synchronized int delExpiredPush(long uin, long time) {
        SQLiteDatabase db = this.dbHelper.getDB();
        if (db != null) {
            synchronized (DB_WRITE_LOCK) {
                return db.delete("push_data", "uin=? and time< ? ", new String[]{String.valueOf(uin), String.valueOf(time)});
            }
        }
        return 0;
    }
}
