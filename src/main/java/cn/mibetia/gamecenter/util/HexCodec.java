/*
 * Converts between byte arrays and hexadecimal text, two characters per byte, encoding to
 * uppercase and decoding either case through a lookup table indexed by character code.
 */
package cn.mibetia.gamecenter.util;

public class HexCodec {
	
	private final static char[] HEX_CHARS = 
		new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	
	/**
	 * '0' needs no entry because the array starts zeroed.
	 */
	private final static byte[] HEX_VALUES = new byte[127]; 
	static {
		HEX_VALUES['1'] = 1;
		HEX_VALUES['2'] = 2;
		HEX_VALUES['3'] = 3;
		HEX_VALUES['4'] = 4;
		HEX_VALUES['5'] = 5;
		HEX_VALUES['6'] = 6;
		HEX_VALUES['7'] = 7;
		HEX_VALUES['8'] = 8;
		HEX_VALUES['9'] = 9;
		HEX_VALUES['A'] = 10;
		HEX_VALUES['a'] = 10;
		HEX_VALUES['B'] = 11;
		HEX_VALUES['b'] = 11;
		HEX_VALUES['C'] = 12;
		HEX_VALUES['c'] = 12;
		HEX_VALUES['D'] = 13;
		HEX_VALUES['d'] = 13;
		HEX_VALUES['E'] = 14;
		HEX_VALUES['e'] = 14;
		HEX_VALUES['F'] = 15;
		HEX_VALUES['f'] = 15;
	}
	
	
	/**
	 * 将带解密16进制字符串转换成字节数组
	 */
	public static byte[] hexToBytes(String hexContent) {
		if (hexContent.length()%2 != 0) {
			throw new IllegalArgumentException("Wrong hexContent length.");
		}
		byte[] result = new byte[hexContent.length() >> 1];
		for (int i = 0; i < hexContent.length(); i+=2) {
			// Each pair gives the high nibble and then the low one: "1f" gives (1<<4)|15 = 31.
			result[i >> 1] = (byte) ((HEX_VALUES[hexContent.charAt(i)]<<4) | HEX_VALUES[hexContent.charAt(i+1)]);
		}
		return result;
	}
	
	/**
	 * 字节数组转化成16进制字符串
	 */
	public static String bytesToHex(byte[] binContent) {
		if (binContent == null) {
			throw new IllegalArgumentException("NULL binContent");
		}
		char[] result = new char[binContent.length << 1];
		for (int i = 0; i < binContent.length; i++) {
			// The mask removes sign extension: byte -85 (0xAB) shifted right by 4 is -6, and &0xf
			// turns that into 10, giving 'A', while the low nibble gives 'B'.
			result[i<<1] = HEX_CHARS[binContent[i]>>4&0xf];
			result[(i<<1) + 1] = HEX_CHARS[binContent[i]&0xf];
		}
		return new String(result);
	}

}
