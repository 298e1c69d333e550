/*
 * Downloads an APK on its own thread into an "apk" folder under the SD root and shows the progress
 * in a custom notification. If a partly written file is already there, the download resumes from
 * where that file ends. run() gets the full length from HttpUtil, names the file from the URL plus
 * that length, and writes the bytes with a RandomAccessFile. Once the download ends,
 * onDownloadComplete or onDownloadTimeout makes a tap on the notification open InstallAPPActivity.
 * It passes either the saved path (push_type 1) or the URL to retry (push_type 5). Every change is
 * shown through updateProgressNotification, which posts again under the same id so the
 * notification is replaced rather than added.
 */
package com.cw.bsbdqj.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.cw.resources.R;
import com.cw.bsbdqj.network.HttpUtil;
import com.cw.bsbdqj.ui.InstallAPPActivity;
import com.cw.app.util.AppConfig;
import com.cw.app.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadTask extends Thread {

	private Notification notification;
	private String url;
	private String imageUrl = "";
	private int percent = 0;
	private NotificationManager notificationManager;
	private RemoteViews remoteViews;
	private String apkName = "";
	private String apkPath = "";
	/**
	 * The current time cast to int becomes the notification id, so each task gets its own
	 * notification and updates it in place.
	 */
	private int id = (int) System.currentTimeMillis();
	private Intent intent;
	private PendingIntent contentIntent;
	private Context context;

	public ApkDownloadTask(Context context, String url) {
		this.url = "";
		this.url = url;
		this.context = context;
		initNotification();
	}

	/**
	 * The constructor calls this before the thread starts, so run() and the callbacks can assume
	 * all of these fields are set.
	 */
	private void initNotification() {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_xml);
		intent = new Intent();
		int intentId = (int) (id + System.currentTimeMillis());
		// During the download the tap target is an empty Intent; adding the time to the request
		// code makes each PendingIntent distinct.
		contentIntent = PendingIntent.getActivity(context, intentId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * All views and the current contentIntent are applied again on every call, so a contentIntent
	 * swapped in by the complete or timeout path only takes effect through this method.
	 */
	public void updateProgressNotification() {
		remoteViews.setProgressBar(R.id.progresssBar_id, 100, percent, false);// 布局get百分比
		remoteViews.setTextViewText(R.id.down_percent_value, percent + "%");// 改变百分比
		remoteViews.setTextViewText(R.id.down_apk_name, apkName);
		remoteViews.setImageViewResource(R.id.image, R.drawable.ic_launcher);// 图标
		notification.tickerText = "正在后台下载";
		notification.contentView = remoteViews;
		notification.contentIntent = contentIntent;
		notification.icon = R.drawable.ic_launcher;
		notifyProgress();
	}

	public void onDownloadComplete() {

		remoteViews.setViewVisibility(R.id.down_press, View.GONE);
		remoteViews.setViewVisibility(R.id.down_content, View.VISIBLE);
		Intent intent = new Intent(context, InstallAPPActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("APP", apkPath);
		bundle.putInt("push_type", 1);
		intent.putExtras(bundle);
		int intentId = (int) (id + System.currentTimeMillis());
		contentIntent = PendingIntent.getActivity(context, intentId, intent, 0);
		// Auto-cancel makes a tap on the finished notification also dismiss it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		updateProgressNotification();
	}

	public void onDownloadTimeout() {

		remoteViews.setViewVisibility(R.id.down_press, View.GONE);
		remoteViews.setViewVisibility(R.id.down_content, View.VISIBLE);
		remoteViews.setTextViewText(R.id.down_content, "下载超时，點擊继续下載.");
		Intent intent = new Intent(context, InstallAPPActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("push_url_again", url);
		bundle.putInt("push_type", 5);
		intent.putExtras(bundle);
		int intentId = (int) (id + System.currentTimeMillis());
		contentIntent = PendingIntent.getActivity(context, intentId, intent, 0);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		updateProgressNotification();
	}

	private void notifyProgress() {
		notificationManager.notify(id, notification);
	}

	@Override
	public void run() {
		super.run();
		try {

			String urlPath = url;
			int lenghtOfFile = HttpUtil.getContentLength(new URL(urlPath));
			// For example, ".../app.apk" with length 5000 gives "appsize5000.apk". A different
			// server length therefore starts a new file instead of resuming an old one.
			apkName = urlPath.substring(urlPath.lastIndexOf("/") + 1, urlPath.lastIndexOf(".")) + "size"
					+ lenghtOfFile + ".apk";
			Logger.i("", "---下载的url：" + urlPath);
			Logger.i("", "---下载的apk名字：" + apkName);
			long size = 0;

			String pathSD = AppConfig.getSdRootPath() + "/apk";
			apkPath = pathSD + "/" + apkName;
			File file = new File(pathSD);
			if (!file.exists()) {
				file.mkdir();
			}
			File fileApk = new File(apkPath);
			if (fileApk.exists()) {
				// The existing file length is the byte offset the resume starts from.
				size = fileApk.length();
				Logger.i("", "---sd卡上文件得長度:" + size);
			}
			RandomAccessFile raf = new RandomAccessFile(fileApk, "rw");
			raf.seek(size);
			if (size < lenghtOfFile) {
				int progress = (int) (((float) size / lenghtOfFile) * 100);
				percent = progress;
				updateProgressNotification();
				URL url = new URL(urlPath);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				// 从已下载的长度处断点续传
				conn.setRequestProperty("Range", "bytes=" + size + "-");
				conn.connect();
				// A resume that does not get 206 back means the server is sending the whole body.
				// The file is emptied and restarted from zero so that body is not appended after
				// the old bytes.
				if (size > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					size = 0;
					raf.setLength(0);
					raf.seek(0);
				}
				Logger.i("", "---断点续传得http得大小：" + conn.getContentLength());
				byte[] data = new byte[1024];
				int len = 0;
				long total = 0;
				long timestamp = System.currentTimeMillis();
				InputStream input = conn.getInputStream();
				while ((len = input.read(data)) != -1) {
					total += len;
					Logger.i("", "---total:" + total);
					// Progress counts the bytes already on disk plus the new ones. For example,
					// size 1000 plus total 500 out of 3000 gives 50.
					progress = (int) (((float) (size + total) / lenghtOfFile) * 100);
					if (progress != percent) {
						percent = progress;
						Logger.i("", "---下载百分比progress:" + progress);
						long nowTime = System.currentTimeMillis();
						// The notification is refreshed at most about once a second, while percent
						// keeps tracking every change.
						if (nowTime - timestamp > 1000) {
							timestamp = nowTime;
							updateProgressNotification();
						}
					}
					raf.write(data, 0, len);
				}
				raf.close();
				input.close();
				Log.i("", "----下载完毕-");
				// 连接提前断开时文件不完整，按超时处理以便继续下载
				if (size + total < lenghtOfFile) {
					onDownloadTimeout();
				} else {
					onDownloadComplete();
				}
			} else {
				// The file is already at least the server length, so nothing is fetched. A length
				// above zero counts as complete, and anything else goes to the retry path.
				raf.close();
				if (lenghtOfFile > 0) {
					onDownloadComplete();
				} else {
					onDownloadTimeout();
				}
			}

		} catch (Exception e) {
			// Any exception lands here and shows the retry notification. That includes a failed
			// connection, and a URL whose last segment has no "." once the substring call fails.
			onDownloadTimeout();
			e.printStackTrace();
		} finally {
			Thread.currentThread().interrupt();
		}
	}

}
