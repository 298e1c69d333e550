/*
 * Lazily created singleton over a SharedPreferences file named after the package. Strings are
 * Base64-encoded by putString2 and decoded by getString, while booleans, ints and longs are stored
 * plain. Every put commits synchronously, and each getter takes an optional default whose absence
 * means "", false or 0.
 */
package cn.mibetia.gamecenter.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	
	private static Preferences instance;
	private SharedPreferences sharedPrefs;
	
	private Preferences(Context context) {
		sharedPrefs = context.getSharedPreferences(context.getPackageName(), 
				Context.MODE_PRIVATE);
	}
	
	/**
	 * The Context from the first call picks the file; contexts passed to later calls are ignored.
	 */
	public static Preferences getInstance(Context context) {
		if (instance == null) {
			synchronized (Preferences.class) {
				if (instance == null) {
					instance = new Preferences(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * BASE64 存储  String
	 * @param key
	 * @param value
	 */
	public void putString2(final String key, String value) {
		String encryValue = value;
		// A null or empty value is stored as-is without encoding.
		if (!StringUtil.isEmpty(encryValue)) { // 不为空才进行加密
			encryValue = String.valueOf(Base64Util.encode(value.getBytes()));
		}
		this.sharedPrefs.edit().putString(key, encryValue).commit();
	}
	
	public String getString(final String key, String... defValue) {
		String value = "";
		if (defValue.length > 0) {
			String encryValue = this.sharedPrefs.getString(key, defValue[0]);
			// 不是默认值则解密
			if (!StringUtil.isEmpty(encryValue) && !encryValue.equals(defValue[0])) {
				try {
					value = new String(Base64Util.decode(encryValue.toCharArray()), "UTF-8");
				} catch (Exception e) {
					// decry fail
					value = defValue[0];
				}
			} else { // isEmpty或equal
				value = defValue[0];
			}
		} else {
			// 没有默认值时为！
			String encryValue = this.sharedPrefs.getString(key, "");
			// Without a default, a missing key gives "" and a value that will not decode is
			// returned as stored.
			if (StringUtil.isEmpty(encryValue)) {
				value = "";
			} else {
				try {
					value = new String(Base64Util.decode(encryValue.toCharArray()), "UTF-8");
				} catch (Exception e) {
					// 解密错误时返回存储的原值
					value = encryValue;
				}
			}
		}
		return value;
	}
	
	// 以下方法不加密
	public void putBoolean2(String key, Boolean value) {
		this.sharedPrefs.edit().putBoolean(key, value).commit();
	}

	public Boolean getBoolean(String key, Boolean... defValue) {
		// Without a default, a missing key reads as false here and as 0 in getInt and getLong.
		return (defValue.length > 0) ? this.sharedPrefs.getBoolean(key, defValue[0]) : Boolean
				.valueOf(this.sharedPrefs.getBoolean(key, false));
	}

	public void putInt2(String key, Integer value) {
		this.sharedPrefs.edit().putInt(key, value).commit();
	}

	public Integer getInt(String key, Integer... defValue) {
		return (defValue.length > 0) ? this.sharedPrefs.getInt(key, defValue[0]) : Integer.valueOf(this.sharedPrefs
				.getInt(key, 0));
	}

	public void putLong2(String key, Long value) {
		this.sharedPrefs.edit().putLong(key, value).commit();
	}

	public Long getLong(String key, Long... defValue) {
		return (defValue.length > 0) ? this.sharedPrefs.getLong(key, defValue[0]) : Long.valueOf(this.sharedPrefs
				.getLong(key, 0));
	}

	public boolean contains(String key) {
		return this.sharedPrefs.contains(key);
	}
	
}
