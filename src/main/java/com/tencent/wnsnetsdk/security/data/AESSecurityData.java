/*
 * Mutable holder that pairs a data byte array with a tag byte array. The constructor and setters
 * store the given array references as they are, without copying.
 */
package com.tencent.wnsnetsdk.security.data;

public class AESSecurityData {

    public byte[] data;
    public byte[] tag;

    public AESSecurityData() {
    }

    public AESSecurityData(byte[] data, byte[] tag) {
        this.data = data;
        this.tag = tag;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getTag() {
        return tag;
    }

    public void setTag(byte[] tag) {
        this.tag = tag;
    }
}
