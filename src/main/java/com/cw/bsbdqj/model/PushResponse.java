/*
 * Server reply to the push check made by AlarmService: a download URL, the notification text, a
 * package name, and the delay in minutes before the next check.
 */
package com.cw.bsbdqj.model;

import com.cw.app.model.BaseResponse;

public class PushResponse extends BaseResponse {

	String url;//下载URL
	int nextTimer; //下次时间：单位为分钟
	String packName;//包名
	String content;//通知内容
	
	public int getNextTimer() {
		return nextTimer;
	}
	public void setNextTimer(int nextTimer) {
		this.nextTimer = nextTimer;
	}
	public String getPackName() {
		return packName;
	}
	public void setPackName(String packName) {
		this.packName = packName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	
}
