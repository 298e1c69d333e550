/*
 * Describes one post, with its text, full and small images, vote and share counts, user flags and
 * list bookkeeping such as a table name and a download state. It can also hold a related GameInfo
 * object. The class is Serializable, and equals and hashCode both rest on publishId alone. So two
 * posts with the same publishId count as one in sets and maps, even when id or weiboId differ.
 */
package com.cw.app.model;

import java.io.Serializable;

public class WeiBo implements Serializable {
	/**
	 * A fixed version id keeps earlier serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -587357041491947601L;

	private long weiboId;
	private long publishId;
	private String content;// 内容
	private String image;
	private String imageSmall;
	private int smallWidth;
	private int smallHeight;
	private String dateTime;
	private int goodNum = 0;
	private int badNum = 0;
	private int shareCount;
	private boolean goodFlag = false;
	/**
	 * Carried as a long like the ids; this class only stores it and prints it in toString.
	 */
	private long hotRandomNum;
	private boolean favoriteFlag = false;
	private int type;
	private long id;
	/**
	 * Starts at -1, unlike the 0 default of the other int fields.
	 */
	private int doType = -1;
	private boolean isAd;
	private cn.mibetia.gamecenter.launcher.GameInfo data;
	private boolean downloading = false;
	private String tableName;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tablename) {
		this.tableName = tablename;
	}

	public int getDoType() {
		return doType;
	}

	public void setDoType(int dotype) {
		this.doType = dotype;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setImageSmall(String imageSmall) {
		this.imageSmall = imageSmall;
	}

	public String getImageSmall() {
		return imageSmall;
	}

	public int getSmallWidth() {
		return smallWidth;
	}

	public void setSmallWidth(int smallWidth) {
		this.smallWidth = smallWidth;
	}

	public int getSmallHeight() {
		return smallHeight;
	}

	public void setSmallHeight(int smallHeight) {
		this.smallHeight = smallHeight;
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(long weiboId) {
		this.weiboId = weiboId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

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

	public boolean isGoodFlag() {
		return goodFlag;
	}

	public void setGoodFlag(boolean goodflag) {
		this.goodFlag = goodflag;
	}

	public boolean isFavoriteFlag() {
		return favoriteFlag;
	}

	public void setFavoriteFlag(boolean favoriteflage) {
		this.favoriteFlag = favoriteflage;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getPublishId() {
		return publishId;
	}

	public void setPublishId(long publishid) {
		this.publishId = publishid;
	}

	public long getHotRandomNum() {
		return hotRandomNum;
	}

	public void setHotRandomNum(long hotrandomnum) {
		this.hotRandomNum = hotrandomnum;
	}

	public boolean isAd() {
		return isAd;
	}

	public void setAd(boolean isad) {
		isAd = isad;
	}

	public cn.mibetia.gamecenter.launcher.GameInfo getData() {
		return data;
	}

	public void setData(cn.mibetia.gamecenter.launcher.GameInfo data) {
		this.data = data;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (publishId ^ (publishId >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final WeiBo other = (WeiBo) obj;
		if (publishId != other.publishId) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "WeiBo [id=" + id + ", weiboId=" + weiboId + ", publishid="
				+ publishId + ", hotrandomnum=" + hotRandomNum + ", content="
				+ content + ", image=" + image + ", dateTime=" + dateTime
				+ ", goodnum=" + goodNum + ", badnum=" + badNum + ", goodflag="
				+ goodFlag + ", favoriteflage=" + favoriteFlag + ", type="
				+ type + ", imageSmall=" + imageSmall + ", smallWidth="
				+ smallWidth + ", smallHeight=" + smallHeight + ", shareCount="
				+ shareCount + "]";
	}

}
