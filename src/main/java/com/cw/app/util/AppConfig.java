/*
 * Holds process-wide settings: the server base URL, read from a system property on every call, the
 * external storage root, and two static fields that other code writes and reads. getBaseUrl builds
 * on getServerUrl.
 */
package com.cw.app.util;

import android.os.Environment;

/**
 * 应用运行配置：服务器地址、SD卡根目录，以及服务器下发的开关
 */
public final class AppConfig {

	/**
	 * 服务器地址的设置项（系统属性），如 http://127.0.0.1:8080；内容接口、游戏中心接口和分享链接都在它下面
	 */
	public static final String SERVER_PROPERTY = "bsbdqj.server";

	/** 版本检查下发的 BannerLocation：0 列表横幅广告，1 列表广告行，2 设置页游戏入口，3 退出时弹游戏中心对话框 */
	public static int[] sizes = new int[4];

	/** 当前刷新请求的来源（1111/2222/3333/4444） */
	public static int requestMode;

	public static String getServerUrl() {
		// When the property is not set, requests go to the default address given here.
		return System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8080");
	}

	/** 内容接口地址 */
	public static String getBaseUrl() {
		return getServerUrl() + "/api";
	}

	public static String getSdRootPath() {
		// Appends a fixed folder to the external storage root; nothing here creates that folder.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/bsbdqj";
	}
}
