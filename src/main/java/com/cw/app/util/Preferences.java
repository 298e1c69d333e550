/*
 * Wraps the game-center Preferences in a single lazily created instance, and every getter and
 * setter forwards one call to it. The Context passed to the first getInstance call is the one
 * used; later contexts are ignored.
 */
package com.cw.app.util;

import android.content.Context;

/**
 * 用户偏好配置：存取交给游戏中心的 {@link cn.mibetia.gamecenter.util.Preferences}（同一个偏好文件），
 * 这里提供应用里用到的 put/get 名字。取不到的字符串为 ""，数值为 0，布尔为 false。
 */
public class Preferences {

	private static Preferences instance;
	private final cn.mibetia.gamecenter.util.Preferences prefs;

	private Preferences(Context context) {
		prefs = cn.mibetia.gamecenter.util.Preferences.getInstance(context);
	}

	public static Preferences getInstance(Context context) {
		if (instance == null) {
			// The second null check inside the lock stops two threads that both saw null from each
			// building an instance.
			synchronized (Preferences.class) {
				if (instance == null) {
					instance = new Preferences(context);
				}
			}
		}
		return instance;
	}

	/** 同 getInstance */
	public static Preferences getPreferences(Context context) {
		return getInstance(context);
	}

	public String getString(String key) {
		return prefs.getString(key);
	}

	public void putString(String key, String value) {
		prefs.putString2(key, value);
	}

	public int getInt(String key) {
		return prefs.getInt(key);
	}

	public void putInt(String key, int value) {
		prefs.putInt2(key, value);
	}

	public long getLong(String key) {
		return prefs.getLong(key);
	}

	public void putLong(String key, long value) {
		prefs.putLong2(key, value);
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key);
	}

	public void putBoolean(String key, boolean value) {
		prefs.putBoolean2(key, value);
	}
}
