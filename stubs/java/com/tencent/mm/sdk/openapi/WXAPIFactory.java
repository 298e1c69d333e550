// Stand-in for the WeChat open SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory): the real SDK
// talks to the WeChat client app, which cannot be had here. This one plays that client: it is
// absent unless a test sets clientInstalled, and when present it answers every request at once by
// starting <package>.wxapi.WXEntryActivity with clientAnswer as the errCode extra.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	public static boolean clientInstalled = false;
	public static boolean clientTimelineSupported = true;
	public static int clientAnswer = BaseResp.ErrCode.ERR_OK;
	/** The last request the client took. */
	public static BaseReq lastReq;

	/**
	 * The app id is ignored here, whereas the SDK binds the returned API object to it.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		final Context app = context.getApplicationContext();
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return clientInstalled;
			}

			@Override
			public boolean isTimelineSupported() {
				return clientInstalled && clientTimelineSupported;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!clientInstalled) {
					return false;
				}
				lastReq = req;
				Intent answer = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity");
				answer.putExtra(EXTRA_ERR_CODE, clientAnswer);
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				app.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
