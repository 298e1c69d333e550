/*
 * Static entry points that act on an AppItem: starting and cancelling its update download through
 * the download-package DownloadManager, launching the installed app, and installing a downloaded
 * file. Calls with a null item do nothing. checkUpdateOnce adds a single update fetch guarded by
 * RequestLocker.
 */
package cn.mibetia.gamecenter.api;

import android.content.Context;
import android.content.Intent;

import cn.mibetia.gamecenter.callback.ResponseCallback;
import cn.mibetia.gamecenter.download.DownloadManager;
import cn.mibetia.gamecenter.model.AppItem;
import cn.mibetia.gamecenter.response.BaseResponse;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.util.Logger;

public class DownloadOperate {
	public static void startDownload(Context context, AppItem item) {
		if(item != null)
			DownloadManager.getInstance().startUpdateTask(item, context);
	}
	
	public static void cancelDownload(Context context, AppItem item) {
		if(item != null)
			DownloadManager.getInstance().removeUpdateTask(item);
	}

    public static boolean openItem(Context context, AppItem item) {
        boolean productExist = false;

        if(item != null) {
            // The item's summary is used as the package name both for the lookup and for the
            // launch.
            productExist = AppUtils.hasPackage(context, item.getSummary());
            if (productExist) {
                AppUtils.launchApp(context, item.getSummary());
            }
        }

        return productExist;
    }
	
	public static void installUpdate(Context context, AppItem item) {
		if(item != null) {
			Logger.info("UpdateOperate", "item.getUpdateflag() = "+item.getFlag());
			// The install runs only when the flag is 1; any other value is only logged.
			if(item.getFlag() == 1) {
				AppUtils.installApk(context, item.getInstallPath());
			}
		}
	}

    /**
     * 执行资源更新检测
     */
    public static void checkUpdateOnce(Context context) {
        // The fetch runs only when no update result is cached and tryLockUid wins the lock, which
        // then auto-expires after 30 s. Both callbacks release it so that a later check can start.
        if(GameCache.getInstance().getGameUpdate(context) == null && RequestLocker.tryLockUid(110005)) {
            // The callback holds the application context rather than the caller's, and uses it to
            // send the finish broadcast.
            final Context mContext = context.getApplicationContext();
            GameApi.fetchUpdates(context, new ResponseCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    RequestLocker.releaseUid(110005);
                    Intent intent = new Intent();
                    intent.setAction("ewan_gamecenter_check_updata_finished_receiver_intent_filter");
                    mContext.sendBroadcast(intent);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    RequestLocker.releaseUid(110005);
                }
            });
        }
    }
}
