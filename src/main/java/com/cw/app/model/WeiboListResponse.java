/*
 * Response carrying one page of WeiBo posts, its page total, a result string and an app URL,
 * beside the inherited status and error codes; setWeiBos stores the given list reference.
 */
package com.cw.app.model;

import java.util.ArrayList;

public class WeiboListResponse extends BaseResponse {
	private String result;
	private String appUrl;
	private ArrayList<WeiBo> weiBos;
	private int pageTotal;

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
