/*
 * Caches PSK entries in a shared list, filled from storage and appended on save, and hands them
 * out round-robin through getSecurityInfo. An entry counts as usable only while its age is under
 * the TTL setting and its expire time lies more than the expire-interval setting ahead of now.
 * Public entry points lock on the list itself. clearInvalidPSK, getLatestValidPSK and delPSKById
 * take no lock and are reached from inside that lock.
 */
package com.tencent.wnsnetsdk.account;

import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.data.SecurityInfo;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SecurityInfoDB extends WNSDB {

    public static final String TAG = "SecurityInfoDB";
    public static final List<SecurityInfo> securityInfos;
    public static final int DEFAULT_PSK_TTL = 4; // 默认PSK生命周期 单位： 小时
    public static final long DEFAULT_EXPIRE_INTERVAL = 300 * 1000; // 默认expire_time间隔,当前时间需要比expire_time - interval 早

    public static volatile int curIndex = 0;

    static {
        securityInfos = new ArrayList<>();
    }

    public static void clearInvalidPSK() {
        // The TTL setting is in hours and is converted to milliseconds, so the default 4 gives 4 *
        // 3600 * 1000 = 14,400,000 ms.
        long pskTTL = SettingQuerier.queryInt("SecurityPSKTTL", 0, 3600, DEFAULT_PSK_TTL) * 3600L * 1000;
        long expireInterval = SettingQuerier.queryLong("SecurityPSKExpireInterval", 0, 3600 * 24 * 1000, DEFAULT_EXPIRE_INTERVAL);
        long nowTime = System.currentTimeMillis();

        for (Iterator<SecurityInfo> iterator = securityInfos.iterator(); iterator.hasNext(); ) {
            SecurityInfo securityInfo = iterator.next();
            // An entry is kept only if both checks pass. Failing either removes it from memory but
            // not from storage.
            if (nowTime - securityInfo.getCreateTime() < pskTTL && securityInfo.getExpireTime() - nowTime > expireInterval) {
                continue;
            }
            iterator.remove();
        }
    }

    // 尝试从内存中轮流获取PSK, PSK过期时返回null
    public static SecurityInfo getLatestValidPSK() {
        long pskTTL = SettingQuerier.queryInt("SecurityPSKTTL", 0, 3600, DEFAULT_PSK_TTL) * 3600L * 1000;
        long expireInterval = SettingQuerier.queryLong("SecurityPSKExpireInterval", 0, 3600 * 24 * 1000, DEFAULT_EXPIRE_INTERVAL);
        long nowTime = System.currentTimeMillis();

        // The list must be non-empty here, or the modulo divides by zero. With 3 entries and
        // curIndex 4, index is 1 and curIndex becomes 2, so successive calls rotate through the
        // list.
        int index = curIndex % securityInfos.size();
        curIndex = (curIndex + 1) % securityInfos.size();
        SecurityInfo securityInfo = securityInfos.get(index);

        // PSK TTL 过期
        if (nowTime - securityInfo.getCreateTime() >= pskTTL) {
            WnsLogUtils.w(TAG, "getLatestValidPSK:createTime expire, when pskTTL:" + pskTTL);
            return null;
        }

        // PSK 过期间隔检测（expire_time）
        if (securityInfo.getExpireTime() - nowTime <= expireInterval) {
            WnsLogUtils.w(TAG, "getLatestValidPSK:expireTime limit, when expireInterval:" + expireInterval);
            return null;
        }
        return securityInfo;
    }

    // 暴露给外部获取PSK接口
    // 如果取到过期PSK则从内存中移除所有过期PSK后重试, 没有可用PSK时返回null
    public static SecurityInfo getSecurityInfo() {
        synchronized (securityInfos) {
            SecurityInfo result = null;
            if (securityInfos.size() > 0) {
                result = getLatestValidPSK();
                if (result == null) {
                    // After the purge, only entries passing both checks remain, so the single
                    // retry returns a usable entry unless a limit is crossed in between.
                    clearInvalidPSK();
                    if (securityInfos.size() > 0) {
                        result = getLatestValidPSK();
                    }
                }
            }
            return result;
        }
    }

    public static boolean loadSecurityInfoFromDB() {
        synchronized (securityInfos) {
            boolean result = false;
            long pskTTL = SettingQuerier.queryInt("SecurityPSKTTL", 0, 3600, DEFAULT_PSK_TTL) * 3600L * 1000;
            // Storage filters rows by current time and TTL. The results are appended to the list
            // without clearing it first.
            List<SecurityInfo> securityInfoList = getStorage().getPSKDataByTime(System.currentTimeMillis(), pskTTL);
            if (securityInfoList != null) {
                securityInfos.addAll(securityInfoList);
                result = true;
            }
            return result;
        }
    }

    public static boolean delPSKById(long id) {
        boolean result = false;
        for (Iterator<SecurityInfo> iterator = securityInfos.iterator(); iterator.hasNext(); ) {
            SecurityInfo securityInfo = iterator.next();
            if (securityInfo.getId() == id) {
                iterator.remove();
                result = true;
            }
        }
        return result;
    }

    public static boolean delSecurityInfo(SecurityInfo securityInfo) {
        synchronized (securityInfos) {
            // Both deletions run even when the memory one finds nothing, and true comes back only
            // when both succeed.
            boolean removedFromMemory = delPSKById(securityInfo.getId());
            boolean removedFromStorage = getStorage().delPSKById(securityInfo.getId());
            return removedFromMemory && removedFromStorage;
        }
    }

    public static long saveSecurityInfo(SecurityInfo securityInfo) {
        synchronized (securityInfos) {
            long pskId = getStorage().insertPSK(securityInfo);
            // The storage id is set before caching, so delSecurityInfo can later match the cached
            // entry by id.
            securityInfo.setId(pskId);
            securityInfos.add(securityInfo);
            return pskId;
        }
    }

    public static boolean clearAllSecurityInfos() {
        synchronized (securityInfos) {
            // Only memory is cleared. Stored rows remain and return on the next
            // loadSecurityInfoFromDB.
            securityInfos.clear();
            curIndex = 0;
            return true;
        }
    }
}
