/*
 * Reads typed values from a JSONObject without throwing; a missing key, a null object or
 * unparsable text yields 0, null or false.
 */
package com.cw.app.util;

import org.json.JSONObject;

public class JsonUtils {
	public static int getInt(JSONObject jsonObj, String key) {
		int temp = 0;
		try {
			// The value is read through its string form, so "12.5" fails parseInt and the method
			// returns 0.
			temp = Integer.parseInt(jsonObj.getString(key));
		} catch (Exception e) {
		}
		return temp;
	}

	public static long getLong(JSONObject jsonObj, String key) {
		long temp = 0;
		try {
			temp = Long.parseLong(jsonObj.getString(key));
		} catch (Exception e) {
		}
		return temp;
	}

	public static String getString(JSONObject jsonObj, String key) {
		String value = null;
		try {
			value = jsonObj.getString(key);
		} catch (Exception e) {
		}
		return value;
	}

	public static boolean getBoolean(JSONObject jsonObj, String key) {
		boolean flag = false;
		try {
			int ret = getInt(jsonObj, key);
			// Any nonzero int is true; text such as "true" parses as 0 and gives false.
			if (ret == 0) {
				flag = false;
			} else {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}
}
