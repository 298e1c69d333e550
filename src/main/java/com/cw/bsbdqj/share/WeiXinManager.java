/*
 * Creates the WeChat API once from the application context and keeps it for the process, so every
 * caller shares one registration. A share builds a web-page request, shrinks an optional thumbnail
 * and sends it; the result does not come back as a return value.
 */
package com.cw.bsbdqj.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.cw.resources.Constants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.ShareWebpageReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * The app's one WeChat API object: checks the WeChat client and shares a joke to it as a web page.
 * WeChat's answer comes back to WXEntryActivity, which passes it to getApi().handleIntent.
 */
public class WeiXinManager {

	/** Longest side of the thumbnail sent with a share, in pixels. */
	private static final int THUMB_SIZE = 120;

	private static WeiXinManager instance;

	private IWXAPI api;

	private WeiXinManager(Context context) {
		api = WXAPIFactory.createWXAPI(context, Constants.wechatAppId);
	}

	public static synchronized WeiXinManager getInstance(Context context) {
		if (instance == null) {
			// The application context is stored rather than the caller's, so the singleton does
			// not hold a finished Activity.
			instance = new WeiXinManager(context.getApplicationContext());
		}
		return instance;
	}

	public IWXAPI getApi() {
		return api;
	}

	public boolean isAppInstalled() {
		return api.isWXAppInstalled();
	}

	public boolean isTimelineSupported() {
		return api.isTimelineSupported();
	}

	/** Whether a WeChat client that can take a share is there. */
	public boolean checkVersion(Context context) {
		return api.isWXAppInstalled();
	}

	/** Shares the link to a chat, or to Moments when toTimeline is set. thumb may be null. */
	public void shareWebpage(Bitmap thumb, String url, String title, String description, boolean toTimeline) {
		ShareWebpageReq req = new ShareWebpageReq();
		req.webpageUrl = url;
		req.title = title;
		req.description = description;
		req.toTimeline = toTimeline;
		if (thumb != null) {
			// The longer side is scaled to THUMB_SIZE; for example, a 480x320 bitmap gives a scale
			// of 0.25 and a 120x80 thumbnail. A smaller source is scaled up.
			float scale = (float) THUMB_SIZE / Math.max(thumb.getWidth(), thumb.getHeight());
			// Math.max(1, …) keeps a very thin image from rounding to a zero-pixel side, which
			// createScaledBitmap rejects.
			Bitmap small = Bitmap.createScaledBitmap(thumb, Math.max(1, Math.round(thumb.getWidth() * scale)),
					Math.max(1, Math.round(thumb.getHeight() * scale)), true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// JPEG at quality 85 keeps the thumbnail bytes small.
			small.compress(Bitmap.CompressFormat.JPEG, 85, out);
			req.thumbData = out.toByteArray();
		}
		// sendReq hands the request to WeChat; the answer arrives later through handleIntent.
		api.sendReq(req);
	}
}
