package cn.mibetia.gamecenter.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 根据手机分辨率从DP单位转换成PX为单位
 * 
 */
public class DensityUtil2 {

	public static int dip2px(Context context, float dpValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The cast truncates toward zero: 10dp at density 1.5 gives 15px, and 1dp gives 1px.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
		return size;
	}

}
