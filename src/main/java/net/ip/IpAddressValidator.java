package net.ip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class IpAddressValidator {
    private static final Pattern IPV4_PATTERN = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    public static boolean isValidIp(String address) {
        return isIpv4(address) || isIpv6(address);
    }

    public static boolean isIpv4(String ip) {
        return IPV4_PATTERN.matcher(ip).matches();
    }

    public static boolean isIpv6(String ip) {
        boolean containsDoubleColon = ip.contains("::");
        // Only one "::" is allowed, so "1::2::3" fails here.
        if (containsDoubleColon && ip.indexOf("::") != ip.lastIndexOf("::")) return false;
        if ((ip.startsWith(":") && !ip.startsWith("::")) || (ip.endsWith(":") && !ip.endsWith("::"))) return false;

        // split drops trailing empty strings, so "1::" gives ["1"] and the added "" marks the gap.
        // "::1" gives ["", "", "1"], and removing the first entry leaves one empty gap marker.
        String[] parts = ip.split(":");
        if (containsDoubleColon) {
            List<String> newParts = new ArrayList<>(Arrays.asList(parts));
            if (ip.endsWith("::")) {
                newParts.add("");
            } else if (ip.startsWith("::") && !newParts.isEmpty()) {
                newParts.remove(0);
            }
            parts = newParts.toArray(new String[0]);
        }

        if (parts.length > 8) return false;

        int partCount = 0;
        int emptyCount = 0;
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.isEmpty()) {
                emptyCount++;
                if (emptyCount > 1) return false;
            } else {
                emptyCount = 0;
                // an embedded IPv4 address in the last group counts as two groups
                if (i == parts.length - 1 && part.contains(".")) {
                    if (!isIpv4(part)) return false;
                    partCount += 2;
                    continue;
                }

                // Limits a group to four hex digits and rejects a sign that parseInt would accept.
                if (part.length() > 4 || part.startsWith("+") || part.startsWith("-")) return false;

                try {
                    int val = Integer.parseInt(part, 16);
                    if (val < 0 || val > 0xFFFF) return false;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            partCount++;
        }

        // Empty gap markers count as groups here. Without "::" exactly 8 groups are needed. "1::2"
        // counts 3 and passes because of the "::".
        return partCount <= 8 && (partCount >= 8 || containsDoubleColon);
    }
}
