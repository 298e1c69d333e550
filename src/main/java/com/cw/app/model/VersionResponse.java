/*
 * Response describing a version notice: an update indicator, title, text, download address, tip,
 * banner location and a float flag. All are plain fields with accessors, beside the inherited
 * status and error codes.
 */
package com.cw.app.model;

public class VersionResponse extends BaseResponse {
	private int update;
	private String title;
	private String content;
	private String download;
	private String tip;
	private String bannerLocation;
	/**
	 * Starts at 0 and stays there until setFloatFlag is called.
	 */
	private int floatFlag = 0;

	public int getFloatFlag() {
		return floatFlag;
	}

	public void setFloatFlag(int floatflag) {
		this.floatFlag = floatflag;
	}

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

	public String getBannerLocation() {
		return bannerLocation;
	}

	public void setBannerLocation(String bannerlocation) {
		this.bannerLocation = bannerlocation;
	}

	@Override
	public String toString() {
		return "ResponseVersion [update=" + update + ", title=" + title
				+ ", content=" + content + ", download=" + download + ", tip="
				+ tip + ", bannerlocation=" + bannerLocation + "]";
	}

}
