/*
 * Server reply for one page of posts: the WeiBo list and the total page count, plus a result
 * string and an app URL that this class only stores and returns.
 */
package com.cw.bsbdqj.model;

import java.util.ArrayList;

public class WeiboListResponse extends BaseResponse{

	private ArrayList<WeiBo> weiBos;
	private int pageTotal; //分页总数
	
	private String result;
	private String appUrl;
	
	public String getAppUrl() {
		return appUrl;
	}
	public void setAppUrl(String appURL) {
		this.appUrl = appURL;
	}
	public ArrayList<WeiBo> getWeiBos() {
		return weiBos;
	}
	public void setWeiBos(ArrayList<WeiBo> weiBos) {
		this.weiBos = weiBos;
	}
	public int getPageTotal() {
		return pageTotal;
	}
	public void setPageTotal(int pagetotal) {
		this.pageTotal = pagetotal;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	
	
	
}
