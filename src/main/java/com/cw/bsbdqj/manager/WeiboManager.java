/*
 * Singleton over WeiboDao for saved weibo entries, with paging, update, delete and an existence
 * check by publish id. toValues and fromCursor convert between WeiBo objects and rows and must
 * agree on column names. This class also carries a tableNames column with each row, and it always
 * writes the favorite column as "1".
 */
package com.cw.bsbdqj.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cw.bsbdqj.database.WeiboDao;
import com.cw.app.model.WeiBo;
import com.cw.app.util.Logger;

import java.util.ArrayList;

/**
 * 用来操作收藏的微薄
 */
public final class WeiboManager {

	/**
	 * Built on the first getInstance call. Later calls ignore their Context.
	 */
	private static WeiboManager instance;

	protected Context context;

	private WeiboDao dao;

	private WeiboManager(Context context) {
		this.context = context;
		this.dao = WeiboDao.getInstance(context);
	}

	/**
	 * 返回WeiboManager单例
	 * 
	 * @param sCx
	 *            上下文
	 */
	public synchronized static WeiboManager getInstance(Context sCx) {
		if (instance == null) {
			instance = new WeiboManager(sCx);
		}
		return instance;
	}

	/**
	 * 保存微薄，已存在时不保存
	 */
	public boolean saveWeibo(WeiBo weibo) {
		// Duplicates are judged by publishId: saving an entry whose publishId is already stored
		// returns false and writes nothing.
		boolean exists = exists(weibo.getPublishId());
		if (!exists)
		{
			ContentValues initialValues = toValues(weibo);
			if (dao.insert(initialValues) > 0)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * 根据页数加载收藏
	 */
	public ArrayList<WeiBo> loadPage(int page) {
		Logger.info("WeiBoManager", "收藏夹" + page);
		ArrayList<WeiBo> photos = new ArrayList<WeiBo>();
		// Pages are zero-based with 8 rows each. For example, page 0 reads offset 0 and limit 8.
		Cursor cursor = dao.queryPage(page * 8, 8);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				WeiBo photo = fromCursor(cursor);
				photos.add(photo);
			}
			cursor.close();
			return photos;
		} else {
			return photos;
		}
	}

	/**
	 * 更新微薄
	 * 
	 * @param weibo
	 */
	public boolean updateWeibo(WeiBo weibo) {
		ContentValues contentValues = toValues(weibo);
		// Updates by weiboId without checking existence first. If no row matches, ret is 0 and the
		// result is false.
		int ret = dao.updateByWeiboId(contentValues, weibo.getWeiboId());
		if (ret > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 删除微薄
	 * 
	 * @param weiboId
	 */
	 public boolean deleteWeibo(final long weiboId)
	 {
		 int ret = dao.deleteByWeiboId(weiboId);
	 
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
	 * 查看是否存在此收藏
	 * 
	 * @param photoId
	 */
	public boolean exists(final long photoId) {
		// The argument is matched as a publish id, the same value saveWeibo passes from
		// getPublishId().
		Cursor cursor = dao.queryByPublishId(photoId);
		// True only for a non-null cursor with at least one row. A non-null cursor is closed
		// either way.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		}

	}


	/**
	 * 从字段中构造收藏
	 * 
	 * @param cursor
	 */
	private WeiBo fromCursor(Cursor cursor)
	{
		WeiBo photo = new WeiBo();
		photo.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		photo.setWeiboId(cursor.getLong(cursor.getColumnIndex("weibo_id")));
		photo.setPublishId(cursor.getLong(cursor.getColumnIndex("publishid")));
		photo.setHotRandomNum(cursor.getLong(cursor
				.getColumnIndex("hotrandomnum")));
		photo.setDateTime(cursor.getString(cursor.getColumnIndex("datetime")));
		photo.setContent(cursor.getString(cursor.getColumnIndex("content")));
		photo.setImage(cursor.getString(cursor.getColumnIndex("image")));
		photo.setImageSmall(cursor.getString(cursor
				.getColumnIndex("imagesamll")));
		photo.setSmallWidth(cursor.getInt(cursor.getColumnIndex("widthsmall")));
		photo.setSmallHeight(cursor.getInt(cursor
				.getColumnIndex("heightsmall")));
		photo.setGoodNum(cursor.getInt(cursor.getColumnIndex("goodnum")));
		photo.setBadNum(cursor.getInt(cursor.getColumnIndex("badnum")));
		photo.setGoodFlag(cursor.getLong(cursor.getColumnIndex("goodflag")) != 0);
		photo.setFavoriteFlag(cursor.getLong(cursor
				.getColumnIndex("favoriteflage")) != 0);
		photo.setType(cursor.getInt(cursor.getColumnIndex("type")));
		photo.setShareCount(cursor.getInt(cursor.getColumnIndex("sharecount")));
		photo.setDoType(cursor.getInt(cursor.getColumnIndex("dotype")));
		// Reads the table name stored with this row, which is written by toValues.
		photo.setTableName(cursor.getString(cursor.getColumnIndex("tableNames")));
		return photo;
	}

	/**
	 * 从收藏构建成key-value键值对，收藏标志固定为"1"
	 * 
	 * @param weibo
	 */
	private ContentValues toValues(WeiBo weibo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("weibo_id", weibo.getWeiboId());
		initialValues.put("publishid", weibo.getPublishId());
		initialValues.put("hotrandomnum", weibo.getHotRandomNum());
		initialValues.put("datetime", weibo.getDateTime());
		initialValues.put("content", weibo.getContent());
		initialValues.put("image", weibo.getImage());
		initialValues.put("goodnum", weibo.getGoodNum());
		initialValues.put("badnum", weibo.getBadNum());
		initialValues.put("goodflag", weibo.isGoodFlag());
		// Written as "1" whatever the WeiBo's own flag says, so every entry saved or updated here
		// is marked as a favorite.
		initialValues.put("favoriteflage", "1");
		initialValues.put("type", weibo.getType());
		// 小图片
		initialValues.put("imagesamll", weibo.getImageSmall());
		initialValues.put("heightsmall", weibo.getSmallHeight());
		initialValues.put("widthsmall", weibo.getSmallWidth());
		initialValues.put("sharecount", weibo.getShareCount());
		initialValues.put("dotype", weibo.getDoType());
		initialValues.put("tableNames", weibo.getTableName());

		return initialValues;
	}

}
