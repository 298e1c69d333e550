/*
 * Base activity that adds each instance to ActivityStack, shares one receiver for package-install
 * broadcasts across all instances, saves download task info whenever a screen stops, and offers
 * progress and alert dialog helpers. The first onCreate registers the receiver when none exists,
 * and the onDestroy that leaves the stack empty unregisters it, so it lives as long as any
 * subclass screen is open. On each install broadcast the receiver matches the installed package
 * against downloaded tasks and cached update items, marks the matches as installed, and
 * rebroadcasts the change to listening screens.
 */
package cn.mibetia.gamecenter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import cn.mibetia.gamecenter.api.DownloadManager;
import cn.mibetia.gamecenter.api.InstalledAppCache;
import cn.mibetia.gamecenter.model.AppItem;
import cn.mibetia.gamecenter.model.DownloadTask;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.util.Logger;

import java.util.List;

/**
 * Activity基类，负责监听安装包的安装并提供对话框工具方法。
 */
public class BaseActivity2 extends Activity {
	private final String TAG = BaseActivity2.class.getSimpleName();
	/**
	 * Static, so one receiver serves every instance; null means none is registered, and it is
	 * checked before registering and reset after unregistering.
	 */
	private static PackageReceiver packageReceiver = null;
	private Dialog dialog;
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.push(this);

		if (packageReceiver == null) {
			packageReceiver = new PackageReceiver();
			IntentFilter filter = new IntentFilter(
					"android.intent.action.PACKAGE_ADDED");
			// PACKAGE_ADDED intents carry a package: data URI, so the filter must declare this
			// scheme to match them.
			filter.addDataScheme("package");
			// Registered on the application context so it outlives the activity that created it;
			// onDestroy unregisters it from that same context.
			getApplicationContext()
					.registerReceiver(packageReceiver, filter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Writes task state out each time any subclass screen stops.
		DownloadManager.getInstance(this.getApplicationContext())
				.saveTaskInfo(getApplication());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.remove(this);
		// Only the last activity destroyed removes the shared receiver; a later onCreate then
		// registers a fresh one.
		if (ActivityStack.isEmpty() && packageReceiver != null) {
			getApplicationContext().unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
	}

	/**
	 * 显示提示框
	 * 
	 * @param tip
	 */
	protected void showProgress(final String tip) {
		// Posted to the UI thread, so worker threads may call it.
		runOnUiThread(new Runnable() {
			public void run() {
				// Each call creates a new dialog and overwrites the field. Any earlier dialog is
				// dismissed first, so hideProgress only needs to dismiss the most recent one.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = new ProgressDialog(BaseActivity2.this);
				if (tip == null) {
					progressDialog.setMessage("数据加载中...");
				} else {
					progressDialog.setMessage(tip);
				}
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});

	}

	/**
	 * 隐藏提示框
	 */
	protected void hideProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * 显示提示对话框，额外传入一个OnClickListener处理确定提示框后的请求
	 * 
	 * @param msg
	 */
	protected void showAlert(final String msg, final DialogInterface.OnClickListener listener) {
		// Posting here lets background threads call showAlert, whereas showConfirm and the methods
		// below build the dialog directly and must be called on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showConfirm(msg, "确定", listener);
			}
		});
	}

	/**
	 * 显示通用的对话框。
	 * 
	 * @param text
	 * @param positive
	 */
	protected void showConfirm(String text, String positiveText,
			DialogInterface.OnClickListener positive) {
		// Passes a null negative listener, so only the single confirm button is added.
		showDialog(0, "提示", text, positiveText, positive, "", null);
	}

	protected void showDialog(int icon, String title, String text,
			String positiveText, DialogInterface.OnClickListener positive,
			String negativeText, DialogInterface.OnClickListener negative) {
		showCancelableDialog(false, icon, title, text, positiveText, positive,
				negativeText, negative);
	}

	protected void showCancelableDialog(boolean cancel, int icon, String title,
			String text, String positiveText, DialogInterface.OnClickListener positive,
			String negativeText, DialogInterface.OnClickListener negative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity2.this);
		builder.setTitle(title);
		builder.setMessage(text);
		if (positive != null && positiveText != null)
			builder.setNegativeButton(positiveText, positive);
		if (negative != null && negativeText != null)
			builder.setPositiveButton(negativeText, negative);
		// showDialog always passes false, so only direct callers of showCancelableDialog can make
		// a dialog dismissable with back.
		builder.setCancelable(cancel);
		dialog = builder.create();
		dialog.show();
	}

	private class PackageReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Uri data = intent.getData();
			// For a URI such as package:com.example.game this yields com.example.game, the name of
			// the package just installed.
			String pkgName = data.getEncodedSchemeSpecificPart();
			List<DownloadTask> downloadManagerList = DownloadManager.getInstance(
					context).getAllTasks();
			Intent apkintent = new Intent();
			apkintent.setAction("ewan_gamecenter_apk_download_receiver_intent_filter");
			apkintent.putExtra("code", 57);
			String uid = apkintent.getStringExtra("ewan_install_tag");
			Logger.info(TAG, "===============================>install uid = "
					+ uid);
			for (DownloadTask item : downloadManagerList) {
				// 状态2：已下载；安装完成后置为3
				if (item.getState() == 2) {
					// Parses the downloaded archive only once and stores the result on the task,
					// so later broadcasts reuse it.
					if (item.getApkInfo() == null) {
						AppUtils.PackageArchiveInfo apkinfo = AppUtils
								.getArchiveInfo(context, item.getSavePath());
						item.setApkInfo(apkinfo);
					}
					if (item.getApkInfo().packageName.equals(pkgName)) {
						item.setState(3);
						// Sends a copy of the matched task, one broadcast per matching task.
						apkintent.putExtra("downloadobj", new DownloadTask(item));
						context.getApplicationContext().sendBroadcast(apkintent);
					}
				}

			}
			// When the cached update list is null or empty there is nothing to mark, so the method
			// ends.
			if (InstalledAppCache.getInstance(context).getDownloadItems(context) != null
					&& InstalledAppCache.getInstance(context)
							.getDownloadItems(context).size() > 0) {
				for (AppItem item : InstalledAppCache.getInstance(context)
						.getDownloadItems(context)) {
					if (item.getState() == 2) {
						// Update items are matched on their summary value rather than on a parsed
						// archive.
						if (item.getSummary().equals(pkgName)) {
							item.setState(3);
							Intent updataintent = new Intent();
							updataintent
									.setAction("ewan_gamecenter_apk_update_receiver_intent_filter");
							updataintent.putExtra("code", 57);
							updataintent.putExtra(
									"updateobj_packagename", pkgName);
							context.getApplicationContext().sendBroadcast(
									updataintent);
						}
					}

				}
			} else {
				return;
			}
		}
	}

}
