/*
 * Carries a set of byte-array credential fields, a version number and a per-domain map of byte
 * arrays across Android process boundaries as a Parcelable. CREATOR builds an empty instance and
 * fills it through readFromParcel. readFromParcel must consume values in exactly the order
 * writeToParcel produces them: nine byte arrays, then the int version, then the map. Getters and
 * setters hand out and store the array and map references directly.
 */
package com.tencent.wnsnetsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.wnsnetsdk.base.util.DataUtils;

import java.util.Map;

public final class A2Ticket implements Parcelable {
    public byte[] a2;

    public byte[] sid;

    public byte[] skey;

    public byte[] stKey;
    public byte[] openid;
    public byte[] stSig;
    public byte[] vkey;
    public byte[] openkey;
    public byte[] webKey;
    /**
     * Null until set; getpSkey treats a null map the same as a missing domain.
     */
    public Map<String, byte[]> pSkey = null;
    public int version;

    public static final Creator<A2Ticket> CREATOR = new Creator<A2Ticket>() {

        @Override
        public A2Ticket createFromParcel(Parcel source) {
            A2Ticket a2 = new A2Ticket();
            a2.readFromParcel(source);
            return a2;
        }

        @Override
        public A2Ticket[] newArray(int size) {
            return new A2Ticket[size];
        }
    };

    public byte[] getA2() {
        return a2;
    }

    public byte[] getOpenid() {
        return openid;
    }

    public byte[] getOpenkey() {
        return openkey;
    }

    public byte[] getSid() {
        return sid;
    }

    public byte[] getSkey() {
        return skey;
    }

    public byte[] getStKey() {
        return stKey;
    }

    public byte[] getStSig() {
        return stSig;
    }

    public int getVersion() {
        return version;
    }

    public byte[] getVkey() {
        return vkey;
    }

    public byte[] getWebKey() { 
        return webKey; 
    }

    /**
     * Returns the bytes stored for the given domain, or null when the map is unset or the domain
     * has no entry, so callers cannot tell those two cases apart.
     */
    public byte[] getpSkey(String domain) {
        if (pSkey != null) {
            return pSkey.get(domain);
        }
        return null;
    }

    /**
     * Returns the map itself rather than a copy, so changes made through it alter this ticket.
     */
    public Map<String, byte[]> getpSkeyMap() {
        return this.pSkey;
    }

    /**
     * Read order differs from declaration order (skey and vkey come before openid, sid after
     * openkey) and must stay in step with writeToParcel; reordering either side alone would shift
     * every following value into the wrong field.
     */
    public void readFromParcel(Parcel in) {
        setA2(DataUtils.readParcelBytes(in));
        setSkey(DataUtils.readParcelBytes(in));
        setVkey(DataUtils.readParcelBytes(in));
        setOpenid(DataUtils.readParcelBytes(in));
        setOpenkey(DataUtils.readParcelBytes(in));
        setSid(DataUtils.readParcelBytes(in));
        setWebKey(DataUtils.readParcelBytes(in));
        setStKey(DataUtils.readParcelBytes(in));
        setStSig(DataUtils.readParcelBytes(in));
        setVersion(in.readInt());
        // The map comes last, matching writeMap; its entries are String keys with byte[] values,
        // both kinds that Parcel stores natively.
        setpSkey(in.readHashMap(Map.class.getClassLoader()));
    }

    public void setA2(byte[] a2) {
        this.a2 = a2;
    }

    public void setOpenid(byte[] openid) {
        this.openid = openid;
    }

    public void setOpenkey(byte[] openkey) {
        this.openkey = openkey;
    }

    public void setSid(byte[] sid) {
        this.sid = sid;
    }

    public void setSkey(byte[] skey) {
        this.skey = skey;
    }

    public void setStKey(byte[] stKey) {
        this.stKey = stKey;
    }

    public void setStSig(byte[] stSig) {
        this.stSig = stSig;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVkey(byte[] vkey) {
        this.vkey = vkey;
    }

    public void setWebKey(byte[] webKey) { 
        this.webKey = webKey; 
    }

    public void setpSkey(Map<String, byte[]> pSkey) {
        this.pSkey = pSkey;
    }

    /**
     * Writes through the getters in the same sequence that readFromParcel reads, with the version
     * int after the nine arrays and before the map.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        DataUtils.writeParcelBytes(dest, getA2());
        DataUtils.writeParcelBytes(dest, getSkey());
        DataUtils.writeParcelBytes(dest, getVkey());
        DataUtils.writeParcelBytes(dest, getOpenid());
        DataUtils.writeParcelBytes(dest, getOpenkey());
        DataUtils.writeParcelBytes(dest, getSid());
        DataUtils.writeParcelBytes(dest, getWebKey());
        DataUtils.writeParcelBytes(dest, getStKey());
        DataUtils.writeParcelBytes(dest, getStSig());
        dest.writeInt(this.version);
        dest.writeMap(this.pSkey);
    }

    /**
     * Zero declares that the parceled contents include no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
