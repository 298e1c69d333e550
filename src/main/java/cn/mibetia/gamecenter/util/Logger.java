package cn.mibetia.gamecenter.util;

import android.util.Log;

/**
 * 日志打印工具类
 * 
 */
public class Logger {

	/**
	 * 调试信息
	 * @param tag 调试标签
	 * @param msg 调试信息
	 */
	public static void debug(String tag, String msg) {
		// Both flags are read on every call, so logcat and file output can be switched at runtime
		// and both can be on at once.
		if (LogConfig.enableLogcat) {
			Log.d(tag, msg);
		}
		if (LogConfig.enableFileLog) {
			FileLogger.debug(tag, msg);
		}
	}
	
	/**
	 * 普通信息
	 * @param tag 调试标签
	 * @param msg 调试信息
	 */
	public static void info(String tag, String msg) {
		if (LogConfig.enableLogcat) {
			Log.i(tag, msg);
		}
		if (LogConfig.enableFileLog) {
			FileLogger.info(tag, msg);
		}
	}
	
	/**
	 * 警告信息
	 * @param tag 调试标签
	 * @param msg 调试信息
	 */
	public static void warn(String tag, String msg) {
		if (LogConfig.enableLogcat) {
			Log.w(tag, msg);
		}
		if (LogConfig.enableFileLog) {
			FileLogger.warn(tag, msg);
		}
	}
	
	/**
	 * 错误信息
	 * @param tag 调试标签
	 * @param msg 调试信息
	 */
	public static void error(String tag, String msg) {
		if (LogConfig.enableLogcat) {
			Log.e(tag, msg);
		}
		if (LogConfig.enableFileLog) {
			FileLogger.error(tag, msg);
		}
	}
	
}
