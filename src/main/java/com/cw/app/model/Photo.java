/*
 * Describes one picture item, with small and large image URLs and sizes, vote counts and flags,
 * and lets it be passed in an Android Parcel. writeToParcel and the CREATOR's createPhoto form a
 * pair. The first writes nine fields, and the second reads the same nine back in the same order
 * into a fresh Photo. Identity for equals and hashCode rests on photoId alone, so copies of the
 * same picture compare equal whatever their other fields hold.
 */
package com.cw.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {

	/**
	 * Raw-typed creator whose Object-returning overrides delegate to the typed helpers below. The
	 * platform calls createFromParcel to rebuild a Photo and newArray to allocate arrays of them.
	 */
	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(final Parcel source) {
			return createPhoto(source);
		}

		@Override
		public Object[] newArray(final int size) {
			return newPhotoArray(size);
		}

		public Photo[] newPhotoArray(final int size) {
			return new Photo[size];
		}

		// Reads fields in exactly the order writeToParcel writes them; changing one side without
		// the other misaligns every later read. The four size fields and doType are not read, so
		// they stay at 0 after a round trip.
		public Photo createPhoto(final Parcel source) {
			final Photo photo = new Photo();
			photo.setId(source.readLong());
			photo.setPhotoId(source.readLong());
			photo.setSmallImage(source.readString());
			photo.setBigImage(source.readString());
			photo.setGoodNum(source.readInt());
			photo.setBadNum(source.readInt());
			// Booleans travel as ints: 1 means true and any other value means false.
			photo.setGoodFlag(source.readInt() == 1);
			photo.setFavoriteFlag(source.readInt() == 1);
			photo.setPicType(source.readInt());
			return photo;
		}
	};
	private long id;
	private String smallImage;
	private String bigImage;
	private int smallImageWidth;
	private int smallImageHeight;
	private int bigImageWidth;
	private int bigImageHeight;
	private boolean goodFlag;
	private int goodNum = 0;
	private int badNum = 0;
	private boolean favoriteFlag = false;
	private long photoId;
	private int picType;
	private int doType;

	public int getDoType() {
		return doType;
	}

	public void setDoType(int dotype) {
		this.doType = dotype;
	}

	public int getSmallImageWidth() {
		return smallImageWidth;
	}

	public void setSmallImageWidth(int smallimagewidth) {
		this.smallImageWidth = smallimagewidth;
	}

	public int getSmallImageHeight() {
		return smallImageHeight;
	}

	public void setSmallImageHeight(int smallimageheight) {
		this.smallImageHeight = smallimageheight;
	}

	public int getBigImageWidth() {
		return bigImageWidth;
	}

	public void setBigImageWidth(int bigimagewidth) {
		this.bigImageWidth = bigimagewidth;
	}

	public int getBigImageHeight() {
		return bigImageHeight;
	}

	public void setBigImageHeight(int bigimageheight) {
		this.bigImageHeight = bigimageheight;
	}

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
		return "OnePhoto [id=" + id + ", photoId=" + photoId + ", smallimage="
				+ smallImage + ", bigimage=" + bigImage + ", goodnum=" + goodNum
				+ ", badnum=" + badNum + ", goodflag=" + goodFlag
				+ ", favoriteflage=" + favoriteFlag + ", pictype=" + picType
				+ ", dotype=" + doType + "]";
	}

	@Override
	public int hashCode() {
		// The hash is built only from photoId, folding its upper 32 bits into the lower ones; for
		// photoId 5 the result is 31 * 1 + 5 = 36.
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (photoId ^ (photoId >>> 32));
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
		final Photo other = (Photo) obj;
		if (photoId != other.photoId) {
			return false;
		}
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeLong(this.id);
		dest.writeLong(this.photoId);
		dest.writeString(this.smallImage);
		dest.writeString(this.bigImage);
		dest.writeInt(this.goodNum);
		dest.writeInt(this.badNum);
		dest.writeInt(this.goodFlag ? 1 : 0);
		dest.writeInt(this.favoriteFlag ? 1 : 0);
		dest.writeInt(this.picType);
	}
}
