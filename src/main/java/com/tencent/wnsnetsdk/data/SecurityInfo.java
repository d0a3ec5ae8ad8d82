/*
 * Mutable holder for one set of encryption values: an id, a pre-shared key with its IV and
 * additional bytes, an encryption tag, a ticket, creation and expiry times, and a flag for system
 * encryption. The fields are public, and each getter and setter reads or assigns the field
 * directly. Arrays are therefore shared by reference with the caller, not copied.
 */
package com.tencent.wnsnetsdk.data;

/*
 * 安全信息，支持加密
 */
public final class SecurityInfo
{
	public long   id;
	public byte[] pskKey;
	public byte[] encryptTag;
	public byte[] ticket;
	public byte[] pskIv;
	public byte[] pskAdd;
	public long   createTime;
	public long   expireTime;
	public boolean   useSysEncrypt;

	public long getCreateTime()
	{
		return this.createTime;
	}

	public byte[] getEncryptTag()
	{
		return this.encryptTag;
	}

	public long getExpireTime()
	{
		return this.expireTime;
	}

	public long getId()
	{
		return this.id;
	}

	public byte[] getPskAdd()
	{
		return this.pskAdd;
	}

	public byte[] getPskIv()
	{
		return this.pskIv;
	}

	public byte[] getPskKey()
	{
		return this.pskKey;
	}

	public byte[] getTicket()
	{
		return this.ticket;
	}

	public boolean isUseSysEncrypt()
	{
		return this.useSysEncrypt;
	}

	public void setCreateTime(long createTime)
	{
		this.createTime = createTime;
	}

	public void setEncryptTag(byte[] encryptTag)
	{
		this.encryptTag = encryptTag;
	}

	public void setExpireTime(long expireTime)
	{
		this.expireTime = expireTime;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public void setPskAdd(byte[] pskAdd)
	{
		this.pskAdd = pskAdd;
	}

	public void setPskIv(byte[] pskIv)
	{
		this.pskIv = pskIv;
	}

	public void setPskKey(byte[] pskKey)
	{
		this.pskKey = pskKey;
	}

	public void setTicket(byte[] ticket)
	{
		this.ticket = ticket;
	}

	public void setUseSysEncrypt(boolean useSysEncrypt)
	{
		this.useSysEncrypt = useSysEncrypt;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SecurityInfo{");
		sb.append("id=").append(this.id);
		// Byte arrays are printed only as their lengths, or N when null, so no key, IV or ticket
		// bytes reach the string. For example, a 16-byte key prints pskKey=16. Keep this pattern
		// when adding array fields.
		sb.append(", pskKey=").append(this.pskKey == null ? "N" : this.pskKey.length);
		sb.append(", encryptTag=").append(this.encryptTag == null ? "N" : this.encryptTag.length);
		sb.append(", ticket=").append(this.ticket == null ? "N" : this.ticket.length);
		sb.append(", pskIv=").append(this.pskIv == null ? "N" : this.pskIv.length);
		sb.append(", pskAdd=").append(this.pskAdd == null ? "N" : this.pskAdd.length);
		// The times are printed as raw longs, without formatting, so the string shows exactly what
		// was stored.
		sb.append(", createTime=").append(this.createTime);
		sb.append(", expireTime=").append(this.expireTime);
		sb.append(", useSysEncrypt=").append(this.useSysEncrypt);
		sb.append("}");
		return sb.toString();
	}
}
