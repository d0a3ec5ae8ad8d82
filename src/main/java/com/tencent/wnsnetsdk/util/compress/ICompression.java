package com.tencent.wnsnetsdk.util.compress;

/**
 * One compression method. Both calls return null when the data can't be processed.
 */
public interface ICompression {
    byte[] compress(byte[] data);

    byte[] decompress(byte[] data);
}
