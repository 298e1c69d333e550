/*
 * Holds process-wide SDK settings in static fields: version data, the app id and context, a
 * logging switch, and the directory names used under the storage root. init records the app id,
 * sets up file-log writing and makes sure the image, apk, update and temp directories exist; the
 * ad apk directory is not created there. getDefaultIcon loads the placeholder icon from assets
 * once and then reuses it.
 */
package cn.mibetia.gamecenter.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.mibetia.gamecenter.util.FileLogger;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.ResourceUtil;
import cn.mibetia.gamecenter.util.StorageUtil;

import java.io.File;

public class SdkSettings {

	public static final String TAG = "EwanGameCenterSdk";
	
	public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.1.0";
    public static final int VERSION_CODE = 110;
    public static final int THREAD_COUNT = 8;
    
    public static String appId;
	public static Context appContext;
	
	public static final String LOG_DIR_NAME = "/GameCenterWriteFileLog";

	// 日志开关, 默认开启
	public static boolean logEnabled = true;

	public static String sdkType = "1";
	
	// 图片路径目录
	public static String IMAGE_DIR = "ewangamecenter/images";
	// APK下载目录
	public static String APK_DIR = "ewangamecenter/apk";
	// 更新包下载目录
	public static String UPDATE_DIR = "ewangamecenter/updata";
	// 临时文件目录
	public static String TEMP_DIR = "ewangamecenter/temp";
	// 文件后缀
	public static String FILE_SUFFIX = ".edf";
    //广告文件夹
	public static String ADAPK_DIR = "ewangamecenter/adapk"; 

	private static Drawable defaultIcon = null;

	public static Drawable getDefaultIcon(Context c) {
		if (defaultIcon == null) {
			// Cached in a static field, so the context of the first caller does the loading; if
			// loading yields null, the next call tries again.
			defaultIcon = ResourceUtil.getAssetDrawable(c, "ewangamecentersdk/ewan_game_list_default_img.9.png");
		}
		return defaultIcon;
	}

	public static void init(Context c, String appid) {
		appId = appid;

		// The log write flag is set before the directory checks, whose messages go through Logger.
		FileLogger.initWriteFlag(c);

		// 确保各文件夹存在
		ensureDirectory(c, IMAGE_DIR);
		// Names are relative to StorageUtil.getStorageDir, so APK_DIR becomes <storage
		// root>/ewangamecenter/apk.
		ensureDirectory(c, APK_DIR);
		ensureDirectory(c, UPDATE_DIR);
		ensureDirectory(c, TEMP_DIR);
	}
	
	/**
	 * 检测文件夹是否存在, 若不存在则创建
	 */
	private static void ensureDirectory(Context c, String dirName){
		Logger.info(TAG, "检测文件夹:" + dirName);
		// The name holds a slash, so mkdirs may create both the ewangamecenter folder and the
		// subfolder in one call.
		File newP = new File(StorageUtil.getStorageDir(c), dirName);
		if (!newP.exists()) {
			Logger.info(TAG, "文件夹不存在，需要创建文件夹：" + newP.getPath());
			// A failed mkdirs is only logged; init carries on with the remaining directories.
			if (newP.mkdirs()) {
				Logger.info(TAG, "创建文件夹成功!");
			} else {
				Logger.error(TAG, "创建文件夹失败!");
			}
		}else{
			Logger.info(TAG, "文件夹已存在!");
		}
	}

}
