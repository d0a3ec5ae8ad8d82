/*
 * Converts between numbers, bytes and text for a big-endian wire format, and reads fixed-length
 * blocks from streams. The numeric helpers pack or unpack the most significant byte first. The
 * text helpers clamp lengths to the array and pass null through as null. readByte and readBytes
 * call InputStream.read repeatedly until the requested count has arrived.
 */
package com.tencent.wnsnetsdk.base.data;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Byte and text conversions of the wire format. Numbers are big-endian.
 */
public class Convert {

    /**
     * Upper-case digits indexed by a nibble value, so bytesToHexStr turns the byte 0xAF into "AF".
     */
    public static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static byte[] intToBytes(int v) {
        // Unsigned shifts take each byte from the top down; for example, 0x01020304 gives {1, 2,
        // 3, 4}.
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    public static byte[] shortToBytes(short v) {
        return new byte[]{(byte) (v >>> 8), (byte) v};
    }

    public static byte[] longToBytes(long v) {
        byte[] b = new byte[8];
        // Fills from the last index so the low byte lands in b[7]; each pass shifts the next byte
        // down into place.
        for (int i = 7; i >= 0; i--) {
            b[i] = (byte) v;
            v >>>= 8;
        }
        return b;
    }

    public static int bytesToInt(byte[] b) {
        return bytesToInt(b, 0);
    }

    public static int bytesToInt(byte[] b, int off) {
        // Each byte is masked with 0xFF before shifting, so the sign extension of a negative byte
        // can't spill into the higher bits.
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    public static long bytesToUint(byte[] b, int off) {
        // Widening to long and masking keeps values above Integer.MAX_VALUE positive; the bytes FF
        // FF FF FF give 4294967295 rather than -1.
        return bytesToInt(b, off) & 0xFFFFFFFFL;
    }

    public static short bytesToShort(byte[] b, int off) {
        return (short) (((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF));
    }

    public static int bytesToUshort(byte[] b) {
        // The mask turns the signed short into 0..65535; {0xFF, 0xFE} gives 65534 instead of -2.
        return bytesToShort(b, 0) & 0xFFFF;
    }

    public static long bytesToLong(byte[] b) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = (v << 8) | (b[i] & 0xFF);
        }
        return v;
    }

    public static String bytesToHexStr(byte[] b) {
        return b == null ? null : bytesToHexStr(b, b.length);
    }

    /**
     * Hex text of at most the first max bytes.
     */
    public static String bytesToHexStr(byte[] b, int max) {
        if (b == null) {
            return null;
        }
        // Clamps max into [0, b.length], so a negative max gives "" and an oversized max gives the
        // whole array.
        int n = Math.min(Math.max(max, 0), b.length);
        char[] out = new char[n * 2];
        for (int i = 0; i < n; i++) {
            // The arithmetic shift may bring in sign bits, but the 0xF mask leaves only the high
            // nibble.
            out[i * 2] = HEX[(b[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[b[i] & 0xF];
        }
        return new String(out);
    }

    /**
     * The reverse of bytesToHexStr; null for null, odd-length or non-hex text.
     */
    public static byte[] hexStrToBytes(String s) {
        if (s == null || (s.length() & 1) != 0) {
            return null;
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            // Character.digit accepts both cases of hex letters and returns -1 for any other
            // character, which the check below turns into a null result.
            int hi = Character.digit(s.charAt(i * 2), 16);
            int lo = Character.digit(s.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            b[i] = (byte) ((hi << 4) | lo);
        }
        return b;
    }

    public static int strToInt(String s, int def) {
        try {
            // A null s throws inside the try, so null input yields def, as does text such as "12a"
            // or a value outside the int range.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static String bytesToASCIIString(byte[] b) {
        return b == null ? null : bytesToASCIIString(b, b.length);
    }

    public static String bytesToASCIIString(byte[] b, int len) {
        if (b == null) {
            return null;
        }
        // len is clamped the same way as in bytesToHexStr, so a negative len gives "" rather than
        // an exception.
        return new String(b, 0, Math.min(Math.max(len, 0), b.length), StandardCharsets.US_ASCII);
    }

    public static String bytesToStr(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    /**
     * Reads exactly n bytes.
     */
    public static byte[] readByte(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        readBytes(in, b, 0, n);
        return b;
    }

    /**
     * Fills b[off, off+len) from the stream; an early end of stream throws.
     */
    public static int readBytes(InputStream in, byte[] b, int off, int len) throws IOException {
        int done = 0;
        while (done < len) {
            // read may return fewer bytes than asked, so the loop resumes at off + done until all
            // len bytes are in; if len is 0, the loop never calls read.
            int r = in.read(b, off + done, len - done);
            if (r < 0) {
                throw new IOException("end of stream after " + done + " of " + len + " bytes");
            }
            done += r;
        }
        return done;
    }

    public static boolean compare(byte[] a, byte[] b) {
        // True when both arrays are null, or when they have the same length and the same contents.
        return java.util.Arrays.equals(a, b);
    }

    /**
     * Dotted text of the first four bytes, e.g. {127,0,0,1} gives "127.0.0.1".
     */
    public static String IPv4ToStr(byte[] ip) {
        if (ip == null || ip.length < 4) {
            return null;
        }
        // Masking prints each byte as 0..255; only the first four bytes are used, even when the
        // array is longer.
        return (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "." + (ip[2] & 0xFF) + "." + (ip[3] & 0xFF);
    }
}
