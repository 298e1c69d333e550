/*
 * Holds one picture entry with its two image addresses, its vote counts and the user's like and
 * favorite flags, and lets it pass between Android components as a Parcelable. Identity rests on
 * photoId alone, so equals and hashCode agree, and two entries with the same photoId count as one
 * in sets or list lookups even when their other fields differ. writeToParcel and the CREATOR must
 * handle the nine fields in exactly the same order.
 */
package com.cw.bsbdqj.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {
	private long id;// 图片ID
	private long photoId;// 数据id
	private String smallImage; // 小的图片
	private String bigImage; // 大图
	private int goodNum; // 好
	private int badNum; // 坏
	private boolean goodFlag; // 赞
	private boolean favoriteFlag; // 收藏
	private int picType = 0; // 类型

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallimage) {
		this.smallImage = smallimage;
	}

	public String getBigImage() {
		return bigImage;
	}

	public void setBigImage(String bigimage) {
		this.bigImage = bigimage;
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

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public int getPicType() {
		return picType;
	}

	public void setPicType(int pictype) {
		this.picType = pictype;
	}

	@Override
	public String toString() {
		return "OnePhoto [id=" + id + ", photoId=" + photoId + ", smallimage=" + smallImage + ", bigimage=" + bigImage + ", goodnum=" + goodNum + ", badnum=" + badNum + ", goodflag="
				+ goodFlag + ", favoriteflage=" + favoriteFlag + ", pictype=" + picType + "]";
	}

	/**
	 * Only photoId is hashed, with its high 32 bits folded into the low ones; with prime 31 and
	 * seed 1, a photoId of 5 gives 31 + 5 = 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (photoId ^ (photoId >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so a subclass instance never equals a Photo even when
		// the photoId is the same.
		if (getClass() != obj.getClass())
			return false;
		Photo other = (Photo) obj;
		if (photoId != other.photoId)
			return false;
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(photoId);
		dest.writeString(smallImage);
		dest.writeString(bigImage);
		dest.writeInt(goodNum);
		dest.writeInt(badNum);
		// Booleans are written as ints, 1 for true and 0 for false; the reader treats any value
		// other than 1 as false.
		dest.writeInt(goodFlag == true ? 1 : 0);
		dest.writeInt(favoriteFlag == true ? 1 : 0);
		dest.writeInt(picType);
	}

	/**
	 * The Creator is declared without a type argument, so the overrides return Object and hand off
	 * to the typed helpers below. readFromParcel must read the fields in writeToParcel's order, or
	 * values land in the wrong fields.
	 */
	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newPhotoArray(size);
		}

		public  Photo[] newPhotoArray(int size) {
			return new Photo[size];
		}

		public Photo readFromParcel(Parcel source) {
			Photo one = new Photo();
			one.id = source.readLong();
			one.photoId = source.readLong();
			one.smallImage = source.readString();
			one.bigImage = source.readString();
			one.goodNum = source.readInt();
			one.badNum = source.readInt();
			one.goodFlag = source.readInt() == 1 ? true : false;
			one.favoriteFlag = source.readInt() == 1 ? true : false;
			one.picType = source.readInt();
			return one;
		}
	};

}
