/*
 * String and byte-array helpers: blank checks, dotted IPv4 matching, inequality where null and
 * empty count as equal, mapping a uid string to a uin, and deriving a numeric code id from a
 * string hash.
 */
package com.tencent.wnsnetsdk.util;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.log.WnsLogUtils;

/**
 * 字符串操作工具类
 */
public class TextUtil {

    /**
     * @brief: 当字串去除首尾空白后长度为0, 认为是空串。
     * @param str 待测试字串
     * @return 字串为null或去除首尾空白后长度为0返回true, 其它返回false
     */
    public static boolean isEmpty(String str) {
        if (null == str)
            return true;
        return ( str.trim().length() == 0 );
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes==null || bytes.length <=0;
    }

    public static boolean isIpFormat(String ipAddr) {
        // Matches exactly four dot-separated decimal octets, each 0 to 255 with up to one leading
        // zero allowed by the [01]? prefix; matches() requires the whole string to fit.
        String regex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
        return ipAddr.matches(regex);
    }

    public static boolean judgeNotEqual(String value1, String value2) {
        // Null and empty are treated as the same value, so (null, "") is not unequal while (null,
        // "a") is.
        if (TextUtils.isEmpty(value1) && TextUtils.isEmpty(value2)) {
            return false;
        } else {
            if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2))
                return true;
            else
                return !(value1.equals(value2));
        }
    }

    public static long uidToUin(String uid, boolean enableTestEnv) {
        long uin = 0;
        // The test environment always maps to 999, whatever the uid.
        if (enableTestEnv) {
            uin = 999;
        } else {
            long lUid = 0;
            try {
                if (!TextUtils.isEmpty(uid)) {
                    lUid = Long.parseLong(uid);
                }
            } catch (Exception e) {

            }
            // Unparsable, empty or small uids (10000 or less) leave uin as 0 after logging, e.g.
            // "9999" gives 0 and "123456" gives 123456.
            if (lUid <= 10000) {
                WnsLogUtils.e("TextUtil", "Error!!!uid to uin invalid: "
                        + " uid:" + uid);
            } else {
                uin = lUid;
            }
        }

        return uin;
    }


    /**
     * 根据字串的hashCode生成一个不小于20000的code id
     */
    public static long generateCodeId(String params) {
        int paramsHashCode = Math.abs(params == null ? 0 : params.hashCode());
        // Example: hash 1234 becomes 21234; hash -50000 becomes 50000 after abs and is kept as is.
        if (paramsHashCode < 20000) {
            paramsHashCode += 20000;
        }

        return paramsHashCode;
    }
}
