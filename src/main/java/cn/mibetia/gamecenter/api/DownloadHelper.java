/*
 * Turns a DownloadTask into install, launch and download-control actions, handing the work to
 * AppUtils and the DownloadManager singleton. Every method treats a null task as a no-op, and
 * openGame stores the parsed archive info on the task so later calls skip re-reading the file.
 */
package cn.mibetia.gamecenter.api;

import android.content.Context;

import cn.mibetia.gamecenter.download.DownloadManager;
import cn.mibetia.gamecenter.model.DownloadTask;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.util.AppUtils.PackageArchiveInfo;

/**
 * 下载帮助类
 * 
 */
public class DownloadHelper {
    /** 立即安装该文件 */
    public static void install(Context context, DownloadTask download) {
        if (download != null) {
            AppUtils.installApk(context, download.getSavePath());
        }
    }

    /** 该文件对应的应用已安装时调用 AppUtils.launchApp 并返回 true */
    public static boolean openGame(Context context, DownloadTask download) {
        boolean exists = false;
        if (download != null) {
            // The APK at the save path is parsed only when the task has no archive info yet, and
            // the result is stored on the task even when it is null. A null result is therefore
            // parsed again on the next call.
            if (download.getApkInfo() == null) {
                PackageArchiveInfo apkinfo = AppUtils.getArchiveInfo(context, download.getSavePath());
                download.setApkInfo(apkinfo);
            }
            // Returns false when the archive could not be parsed or its package is not installed
            // on the device.
            if (download.getApkInfo() != null
                    && AppUtils.hasPackage(context, download.getApkInfo().packageName)) {
                AppUtils.launchApp(context, download.getApkInfo().packageName);
                exists = true;
            }
        }
        return exists;
    }

    public static void startDownload(Context context, DownloadTask download) {
        if (download != null) {
            DownloadManager.getInstance().startTask(download, context);
        }
    }

    public static void pauseDownload(Context context, DownloadTask download) {
        // A null task is ignored. The running download stops and leaves the task manager.
        if (download != null) {
            DownloadManager.getInstance().pauseTask(download);
        }
    }

    public static void resumeDownload(Context context, DownloadTask download) {
        if (download != null) {
            DownloadManager.getInstance().startTask(download, context);
        }
    }

}
