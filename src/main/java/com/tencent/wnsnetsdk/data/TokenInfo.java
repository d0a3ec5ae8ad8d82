/*
 * Carries a token type, the token bytes, an openId and a cache flag, and moves them across an
 * Android Parcel. writeToParcel writes the int, the token, the openId and then one byte for the
 * flag. The Parcel constructor reads them in that same order, so both sides must change together.
 * The byte arrays go through the DataUtils read and write helpers as a matched pair.
 */
package com.tencent.wnsnetsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.wnsnetsdk.base.util.DataUtils;

public class TokenInfo implements Parcelable
{
    /**
     * Android calls this to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<TokenInfo> CREATOR = new Creator<TokenInfo>()
    {
        @Override
        public TokenInfo createFromParcel(Parcel in)
        {
            return new TokenInfo(in);
        }

        @Override
        public TokenInfo[] newArray(int size)
        {
            return new TokenInfo[size];
        }
    };

    public int    tokenType;
    public byte[] token;
    public byte[] openId;
    public boolean enableCache;

    public TokenInfo()
    {
    }

    public TokenInfo(int tokenType, byte[] token, byte[] openId, boolean enableCache)
    {
        this.tokenType = tokenType;
        this.token = token;
        this.openId = openId;
        this.enableCache = enableCache;
    }

    public TokenInfo(Parcel src)
    {
        this.tokenType = src.readInt();
        this.token = DataUtils.readParcelBytes(src);
        this.openId = DataUtils.readParcelBytes(src);
        // Any nonzero byte reads as true, which matches the 1 or 0 written by writeToParcel.
        this.enableCache = src.readByte() == 0 ? false : true;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public byte[] getOpenId()
    {
        return openId;
    }

    public byte[] getToken()
    {
        return token;
    }

    public int getTokenType()
    {
        return tokenType;
    }
    
    public boolean isEnableCache() {
		return enableCache;
	}

    public void setEnableCache(boolean enableCache) {
		this.enableCache = enableCache;
	}

    public void setOpenId(byte[] openId)
    {
        this.openId = openId;
    }

    public void setToken(byte[] token)
    {
        this.token = token;
    }

    public void setTokenType(int tokenType)
    {
        this.tokenType = tokenType;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("TokenInfo{");
        sb.append("tokenType=").append(this.tokenType);
        // Arrays appear only as their lengths, with 0 for null, so a null token and an empty token
        // print the same.
        sb.append(", token=").append(this.token == null ? 0 : this.token.length);
        sb.append(", openId=").append(this.openId == null ? 0 : this.openId.length);
        sb.append(", enableCache=").append(this.enableCache);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(tokenType);
        DataUtils.writeParcelBytes(dest, token);
        DataUtils.writeParcelBytes(dest, openId);
        // The boolean becomes a single byte, 1 for true and 0 for false, because this is the form
        // the constructor decodes.
        dest.writeByte((byte) (enableCache ? 1 : 0));
    }
}
