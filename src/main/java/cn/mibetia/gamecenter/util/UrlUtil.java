/*
 * Derives a cache file name and a request signature, both as the MD5 of the given text.
 */
package cn.mibetia.gamecenter.util;

/**
 * URL 相关工具：缓存文件名与请求签名
 */
public class UrlUtil {

	/**
	 * 由地址得到缓存文件名（地址的 MD5）
	 */
	public static String toFileName(String url) {
		return Md5Util.md5(url);
	}

	/**
	 * 请求签名：签名文本的 MD5
	 */
	public static String sign(String text) {
		return Md5Util.md5(text);
	}
}
