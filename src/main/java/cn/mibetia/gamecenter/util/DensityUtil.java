/*
 * Converts dp sizes to pixels for the current screen and handles small bitmap chores: scaling,
 * saving as PNG, and wrapping in a drawable. Every dp method calls dip2px, so a change there moves
 * all of their callers.
 */
package cn.mibetia.gamecenter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * dp 与 px 换算及图片处理工具
 */
public class DensityUtil {

	/**
	 * 根据手机分辨率从DP单位转换成PX为单位
	 * 
	 */
	public static int dip2px(Context context, float dpValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The cast truncates toward zero: 10dp at density 1.5 gives 15px, and 1dp gives 1px.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
		return size;
	}

	/**
	 * Gives the same result as dip2px, as do dpToPx and dp below.
	 */
	public static int dipToPx(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}

	public static int dpToPx(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}

	public static int dp(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}

	/**
	 * 缩放图片到指定宽高(px)
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// The true flag turns on filtering, which smooths the result when the size changes.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 把图片以 PNG 格式保存到文件，目录不存在时先创建；失败只打印
	 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		File file = new File(path);
		// A bare file name has no parent, so there is no folder to create.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
}
