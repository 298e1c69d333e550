/*
 * Simple record of an id, a title and a type, filled by the single constructor; the fields are
 * public, so the accessors are optional.
 */
package com.cw.app.model;

public class ItemInfo {
	public int id;
	public String title;
	public int type;

	public ItemInfo(int id, String title, int type) {
		this.id = id;
		this.title = title;
		this.type = type;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setTitle(String tit) {
		this.title = tit;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
