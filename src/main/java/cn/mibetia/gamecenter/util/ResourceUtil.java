/*
 * Loads bitmaps from the app's assets and from files. Every asset load goes through getBitmap, and
 * the drawable helpers build on its result. Because getBitmap never returns null, getDrawable can
 * read the nine-patch chunk without a check.
 */
package cn.mibetia.gamecenter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从 APK 的 assets 读取图片（路径如 "ewangamecentersdk/ewan_logo.png"），以及读取本地缓存的图片文件。
 * assets 中的 .9.png 不经 aapt 编译：带九宫格数据时做成 NinePatchDrawable，否则整图拉伸。
 */
public class ResourceUtil {

	private static final String TAG = ResourceUtil.class.getSimpleName();

	/**
	 * 读取 assets 中的图片。调用方直接使用返回的图片（取宽高、缩放），缺图时返回 1x1 的透明图。
	 */
	public static Bitmap getBitmap(Context context, String assetPath) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = context.getAssets().open(assetPath);
			// decodeStream returns null for data that is not an image, which falls through to the
			// placeholder below, just as a missing file does.
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			Logger.warn(TAG, "读取图片失败: " + assetPath);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (bitmap == null) {
			// A new ARGB_8888 bitmap starts fully transparent, so callers can size or scale it
			// without a null check.
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		return bitmap;
	}

	public static Bitmap loadBitmap(Context context, String assetPath) {
		return getBitmap(context, assetPath);
	}

	public static Drawable getDrawable(Context context, String assetPath) {
		Bitmap bitmap = getBitmap(context, assetPath);
		byte[] chunk = bitmap.getNinePatchChunk();
		// Only a bitmap that carries a valid chunk becomes a NinePatchDrawable; the empty Rect
		// gives it zero padding.
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Drawable getAssetDrawable(Context context, String assetPath) {
		return getDrawable(context, assetPath);
	}

	public static Drawable loadDrawable(Context context, String assetPath) {
		return getDrawable(context, assetPath);
	}

	/**
	 * 读取本地图片文件，无法解码时返回 null
	 */
	public static Bitmap readBitmap(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}
}
