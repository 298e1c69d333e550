/*
 * Sizes for the cells of a fixed two-by-two grid, derived from the screen width. The context must
 * be an Activity, because it is cast to reach the WindowManager.
 */
package cn.mibetia.gamecenter.api;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import cn.mibetia.gamecenter.util.DensityUtil;

public class ItemSizeHelper {

	private static final int columnCount = 2;
	private static final int rowCount = 2;

	public static int getColumnCount() {
		return columnCount;
	}

	public static int getRowCount() {
		return rowCount;
	}

	public static int getColumnWidth(Context context) {
		WindowManager windowManager = ((Activity) context).getWindowManager();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();

		int sideOffset = DensityUtil.dipToPx(context, 2.0F);
		int itemOffset = DensityUtil.dipToPx(context, 2.0F);
		// Two side margins and one gap come off the width before splitting it; e.g. 1080 px at 3x
		// density gives (1080-6*2-6)/2 = 531.
		int width = (screenWidth - sideOffset * 2 - itemOffset) / columnCount;

		return width;
	}

	public static int getTallItemHeight(Context context) {
		int width = getColumnWidth(context);
		// With width 531: 531*13/14 = 493 after integer division.
		return (width * 13 / 14);
	}

	public static int getShortItemHeight(Context context) {
		int width = getColumnWidth(context);
		// With width 531: 531*7/13 = 285 after integer division.
		return (width * 7 / 13);
	}
}
