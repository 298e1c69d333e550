/*
 * Picks a base directory for files: the external storage root when it is mounted, otherwise the
 * app's internal cache directory.
 */
package cn.mibetia.gamecenter.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** 文件系统相关工具 */
public class StorageUtil {

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static File getStorageDir(Context context) {
		File sdDir = null;
		boolean sdCardExist = isExternalStorageMounted();
		if (sdCardExist) { // 有SD卡
			sdDir = Environment.getExternalStorageDirectory();
		} else {
			sdDir = context.getCacheDir();
		}
		return sdDir;
	}
	
}
