/*
 * Reads and writes the weibo table, whose full schema is defined here and run by DatabaseManager
 * on a new database. Older databases get dotype and tableNames through the upgrade path instead.
 * Every call takes the shared SQLiteDatabase from DatabaseManager, so open() must come first, and
 * calls are serialized on the single WeiboDao instance. Updates and deletes are keyed by weibo_id,
 * lookups by publishid, and paging runs by _id, newest first.
 */
package com.cw.bsbdqj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cw.app.util.Logger;

public class WeiboDao {

	public static final String ID_COLUMN = "_id";
	public static final String WEIBO_ID_COLUMN = "weibo_id";
	public static final String PUBLISH_ID_COLUMN = "publishid";
	public static final String HOT_RANDOM_NUM_COLUMN = "hotrandomnum";
	public static final String DATETIME_COLUMN = "datetime";
	public static final String CONTENT_COLUMN = "content";
	public static final String IMAGE_COLUMN = "image";
	public static final String IMAGE_SMALL_COLUMN = "imagesamll";
	public static final String WIDTH_SMALL_COLUMN = "widthsmall";
	public static final String HEIGHT_SMALL_COLUMN = "heightsmall";
	public static final String GOOD_NUM_COLUMN = "goodnum";
	public static final String BAD_NUM_COLUMN = "badnum";
	public static final String GOOD_FLAG_COLUMN = "goodflag";
	public static final String FAVORITE_FLAG_COLUMN = "favoriteflage";
	public static final String FLAG_TRUE = "1";
	public static final String TYPE_COLUMN = "type";
	public static final String SHARE_COUNT_COLUMN = "sharecount";

	public static final String DO_TYPE_COLUMN = "dotype";

	public static final String WEIBO_TABLE = "weibo";

	/**
	 * The upgrade step in DatabaseManager adds this column with default '' for existing rows. A
	 * new table gets it from CREATE_TABLE_SQL with no default, so there a row holds NULL unless a
	 * value is given.
	 */
	public static final String TABLE_NAMES_COLUMN = "tableNames";

	private static final String TAG = WeiboDao.class.getSimpleName();

	/**
	 * Neither weibo_id nor publishid is unique, so several rows can share either. A column added
	 * here also needs an ALTER TABLE step in DatabaseManager.onUpgrade and a DATABASE_VERSION
	 * bump, since existing files never rerun this statement.
	 */
	public static String CREATE_TABLE_SQL = new StringBuffer()
			.append("CREATE TABLE IF NOT EXISTS ").append(WEIBO_TABLE)
			.append("(").append(ID_COLUMN)
			.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append(WEIBO_ID_COLUMN).append(" INTEGER,")
			.append(PUBLISH_ID_COLUMN).append(" INTEGER,")
			.append(HOT_RANDOM_NUM_COLUMN).append(" INTEGER,")
			.append(DATETIME_COLUMN).append(" TEXT,").append(CONTENT_COLUMN)
			.append(" TEXT,").append(IMAGE_COLUMN).append(" TEXT,")
			.append(IMAGE_SMALL_COLUMN).append(" TEXT,")
			.append(WIDTH_SMALL_COLUMN).append(" INTEGER,")
			.append(HEIGHT_SMALL_COLUMN).append(" INTEGER,")
			.append(GOOD_NUM_COLUMN).append(" INTEGER,").append(BAD_NUM_COLUMN)
			.append(" INTEGER,").append(GOOD_FLAG_COLUMN).append(" INTEGER,")
			.append(TYPE_COLUMN).append(" INTEGER,").append(FAVORITE_FLAG_COLUMN)
			.append(" INTEGER,").append(SHARE_COUNT_COLUMN)
			.append(" INTEGER," + DO_TYPE_COLUMN + " INTEGER," + TABLE_NAMES_COLUMN + " TEXT)").toString();
	/**
	 * Created on the first getInstance call and keeps that call's Context.
	 */
	private static WeiboDao instance;

	private Context context;

	private WeiboDao(Context context) {
		this.context = context;
	}

	/**
	 * 获取当前实例
	 * 
	 * @return WeiboDao
	 */
	public static synchronized WeiboDao getInstance(Context context) {
		if (instance == null) {
			instance = new WeiboDao(context);
		}
		return instance;
	}

	/**
	 * 插入
	 * 
	 * @param initialValues
	 *            要插入的数据
	 * 
	 * @return long
	 */
	public synchronized long insert(ContentValues initialValues) {
		// _id as the null-column hack lets an empty ContentValues still insert a row. Returns the
		// AUTOINCREMENT row id, or -1 if the insert fails.
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(context)
				.getDatabase();
		return sqLiteDatabase.insert(WEIBO_TABLE, ID_COLUMN, initialValues);
	}

	/**
	 * 查询并分页
	 * 
	 * @param pageIndex
	 *            跳过的条数
	 * @param pageSize
	 *            分页大小
	 * 
	 * @return 查询结果游标
	 */
	public synchronized Cursor queryPage(int pageIndex, int pageSize) {
		// Offset paging by _id, newest first: pageIndex 0 with pageSize 15 gives the 15 most
		// recently inserted rows, and pageIndex 15 gives the next 15. The SQL and both arguments
		// are logged before the query runs.
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ").append(WEIBO_TABLE).append(" ORDER BY ")
				.append(ID_COLUMN).append(" DESC LIMIT ?,?");
		Logger.i(TAG, new StringBuilder(String.valueOf(sql.toString()))
				.append(" ").append(pageIndex).append(" ").append(pageSize)
				.toString());
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(context)
				.getDatabase();
		return sqLiteDatabase.rawQuery(sql.toString(), new String[] {
				String.valueOf(pageIndex), String.valueOf(pageSize) });
	}

	/**
	 * Applies to every row with this weibo_id and returns the count changed, 0 if none match.
	 */
	public synchronized int updateByWeiboId(ContentValues contentValues,
			long weiboId) {
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(context)
				.getDatabase();
		return sqLiteDatabase.update(WEIBO_TABLE, contentValues,
				WEIBO_ID_COLUMN + "=?",
				new String[] { String.valueOf(weiboId) });
	}

	/**
	 * Deletes every row carrying this weibo_id and returns how many went.
	 */
	public synchronized int deleteByWeiboId(long weiboId) {
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(context)
				.getDatabase();
		return sqLiteDatabase.delete(WEIBO_TABLE,
				WEIBO_ID_COLUMN + "=?",
				new String[] { String.valueOf(weiboId) });
	}

	/**
	 * Looks rows up by publishid rather than weibo_id. The cursor may hold several rows or none,
	 * and the caller must close it.
	 */
	public synchronized Cursor queryByPublishId(long publishId) {
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(context)
				.getDatabase();
		return sqLiteDatabase.rawQuery("SELECT * FROM " + WEIBO_TABLE
				+ " where " + PUBLISH_ID_COLUMN + "=?",
				new String[] { String.valueOf(publishId) });
	}
}
