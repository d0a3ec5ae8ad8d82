/*
 * Keeps the last working servers for each APN key in a map that is saved as one serialized object
 * in the app's files directory. The single instance loads the file once when it is created, and
 * reads are served from memory. Each setData writes the whole map back after dropping expired
 * entries.
 */
package com.tencent.wnsnetsdk.session;

import android.content.Context;

import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.base.util.FileUtils;
import com.tencent.wnsnetsdk.base.util.Singleton;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RecentlyServerDataBase {

    public static final String TAG = "RecentlyServerDataBase";

    public String mFileName = "WNSNetSdk_RecentlyIpMap";

    public HashMap<String, RecentlyServerData> mRecentlyServerProfileMap;

    /**
     * Expiry age in ms; removeExpireData overwrites it from settings on each save.
     */
    public static long EXPIRE_TIME = 86400000; // default:24*60*60*1000ms

    public static final Singleton<RecentlyServerDataBase> singleton = new
            Singleton<RecentlyServerDataBase>() {
                @Override
                public RecentlyServerDataBase create() {
                    return new RecentlyServerDataBase();
                }
            };

    private RecentlyServerDataBase() {
        mRecentlyServerProfileMap = new HashMap<>();
        loadHashMap();
    }

    public static RecentlyServerDataBase getInstance() {
        return singleton.get();
    }

    /**
     * Any failure leaves an empty map. A read exception also deletes the file, so the next load
     * does not fail the same way.
     */
    private boolean loadHashMap() {
        WnsLogUtils.i(TAG, "loadHashMap");
        Context context = Global.getApplicationContext();
        if (context == null) {
            WnsLogUtils.e(TAG, "loadHashMap() Global.getApplicationContext() == null");
            return false;
        }
        try {
            File fileInfo = new File(context.getFilesDir(), mFileName);
            mRecentlyServerProfileMap = (HashMap<String, RecentlyServerData>) FileUtils.readObjFromFile(fileInfo);
            if (mRecentlyServerProfileMap == null) {
                mRecentlyServerProfileMap = new HashMap<>();
                return false;
            }
            print();
            return true;
        } catch (Exception e) {
            WnsLogUtils.e(TAG, "loadHashMap() readObject Exception", e);
            context.deleteFile(mFileName);
            return false;
        }
    }

    private void print() {
        Iterator it = mRecentlyServerProfileMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            RecentlyServerData value = mRecentlyServerProfileMap.get(key);
            if (value != null) {
                WnsLogUtils.i(TAG, "mRecentlyServerProfileMap key = " + key + ",value = " + value);
            }
        }
    }

    /**
     * The sche_recentip_expire_time setting is in minutes, from 0 to 144000, default 1440, which
     * gives 86,400,000 ms. Keys are gathered first and removed in a second pass, because removing
     * entries during the key iteration would break it.
     */
    private void removeExpireData() {
        EXPIRE_TIME = SettingQuerier.queryInt("sche_recentip_expire_time", 0,
                144000, 1440) * 60 * 1000L;

        ArrayList<String> keys = new ArrayList<>();
        try {

            Iterator it = mRecentlyServerProfileMap.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                RecentlyServerData value = mRecentlyServerProfileMap.get(key);
                if (value != null && (System.currentTimeMillis() - value.getTimeStamp()
                        > EXPIRE_TIME)) {
                    keys.add(key);
                }
            }
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                RecentlyServerData value = mRecentlyServerProfileMap.remove(key);
                WnsLogUtils.i(TAG, "removeExpireData key = " + key + ",value = " + value);
            }
            keys.clear();

        } catch (ClassCastException e) {
            WnsLogUtils.w(TAG, "", e);
        }
    }

    /**
     * The purge runs before writing, so expired entries are also dropped from memory. Without a
     * context nothing is written, but the map keeps its changes.
     */
    private boolean saveHashMap() {
        WnsLogUtils.i(TAG, "saveHashMap");
        removeExpireData();
        Context context = Global.getApplicationContext();
        if (context == null) {
            WnsLogUtils.e(TAG, "saveHashMap() Global.getApplicationContext() == null");
            return false;
        }
        File fileInfo = context.getFileStreamPath(mFileName);
        FileUtils.writeObj2File(fileInfo, mRecentlyServerProfileMap);
        print();
        return true;
    }

    public RecentlyServerData getData(String key) {
        return mRecentlyServerProfileMap.get(key);
    }

    /**
     * Writes to disk on every call. An entry stored by MutiServerManager.save carries a fresh
     * timestamp, so the purge keeps it.
     */
    public void setData(String key, RecentlyServerData data) {
        mRecentlyServerProfileMap.put(key, data);
        saveHashMap();
    }
}
