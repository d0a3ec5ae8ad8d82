package app.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable ticket into bytes for PrefsStore and back into a Parcel at position 0.
 */
public final class TicketCodec {

    private TicketCodec() {
    }

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        return parcel;
    }
}
