package com.codec.encoder;

import android.util.Base64;

/**
 * 字节数组转成可作为数据点值发送的文本（Base64，不换行），可无损还原
 */
public class ByteEncoder {

	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
