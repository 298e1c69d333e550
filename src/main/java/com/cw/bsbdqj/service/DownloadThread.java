/*
 * Downloads one APK from a URL into an apk folder under the SD root on its own thread, resuming
 * from a partial file, and shows progress in a custom notification. The constructor builds the
 * notification objects. run reads the total length, names the file from the URL plus that length,
 * then appends bytes from a Range request while updateProgress refreshes the notification. Every
 * run ends in onDownloadComplete, whose tap carries the file path, or in onDownloadTimeout, whose
 * tap carries the URL back for another try.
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

import com.cw.bsbdqj.R;
import com.cw.app.util.AppConfig;
import com.cw.app.util.Logger;
import com.cw.bsbdqj.network.HttpUtil;
import com.cw.bsbdqj.ui.InstallAPPActivity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
	String url = "";
	String imageUrl = "";
	private RemoteViews remoteViews;
	private NotificationManager notificationManager;
	private Notification notification;
	private Intent intent;
	private PendingIntent pendingIntent;
	private int progress = 0;
	String apkName = "";
	String apkPath = "";
	Context context;
	/**
	 * Fixed when the thread is constructed and used as the notification id, so every update
	 * replaces the same notification.
	 */
	int id = (int) System.currentTimeMillis();

	public DownloadThread(Context context, String url) {
		this.url = url;
		this.context = context;
		initNotification();
	}

	private void initNotification() {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		notification = new Notification();
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_xml);

		intent = new Intent();
		// Adding the current time gives each PendingIntent a request code that differs from those
		// of other downloads.
		int intentId =  (int) (id + System.currentTimeMillis());
		pendingIntent = PendingIntent.getActivity(context, intentId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

	}
 
	/**
	 * Rebuilds the whole notification from the current fields on every call, so callers set
	 * progress, apkName or pendingIntent first. The bar is out of 100; for example, progress 42
	 * shows the bar at 42 and the text 42%.
	 */
	public void updateProgress() {
		remoteViews.setProgressBar(R.id.progresssBar_id, 100, progress, false);
		remoteViews.setTextViewText(R.id.down_percent_value, String.valueOf(progress) + "%");
		remoteViews.setTextViewText(R.id.down_apk_name, apkName);
		remoteViews.setImageViewResource(R.id.image, R.drawable.ic_launcher);

		notification.tickerText = "正在后台下载";
		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
		notification.icon = R.drawable.ic_launcher;
		showNotification();
	}

	/**
	 * Hides the progress row, shows the content row, and points the tap at InstallAPPActivity with
	 * push_type 1 and the saved file path, then reposts under the same id.
	 */
	public void onDownloadComplete() {
		remoteViews.setViewVisibility(R.id.down_press, View.GONE);
		remoteViews.setViewVisibility(R.id.down_content, View.VISIBLE);

		Intent intent = new Intent(context, InstallAPPActivity.class);
		Bundle b = new Bundle();
		b.putString("APP", apkPath);
		b.putInt("push_type", 1);
		intent.putExtras(b);
		int intentId =  (int) (id + System.currentTimeMillis());
		pendingIntent = PendingIntent.getActivity(context, intentId, intent, 0);
		// OR keeps any flags already set while adding auto-cancel.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		updateProgress();
 
	}

	/**
	 * Same layout swap, but the tap carries push_type 5 and the original url, so
	 * InstallAPPActivity gets the address for another attempt.
	 */
	public void onDownloadTimeout() {
		remoteViews.setViewVisibility(R.id.down_press, View.GONE);
		remoteViews.setViewVisibility(R.id.down_content, View.VISIBLE);
		remoteViews.setTextViewText(R.id.down_content, "下载超时，點擊继续下載.");

		Intent intent = new Intent(context, InstallAPPActivity.class);
		Bundle b = new Bundle();
		b.putString("push_url_again", url);
		b.putInt("push_type", 5);
		intent.putExtras(b);
		int intentId =  (int) (id + System.currentTimeMillis());
		pendingIntent = PendingIntent.getActivity(context, intentId, intent, 0);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		updateProgress();
	}

	private void showNotification() {
		
		notificationManager.notify(id, notification);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		super.run();
		try {
			String urlPath = url;
			URL URL = new URL(urlPath);
			// A length of zero or less always leads to onDownloadTimeout below, because any local
			// file size is at least that.
			int lenghtOfFile = HttpUtil.getContentLength(URL);
			// The name is the last path segment without its extension, followed by "size", the
			// length and ".apk"; for example, .../game.apk with 2048 bytes becomes
			// gamesize2048.apk. A URL whose last dot comes before its last slash makes substring
			// throw, and the catch turns that into a timeout.
			apkName = urlPath.substring(urlPath.lastIndexOf("/") + 1, urlPath.lastIndexOf("."));
			apkName = apkName + "size" + lenghtOfFile + ".apk";
			Logger.info("", "---下载的url：" + urlPath);
			Logger.info("", "---下载的apk名字：" + apkName);
			long size = 0;
			String pathSD = AppConfig.getSdRootPath() + "/apk";
			apkPath = pathSD + "/" + apkName;
			File file = new File(pathSD);
			if (!file.exists()) {
				// mkdir creates only the last directory level, so the SD root must already exist.
				file.mkdir();
			}
			String filePath = apkPath;
			File fileApk = new File(filePath);
			// An existing partial file's length is the offset where writing resumes.
			if (fileApk.exists()) {
				size = fileApk.length();
				Logger.info("", "---sd卡上文件得長度:" + size);

			}

			// "rw" mode creates the file if it is missing; seek puts the write position after the
			// bytes already there.
			RandomAccessFile raf = new RandomAccessFile(fileApk, "rw");
			raf.seek(size);
			// Nothing is left to fetch: a full file counts as complete, unless the server length
			// was invalid.
			if (size >= lenghtOfFile) {
				if(lenghtOfFile <= 0 ){ //长度无效，视为超时
					onDownloadTimeout();
				}else{
					onDownloadComplete();
				}
				return;
			}
			URL url = new URL(urlPath);
			// The starting percentage comes from the bytes already on disk; for example, 512 of
			// 2048 gives 25.
			int progress = (int) (((float) size / lenghtOfFile) * 100);
			this.progress = progress;
			updateProgress();
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			// 断点续传：从已下载的位置继续
			String bs = "bytes=" + size + "-";
			conn.setRequestProperty("Range", bs);

			conn.connect();
			// A server that ignores Range answers with the whole file instead of 206, so the
			// partial file is truncated and writing restarts at byte 0 rather than appending
			// duplicate data.
			if (size > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				size = 0;
				raf.setLength(0);
				raf.seek(0);
			}
			Logger.info("", "---断点续传得http得大小：" + conn.getContentLength());
			byte[] data = new byte[1024];
			int len = 0;
			long total = 0;
			long timestamp = System.currentTimeMillis();

			InputStream input = conn.getInputStream();
			while ((len = input.read(data)) != -1) {

				total += len;
				Logger.info("", "---total:" + total);
				// The percentage counts the bytes from earlier runs plus those read in this one;
				// for example, size 512 plus total 1024 out of 2048 gives 75.
				progress = (int) (((float) (size + total) / lenghtOfFile) * 100);
				// The notification is refreshed only when the percentage changes and more than a
				// second has passed since the last refresh, so some intermediate percentages are
				// never shown.
				if (progress != this.progress) {
					this.progress = progress;
					Logger.info("", "---下载百分比progress:" + progress);
					long nowTime = System.currentTimeMillis();
					if (nowTime - timestamp > 1000) {
						timestamp = nowTime;
						updateProgress();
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
		} catch (Exception e) {
			onDownloadTimeout();
			e.printStackTrace();
		} finally {
			Thread.currentThread().interrupt();
		}
	}

}
