/*
 * Pairs a string uid with a numeric uin and passes both through a Parcel. writeToParcel writes the
 * string and then the long. CREATOR reads them back in that order into a default-constructed
 * instance, overwriting its defaults, so the write order and the read order must stay aligned.
 */
package com.tencent.wnsnetsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserId implements Parcelable
{
    public String uid; // uid (string)
    public long   uin; // uin (number)

    public UserId()
    {
        // The no-arg form starts uid as an empty string rather than null; uin keeps its default of
        // 0.
        this.uid = "";
    }

    public UserId(String uid, long uin)
    {
        // This constructor does not replace a null uid with an empty string, so uid can be null
        // here, unlike with the no-arg form.
        this.uid = uid;
        this.uin = uin;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        // Prints both fields. For example, uid "abc" with uin 10001 gives uid=abc, uin=10001.
        return "uid=" + uid + ", uin=" + uin;
    }

    public static final Parcelable.Creator<UserId> CREATOR = new Parcelable.Creator<UserId>()
                                                           {

                                                               @Override
                                                               public UserId createFromParcel(
                                                                       Parcel source)
                                                               {
                                                                   UserId info = new UserId();
                                                                   // Replaces the empty default with the string that
                                                                   // was written. If uid was null when written, this
                                                                   // reads back as null.
                                                                   info.uid = source
                                                                           .readString();
                                                                   info.uin = source
                                                                           .readLong();
                                                                   return info;
                                                               }

                                                               @Override
                                                               public UserId[] newArray(
                                                                       int size)
                                                               {
                                                                   return new UserId[size];
                                                               }
                                                           };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(uid);
        dest.writeLong(uin);
    }
}
