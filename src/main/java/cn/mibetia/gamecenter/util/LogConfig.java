package cn.mibetia.gamecenter.util;

/**
 * 日志开关配置类
 * 
 * @see Logger
 *
 */
public class LogConfig {

	/**
	 * 是否启用Logcat控制台日志
	 */
	public static boolean enableLogcat = false;
	
	/**
	 * 是否启用文件日志
	 */
	public static boolean enableFileLog = false;
}
