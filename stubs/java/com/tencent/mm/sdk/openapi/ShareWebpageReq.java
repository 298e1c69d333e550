// Stand-in for the WeChat open SDK's "share a web page" request: the real one is read by the WeChat
// client app, which cannot be had here.
package com.tencent.mm.sdk.openapi;

/** Shares a link with a title, a description and a small thumbnail, to a chat or to Moments. */
public class ShareWebpageReq extends BaseReq {
	/**
	 * The WeChat SDK has no single class like this one: it shares a web page as a WXWebpageObject
	 * inside a WXMediaMessage sent with SendMessageToWX.Req.
	 */
	public String webpageUrl;
	public String title;
	public String description;
	/** A small JPEG, or null. */
	public byte[] thumbData;
	/** true: Moments; false: a chat. */
	public boolean toTimeline;
}
