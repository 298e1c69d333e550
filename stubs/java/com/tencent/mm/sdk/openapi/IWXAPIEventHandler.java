// Stand-in for the WeChat open SDK's callback interface (com.tencent.mm.sdk.openapi.IWXAPIEventHandler).
package com.tencent.mm.sdk.openapi;

/** Receives what the WeChat client sends back through IWXAPI.handleIntent. */
public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
