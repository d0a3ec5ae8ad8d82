package com.tencent.wnsnetsdk.util;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.log.WnsLogUtils;

import e.s.a.a.d_2;
import e.s.b.a.e_2;
import e.s.b.a.f_2;
import e.s.b.a.g_2;
import e.s.b.a.i_2;

import java.nio.ByteBuffer;

/**
 *wup 解析和打包工具
 */
public class WupTool {
	public final static String ENCODE_CODE = "UTF-8";
	public static String lastError = null;

	public static <T extends g_2> T decodeWup(Class<T> klass, byte[] data) {
		return decodeWup(klass, data, ENCODE_CODE);
	}

	public static <T extends g_2> T decodeWup(Class<T> klass, byte[] data, String encodeName) {
		if (data == null || data.length <= 0)
			return null;
		T jce;
		try {
			jce = klass.newInstance();
			e_2 iStream = new e_2(data);
			iStream.z(encodeName);
			jce.readFrom(iStream);
		} catch (Exception e) {
			WnsLogUtils.e("WupTool", "decodeWup error, class[" + klass.getSimpleName() + "], err : " + e.getMessage());
			return null;
		}
		return jce;
	}

	public static byte[] encodeWup(g_2 src) {
		return encodeWup(src, ENCODE_CODE);
	}

	public static byte[] encodeWup(g_2 src, String charset) {
		if (src == null)
			return null;
		f_2 oStream = new f_2();
		oStream.d(charset);
		oStream.c(new i_2() {
			@Override
			public void onException(IllegalArgumentException e, ByteBuffer bs, int oldLen, int newLen) {
				WnsLogUtils.e("WUPTOOL", "IllegalArgumentException bs = " + bs + " oldLen = " + oldLen + " newLen = " + newLen, e);
				synchronized (WupTool.class) {
                    WupTool.lastError = " IllegalArgumentException bs = " + bs + " oldLen = " + oldLen + " newLen = " + newLen;
                }
			}
		});
		src.writeTo(oStream);
		return oStream.e();
	}

	public static  String  getLastError() {
		synchronized (WupTool.class) {
			String e = lastError;
			lastError = null;
			return e != null ? e : " ";
		}
	}

	@SuppressWarnings("unchecked")
	public static final Object unpackAttribute(String paramString, byte[] paramArrayOfByte) {
		if (paramArrayOfByte != null && !TextUtils.isEmpty(paramString)) {
			d_2 localUniAttribute = new d_2();
			localUniAttribute.h("UTF-8");
			try {
				localUniAttribute.b(paramArrayOfByte);
				Object localObject = localUniAttribute.j(paramString);
				return localObject;
			} catch (Exception localException) {
				WnsLogUtils.e("WupTool", "unpackAttribute() " + localException.getMessage());
			}
		}

		return null;
	}

}
