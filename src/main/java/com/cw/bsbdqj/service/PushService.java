/*
 * A service that polls for a push message each time it is started, typically by the alarm, and
 * shows it as a notification once per message id. onStartCommand calls requestPush, which runs
 * ApiClient on a worker thread. The callback posts to the handler, whose main-thread code runs
 * buildNotification and then notifyPush. notifyPush shows the notification only while
 * MainFrameActivity is not active, and only for a message id different from the one stored in
 * Preferences under "haspushMsgid". The static isRunning flag is what BootCompletedReceiver
 * checks.
 */
package com.cw.bsbdqj.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.cw.resources.R;
import com.cw.app.model.BaseResponse;
import com.cw.app.model.PushBean;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.bsbdqj.ui.MainFrameActivity;
import com.cw.bsbdqj.ui.StartActivity;
import com.cw.app.util.Preferences;
import com.cw.app.util.StorageUtil;

import java.util.Calendar;

public class PushService extends Service {

	public static boolean isRunning = false;
	/**
	 * This is static and only used in the start log.
	 */
	private static int eventCount = 0;
	private final int MSG_PUSH = 111111;// 收到推送
	private final int MSG_ERROR = 100000;// 网络出错
	private PendingIntent contentIntent = null;
	/**
	 * The id goes up after each shown push, so every message gets its own notification entry
	 * instead of replacing the previous one.
	 */
	private int notificationId = 1000;
	private Notification notification = null;
	private NotificationManager notificationManager = null;

	@Override
	public void onCreate() {
		isRunning = true;
		Log.i("pushservice", "推送服务启动了");
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the service, which is
	 * the main thread. Results from the worker thread are handled there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PUSH:
				Log.i("pushservice", ((PushBean) msg.obj).toString());
				buildNotification((PushBean) msg.obj);
				break;
			case MSG_ERROR:
				Log.i("pushservice", "" + (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Send push request
	 */
	public void requestPush() {
		new Thread(new Runnable() {
			public void run() {
				ApiClient.fetchMessageList(PushService.this, new ResultCallback() {
					@Override
					public void onSuccess(BaseResponse response) {
						// The cast assumes fetchMessageList always returns a PushBean on success.
						PushBean push = (PushBean) response;
						Message msg = handler.obtainMessage(MSG_PUSH, push);
						handler.sendMessage(msg);
					}

					@Override
					public void onError(int errorCode, String msg) {
						Message mssg = handler.obtainMessage(MSG_ERROR, msg);
						handler.sendMessage(mssg);
					}
				});
			}
		}).start();
	}

	private long lastPushMsgId = 0;

	/**
	 * notify push
	 * 
	 * @param pushbean
	 */

	public void notifyPush(PushBean pushbean) {
		if (!MainFrameActivity.isActive) {
			if (notification != null && contentIntent != null) {
				// The last shown id is read again from Preferences, so the duplicate check
				// survives service restarts. For example, if 42 is stored, an incoming 42 is
				// skipped, while 43 is shown and stored.
				lastPushMsgId = Preferences.getInstance(this).getLong("haspushMsgid");
				if (notificationManager != null && lastPushMsgId != pushbean.getMsgId()) {
					Log.i("pushservice", "推送成功" + notificationId);
					lastPushMsgId = pushbean.getMsgId();
					Preferences.getInstance(this).putLong("haspushMsgid", pushbean.getMsgId());
					notificationManager.notify(notificationId, notification);
					notificationId++;
				}
			} else {
				Log.i("pushservice", "推送失败");
			}
		}
	}

	/**
	 * build Notification
	 * 
	 * @param pushbean
	 *            : broadcast message
	 */
	public void buildNotification(PushBean pushbean) {
		// A message id of 0 is treated as "no message", and nothing is built.
		if (pushbean.getMsgId() == 0) {
			Log.i("pushservice", "消息为空");
		} else {
			notification = new Notification();
			notification.icon = R.drawable.ic_launcher;
			notification.tickerText = pushbean.getTitle();
			notification.defaults = Notification.DEFAULT_ALL;
			notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

			contentIntent = null;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.putExtra("contentTypeid", pushbean.getContentTypeId());
			intent.putExtra("msgid", pushbean.getMsgId());
			intent.putExtra("imageurl", pushbean.getImageUrl());
			int[] imageSize = StorageUtil.computeImageSize(pushbean.getImageWidth(), pushbean.getImageHeight(), this);
			intent.putExtra("WidhtHeight", imageSize);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClass(this, StartActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Request code 0 with FLAG_CANCEL_CURRENT means each new push replaces the previous
			// PendingIntent. Only the latest notification keeps a valid tap target.
			contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			notification.setLatestEventInfo(this, pushbean.getTitle(), pushbean.getContent(), contentIntent);
			Log.i("pushservice", "准备完毕");
			notifyPush(pushbean);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Calendar calendar = Calendar.getInstance();
		Log.e("ActionService", "闹钟推送服务启动了 !" + (eventCount++));
		// This value is only logged here; notifyPush reads it again before comparing.
		lastPushMsgId = Preferences.getInstance(this).getLong("haspushMsgid");
		Log.e("ActionService",
				"闹钟推送服务启动了onStartCommand----------" + calendar.get(Calendar.MINUTE) + "  上一个推送id:" + lastPushMsgId);
		requestPush();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		Log.i("推送服务", "推送服务退出了");
		super.onDestroy();
	}
}
