/*
 * Builds storage paths by joining StorageUtil's storage directory with one subdirectory per kind
 * of file, using "/" as the separator.
 */
package cn.mibetia.gamecenter.api;

import android.content.Context;

import cn.mibetia.gamecenter.sdk.SdkSettings;
import cn.mibetia.gamecenter.util.StorageUtil;
import cn.mibetia.gamecenter.util.UrlUtil;

public class StoragePaths {
	public static String getImagePath(Context ctx, String typeDir, String url) {
		// The image file name comes from UrlUtil.toFileName of the URL and always gets ".png"
		// appended, whatever the source format.
		String md5 = UrlUtil.toFileName(url);
		
		String savePath = StorageUtil.getStorageDir(ctx) + "/" + 
				typeDir + "/" + md5 + ".png";
		return savePath;
	}
	
	
	public static String getApkDirPath(Context ctx) {
		return StorageUtil.getStorageDir(ctx) + "/" + SdkSettings.APK_DIR;
	}
	
	public static String getPatchDirPath(Context ctx) {
		return StorageUtil.getStorageDir(ctx) + "/" + SdkSettings.UPDATE_DIR;
	}
	
	public static String getOtherDirPath(Context ctx) {
		return StorageUtil.getStorageDir(ctx) + "/" + SdkSettings.TEMP_DIR;
	}
}
