/*
 * Response carrying one page of Photo items and the page total, beside the inherited status and
 * error codes; setPhotos keeps the given list itself.
 */
package com.cw.app.model;

import java.util.ArrayList;

public class PhotoListResponse extends BaseResponse {
	private ArrayList<Photo> photos;
	private int pageTotal;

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
