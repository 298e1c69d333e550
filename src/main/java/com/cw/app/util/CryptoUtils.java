/*
 * Wraps Md5Util and forces lowercase hex, so the same text always yields the same name or
 * signature.
 */
package com.cw.app.util;

import java.util.Locale;

import cn.mibetia.gamecenter.util.Md5Util;

/**
 * 摘要工具：请求签名和文件名都用 MD5（小写十六进制）
 */
public class CryptoUtils {

	/**
	 * MD5 摘要（UTF-8），32位小写十六进制；str 为 null 时返回 null
	 */
	public static String digest(String str) {
		String md5 = Md5Util.md5(str);
		// Locale.US keeps the hex letters a to f unchanged on devices whose default locale has
		// other case rules.
		return md5 == null ? null : md5.toLowerCase(Locale.US);
	}

	/**
	 * 由下载地址得到本地文件名（不带扩展名）：地址的 MD5
	 */
	public static String getFileName(String url) {
		return digest(url);
	}
}
