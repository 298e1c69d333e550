/*
 * Reads and writes rows of the photolib table, which DatabaseManager creates on a new database.
 * Each method takes the shared SQLiteDatabase from DatabaseManager at call time, so
 * DatabaseManager.open() must have run first. The methods are synchronized on the single
 * PhotoLibDao instance. Updates, deletes and lookups are keyed by photo_id; the autoincrement _id
 * only sets the newest-first page order.
 */
package com.cw.bsbdqj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cw.app.util.Logger;

public class PhotoLibDao {

    public static final String PHOTO_LIB_TABLE = "photolib";

    public static final String ID_COLUMN = "_id";
    public static final String PHOTO_ID_COLUMN = "photo_id";
    public static final String SMALL_IMAGE_COLUMN = "smallimage";
    public static final String BIG_IMAGE_COLUMN = "bigimage";
    public static final String GOOD_NUM_COLUMN = "goodnum";
    public static final String BAD_NUM_COLUMN = "badnum";
    public static final String GOOD_FLAG_COLUMN = "goodflag";
    public static final String FAVORITE_FLAG_COLUMN = "favoriteflage";
    public static final String PIC_TYPE_COLUMN = "pictype";

    private static final String TAG = PhotoLibDao.class.getSimpleName();

    /**
     * Schema string run by DatabaseManager.onCreate. IF NOT EXISTS makes it harmless against an
     * existing table. photo_id has no unique constraint, so several rows may share one.
     */
    public static String CREATE_TABLE_SQL = new StringBuffer()
            .append("CREATE TABLE IF NOT EXISTS ").append(PHOTO_LIB_TABLE).append("(")
            .append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append(PHOTO_ID_COLUMN)
            .append(" INTEGER,").append(SMALL_IMAGE_COLUMN)
            .append(" TEXT,").append(BIG_IMAGE_COLUMN).append(" TEXT,").append(GOOD_NUM_COLUMN)
            .append(" INTEGER,").append(BAD_NUM_COLUMN).append(" INTEGER,")
            .append(GOOD_FLAG_COLUMN).append(" INTEGER,").append(PIC_TYPE_COLUMN).append(" INTEGER,")
            .append(FAVORITE_FLAG_COLUMN).append(" INTEGER)").toString();
    /**
     * Built on the first getInstance call and keeps that first Context.
     */
    private static PhotoLibDao instance;

    private Context context;

    private PhotoLibDao(Context context) {
        this.context = context;
    }

    /**
     * 获取当前实例
     *
     * @return PhotoLibDao
     */
    public static synchronized PhotoLibDao getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoLibDao(context);
        }
        return instance;
    }

    /**
     * 插入
     *
     * @param initialValues 要插入的数据
     * @return long
     */
    public synchronized long insert(ContentValues initialValues) {
        // Passing _id as the null-column hack lets an empty ContentValues still insert a row, with
        // _id assigned by AUTOINCREMENT. Returns the new row id, or -1 on failure.
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(context).getDatabase();
        return sqLiteDatabase.insert(PHOTO_LIB_TABLE, ID_COLUMN, initialValues);
    }

    /**
     * 查询并分页
     *
     * @param pageIndex 跳过的条数
     * @param pageSize  分页大小
     * @return 查询结果游标
     */
    public synchronized Cursor queryPage(int pageIndex, int pageSize) {
        // pageIndex is a row offset, not a page number, because LIMIT ?,? reads offset and then
        // count. With pageIndex 20 and pageSize 10 it returns the 21st to 30th rows, counting down
        // from the highest _id.
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM ").append(PHOTO_LIB_TABLE).append(" ORDER BY ").append(ID_COLUMN)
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
     * Updates every row whose photo_id matches and returns how many changed; 0 means no such photo
     * is stored.
     */
    public synchronized int updateByPhotoId(ContentValues contentValues, long photoId) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(context).getDatabase();
        return sqLiteDatabase.update(PHOTO_LIB_TABLE, contentValues, PHOTO_ID_COLUMN + "=?",
                new String[] {
                        String.valueOf(photoId)
                });
    }

    /**
     * Removes all rows with this photo_id and returns the number removed.
     */
    public synchronized int deleteByPhotoId(long photoId) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(context).getDatabase();
        return sqLiteDatabase.delete(PHOTO_LIB_TABLE, PHOTO_ID_COLUMN + "=?",
                new String[] {
                        String.valueOf(photoId)
                });
    }

    /**
     * Returns a cursor over every row for this photo_id, which may be empty; the caller owns it
     * and should close it.
     */
    public synchronized Cursor queryByPhotoId(long photoId) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(context).getDatabase();
        return sqLiteDatabase.rawQuery(
                "SELECT * FROM " + PHOTO_LIB_TABLE + " where " + PHOTO_ID_COLUMN + "=?",
                new String[] {
                    String.valueOf(photoId)
                });
    }

}
