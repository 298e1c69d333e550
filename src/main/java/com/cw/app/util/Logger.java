/*
 * Adds short aliases to the game-center Logger; e forwards to error with the throwable's stack
 * trace appended after a newline.
 */
package com.cw.app.util;

import android.util.Log;

/**
 * 日志打印工具类：沿用游戏中心的 {@link cn.mibetia.gamecenter.util.Logger}（同一套开关 LogConfig），
 * 补充应用里用到的简写 i/w/e
 */
public class Logger extends cn.mibetia.gamecenter.util.Logger {

	/** 普通信息，同 info */
	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	/** 警告信息，同 warn */
	public static void w(String tag, String msg) {
		warn(tag, msg);
	}

	/** 错误信息，附带异常堆栈 */
	public static void e(String tag, String msg, Throwable tr) {
		error(tag, msg + '\n' + Log.getStackTraceString(tr));
	}
}
