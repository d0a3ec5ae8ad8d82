package com.tencent.wnsnetsdk.data;

/**
 * Small per-account values kept across runs, in Option.
 */
public class CacheDataManager {

    public static final String DEVICE_ID = "device_id";

    public static String optionKey(long uin, String key) {
        return "cache." + key + "." + uin;
    }

    /**
     * The stored value, or "" when there is none.
     */
    public static String getCacheData(long uin, String key) {
        return Option.getString(optionKey(uin, key), "");
    }

    public static void setCacheData(long uin, String value, String key) {
        Option.putString(optionKey(uin, key), value).commit();
    }
}
