/*
 * Converts between JCE structs and their byte encoding, and reads a named attribute from a WUP
 * DataPacket. Decoding returns null instead of throwing when the input is empty or decoding fails.
 * During encoding, illegal-argument events from the output stream are logged and kept in
 * lastError. getLastError reads that message and clears it under the same class lock.
 */
package com.tencent.wnsnetsdk.util;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.log.WnsLogUtils;

import codec.wup.packet.attribute.DataPacket;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.OnIllegalArgumentException;

import java.nio.ByteBuffer;

/**
 *wup 解析和打包工具
 */
public class WupTool {
	public final static String ENCODE_CODE = "UTF-8";
	public static String lastError = null;

	public static <T extends JceStruct> T decodeWup(Class<T> klass, byte[] data) {
		return decodeWup(klass, data, ENCODE_CODE);
	}

	/**
	 * Needs a public no-argument constructor on klass, since the instance comes from newInstance;
	 * any exception while creating or reading it is logged and gives null.
	 */
	public static <T extends JceStruct> T decodeWup(Class<T> klass, byte[] data, String encodeName) {
		if (data == null || data.length <= 0)
			return null;
		T jce;
		try {
			jce = klass.newInstance();
			JceInputStream iStream = new JceInputStream(data);
			iStream.setServerEncoding(encodeName);
			jce.readFrom(iStream);
		} catch (Exception e) {
			WnsLogUtils.e("WupTool", "decodeWup error, class[" + klass.getSimpleName() + "], err : " + e.getMessage());
			return null;
		}
		return jce;
	}

	public static byte[] encodeWup(JceStruct src) {
		return encodeWup(src, ENCODE_CODE);
	}

	public static byte[] encodeWup(JceStruct src, String charset) {
		if (src == null)
			return null;
		JceOutputStream oStream = new JceOutputStream();
		oStream.setServerEncoding(charset);
		// The handler records only the latest failure; a later encode overwrites an unread
		// message.
		oStream.setOnIllegalArgumentException(new OnIllegalArgumentException() {
			@Override
			public void onException(IllegalArgumentException e, ByteBuffer bs, int oldLen, int newLen) {
				WnsLogUtils.e("WUPTOOL", "IllegalArgumentException bs = " + bs + " oldLen = " + oldLen + " newLen = " + newLen, e);
				synchronized (WupTool.class) {
                    WupTool.lastError = " IllegalArgumentException bs = " + bs + " oldLen = " + oldLen + " newLen = " + newLen;
                }
			}
		});
		src.writeTo(oStream);
		return oStream.toByteArray();
	}

	public static  String  getLastError() {
		synchronized (WupTool.class) {
			String e = lastError;
			lastError = null;
			// Clears the stored message so each error is reported once; a single space is returned
			// when none is pending.
			return e != null ? e : " ";
		}
	}

	@SuppressWarnings("unchecked")
	public static final Object unpackAttribute(String name, byte[] data) {
		// A null or empty name, or null data, returns null without decoding; decode errors are
		// logged and also give null.
		if (data != null && !TextUtils.isEmpty(name)) {
			DataPacket packet = new DataPacket();
			packet.setEncoding("UTF-8");
			try {
				packet.decode(data);
				return packet.getValue(name);
			} catch (Exception e) {
				WnsLogUtils.e("WupTool", "unpackAttribute() " + e.getMessage());
			}
		}

		return null;
	}

}
