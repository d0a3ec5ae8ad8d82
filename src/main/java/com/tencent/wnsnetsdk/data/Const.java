package com.tencent.wnsnetsdk.data;

import android.os.Parcel;

/**
 * Constants of the SDK.
 */
public interface Const {

    /**
     * Marker of classes that take part in login.
     */
    interface WtLogin {
    }

    /**
     * Marker of classes that receive service events.
     */
    interface Event {
    }

    interface Push {
        String BROADCASTER_WNS_RECV_PUSH = "com.tencent.wnsnetsdk.RECV_PUSH";
    }

    enum BusinessType {
        SIMPLE, IM;

        /**
         * The type with that ordinal; SIMPLE for an unknown one.
         */
        public static BusinessType fromOrdinal(int ordinal) {
            BusinessType[] all = values();
            return ordinal >= 0 && ordinal < all.length ? all[ordinal] : SIMPLE;
        }

        public static BusinessType fromParcel(Parcel in) {
            return fromOrdinal(in.readInt());
        }

        public void writeToParcel(Parcel dest) {
            dest.writeInt(ordinal());
        }
    }
}
