/*
 * Singleton that maps Photo objects to and from rows handled by PhotoLibDao. toValues turns a
 * Photo into column-keyed ContentValues for insert and update, and fromCursor turns each row back
 * into a Photo, so the two must use the same column names. Paging, update and delete go straight
 * to the DAO. Success means the DAO returned a value above 0.
 */
package com.cw.bsbdqj.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cw.bsbdqj.database.PhotoLibDao;
import com.cw.app.model.Photo;

import java.util.ArrayList;

public final class PhotoManager {

	/**
	 * Built on the first getInstance call. Later calls ignore their Context and return this
	 * instance.
	 */
	private static PhotoManager instance;

	protected Context context;

	private PhotoLibDao dao;

	private PhotoManager(Context context) {
		this.context = context;
		this.dao = PhotoLibDao.getInstance(context);
	}

	/**
	 * 返回PhotoManager单例
	 * 
	 * @param sCx
	 *        上下文
	 */
	public synchronized static PhotoManager getInstance(Context sCx) {
		if (instance == null) {
			instance = new PhotoManager(sCx);
		}
		return instance;
	}

	/**
	 * 保存图片
	 * 
	 * @param onePhoto
	 */
	public boolean savePhoto(Photo onePhoto) {
		ContentValues initialValues = toValues(onePhoto);
		// Any insert result above 0 counts as success; 0 or a negative value gives false.
		if (dao.insert(initialValues) > 0) {
			return true;
		}

		return false;
	}
	
	

	/**
	 * 根据页数加载，每页8条
	 */
	public ArrayList<Photo> loadPage(int page) {
		ArrayList<Photo> photos = new ArrayList<Photo>();
		// Pages are zero-based with 8 rows each. For example, page 2 asks for offset 16 and limit
		// 8, which is rows 16 to 23 in the DAO's order.
		Cursor cursor = dao.queryPage(page * 8, 8);
		// A null cursor yields an empty list, never null.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Photo photo = fromCursor(cursor);
				photos.add(photo);
			}
			cursor.close();
			return photos;
		} else {
			return photos;
		}
	}

	/**
	 * 更新图片
	 */
	public boolean updatePhoto(final Photo onePhoto) {
		ContentValues contentValues = toValues(onePhoto);
		// Rows are matched by photoId, not by the local _id that fromCursor reads.
		int ret = dao.updateByPhotoId(contentValues, onePhoto.getPhotoId());
		if (ret > 0) {
			return true;
		}

		return false;
	}

	/**
	 * 删除照片
	 * 
	 * @param photoId 图片id
	 */
	 public boolean deletePhoto(final long photoId)
	 {
	 int ret = dao.deleteByPhotoId(photoId);
	
	 if (ret > 0)
	 {
	 return true;
	 }
	 else
	 {
	 return false;
	 }
	 }

	/**
	 * 查看是否存在此图片
	 * 
	 * @param photoId
	 */
	public boolean exists(long photoId)
	{
		Cursor cursor = dao.queryByPhotoId(photoId);
		// True only when the query returns at least one row. The cursor is closed on both non-null
		// paths.
		if ((cursor != null) && (cursor.getCount() > 0))
		{
			cursor.close();
			return true;
		}
		else if (cursor != null)
		{
			cursor.close();
			return false;
		}
		else
		{
			return false;
		}

	}
	

	/**
	 * 从字段中构造图片
	 * 
	 * @param cursor
	 */
	private Photo fromCursor(Cursor cursor) {
		Photo photo = new Photo();
		photo.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		photo.setPhotoId(cursor.getLong(cursor.getColumnIndex("photo_id")));
		photo.setSmallImage(cursor.getString(cursor.getColumnIndex("smallimage")));
		photo.setBigImage(cursor.getString(cursor.getColumnIndex("bigimage")));
		photo.setGoodNum(cursor.getInt(cursor.getColumnIndex("goodnum")));
		photo.setBadNum(cursor.getInt(cursor.getColumnIndex("badnum")));
		// Any non-zero stored value reads back as true.
		photo.setGoodFlag(cursor.getInt(cursor.getColumnIndex("goodflag")) != 0);
		// Column names here must match those written in toValues.
		photo.setFavoriteFlag(cursor.getInt(cursor.getColumnIndex("favoriteflage")) != 0);
		photo.setPicType(cursor.getInt(cursor.getColumnIndex("pictype")));
		
		return photo;
	}

	/**
	 * 从图片构建成key-value键值对
	 * 
	 * @param onePhoto  图片
	 */
	private ContentValues toValues(Photo onePhoto) {
		ContentValues initialValues = new ContentValues();
		// _id is not put, so it is never written from a Photo, on insert or on update.
		initialValues.put("photo_id", onePhoto.getPhotoId());
		initialValues.put("smallimage", onePhoto.getSmallImage());
		initialValues.put("bigimage", onePhoto.getBigImage());
		initialValues.put("goodnum", onePhoto.getGoodNum());
		initialValues.put("badnum", onePhoto.getBadNum());
		initialValues.put("goodflag", onePhoto.isGoodFlag());
		initialValues.put("favoriteflage", onePhoto.isFavoriteFlag());
		initialValues.put("pictype", onePhoto.getPicType());

		return initialValues;
	}

}
