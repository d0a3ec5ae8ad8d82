/*
 * Carries a server chosen by the host across processes as a Parcelable: its type, access address,
 * Operator and an opaque business buffer. writeToParcel and CREATOR must keep the same field
 * order, and the Operator travels as its enum ordinal.
 */
package com.tencent.wnsnetsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.wnsnetsdk.config.Operator;

/**
 * A server the host names in place of the scheduled ones (e.g. type "wns.debug.ip" with an
 * "ip:port" address), sent to the service in a Bundle.
 */
public class CustomizeServer implements Parcelable {

    public String type;
    public String accAddress;
    /**
     * Defaults to Unknown, but a null set here arrives on the other side as null, not as Unknown.
     */
    public Operator operator = Operator.Unknown;
    public byte[] bizBuf;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccAddress() {
        return accAddress;
    }

    public void setAccAddress(String accAddress) {
        this.accAddress = accAddress;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public byte[] getBizBuf() {
        return bizBuf;
    }

    public void setBizBuf(byte[] bizBuf) {
        this.bizBuf = bizBuf;
    }

    @Override
    public String toString() {
        return "CustomizeServer[type=" + type + ", acc=" + accAddress + ", operator=" + operator + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(accAddress);
        // Ordinal -1 marks null; for example CMCT goes as 3 and is read back as
        // Operator.values()[3], so both ends need the same Operator order.
        dest.writeInt(operator == null ? -1 : operator.ordinal());
        // writeByteArray and createByteArray carry a null buffer as null and an empty one as
        // empty.
        dest.writeByteArray(bizBuf);
    }

    public static final Parcelable.Creator<CustomizeServer> CREATOR = new Parcelable.Creator<CustomizeServer>() {
        @Override
        public CustomizeServer createFromParcel(Parcel in) {
            CustomizeServer s = new CustomizeServer();
            s.type = in.readString();
            s.accAddress = in.readString();
            int op = in.readInt();
            // A negative ordinal restores null; any other value indexes the enum directly.
            s.operator = op < 0 ? null : Operator.values()[op];
            s.bizBuf = in.createByteArray();
            return s;
        }

        @Override
        public CustomizeServer[] newArray(int size) {
            return new CustomizeServer[size];
        }
    };
}
