/*
 * Server reply for one page of photos, adding that page's Photo list and the total page count to
 * the base status fields.
 */
package com.cw.bsbdqj.model;

import java.util.ArrayList;

public class PhotoListResponse extends BaseResponse {

	private ArrayList<Photo> photos;
	private int pageTotal; // 分页总数

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<Photo> pics) {
		this.photos = pics;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal(int pagetotal) {
		this.pageTotal = pagetotal;
	}

}
