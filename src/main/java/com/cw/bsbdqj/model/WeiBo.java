/*
 * Holds one feed post: its text, full and small image addresses with the small image's size, a
 * date string, vote and share counts, and per-user liked, favorite and downloading flags. It is
 * Serializable with a fixed serialVersionUID, so data serialized before a compatible field change
 * can still be read. An entry can also be marked as an ad through isAd and carry an attached data
 * object. Identity rests on publishId alone, not on id or weiboId.
 */
package com.cw.bsbdqj.model;

import java.io.Serializable;

public class WeiBo implements Serializable{
	private static final long serialVersionUID = -587357041491947601L;
	private long id;      //唯一ID
	private long weiboId; //微博的ID
	private long publishId;//发表的Id
	private long hotRandomNum;
	private String content;//内容
	private String image;//图片
	private String dateTime; //时间
	/**
	 * Counters and flags start at zero and false, so a post built without server values shows no
	 * votes and no user marks.
	 */
	private int goodNum = 0;//好
	private int badNum = 0;//坏
	private boolean goodFlag = false;//好
	private boolean favoriteFlag = false;//收藏
	private boolean downloading = false;//下载

	private int type;//类型
	private String imageSmall;//小图
	private int smallWidth;   //小图宽度
	private int smallHeight;	//小图高度
	
	private int shareCount;
	
	
	
	public boolean isDownloading() {
		return downloading;
	}
	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}
	public void setShareCount(int str){
		this.shareCount = str;
	}
	public int getShareCount(){
		return shareCount;
	}
	
	public void setImageSmall(String str){
		this.imageSmall = str;
	}
	public String getImageSmall(){
		return imageSmall;
	}
	public int getSmallWidth() {
		return smallWidth;
	}
	public void setSmallWidth(int w) {
		this.smallWidth = w;
	}
	public int getSmallHeight() {
		return smallHeight;
	}
	public void setSmallHeight(int h) {
		this.smallHeight = h;
	}
	public long getId() {
		return id;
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
		this.isAd = isad;
	}
	/**
	 * data is not transient, so serializing a post also writes it; a non-null value whose class is
	 * not Serializable makes that serialization throw.
	 */
	private boolean isAd;
	private com.cwmob.sdk.j.c data;
	
	
	
	public com.cwmob.sdk.j.c getData() {
		return data;
	}
	public void setData(com.cwmob.sdk.j.c data) {
		this.data = data;
	}
	/**
	 * Only publishId is hashed, which matches equals. Two posts with the same publishId but a
	 * different id or weiboId therefore count as one, for example in a HashSet or in List.remove.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (publishId ^ (publishId >>> 32));
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WeiBo other = (WeiBo) obj;
		if (publishId != other.publishId)
			return false;
		return true;
	}
	/**
	 * For debugging; downloading, isAd and data are left out.
	 */
	@Override
	public String toString() {
		return "WeiBo [id=" + id + ", weiboId=" + weiboId + ", publishid=" + publishId + ", hotrandomnum=" + hotRandomNum + ", content=" + content + ", image=" + image
				+ ", dateTime=" + dateTime + ", goodnum=" + goodNum + ", badnum=" + badNum + ", goodflag=" + goodFlag + ", favoriteflage=" + favoriteFlag + ", type=" + type + ", imageSmall=" + imageSmall
				+ ", smallWidth=" + smallWidth + ", smallHeight=" + smallHeight + ", shareCount=" + shareCount + "]";
	}
	
	
	
	
}
