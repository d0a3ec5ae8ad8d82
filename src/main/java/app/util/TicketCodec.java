package app.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable into bytes to keep, and kept bytes back into a Parcel to read it from.
 */
public class TicketCodec {

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The Parcel is positioned at its start; the caller reads it.
     */
    public static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        return parcel;
    }
}
