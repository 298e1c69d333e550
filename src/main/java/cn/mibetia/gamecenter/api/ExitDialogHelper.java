/*
 * Opens ExitActivity with a title and the first cached exit advert. The click listener is stored
 * statically so the activity can read it back through getRightBtnListener. When no exit advert is
 * cached, fetchInit and then fetchExit are started, but the activity opens at once without waiting
 * for them, with a null item.
 */
package cn.mibetia.gamecenter.api;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.mibetia.gamecenter.activity.ExitActivity;
import cn.mibetia.gamecenter.callback.ResponseCallback;
import cn.mibetia.gamecenter.launcher.GameInfo;
import cn.mibetia.gamecenter.response.AdvertiseResponse;
import cn.mibetia.gamecenter.response.BaseResponse;
import cn.mibetia.gamecenter.util.StringUtil;

public class ExitDialogHelper {

	// 退出界面右侧按钮的点击监听
	private static View.OnClickListener rightBtnListener;

	public static void showExitDialog(final Context context, String title,
			View.OnClickListener rightBtnListener2) {
		// Each call replaces the listener from the previous one.
		ExitDialogHelper.rightBtnListener = rightBtnListener2;
		GameInfo item = null;
		AdvertiseResponse advertise = GameCache.getInstance().getExit();
		if (advertise == null) {
			GameApi.fetchInit(context, new ResponseCallback() {
				
				public void onSuccess(BaseResponse response) {
					GameApi.fetchExit(context, new ResponseCallback() {
						
						public void onSuccess(BaseResponse response) {
						}
						
						public void onError(int errorCode, String msg) {
						}
					});
				}
				
				public void onError(int errorCode, String msg) {
				}
			});
		} else if (advertise.getList() != null && advertise.getList().size() > 0) {
			item = advertise.getList().get(0);
		}

		Intent intent = new Intent(context, ExitActivity.class);
		// NEW_TASK lets startActivity work when the context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 清除栈中位于其上的Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A null or empty title falls back to the default prompt.
		if (StringUtil.isEmpty(title)) {
			intent.putExtra("title", "您确定退出吗？");
		} else {
			intent.putExtra("title", title);
		}
		intent.putExtra("item", item);
	    context.startActivity(intent);
	}

	public static View.OnClickListener getRightBtnListener() {
		return rightBtnListener;
	}
}
