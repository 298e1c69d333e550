/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 uppercase hex
 * characters; null input or any failure gives null.
 */
package cn.mibetia.gamecenter.util;

import java.security.MessageDigest;

/**
 * MD5摘要工具类
 * 
 */
public class Md5Util {

	/**
	 * MD5摘要算法
	 * 
	 * @param str 需要进行MD5摘要的字符串
	 * @return 返回摘要16进制字符串
	 */
	public static String md5(String str) {
		String result = null;
		if (str != null) {
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				byte[] md5bytes = md5.digest(str.getBytes("UTF-8"));
				result = HexCodec.bytesToHex(md5bytes);
			} catch (Exception e) {
			}
		}
		return result;
	}

}
