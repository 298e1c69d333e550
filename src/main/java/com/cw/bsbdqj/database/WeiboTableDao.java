/*
 * Serves four category tables (badthing, connonation, cartoon and hotcomment) that share one
 * schema, so each method takes the table name as an argument. createTableSql builds that schema.
 * DatabaseManager runs it for all four tables on a new database and when upgrading from version 10
 * or 30. Like the other DAOs, it fetches the shared SQLiteDatabase from DatabaseManager on each
 * call, so open() must come first. Its methods are synchronized on one instance and, beyond paging
 * and keyed updates and deletes, can list a table by datetime or empty it.
 */
package com.cw.bsbdqj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cw.app.util.Logger;

public class WeiboTableDao {

    /**
     * These are the only category tables DatabaseManager creates, so tableName arguments below
     * should be one of them; any other name refers to no table made here.
     */
    public static final String BAD_THING_TABLE = "badthing";
    public static final String CONNOTATION_TABLE = "connonation";
    public static final String CARTOON_TABLE = "cartoon";
    public static final String HOT_COMMENT_TABLE = "hotcomment";

    /**
     * Same column names as WeiboDao, but the category schema has no tableNames column.
     */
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

    private static final String TAG = WeiboTableDao.class.getSimpleName();

    /**
     * The table name is joined straight into the SQL text, so it must be a plain identifier such
     * as the constants above. Column order differs from the weibo table: dotype comes before
     * sharecount. IF NOT EXISTS lets the upgrade path run this for a table that already exists.
     */
    public static String createTableSql(String tableName) {
        StringBuffer createSql = new StringBuffer().append("CREATE TABLE IF NOT EXISTS ")
                .append(tableName).append("(").append(ID_COLUMN)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append(WEIBO_ID_COLUMN)
                .append(" INTEGER,").append(PUBLISH_ID_COLUMN).append(" INTEGER,")
                .append(HOT_RANDOM_NUM_COLUMN).append(" INTEGER,").append(DATETIME_COLUMN)
                .append(" TEXT,").append(CONTENT_COLUMN).append(" TEXT,").append(IMAGE_COLUMN)
                .append(" TEXT,").append(IMAGE_SMALL_COLUMN).append(" TEXT,")
                .append(WIDTH_SMALL_COLUMN).append(" INTEGER,").append(HEIGHT_SMALL_COLUMN)
                .append(" INTEGER,").append(GOOD_NUM_COLUMN).append(" INTEGER,")
                .append(BAD_NUM_COLUMN).append(" INTEGER,").append(GOOD_FLAG_COLUMN)
                .append(" INTEGER,").append(TYPE_COLUMN).append(" INTEGER,")
                .append(FAVORITE_FLAG_COLUMN).append(" INTEGER, ").append(DO_TYPE_COLUMN)
                .append(" INTEGER,").append(SHARE_COUNT_COLUMN).append(" INTEGER)");
        return createSql.toString();
    }

    private static WeiboTableDao instance;
    private Context context;

    private WeiboTableDao(Context context) {
        this.context = context;
    }

    public static synchronized WeiboTableDao getInstance(Context context) {
        if (instance == null) {
            instance = new WeiboTableDao(context);
        }
        return instance;
    }

    /**
     * tableName picks which category table receives the row. _id as the null-column hack allows an
     * empty ContentValues. Returns the new row id, or -1 on failure.
     */
    public synchronized long insert(ContentValues initialValues,String tableName) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(context).getDatabase();
        return sqLiteDatabase.insert(tableName, ID_COLUMN, initialValues);
    }

    /**
     * Offset paging by _id, newest first: pageIndex 30 with pageSize 10 returns the 31st to 40th
     * rows, counting back from the latest insert. The table name is concatenated, while offset and
     * count are bound as parameters.
     */
    public synchronized Cursor queryPage(int pageIndex, int pageSize,String tableName) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM ").append(tableName).append(" ORDER BY ").append(ID_COLUMN)
                .append(" DESC LIMIT ?,?");
        Logger.i(TAG, new StringBuilder(String.valueOf(sql.toString())).append(" ").append(pageIndex)
                .append(" ").append(pageSize).toString());
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(context).getDatabase();
        return sqLiteDatabase.rawQuery(sql.toString(),
                new String[] {
                        String.valueOf(pageIndex), String.valueOf(pageSize)
                });
    }

    /**
     * datetime is a TEXT column, so DESC sorts by string comparison. Newest-first order holds only
     * when the stored strings sort that way, as a fixed-width, year-first format does. There is no
     * limit, so the cursor spans the whole table.
     */
    public synchronized Cursor queryAllOrderByDatetime(String tableName) {
        String sql = "SELECT * FROM " + tableName + " ORDER BY " + DATETIME_COLUMN + " DESC";
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(context).getDatabase();
        return sqLiteDatabase.rawQuery(sql.toString(), null);
    }

    /**
     * Changes every row in the given table with this weibo_id and returns the number changed.
     */
    public synchronized int updateByWeiboId(ContentValues contentValues, long weiboId,String tableName) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(context).getDatabase();
        return sqLiteDatabase.update(tableName, contentValues, WEIBO_ID_COLUMN + "=?",
                new String[] {
                        String.valueOf(weiboId)
                });
    }

    /**
     * Deletes matching weibo_id rows from the named table only; the same id in other category
     * tables is untouched.
     */
    public synchronized int deleteByWeiboId(long weiboId,String tableName) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(context).getDatabase();
        return sqLiteDatabase.delete(tableName, WEIBO_ID_COLUMN + "=?",
                new String[] {
                        String.valueOf(weiboId)
                });
    }

    /**
     * A null where clause removes every row in the named table while the table itself stays.
     */
    public synchronized int deleteAll(String tableName) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(context).getDatabase();
        return sqLiteDatabase.delete(tableName, null, null);
    }

    /**
     * Returns all rows in the named table with this publishid, possibly none; the caller should
     * close the cursor.
     */
    public synchronized Cursor queryByPublishId(long publishId,String tableName) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(context).getDatabase();
        return sqLiteDatabase.rawQuery("SELECT * FROM " + tableName + " where " + PUBLISH_ID_COLUMN
                + "=?",
                new String[] {
                    String.valueOf(publishId)
                });
    }
}
