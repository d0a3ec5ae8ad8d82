/*
 * Holds one account's login credentials and identifiers as public mutable fields and exposes them
 * through the AccountInfo getters. Instances travel as a Parcelable: writeToParcel writes the
 * eight fields in a fixed order, and both the Parcel constructor and readFromParcel read them back
 * in that same order. reset returns an instance to the state the no-argument constructor gives, so
 * one object can be reused across logins.
 */
package com.lanteria.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.login.AccountInfo;

public class CoreInfo implements AccountInfo,  Parcelable {
    /**
     * Account login type, -1 when unset
     */
    public int loginType = -1;

    public String a2;
    // wx login code
    public String wxCode;
    public String openId;
    public String accessToken;
    //过期时间
    public long expiresTime = 0;
    // 用户ID
    public long uid = 0;
    // Tiny_ID
    public long tinyId = 0;


    public CoreInfo() {}

    /**
     * Reads in exactly the order writeToParcel writes: one int, four strings, then three longs.
     * Adding or reordering a field means changing all three places together, or later values are
     * read from the wrong slots.
     */
    public CoreInfo(Parcel in) {
        loginType = in.readInt();
        a2 = in.readString();
        wxCode = in.readString();
        openId = in.readString();
        accessToken = in.readString();
        expiresTime = in.readLong();
        uid = in.readLong();
        tinyId = in.readLong();
    }

    @Override
    public long getExpiresAt() {
        return tinyId;
    }

    @Override
    public long getCreatedAt() {
        return expiresTime;
    }

    @Override
    public String getRefreshToken() {
        return wxCode;
    }

    /**
     * Used by the Android Parcelable machinery to rebuild instances; newArray only allocates,
     * leaving every slot null.
     */
    public static final Creator<CoreInfo> CREATOR = new Creator<CoreInfo>() {
        @Override
        public CoreInfo createFromParcel(Parcel in) {
            return new CoreInfo(in);
        }

        @Override
        public CoreInfo[] newArray(int size) {
            return new CoreInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(loginType);
        dest.writeString(a2);
        dest.writeString(wxCode);
        dest.writeString(openId);
        dest.writeString(accessToken);
        dest.writeLong(expiresTime);
        dest.writeLong(uid);
        dest.writeLong(tinyId);
    }

    /**
     * Values match the field initializers, so a reset instance holds the same values as new
     * CoreInfo().
     */
    public void reset() {
        loginType = -1;
        a2 = null;
        openId = null;
        accessToken = null;
        expiresTime = 0;
        uid = 0;
        tinyId = 0;
        wxCode = null;
    }

    /**
     * Fills an existing instance instead of creating one, and must follow the same field order as
     * the constructor and writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        loginType = in.readInt();
        a2 = in.readString();
        wxCode = in.readString();
        openId = in.readString();
        accessToken = in.readString();
        expiresTime = in.readLong();
        uid = in.readLong();
        tinyId = in.readLong();
    }

    @Override
    public String getA2() {
        return a2;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public int getLoginType() {
        return loginType;
    }

    @Override
    public String getOpenId() {
        return openId;
    }

    @Override
    public long getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "CoreInfo{" +
               "loginType=" + loginType +
               ", a2='" + a2 + '\'' +
               ", wxCode='" + wxCode + '\'' +
               ", openid='" + openId + '\'' +
               ", accessToken='" + accessToken + '\'' +
               ", expiresTime=" + expiresTime +
               ", uid=" + uid +
               ", tinyId=" + tinyId +
               '}';
    }
}
