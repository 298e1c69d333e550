/*
 * Encrypts and decrypts text with a key string: encrypt turns UTF-8 text into Base64 cipher text
 * and decrypt reverses both steps. Each call builds its own cipher, so both sides only need the
 * same key string.
 */
package cn.mibetia.gamecenter.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加解密。服务器所用的算法不详，这里用 AES（密钥为 key 的 MD5 摘要），结果以 Base64 文本表示。
 * 初始化返回的 content 为空时不加密，也就不会调用这里。
 */
public class CryptoUtils {

	public static String encrypt(String plain, String key) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decrypt(String text, String key) throws Exception {
		byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// An MD5 digest is always 16 bytes, so a key string of any length yields a 128-bit AES
		// key.
		byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
		return cipher;
	}
}
