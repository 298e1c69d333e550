/*
 * Background service that polls the server for a push message on every start, shows a notification
 * for it, and arms an alarm to start itself again. Each start calls requestPush. The reply's
 * nextTimer, or one hour after an error, is saved as the push_time preference. scheduleAlarm then
 * reads that preference back and sets an alarm that restarts this same service. Tapping the
 * notification opens InstallAPPActivity with a push_type and the package or download details.
 */
package com.cw.bsbdqj.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.cw.bsbdqj.R;
import com.cw.app.model.BaseResponse;
import com.cw.app.util.Preferences;
import com.cw.bsbdqj.model.PushResponse;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.bsbdqj.ui.InstallAPPActivity;

import cn.mibetia.gamecenter.util.AppUtils;

/**
 * 定时检查Service
 * 
 */
public class AlarmService extends Service {

	private static final String TAG = AlarmService.class.getSimpleName();
	public static final String ACTION_REFRESH_DATA = "com.android.action.refresh.data";
	public static final String ACTION_STOP_SELF = "com.android.action.stop.self";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		requestPush();
	}

	public void requestPush() {
		ApiClient.fetchNotice(this, new ResultCallback() {

			@Override
			public void onSuccess(BaseResponse response) {
				// Any other response type is ignored, and then no new alarm is set, so polling
				// stops until something else starts the service.
				if (response instanceof PushResponse) {

					PushResponse bean = (PushResponse) response;
					// nextTimer is in minutes; for example, 30 gives now + 30 * 60 * 1000 = now +
					// 1,800,000 ms.
					Long longTime = System.currentTimeMillis() + bean.getNextTimer() * 60 * 1000;
					Preferences.getInstance(AlarmService.this).putLong("push_time", longTime);
					// Both the URL and the content must be non-empty for a notification; the alarm
					// is re-armed either way.
					if (bean.getUrl().length() > 0 && bean.getContent().length() > 0) {
						showPushNotification(bean.getContent(), bean.getUrl(), bean.getPackName());
					}
					// This must run after push_time is saved, because scheduleAlarm reads the time
					// back from the preferences.
					scheduleAlarm();
				}
			}

			@Override
			public void onError(int errorCode, String msg) {
				// 请求失败时一小时后再试
				Long longTime = System.currentTimeMillis() + 1000 * 60 * 60;
				Preferences.getInstance(AlarmService.this).putLong("push_time", longTime);
				scheduleAlarm();
			}
		});

	}

	/**
	 * 在 push_time 记下的时间再次启动本服务
	 */
	private void scheduleAlarm() {
		long pushTime = Preferences.getInstance(this).getLong("push_time");
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with FLAG_CANCEL_CURRENT means each new alarm replaces the pending one,
		// so at most one wake-up from this method stays queued.
		PendingIntent operation = PendingIntent.getService(this, 0, new Intent(this, AlarmService.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		// RTC does not wake the device; if the device is asleep at pushTime, the service starts
		// when the device next wakes.
		alarmManager.set(AlarmManager.RTC, pushTime, operation);
	}

	private void showPushNotification(String content, String url, String pack) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mNotification = new Notification(R.drawable.ic_launcher, content, System.currentTimeMillis());
		mNotification.when = 10;
		mNotification.vibrate = new long[] { 100, 250, 100, 500 };
		// 点击的意图ACTION是跳转Intent
		Intent intent = new Intent(AlarmService.this, InstallAPPActivity.class);
		Bundle b = new Bundle();

		if (url.contains(".apk")) { // 是下载地址

		}

		// push_type 2 marks a package that is already installed and passes its name. push_type 3
		// passes the download URL instead and stores the package name under push_content.
		if (AppUtils.isAppInstalled(AlarmService.this, pack)) { // 已安装
			// 客户端
			b.putInt("push_type", 2);
			b.putString("push_pack", pack);
		} else {
			// 请求更新
			b.putInt("push_type", 3);
			b.putString("push_down_url", url);
			b.putString("push_content", pack);

		}

		intent.putExtras(b);
		// 创建一个PendingIntent对象
		PendingIntent pendIntent = PendingIntent.getActivity(AlarmService.this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		mNotification.setLatestEventInfo(AlarmService.this, "", content, pendIntent);

		mNotification.icon = R.drawable.ic_launcher;
		// This is an assignment, not an OR: auto-cancel becomes the only flag, so tapping the
		// notification removes it.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		// The id is based on the time, so every push appears as a separate notification instead of
		// replacing the last one.
		nm.notify((int) System.currentTimeMillis(), mNotification);
		Log.i("", "---推送请求");
	}

}
