/*
 * Holds a user's profile text (nickname, gender, country, province, city, logo) and a closed flag,
 * and carries them in three forms: a Parcel, a plain '#'-joined string, and a '#'-joined string in
 * which each field is hex-encoded. Both string forms list the fields as nickname, gender, country,
 * province, city, logo, closed. The Parcel instead uses city, country, gender, logo, nickname,
 * province, then the flag. toString produces the plain form that fromFormatedStr parses, and
 * toSafeFormatedStr produces the hex form that fromSafeFormatedStr parses.
 */
package com.tencent.wnsnetsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.wnsnetsdk.base.data.Convert;

public class UserInfoObj implements Parcelable
{
    public String city;
    public String country;
    public String gender;
    public String logo;
    public String nickName;
    public String province;
    public boolean  isClosed;

    public UserInfoObj()
    {
    }

    

    public UserInfoObj(String nickName, String gender, String country,
            String province, String city, String logo, boolean isClosed)
    {
        super();
        this.nickName = nickName;
        this.gender = gender;
        this.country = country;
        this.province = province;
        this.city = city;
        this.logo = logo;
        this.isClosed = isClosed;
    }





    public static UserInfoObj fromFormatedStr(String str)
    {
        // Empty or null input gives null instead of an object with blank fields.
        if (str == null || str.length() == 0)
        {
            return null;
        }

        // The split needs exactly seven parts. A '#' inside any field changes the count and makes
        // the method return null. A field that was null when written by toString comes back as the
        // four-letter text null, not as a null reference.
        String[] infos = str.split("#");
        if (infos.length == 7)
        {
            UserInfoObj obj = new UserInfoObj();
            obj.setNickName(infos[0]);
            obj.setGender(infos[1]);
            obj.setCountry(infos[2]);
            obj.setProvince(infos[3]);
            obj.setCity(infos[4]);
            obj.setLogo(infos[5]);
            // Closed is true only for the exact text 1; anything else, including 0, means false.
            obj.setClosed(infos[6].equals("1"));
            return obj;
        }

        return null;
    }


    public static UserInfoObj fromSafeFormatedStr(String str)
    {
        if (str == null || str.length() == 0)
        {
            return null;
        }

        // Hex output never contains '#', so the split cannot be thrown off by field contents.
        // Seven or more parts are accepted, and any parts after the seventh are ignored.
        String[] infos = str.split("#");
        if (infos.length >= 7)
        {
            UserInfoObj obj = new UserInfoObj();
            
            // Each part is hex-decoded and turned back into text with the platform default
            // charset, which mirrors getBytes in toSafeFormatedStr.
            obj.setNickName(new String(Convert.hexStrToBytes(infos[0])));
            obj.setGender(new String(Convert.hexStrToBytes(infos[1])));
            obj.setCountry(new String(Convert.hexStrToBytes(infos[2])));
            obj.setProvince(new String(Convert.hexStrToBytes(infos[3])));
            obj.setCity(new String(Convert.hexStrToBytes(infos[4])));
            obj.setLogo(new String(Convert.hexStrToBytes(infos[5])));
            // The flag was hex-encoded like the other fields, so it is decoded before being
            // compared with "1".
            obj.setClosed(new String(Convert.hexStrToBytes(infos[6])).equals("1"));
            return obj;
        }

        return null;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getCity()
    {
        return city;
    }

    public String getCountry()
    {
        return country;
    }

    public String getGender()
    {
        return gender;
    }

    public String getLogo()
    {
        return logo;
    }

    public String getNickName()
    {
        return nickName;
    }

    public String getProvince()
    {
        return province;
    }

    public boolean isClosed() {
		return isClosed;
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Reordering either side shifts every field
	 * into the wrong slot. Only the byte 1 means closed.
	 */
	public void readFromParcel(Parcel in)
    {
        city = in.readString();
        country = in.readString();
        gender = in.readString();
        logo = in.readString();
        nickName = in.readString();
        province = in.readString();
        isClosed = in.readByte() == 1; 
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}

	public void setCountry(String country)
    {
        this.country = country;
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    public void setLogo(String logo)
    {
        this.logo = logo;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public void setProvince(String province)
    {
        this.province = province;
    }

    @Deprecated
    public String toFormatedStr()
    {
        // Returns the unescaped '#' form that fromFormatedStr parses.
        return toString();
    }
    
    public String toSafeFormatedStr()
    {
        StringBuilder sb = new StringBuilder();

        // A null field adds nothing but still gets its separator, so each field keeps its position
        // and the output always has seven parts.
        if (nickName != null) sb.append(Convert.bytesToHexStr(nickName.getBytes()));
        sb.append("#");
        if (gender != null) sb.append(Convert.bytesToHexStr(gender.getBytes()));
        sb.append("#");
        if (country != null) sb.append(Convert.bytesToHexStr(country.getBytes()));
        sb.append("#");
        if (province != null) sb.append(Convert.bytesToHexStr(province.getBytes()));
        sb.append("#");
        if (city != null) sb.append(Convert.bytesToHexStr(city.getBytes()));
        sb.append("#");
        if (logo != null) sb.append(Convert.bytesToHexStr(logo.getBytes()));
        sb.append("#");
        // The flag is hex-encoded as well, so every part of the output is hex.
        String close = isClosed ? "1" : "0";
        sb.append(Convert.bytesToHexStr(close.getBytes()));
        
        return sb.toString();
    }

    @Override
    @Deprecated
    public String toString()
    {

        StringBuilder sb = new StringBuilder();

        // Fields are joined without escaping. For example, nickname a, gender m, the other fields
        // null and not closed gives a#m#null#null#null#null#0.
        sb.append("").append(nickName).append("#").append(gender)
                .append("#").append(country).append("#").append(province)
                .append("#").append(city).append("#").append(logo).append("#").append(isClosed ? "1" : "0");

        return sb.toString();
    }

    public static final Parcelable.Creator<UserInfoObj> CREATOR = new Parcelable.Creator<UserInfoObj>()
                                                                {

                                                                    @Override
                                                                    public UserInfoObj createFromParcel(
                                                                            Parcel source)
                                                                    {
                                                                        // Builds a fresh instance and fills it through
                                                                        // readFromParcel, so the field order is defined in
                                                                        // one place.
                                                                        UserInfoObj obj = new UserInfoObj();
                                                                        obj.readFromParcel(source);
                                                                        return obj;
                                                                    }

                                                                    @Override
                                                                    public UserInfoObj[] newArray(
                                                                            int size)
                                                                    {
                                                                        return new UserInfoObj[size];
                                                                    }
                                                                };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(gender);
        dest.writeString(logo);
        dest.writeString(nickName);
        dest.writeString(province);
        // Writes 1 for closed and 0 otherwise; readFromParcel treats only 1 as closed.
        dest.writeByte((byte) (isClosed ? 1 : 0));
    }
}
