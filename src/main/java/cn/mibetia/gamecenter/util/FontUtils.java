/*
 * Estimates the height of one line of text from its size and the system font scale.
 */
package cn.mibetia.gamecenter.util;

import android.content.res.Resources;

/**
 * 字体尺寸工具
 */
public class FontUtils {

	/**
	 * 给定字号(sp)的一行文字所占高度(dp)，按系统字体缩放计算
	 */
	public static int getScaledSize(float textSizeSp) {
		float fontScale = Resources.getSystem().getConfiguration().fontScale;
		// 16sp at font scale 1.0 gives ceil(21.6) = 22; at scale 1.3 it gives ceil(28.08) = 29.
		return (int) Math.ceil(textSizeSp * fontScale * 1.35f);
	}
}
