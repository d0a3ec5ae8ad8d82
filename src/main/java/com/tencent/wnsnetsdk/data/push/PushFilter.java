/*
 * Keeps deduplication state for pushes, per uin. Recent push AddTime values sit in an in-memory
 * list per uin, loaded lazily from and saved to a file per uin, capped at 100 entries. A separate
 * last-push time is kept in Option under "push_time_" plus the key. Values from the legacy
 * "pushTime" SharedPreferences entry are moved there on read. Public methods are synchronized
 * because pushCacheMap is a plain HashMap reached from thread-pool tasks.
 */
package com.tencent.wnsnetsdk.data.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.base.debug.TraceLevel;
import com.tencent.wnsnetsdk.base.util.FileUtils;
import com.tencent.wnsnetsdk.base.util.ProcessUtils;
import com.tencent.wnsnetsdk.base.util.Singleton;
import com.tencent.wnsnetsdk.data.Option;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PushFilter {
    public static final String TAG = "PushFilter";
    public static final Singleton<PushFilter> singleton = new Singleton<PushFilter>() {
        @Override
        public PushFilter create() {
            return new PushFilter();
        }
    };
    public static final String PUSH_TIME_KEY_PREFIX = "push_time";
    /**
     * The process name is part of the file name, so each process keeps its own cache file, e.g.
     * "push_time_cache_" + process name + "_12345".
     */
    public static final String PUSH_TIME_CACHE_KEY_PREFIX = "push_time_cache_" + ProcessUtils.myProcessName(Global.getApplicationContext()) + "_";
    public Map<Long, LinkedList<Long>> pushCacheMap = new HashMap<Long, LinkedList<Long>>();

    private PushFilter() {

    }


    public static PushFilter getInstance() {
        return singleton.get();
    }

    /**
     * Caller must hold the lock. A missing or unreadable file gives an empty list, which is stored
     * so the file is read at most once per uin.
     */
    private LinkedList<Long> getPushCache(long uin) {
        LinkedList<Long> cache = pushCacheMap.get(uin);
        if (cache == null) {
            cache = readCacheFromFile(uin);
            if (cache == null) {
                cache = new LinkedList<Long>();
            }
            pushCacheMap.put(uin, cache);
        }
        return cache;
    }

    /**
     * Any error is swallowed and reported as not present.
     */
    public synchronized boolean pushExist(long uin, long pushtime) {
        try {
            return getPushCache(uin).contains(pushtime);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized void addPush(long uin, long pushtime) {
        try {
            LinkedList<Long> cache = getPushCache(uin);
            if (!cache.contains(pushtime)) {
                cache.add(pushtime);
                // Oldest entries go first. remove(0) takes the int index overload, so it drops the
                // head, not the value 0.
                if (cache.size() > 100) {
                    cache.remove(0);
                }
                // The whole list is rewritten on each new time; a time already present causes no
                // write.
                saveCacheToFile(uin, cache);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: key "12345WnsShare" gives "push_time_12345WnsShare".
     */
    private String getPushTimeKey(String uin) {
        return PUSH_TIME_KEY_PREFIX + "_" + uin;
    }

    public synchronized long getPushTime(String key) {
        // 优先读取新版本
        long ptime = Option.getLong(getPushTimeKey(key), 0);

        // 兼容逻辑，读取历史数据，如果新版本没有，可以读旧版本
        if (ptime == 0) {
            WnsLogUtils.autoTrace(TraceLevel.INFO, TAG, "check key 'pushTime'", null);
            // 从SharedPreferences里回捞旧的pushTime
            SharedPreferences p = Global.getContext().getSharedPreferences("wns_data", Context.MODE_PRIVATE);
            // The legacy entry is not tied to any key, so the first key read with no stored value
            // takes it. Once it is removed, later keys get 0.
            ptime = p.getLong("pushTime", 0);
            if (ptime > 0) {
                // 写入新版本的信息，同时删除历史信息
                setPushTime(key, ptime);
                p.edit().remove("pushTime").commit();
            }
        }
        WnsLogUtils.autoTrace(TraceLevel.INFO, TAG, "getPushTime pushTime = " + ptime + ",uin=" + key, null);
        return ptime;
    }

    public synchronized void setPushTime(String key, long pushTime) {
        WnsLogUtils.autoTrace(TraceLevel.INFO, TAG, "set pushTime = " + pushTime + ",uin=" + key, null);
        Option.putLong(getPushTimeKey(key), pushTime).commit();
    }

    /**
     * Returns null when the files directory is unavailable, in which case saves are skipped and
     * reads yield null.
     */
    private File getSaveFile(long uin) {
        File dir = Global.getApplicationContext().getFilesDir();
        if (dir == null) {
            return null;
        } else {
            return new File(dir, PUSH_TIME_CACHE_KEY_PREFIX + uin);
        }

    }

    private void saveCacheToFile(long uin, LinkedList<Long> cache) {
        File file = getSaveFile(uin);
        if (file != null) {
            FileUtils.writeObj2File(file, cache);
        }
    }

    private LinkedList<Long> readCacheFromFile(long uin) {
        try {
            File file = getSaveFile(uin);
            if (file != null) {
                // Any exception, including a ClassCastException from a stored object of another
                // type, is logged and yields null.
                return (LinkedList<Long>) FileUtils.readObjFromFile(file);
            }
        } catch (Exception e) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, TAG, "", e);
        }
        return null;
    }
}
