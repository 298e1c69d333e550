/*
 * Appends timestamped log lines to a per-day text file in a fixed directory on external storage,
 * with one wrapper per level around a single writer. Each call opens the file in append mode,
 * writes one line and closes it, so nothing stays open between calls. initWriteFlag sets
 * LogConfig.enableFileLog from whether a marker file exists; the writer here does not read that
 * flag.
 */
package cn.mibetia.gamecenter.util;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
	private static String logDir = "/sdcard//GameCenterWriteFileLog";
	private static String logFileName = "Log.txt";

	private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static void debug(String tag, String conent) {
		writeLog("debug", tag, conent);
	}

	public static void info(String tag, String conent) {

		// The level text is padded to five characters, like "debug" and "error", so the columns
		// line up.
		writeLog("info ", tag, conent);
	}

	public static void warn(String tag, String conent) {

		writeLog("warn ", tag, conent);
	}

	public static void error(String tag, String conent) {

		writeLog("error", tag, conent);
	}

	private static void writeLog(String mylogtype, String tag, String text) {// 新建或打开日志文件
		Date nowtime = new Date();
		String needWriteFiel = dateFormat.format(nowtime);
		// Fields are separated by four spaces: time, level, tag, text.
		String needWriteMessage = timeFormat.format(nowtime) + "    " + mylogtype + "    " + tag + "    " + text;
		File dir = new File(logDir);
		// The name is the date followed by the base name, in the form yyyy-MM-ddLog.txt, so each
		// day gets a new file. The directory is not created here; if it is missing, FileWriter
		// throws, the trace is printed and the line is lost.
		File file = new File(dir, needWriteFiel + logFileName);
		try {
			FileWriter filerWriter = new FileWriter(file, true);// 后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
			BufferedWriter bufWriter = new BufferedWriter(filerWriter);
			bufWriter.write(needWriteMessage);
			bufWriter.newLine();
			bufWriter.close();
			filerWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void initWriteFlag(final Context context) {//判断是否开启日志标志文件
		// The marker sits under StorageUtil's storage directory; only its existence matters, not
		// its contents.
		File writeFlagFile = new File(StorageUtil.getStorageDir(context), "/GameCenterWriteFileLog");
		if (writeFlagFile.exists()) {
			LogConfig.enableFileLog = true;
		} else {
			LogConfig.enableFileLog = false;
		}
	};
}
