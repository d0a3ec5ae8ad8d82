/*
 * Checks the text form of IPv4 and IPv6 addresses without resolving them. isIPValid picks the IPv6
 * check when a colon is present, after stripping one pair of surrounding brackets, and uses the
 * IPv4 check otherwise; isValid tries both. The IPv6 check turns a single '::' into one empty
 * group and counts an embedded IPv4 tail as two groups. isUnicastAddress looks only at the top
 * three bits of the first group.
 */
package com.tencent.wnsnetsdk.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InetUtils {

    /** 16进制基数 */
    public static final int BASE_16 = 16;

    /** IPV6 16 bit最大的 16 进制无符号short值 */
    public static final int MAX_UNSIGNED_SHORT = 0xffff;

    /** IPV6 Hex group 最大数量 */
    public static final int IPV6_MAX_HEX_GROUPS = 8;

    /** IPV6 每个Group 最大16进制位数 (0xffff) */
    public static final int IPV6_MAX_HEX_DIGITS_PER_GROUP = 4;

    /**
     * 判断IP的合法性，包括IPV4，IPV6。
     * 
     * @param ip 判断的IP字符串
     * @return 对于一个属于Internet地址的ip返回true，否则false。
     */
    public static boolean isIPValid(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        if (ip.contains(":")) { // 判断IPV6
            // Brackets are removed only when both are present, so "[::1" is checked as it stands
            // and fails on the '[' group.
            if (ip.charAt(0) == '[' && ip.charAt(ip.length() - 1) == ']') { // 兼容极个别中括号的ipv6 地址
                return isValidInet6Address(ip.substring(1, ip.length() - 1));
            }
            return isValidInet6Address(ip);
        } else {
            return isValidInet4Address(ip);
        }

    }

    /**
     * 判断是否是IPV6全球单播地址
     * 
     * @param address 需要判断的IP
     * @return 如果address是IPV6全球单播地址返回true，否则返回false
     */
    public static boolean isUnicastAddress(String address) {

        // A leading colon, as in "::1", or no colon at all, returns false before any parsing.
        if (!address.startsWith(":") && address.contains(":")) {
            // ipv6
            int topAddressSize = 3;
            String top_addr = address.split(":")[0];
            try {
                // Only the first group is parsed; a group such as "12345" parses above 0xffff and
                // is rejected.
                int valid = Integer.parseInt(top_addr, BASE_16);
                // Shifting right by 13 keeps the top three bits, which must be 001: 0x2001 gives 1
                // and passes, 0xfe80 gives 7 and fails, so only 0x2000 to 0x3fff succeed.
                if (valid < 0 || valid > MAX_UNSIGNED_SHORT) {
                    return false;
                } else if (((valid >> (16 - topAddressSize)) ^ (0x001)) == 0) {
                    /*
                     * 我们实现Global Unicast 所以 [0x001<<(16-topAddressSize)]^top_addr == 0
                     */
                    return true;
                }

            } catch (NumberFormatException e) {
                return false;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 判断IPv4/IPv6地址的合法性，包括纯数字IPv4组成的IPv6
     * 
     * @param ipAddress 需要判断的地址
     * @return 合法性true、false
     */
    public static boolean isValid(String ipAddress) {
        return isValidInet4Address(ipAddress) || isValidInet6Address(ipAddress);
    }

    /**
     * 校验IPv4地址的合法性<br>
     * 
     * @param ip IPv4地址
     * @return 合法性true、false
     */
    public static boolean isValidInet4Address(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        // The -1 limit keeps trailing empty groups, so "1.2.3." has four groups and then fails to
        // parse the empty one.
        String[] groups = ip.split("\\.", -1);

        if (groups.length != 4) {
            return false;
        }

        try {
            for (String ipSegment : groups) {
                int i = Integer.parseInt(ipSegment);
                // parseInt accepts a sign, so "-1", "-0" and "+1" parse and need this check.
                if (ipSegment.startsWith("-") || ipSegment.startsWith("+")) {
                    return false;
                }
                if (i > 255) {
                    return false;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    /**
     * 校验IPv6地址的合法性<br>
     * 
     * @param ipAddress IPv6地址
     * @return 合法性true、false
     */
    public static boolean isValidInet6Address(String ipAddress) {
        if (TextUtils.isEmpty(ipAddress)) {
            return false;
        }

        // "::" 最多只能出现一次
        if (ipAddress.contains("::")) {
            int compressionPos = ipAddress.indexOf("::");
            int lastPos = ipAddress.lastIndexOf("::");
            if (compressionPos != lastPos) {
                return false;
            }
        }

        // The ipv6 address should not start and end with a single colon
        if (ipAddress.startsWith(":") && !ipAddress.startsWith("::")) {
            return false;
        }

        if (ipAddress.endsWith(":") && !ipAddress.endsWith("::")) {
            return false;
        }

        // split drops trailing empty strings, so "1::" gives ["1"] and the branch below restores
        // one empty group.
        String[] octets = ipAddress.split(":");

        // 经过压缩的IPV6(含::)，先补齐分段，再次计算
        if (ipAddress.contains("::")) {
            // 使用list去处理
            List<String> octetList = new ArrayList<String>(Arrays.asList(octets));

            if (ipAddress.endsWith("::")) {
                // String ending with :: -> add an empty string to indicate the
                // ending :
                octetList.add("");
            } else if (ipAddress.startsWith("::") && !octetList.isEmpty()) {
                // remove first empty string in list if we start with a '::'
                octetList.remove(0);
            }

            // After this step a '::' stands for exactly one empty entry: "::1" gives ["", "1"] and
            // "1::2" gives ["1", "", "2"].
            octets = octetList.toArray(new String[octetList.size()]);

        }

        if (octets.length > IPV6_MAX_HEX_GROUPS) {
            return false;
        }

        // 有效分段数量, 末尾的ipv4地址计为两段
        int validOctets = 0;
        // 连续空分段的数量
        int emptyOctets = 0;

        // ipv6
        int octetSize = IPV6_MAX_HEX_DIGITS_PER_GROUP;

        for (int index = 0; index < octets.length; index++) {
            String octet = octets[index];
            int octetLength = octet.length();
            // Empty groups also fall through to validOctets++, so the '::' counts as one group
            // toward the eight.
            if (octetLength == 0) {
                emptyOctets++;
                if (emptyOctets > 1) {
                    return false;
                }
            } else if (index == octets.length - 1 && octet.contains(".")) {
                // Contains a ipv4 address
                if (!isValidInet4Address(octet)) {
                    return false;
                }
                validOctets += 2;
                emptyOctets = 0;
                continue;
            } else {
                // Is this an ipv6 address?
                if (octetLength > octetSize) {
                    return false;
                }
                // Length is capped at four digits before parsing, and the sign check rejects "+1",
                // which parseInt accepts.
                try {
                    int octetInt = Integer.parseInt(octet, 16);
                    if (octet.startsWith("-") || octet.startsWith("+") || octetInt > MAX_UNSIGNED_SHORT) {
                        return false;
                    }
                    emptyOctets = 0;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            validOctets++;
        }

        //Boundary
        if (validOctets > IPV6_MAX_HEX_GROUPS) {
            return false;
        }
        // Without '::' all eight groups must be present; with it fewer are enough, since the gap
        // stands for the rest.
        if (validOctets < IPV6_MAX_HEX_GROUPS && !ipAddress.contains("::")) {
            return false;
        }
        return true;
    }
}
