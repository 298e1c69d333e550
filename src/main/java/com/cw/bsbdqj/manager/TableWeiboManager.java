/*
 * Singleton over WeiboTableDao that stores WeiBo objects in a table named on each call, so one
 * manager serves several tables with the same columns. toValues and fromCursor convert between
 * WeiBo objects and rows and must agree on column names. saveWeibo and updateWeibo first call
 * exists, which looks up a row by publish id. Insert, update, delete and clear report success when
 * the DAO returns a value above 0.
 */
package com.cw.bsbdqj.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cw.bsbdqj.database.WeiboTableDao;
import com.cw.app.model.WeiBo;
import com.cw.app.util.Logger;

import java.util.ArrayList;

/**
 * 用来操作存放微博的表
 */
public final class TableWeiboManager {

	/**
	 * Built on the first getInstance call. Later calls ignore their Context.
	 */
	private static TableWeiboManager instance;

	protected Context context;

	private WeiboTableDao database;

	private TableWeiboManager(Context context) {
		this.context = context;
		this.database = WeiboTableDao.getInstance(context);
	}

	/**
	 * 返回TableWeiboManager单例
	 * 
	 * @param sCx
	 *            上下文
	 */
	public static synchronized TableWeiboManager getInstance(Context sCx) {
		if (instance == null) {
			instance = new TableWeiboManager(sCx);
		}
		return instance;
	}

	/**
	 * 保存微薄，已存在时不保存
	 */
	public boolean saveWeibo(WeiBo weibo, String tablename) {
		// Duplicates are judged by publishId. A second save with the same publishId in the same
		// table returns false and writes nothing.
		boolean exists = exists(weibo.getPublishId(), tablename);
		if (!exists) {
			ContentValues initialValues = toValues(weibo);
			if (database.insert(initialValues, tablename) > 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 保存一串微薄
	 */
	public boolean saveWeiboList(ArrayList<WeiBo> listweibo, String tablename) {
		// Unlike saveWeibo, there is no exists check: each item is inserted, and true is returned
		// whatever the inserts return. An empty list writes nothing and still returns true.
		for (int i = 0; i < listweibo.size(); i++) {
			ContentValues initialValues = toValues(listweibo.get(i));
			database.insert(initialValues, tablename);
		}

		return true;
	}

	/**
	 * 根据页数加载，每页8条
	 */
	public ArrayList<WeiBo> loadPage(int page, String tablename) {
		Logger.info("WeiBoManager", "收藏夹" + page);
		ArrayList<WeiBo> photos = new ArrayList<WeiBo>();
		// Pages are zero-based with 8 rows each. For example, page 1 asks for offset 8 and limit
		// 8.
		Cursor cursor = database.queryPage(page * 8, 8, tablename);
		// A null cursor yields an empty list, never null.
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
	 * 加载表中所有数据
	 */
	public ArrayList<WeiBo> loadAll(String tablename) {
		ArrayList<WeiBo> photos = new ArrayList<WeiBo>();
		// Reads the whole table into one list, in the order set by queryAllOrderByDatetime.
		Cursor cursor = database.queryAllOrderByDatetime(tablename);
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
	 * 更新已存在的微薄
	 */
	public boolean updateWeibo(final WeiBo weibo, String tablename) {
		// The existence check uses publishId, but the update targets weiboId. It returns true only
		// when a row has this publishId and the update by weiboId changes at least one row.
		boolean exists = exists(weibo.getPublishId(), tablename);
		if (exists) {
			ContentValues contentValues = toValues(weibo);
			int ret = database
					.updateByWeiboId(contentValues, weibo.getWeiboId(), tablename);
			if (ret > 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 删除微薄
	 * 
	 * @param weiboId
	 */
	public boolean deleteWeibo(final long weiboId, String tablename) {
		int ret = database.deleteByWeiboId(weiboId, tablename);

		if (ret > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 清空数据表
	 * 
	 * @param tableName
	 */
	public boolean clearTable(String tableName) {
		// True only when deleteAll reports a value above 0.
		int ret = database.deleteAll(tableName);

		if (ret > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查看是否存在此微薄
	 * 
	 * @param publishId
	 */
	public boolean exists(long publishId, String tablename) {
		Cursor cursor = database.queryByPublishId(publishId, tablename);
		if (cursor == null) {
			return false;
		}
		// The finally block closes the cursor even if getCount throws.
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 从字段中构造微薄
	 * 
	 * @param cursor
	 */
	private WeiBo fromCursor(Cursor cursor) {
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
		// Flags are read as long values, and any non-zero value becomes true.
		photo.setGoodFlag(cursor.getLong(cursor.getColumnIndex("goodflag")) != 0);
		photo.setFavoriteFlag(cursor.getLong(cursor
				.getColumnIndex("favoriteflage")) != 0);
		photo.setType(cursor.getInt(cursor.getColumnIndex("type")));
		photo.setShareCount(cursor.getInt(cursor.getColumnIndex("sharecount")));
		photo.setDoType(cursor.getInt(cursor.getColumnIndex("dotype")));
		return photo;
	}

	/**
	 * 从微薄构建成key-value键值对
	 * 
	 * @param weibo
	 */
	private ContentValues toValues(WeiBo weibo) {
		ContentValues initialValues = new ContentValues();
		// _id is not put, so it is never written from a WeiBo.
		initialValues.put("weibo_id", weibo.getWeiboId());
		initialValues.put("publishid", weibo.getPublishId());
		initialValues.put("hotrandomnum", weibo.getHotRandomNum());
		initialValues.put("datetime", weibo.getDateTime());
		initialValues.put("content", weibo.getContent());
		initialValues.put("image", weibo.getImage());
		initialValues.put("goodnum", weibo.getGoodNum());
		initialValues.put("badnum", weibo.getBadNum());
		initialValues.put("goodflag", weibo.isGoodFlag());
		// The favorite flag is stored as 1 or 0, while goodflag is put as a Boolean.
		initialValues.put("favoriteflage", weibo.isFavoriteFlag() ? 1 : 0);
		initialValues.put("type", weibo.getType());
		// 小图片
		initialValues.put("imagesamll", weibo.getImageSmall());
		initialValues.put("heightsmall", weibo.getSmallHeight());
		initialValues.put("widthsmall", weibo.getSmallWidth());
		initialValues.put("sharecount", weibo.getShareCount());
		initialValues.put("dotype", weibo.getDoType());

		return initialValues;
	}
}
