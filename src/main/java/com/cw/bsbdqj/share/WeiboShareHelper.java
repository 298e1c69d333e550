/*
 * Runs one Weibo share off the main thread and reports back through the given Handler. The Handler
 * delivers on its own thread, so UI code there can read obj directly.
 */
package com.cw.bsbdqj.share;

import android.app.Activity;
import android.os.Handler;

/**
 * Shares a text with an optional picture to Sina Weibo, signing in first. The answer goes to the
 * handler as MSG_SUCCESS or MSG_ERROR with a text to show in obj.
 */
public class WeiboShareHelper {

	public static final int MSG_ERROR = 4;
	public static final int MSG_SUCCESS = 5;

	private Activity activity;
	private Handler handler;
	private String text;
	/** Path of the picture file, or "" for none. */
	private String imagePath;

	public WeiboShareHelper(Activity activity, Handler handler, String text, String imagePath) {
		this.activity = activity;
		this.handler = handler;
		this.text = text;
		this.imagePath = imagePath;
	}

	/** Signs in and posts on a background thread. */
	public void shareWithAuth() {
		new Thread() {
			@Override
			public void run() {
				try {
					WeiboService.share(activity, text, imagePath);
					handler.obtainMessage(MSG_SUCCESS, "分享成功").sendToTarget();
				} catch (Exception e) {
					// Any exception from WeiboService.share becomes MSG_ERROR with its message
					// appended; a null message shows as "null".
					handler.obtainMessage(MSG_ERROR, "分享失败：" + e.getMessage()).sendToTarget();
				}
			}
		}.start();
	}
}
