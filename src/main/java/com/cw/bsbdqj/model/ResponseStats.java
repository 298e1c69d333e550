/*
 * Server reply carrying the updated counts for one item (good votes, bad votes and shares) on top
 * of the base status and error fields.
 */
package com.cw.bsbdqj.model;

public class ResponseStats extends BaseResponse {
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
		return share;
	}
	

}
