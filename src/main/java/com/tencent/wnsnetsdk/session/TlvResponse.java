/*
 * Holds one TLV response part: its original request, a flag marking the last packet, and the TLV
 * bytes, which the getters return exactly as stored.
 */
package com.tencent.wnsnetsdk.session;

import com.tencent.wnsnetsdk.data.protocol.Request;

/**
 * 运行时TLV请求保持
 */
public class TlvResponse 
{
	public Request mRequest = null;
	public boolean mIsLast = false;
	public byte[] mTlvBuf = null;
	
	public TlvResponse(Request request, boolean isLast, byte[] tlvBuf)
	{
		this.mRequest = request;
		this.mIsLast = isLast;
		this.mTlvBuf = tlvBuf;
	}
	
	/**
	 * @brief 获取原始请求
	 */
	public Request getRequest(){
		return mRequest;
	}
	
	/**
	 * @brief 是否为最后一个TLV请求包
	 */
	public boolean isLast(){
		return mIsLast;
	}
	
	/**
	 * @brief 获取tlv内容
	 */
	public byte[] tlvBuf(){
		return mTlvBuf;
	}
}
