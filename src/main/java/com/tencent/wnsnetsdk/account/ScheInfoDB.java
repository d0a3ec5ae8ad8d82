/*
 * Static wrappers over the storage from getStorage. Each logs and swallows any exception,
 * including a null storage, and returns a fixed failure value instead: null, -1 or 0. Callers
 * therefore can't tell "nothing found" or "nothing cleared" from a failure.
 */
package com.tencent.wnsnetsdk.account;

import com.tencent.wnsnetsdk.log.WnsLogUtils;

/**
 * The stored schedules, per network and app id.
 */
public class ScheInfoDB extends WNSDB {
    public static final String TAG = "ScheInfoDB";

    /**
     * ttl goes to the storage as its timeout. Null means either no stored entry or a failure.
     */
    public static byte[] queryScheInfo(String apnName, int appId, long ttl) {
        try {
            return getStorage().queryScheInfo(apnName, appId, ttl);
        } catch (Exception e) {
            WnsLogUtils.e(TAG, "queryScheInfo", e);
            return null;
        }
    }

    /**
     * -1 signals failure. Any other value is whatever the storage returns.
     */
    public static long saveScheInfo(String apnName, int appId, byte[] result) {
        try {
            return getStorage().saveScheInfo(apnName, appId, result);
        } catch (Exception e) {
            WnsLogUtils.e(TAG, "saveScheInfo", e);
            return -1;
        }
    }

    /**
     * Passes ttl as the timeout and keeps entries of exceptAppId, as the storage defines them. 0
     * on failure.
     */
    public static int clearScheInfo(long ttl, int exceptAppId) {
        try {
            return getStorage().clearScheInfo(ttl, exceptAppId);
        } catch (Exception e) {
            WnsLogUtils.e(TAG, "clearScheInfo", e);
            return 0;
        }
    }

    /**
     * 0 means either that nothing was cleared or that the call failed.
     */
    public static int clearAllScheInfo() {
        try {
            return getStorage().clearAllScheInfo();
        } catch (Exception e) {
            WnsLogUtils.e(TAG, "clearAllScheInfo", e);
            return 0;
        }
    }
}
