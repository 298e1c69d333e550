/*
 * Adds extra names for device details. Each static method forwards to the inherited DeviceInfo
 * method, or to the Context, and returns its value unchanged.
 */
package com.cw.app.util;

import android.content.Context;

/**
 * 设备机型，操作系统等信息：沿用游戏中心的 {@link cn.mibetia.gamecenter.util.DeviceInfo}，
 * 补充应用请求参数里用到的名字
 */
public class DeviceInfo extends cn.mibetia.gamecenter.util.DeviceInfo {

	/** 平台类型，同 getPlatform */
	public static String getPlatformType() {
		return getPlatform();
	}

	/** 系统版本号，同 getOsVersion */
	public static String getOsRelease() {
		return getOsVersion();
	}

	/** 屏幕分辨率 宽*高，同 getResolution */
	public static String getScreenSize(Context context) {
		return getResolution(context);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
