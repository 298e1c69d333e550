// Stand-in for the WeChat open SDK's answer class (com.tencent.mm.sdk.openapi.BaseResp): the real
// answer comes from the WeChat client app, which cannot be had here.
package com.tencent.mm.sdk.openapi;

/** The WeChat client's answer to a request. */
public class BaseResp {

	/**
	 * Only three error codes are defined here, while the WeChat SDK's ErrCode also has ERR_COMM
	 * (-1), ERR_SENT_FAILED (-3) and ERR_UNSUPPORT (-5).
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
