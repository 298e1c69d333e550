/*
 * Server reply to a version check: an integer update flag, a title, content and tip text for the
 * user, a download address, and an integer banner placement value.
 */
package com.cw.bsbdqj.model;

public class VersionResponse extends BaseResponse {
	private int update; // 是否更新
	private String title; // 标题
	private String content; // 内容
	private String download; // 下载URL
	private String tip; // 提示内容
	private int bannerLocation; // 位置

	public int getUpdate() {
		return update;
	}

	public void setUpdate(int update) {
		this.update = update;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getBannerLocation() {
		return bannerLocation;
	}

	public void setBannerLocation(int bannerlocation) {
		this.bannerLocation = bannerlocation;
	}

	/**
	 * For debugging only; the label reads ResponseVersion rather than the class name, so search
	 * the logs for that.
	 */
	@Override
	public String toString() {
		return "ResponseVersion [update=" + update + ", title=" + title + ", content=" + content + ", download=" + download + ", tip=" + tip + ", bannerlocation=" + bannerLocation
				+ "]";
	}

}
