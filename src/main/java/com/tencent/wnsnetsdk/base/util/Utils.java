package com.tencent.wnsnetsdk.base.util;

public class Utils {
    public static final class Bit {
        public static final int add(int i, int i2) {
            return i | i2;
        }

        public static final boolean has(int i, int i2) {
            return i2 == (i & i2);
        }

        /**
         * Truncates the result, e.g. log2(10) is 3.
         */
        public static final int log2(int i) {
            return (int) (Math.log((double) i) / Math.log(2.0d));
        }

        /**
         * Clears the bits of i2 in i, e.g. remove(7, 2) is 5.
         */
        public static final int remove(int i, int i2) {
            return (i & i2) ^ i;
        }
    }
}
