/*
 * Size accounting, pruning and copying helpers for files and cache directories. getFileSize sums a
 * tree recursively, and trimCache compares that total with two fixed limits before asking
 * trimToSize to delete the oldest entries first. deleteExpiredFiles prunes by modification date
 * instead, and formatSize turns byte counts into short text with a unit suffix.
 */
package cn.mibetia.gamecenter.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileUtils {
	/**
	 * When the total reaches 50 MB, trimCache deletes enough old entries to come down to about 30
	 * MB.
	 */
	private static long MAX_CACHE_SIZE = 50 * 1024 * 1024;// 50M (超过50M触发自动回收)
	private static long CLEAN_TARGET_SIZE = 30 * 1024 * 1024;// 30M (自动回收空间到30M)

	/**
	 * 清空目录下所有文件（不包含目录）
	 */
	public static void clearDirectory(File file) {
		// Only direct child files are removed; subdirectories and their contents are kept.
		if (!file.isDirectory()) {
			return;
		}
		File[] childFile = file.listFiles();
		if (childFile == null || childFile.length == 0) {
			return;
		}
		// 删除文件
		for (File f : childFile) {
			if (f.isFile()) {
				f.delete();
			}
		}
	}

	/**
	 * 获取指定下所有文件的大小
	 * 
	 * @param file 文件目录
	 * @return
	 */
	public static long getFileSize(File file) {
		// 如果不是目录直接返回文件大小
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] childFile = file.listFiles();
		// A null listing, which listFiles returns on an IO error, is treated as empty; three 1 KB
		// files plus a subfolder holding a 2 KB file sum to 5120.
		if (childFile == null || childFile.length == 0) {
			return size;
		}
		for (File f : childFile) {
			if (f.isFile()) {
				size += f.length();
				continue;
			}
			if (f.isDirectory()) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	/**
	 * 清空指定日期之前的文件
	 * 
	 * @param file
	 * @param days 为0时只保留当天 为1时只保留当天和昨天
	 */
	public static void deleteExpiredFiles(File file, int days) {
		if (!file.isDirectory()) {
			return;
		}
		File[] childFile = file.listFiles();
		// 保留天数：从当天零点往前推 days 天
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// days 0 puts the cutoff at today's midnight, and days 2 on the 10th puts it at midnight
		// of the 8th; files modified before the cutoff are deleted and one exactly at it is kept.
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		// 删除指定日期之前的文件
		long deleteDate = calendar.getTimeInMillis();
		if (childFile == null || childFile.length == 0) {
			return;
		}
		for (File f : childFile) {
			if (f.isFile() && f.lastModified() < deleteDate) {
				f.delete();
			}
		}
	}

	public static boolean fileExists(File file) {
		return file.exists();
	}

	/**
	 * 获取当前日期
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getDayOfMonth() {
		Date date = new Date();
		// Day of the month, 1 to 31, in the default time zone.
		return date.getDate();
	}

	public static float bytesToKb(long size) {
		// 2048 bytes gives 2.0.
		return size / 1024.0F;
	}

	public static float kbToMb(float size) {
		return size / 1024;
	}

	public static float bytesToMb(long size) {
		// 1048576 bytes gives 1024.0 KB and then 1.0 MB.
		return kbToMb(bytesToKb(size));
	}

	/**
	 * IO清理
	 */
	public static void trimToSize(File file, long targetSize) {
		if (!file.isDirectory()) {
			return;
		}
		File[] childFile = file.listFiles();
		List<File> fileList = new ArrayList<File>();
		for (File f : childFile) {
			fileList.add(f);
		}
		// Ascending lastModified order puts the oldest entries first, so they are deleted first.
		Collections.sort(fileList, new Comparator<File>() {
			@Override
			public int compare(File file1, File file2) {
				return file1.lastModified() > file2.lastModified() ? 1
						: (file1.lastModified() < file2.lastModified() ? -1 : 0);
			}
		});
		// 目录已经按时间顺序排序了，在顺序删除中，删除到指定大小为止
		int currentDeleteSize = 0;
		// Lengths of deleted entries add up until at least targetSize bytes are counted, so the
		// last deletion can pass the target.
		for (File f : fileList) {
			currentDeleteSize += f.length();
			f.delete();
			if (currentDeleteSize >= targetSize) {
				return;
			}
		}
	}

	public static void trimCache(File file) {
		long fileSize = getFileSize(file);
		if (fileSize >= MAX_CACHE_SIZE) {
			// A 60 MB total asks trimToSize to free 30 MB, leaving about 30 MB; below 50 MB
			// nothing is deleted.
			trimToSize(file, fileSize - CLEAN_TARGET_SIZE);
		}
	}

	/**
	 * 文件大小格式化
	 * 
	 * @param size
	 * @return
	 */
	public static String formatSize(long size) {
		String s = "";
		if (size >= 1024) {
			// This division happens on longs before widening, so 1536 becomes 1 and prints
			// "1.00kb", while 1572864 gives 1536 and then a float 1.5, printed "1.50M".
			float size_kb = size / 1024;
			if (size_kb >= 1024) {
				// 大于MB
				float size_mb = size_kb / 1024;
				if (size_mb >= 1024) {
					// 大于GB
					float size_gb = size_mb / 1024;
					if (size_gb >= 1024) {
						// 大于TB
						float size_tb = size_gb / 1024;
						DecimalFormat fnum = new DecimalFormat("##0.00");
						String result = fnum.format(size_tb);
						s = result + "T";
					} else {
						DecimalFormat fnum = new DecimalFormat("##0.00");
						String result = fnum.format(size_gb);
						s = result + "G";
					}
				} else {
					DecimalFormat fnum = new DecimalFormat("##0.00");
					String result = fnum.format(size_mb);
					s = result + "M";
				}
			} else {
				DecimalFormat fnum = new DecimalFormat("##0.00");
				String result = fnum.format(size_kb);
				s = result + "kb";
			}
		} else {
			// Values below 1024 print raw, so 512 gives "512b".
			s = size + "b";
		}
		return s;
	}

	/** 通过流复制文件 */
	public static void copyFile(Context context, String resName, String filePath) {
		// resName is used as a filesystem path, not as a resource or asset name.
		File resFile = new File(resName);
		File targetFile = new File(filePath);
		copyFileStreams(context, resFile, targetFile);
	}

	/** 通过输入输出流复制文件 */
	public static void copyFileStreams(Context context, File resFile, File targetFile) {
		try {
			InputStream res = new FileInputStream(resFile);
			if (!targetFile.exists()) {
				targetFile.createNewFile();
			}
			// An existing target is truncated and then filled in 1 KB chunks until read returns
			// -1.
			OutputStream target = new FileOutputStream(targetFile);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = res.read(buffer)) > 0) {
				target.write(buffer, 0, length);
			}
			target.close();
			res.close();
		} catch (IOException e) {
			System.out.println("copy " + targetFile.getPath() + " error !");
			e.printStackTrace();
		}
	}

}
