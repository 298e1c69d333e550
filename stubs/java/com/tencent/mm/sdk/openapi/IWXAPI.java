// Stand-in for the WeChat open SDK's API object (com.tencent.mm.sdk.openapi.IWXAPI): the real one
// talks to the WeChat client app, which cannot be had here. WXAPIFactory makes the stand-in.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	/** The Intent extra in which the WeChat client returns its answer's errCode. */
	String EXTRA_ERR_CODE = "errCode";

	boolean isWXAppInstalled();

	/** Whether the installed client can share to Moments. */
	boolean isTimelineSupported();

	/** Hands the request to the WeChat client; false when there is none. */
	boolean sendReq(BaseReq req);

	/**
	 * Reads the WeChat client's answer from the Intent and passes it to the handler. An Intent
	 * without an answer gives false.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
