/*
 * Keeps one process-wide handle to the SQLite file jhbd.db and creates or upgrades its tables
 * through an inner SQLiteOpenHelper. Callers must run open() before any DAO work, because
 * getDatabase() returns null until then. The DAO classes fetch the shared SQLiteDatabase from here
 * on every call. close() releases the handle until open() is called again.
 */
package com.cw.bsbdqj.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库管理类
 */
public class DatabaseManager {
	/**
	 * 数据库名称
	 */
	public static final String DATABASE_NAME = "jhbd.db";

	/**
	 * 数据库版本
	 */
	public static final int DATABASE_VERSION = 31;

	/**
	 * Created lazily by getInstance and keeps the Context from the first call; contexts passed on
	 * later calls are ignored.
	 */
	public static DatabaseManager instance;
	
	/**
	 * 获取当前实例
	 * 
	 * @return DatabaseManager
	 */
	public static DatabaseManager getInstance(Context context) {
		// The outer check skips the lock once the instance exists. The inner check runs under the
		// class lock and stops two threads that both saw null from each building one.
		if (DatabaseManager.instance == null) {
			synchronized (DatabaseManager.class) {
				if (DatabaseManager.instance == null) {
					DatabaseManager.instance = new DatabaseManager(context);
				}
			}
		}
		return DatabaseManager.instance;
	}

	private SQLiteDatabase database = null;
	private Context context = null;
	
	private OpenHelper openHelper = null;

	/**
	 * 创建DatabaseManager实例
	 * 
	 * @param context
	 */
	private DatabaseManager(Context context) {
		this.context = context;
	}


	/**
	 * 开启数据库
	 */
	public void open() {
		// Reopens only when there is no handle or it was closed, so repeated open() calls reuse
		// the same database. A fresh helper is built each time because close() drops the old one.
		if (this.database == null || !this.database.isOpen()) {
			this.openHelper = new OpenHelper(this.context, DatabaseManager.DATABASE_NAME,
					null, DatabaseManager.DATABASE_VERSION);
			// If opening for writing throws, falls back to getReadableDatabase so the app can
			// still read.
			try {
				this.database = this.openHelper.getWritableDatabase();
			} catch (Exception e) {
				this.database = this.openHelper.getReadableDatabase();
			}
		}
	}

	/**
	 * 数据库是否已开启
	 */
	public boolean isOpen() {
		if (this.database != null && this.database.isOpen()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (this.database != null && this.database.isOpen()) {
			this.database.close();
			this.openHelper = null;
		}
	}

	/**
	 * 获取数据库引用
	 * 
	 * @return database
	 */
	public SQLiteDatabase getDatabase() {
		return this.database;
	}

	private class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		/**
		 * Runs only for a new database file. It builds the weibo and photolib tables plus the four
		 * category tables from WeiboTableDao, all at the current schema.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(PhotoLibDao.CREATE_TABLE_SQL);
			db.execSQL(WeiboDao.CREATE_TABLE_SQL);
			db.execSQL(WeiboTableDao.createTableSql(WeiboTableDao.BAD_THING_TABLE));
			db.execSQL(WeiboTableDao.createTableSql(WeiboTableDao.CONNOTATION_TABLE));
			db.execSQL(WeiboTableDao.createTableSql(WeiboTableDao.CARTOON_TABLE));
			db.execSQL(WeiboTableDao.createTableSql(WeiboTableDao.HOT_COMMENT_TABLE));
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The steps chain through newversion. From version 10 it adds dotype and moves on to
			// the version-30 step, which adds the four category tables and the tableNames column.
			// Any other stored version gets no changes.
			int newversion = oldVersion;
			if (10 == newversion) {
				db.execSQL("ALTER TABLE weibo ADD COLUMN dotype INTEGER DEFAULT 0");
				newversion = 30;
			}
			if(30 == newversion){
				db.execSQL(WeiboTableDao.createTableSql(WeiboTableDao.BAD_THING_TABLE));
				db.execSQL(WeiboTableDao.createTableSql(WeiboTableDao.CONNOTATION_TABLE));
				db.execSQL(WeiboTableDao.createTableSql(WeiboTableDao.CARTOON_TABLE));
				db.execSQL(WeiboTableDao.createTableSql(WeiboTableDao.HOT_COMMENT_TABLE));
				db.execSQL("ALTER TABLE " + WeiboDao.WEIBO_TABLE + " ADD COLUMN " +WeiboDao.TABLE_NAMES_COLUMN+" TEXT DEFAULT ''");
			}

		}

	}
}
