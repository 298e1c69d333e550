/*
 * Holds one pushed message: its id, title and text, an optional image URL with its size, a content
 * type id, and a push time kept as an unparsed string. It also carries the inherited status and
 * error fields.
 */
package com.cw.app.model;

public class PushBean extends BaseResponse {
	/**
	 * Kept as a long, so ids beyond the int range survive intact.
	 */
	private long msgId;
	private String title;
	private String content;
	private String imageUrl;
	private int imageWidth;
	private int imageHeight;
	private int contentTypeId;
	private String pushTime;

	public long getMsgId() {
		return msgId;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imagewidth) {
		this.imageWidth = imagewidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageurl) {
		this.imageUrl = imageurl;
	}

	public void setMsgId(long msgid) {
		this.msgId = msgid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentTypeId() {
		return contentTypeId;
	}

	public void setContentTypeId(int contentTypeid) {
		this.contentTypeId = contentTypeid;
	}

	public String getPushTime() {
		return pushTime;
	}

	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	@Override
	public String toString() {
		return "PushBean [msgid=" + msgId + ", title=" + title + ", content="
				+ content + ", contentTypeid=" + contentTypeId + ", pushTime="
				+ pushTime + "]";
	}

}
