/*
 * Bit-flag helpers on int values that set, test and clear bits, plus a truncated base-2 logarithm.
 */
package com.tencent.wnsnetsdk.base.util;

public class Utils {
    public static final class Bit {
        public static final int add(int flags, int bits) {
            return flags | bits;
        }

        public static final boolean has(int flags, int bits) {
            // True only when every bit of bits is set, e.g. has(5, 4) is true but has(5, 6) is
            // false, since 5 & 6 is 4.
            return bits == (flags & bits);
        }

        public static final int log2(int value) {
            return (int) (Math.log(value) / Math.log(2.0d));
        }

        /**
         * Clears the bits of bits in flags, e.g. remove(7, 2) is 5.
         */
        public static final int remove(int flags, int bits) {
            return (flags & bits) ^ flags;
        }
    }
}
