package com.cw.app.util;

import android.content.Context;

import cn.mibetia.gamecenter.util.DensityUtil2;

/**
 * 根据手机分辨率从DP单位转换成PX为单位：沿用 {@link DensityUtil2}
 */
public class DensityUtil extends DensityUtil2 {

	/** 同 dip2px */
	public static int dipToPx(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}
}
