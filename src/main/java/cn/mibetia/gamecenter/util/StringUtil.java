/*
 * Small static string helpers: random strings, an empty check, byte-size formatting, and a long
 * parser that returns 0 instead of throwing.
 */
package cn.mibetia.gamecenter.util;

import java.util.Random;

public final class StringUtil {

	private static Random random = new Random();
	private static char alphabet[] = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	/**
	 * Returns null for lengths below 1. The table lists the digits twice, so each digit is about
	 * twice as likely as each letter.
	 */
	public static String randomString(int randLength) {
		if (randLength < 1) {
			return null;
		}
		char randBuffer[] = new char[randLength];
		for (int i = 0; i < randBuffer.length; i++) {
			randBuffer[i] = alphabet[random.nextInt(71)];
		}

		return new String(randBuffer);
	}
	
	public static boolean isEmpty(String str){
		return str == null || str.length() == 0 || "".equals(str);
	}
	
	public static String formatSize(long filesize){

		// Sizes below 1000 bytes are shown in K and all others in M, both rounded to one decimal:
		// 500 gives 0.5K and 5242880 gives 5.0M.
		return filesize < 1000 ? Math.round((filesize / 1024f) * 10) / 10.0f + "K" : Math.round(filesize / 1024f / 1024f * 10) / 10.0f + "M";
	}
	
	public static long parseLong(String data){
		long parse = 0;

		try {
			// Long.parseLong throws NumberFormatException for null, empty or non-numeric input, so
			// all of those return 0.
			parse = Long.parseLong(data);
		} catch (NumberFormatException e) {
		}
		return parse;
	}
}
