package com.tencent.wnsnetsdk.util;

import com.tencent.wnsnetsdk.data.protocol.Stream;

/**
 * Checks on the head of a received buffer: an HTTP response head, the "wns\0" frame mark, and the
 * end of an HTTP head.
 */
public class BufferUtil {
    private static final byte[] HTTP = {'H', 'T', 'T', 'P'};

    public static boolean isHttpHead(byte[] buf) {
        return startsWith(buf, HTTP);
    }

    public static boolean isWNSHead(byte[] buf) {
        return startsWith(buf, Stream.WNS);
    }

    private static boolean startsWith(byte[] buf, byte[] head) {
        if (buf == null || buf.length < head.length) {
            return false;
        }
        for (int i = 0; i < head.length; i++) {
            if (buf[i] != head[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the 1-based index of the first byte after "\r\n\r\n", or -1 when the buffer holds
     * no such end.
     */
    public static int findHttpHeaderEndFromByte(byte[] buf) {
        if (buf == null) {
            return -1;
        }
        for (int i = 0; i + 3 < buf.length; i++) {
            if (buf[i] == '\r' && buf[i + 1] == '\n' && buf[i + 2] == '\r' && buf[i + 3] == '\n') {
                return i + 5;
            }
        }
        return -1;
    }
}
