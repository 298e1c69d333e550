/*
 * Response carrying good and bad counts and a share count beside the inherited status and error
 * codes.
 */
package com.cw.app.model;

public class ShareBean extends BaseResponse {
	private int goodNum;
	private int badNum;
	private int share;

	public int getGoodNum() {
		return goodNum;
	}

	public void setGoodNum(int goodnum) {
		this.goodNum = goodnum;
	}

	public int getBadNum() {
		return badNum;
	}

	public void setBadNum(int badnum) {
		this.badNum = badnum;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public int getShare() {
		return this.share;
	}

}
