/*
 * Describes a client application by app ID, release number, version and build names, a QUA string,
 * a sync app ID and a business type. It supports two encodings: a semicolon-separated text form
 * written by toString and parsed by fromString, and an Android Parcel form written by
 * writeToParcel and read back through CREATOR and readFromParcel. Equality and hashing depend on
 * appId alone, so two clients with the same ID but different versions compare equal.
 */
package com.tencent.wnsnetsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.wnsnetsdk.base.data.Convert;

public final class Client implements Parcelable {

    /*
     * 应用ID
     */
    public int appId = 0;

    /*
     * 版本号,例如: 1120
     */
    public int release = 0;

    /*
     * 版本名称，例如：5.7.0
     */
    public String version = "N/A";

    /*
     * 构建号,例如: 1021
     */
    public String build = "N/A";

    /*
     * 服务器辨认版本号用
     */
    public String QUA = "N/A";

    /*
     * 需要同步数据的APP ID
     */
    public int syncAppId = 0;


    /*
     * APP的业务类型
     */
    public Const.BusinessType business = Const.BusinessType.SIMPLE;

    /**
     * Leaves every field at its declared default (zeros, "N/A" strings, SIMPLE business); CREATOR
     * relies on this before it reads a parcel.
     */
    public Client() {

    }

    /**
     * Delegates to the full constructor with the SIMPLE business type.
     */
    public Client(int appId, int release, String version, String build,
                  String QUA, int syncAppId) {
        this(appId, release, version, build, QUA, syncAppId, Const.BusinessType.SIMPLE);
    }

    public Client(int appId, int release, String version, String build, String QUA, int syncAppId,
                  Const.BusinessType business) {
        super();
        this.appId = appId;
        this.release = release;
        this.version = version;
        this.build = build;
        this.QUA = QUA;
        this.syncAppId = syncAppId;
        this.business = business;
    }

    /**
     * The declared field defaults are assigned first and then overwritten by fromString; a null
     * string fails at split.
     */
    public Client(String s) {
        fromString(s);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Client other = (Client) obj;
        // Only appId is compared, which keeps equals consistent with hashCode returning appId.
        return appId == other.appId;
    }

    /**
     * Expects at least six ';'-separated fields, otherwise indexing tmp throws; a seventh field,
     * if present, is the business ordinal. Tracing "1000;1120;5.7.0;1021;N/A;0;0;": split drops
     * the trailing empty field and gives seven parts, so appId is 1000, release 1120, syncAppId 0,
     * and business comes from ordinal 0. A version or QUA containing ';' shifts every later field.
     */
    public void fromString(String s) {
        String[] tmp = s.split(";");

        setAppId(Convert.strToInt(tmp[0], 0));
        setRelease(Convert.strToInt(tmp[1], 0));
        setVersion(tmp[2]);
        setBuild(tmp[3]);
        setQUA(tmp[4]);
        setSyncAppId(Convert.strToInt(tmp[5], 0));
        // Six-field text has no ordinal and falls back to SIMPLE; an unparsable seventh field
        // passes -1 to fromOrdinal.
        setBusiness(tmp.length > 6 ? Const.BusinessType.fromOrdinal(Convert.strToInt(tmp[6], -1)) : Const.BusinessType.SIMPLE);
    }

    public int getAppId() {
        return appId;
    }

    public String getBuild() {
        return build;
    }

    public Const.BusinessType getBusiness() {
        return business;
    }

    public String getQUA() {
        return QUA;
    }

    public int getRelease() {
        return release;
    }

    public int getSyncAppId() {
        return syncAppId;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        return appId;
    }

    /**
     * Reads in the order writeToParcel writes; syncAppId is not part of the parcel form, so a
     * parceled copy keeps the constructor's default of 0.
     */
    public void readFromParcel(Parcel in) {
        setAppId(in.readInt());
        setRelease(in.readInt());
        setVersion(in.readString());
        setBuild(in.readString());
        setQUA(in.readString());
        setBusiness(Const.BusinessType.fromParcel(in));
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setBusiness(Const.BusinessType businessType) {
        business = businessType;
    }

    public void setQUA(String qUA) {
        QUA = qUA;
    }

    public void setRelease(int release) {
        this.release = release;
    }

    public void setSyncAppId(int syncAppId) {
        this.syncAppId = syncAppId;
    }

    public void setVersion(String version) {
        this.version = version;
    }



    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        // Produces the text that fromString parses, with the business ordinal as the seventh field
        // and a trailing ';'.
        sb.append(appId).append(";").append(release).append(";").append(version)
                .append(";").append(build).append(";").append(QUA).append(";")
                .append(syncAppId).append(";").append(business.ordinal()).append(";");

        return sb.toString();
    }

    public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel source) {
            Client ret = new Client();
            ret.readFromParcel(source);
            return ret;
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };

    /**
     * Zero declares that the parceled contents include no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getAppId());
        dest.writeInt(getRelease());
        dest.writeString(getVersion());
        dest.writeString(getBuild());
        dest.writeString(getQUA());
        // The business type is written by the enum itself and read back by
        // Const.BusinessType.fromParcel, so both sides must agree on its layout.
        business.writeToParcel(dest);
    }
}
