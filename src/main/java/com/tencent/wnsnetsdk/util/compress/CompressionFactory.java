/*
 * Maps a METHOD to an ICompression: ZIP and GZIP share one stream-based class whose flag picks the
 * zlib or the gzip wrapper, SNAPPY goes through the snappy-java library, and NONE hands the input
 * array back. For a null input every implementation returns null, and a caught exception also
 * becomes null instead of reaching the caller.
 */
package com.tencent.wnsnetsdk.util.compress;

import org.xerial.snappy.Snappy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * ZIP is zlib (Deflater/Inflater), GZIP the gzip format, SNAPPY the snappy block format; NONE
 * passes data through.
 */
public class CompressionFactory {

    public enum METHOD {
        NONE, ZIP, SNAPPY, GZIP
    }

    /**
     * A null method throws NullPointerException at the switch; only ZIP, GZIP and SNAPPY lead to
     * real compression.
     */
    public static ICompression createCompression(METHOD method) {
        switch (method) {
            case ZIP:
                return new StreamCompression(false);
            case GZIP:
                return new StreamCompression(true);
            case SNAPPY:
                return new SnappyCompression();
            default:
                return new NoCompression();
        }
    }

    private static class NoCompression implements ICompression {
        @Override
        public byte[] compress(byte[] data) {
            // Returns the very array it was given, not a copy, so later changes by the caller show
            // on both sides.
            return data;
        }

        @Override
        public byte[] decompress(byte[] data) {
            return data;
        }
    }

    private static class StreamCompression implements ICompression {
        /**
         * True writes and expects the gzip header and trailer; false uses the zlib wrapper of
         * Deflater and Inflater.
         */
        private final boolean gzip;

        StreamCompression(boolean gzip) {
            this.gzip = gzip;
        }

        @Override
        public byte[] compress(byte[] data) {
            if (data == null) {
                return null;
            }
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                OutputStream out = gzip ? new GZIPOutputStream(bos) : new DeflaterOutputStream(bos);
                out.write(data);
                // Closing finishes the deflate stream and writes its last block and trailer into
                // bos, so toByteArray must come after it or the output is cut short.
                out.close();
                return bos.toByteArray();
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public byte[] decompress(byte[] data) {
            if (data == null) {
                return null;
            }
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                InputStream in = gzip ? new GZIPInputStream(bis) : new InflaterInputStream(bis);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Reads 4096 bytes at a time until read returns -1 at the end of the stream;
                // corrupt or truncated input throws an IOException such as ZipException or
                // EOFException, which turns into null below.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                return out.toByteArray();
            } catch (IOException e) {
                return null;
            }
        }
    }

    private static class SnappyCompression implements ICompression {
        @Override
        public byte[] compress(byte[] data) {
            try {
                return data == null ? null : Snappy.compress(data);
            } catch (IOException | RuntimeException | LinkageError e) {
                return null;
            }
        }

        @Override
        public byte[] decompress(byte[] data) {
            try {
                return data == null ? null : Snappy.uncompress(data);
            } catch (IOException | RuntimeException | LinkageError e) {
                return null;
            }
        }
    }
}
