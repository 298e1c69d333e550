/*
 * Converts between bytes and Base64 text held in char arrays, with no line breaks in the encoded
 * form.
 */
package cn.mibetia.gamecenter.util;

import android.util.Base64;

/**
 * Base64 编解码（不换行）
 */
public class Base64Util {

	public static char[] encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
	}

	/**
	 * 非 Base64 文本抛出 IllegalArgumentException
	 */
	public static byte[] decode(char[] data) {
		return Base64.decode(new String(data), Base64.NO_WRAP);
	}
}
