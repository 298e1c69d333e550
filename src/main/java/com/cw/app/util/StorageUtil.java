/*
 * Adds a fit-to-screen-width size calculation to the game-center StorageUtil.
 */
package com.cw.app.util;

import android.content.Context;

/**
 * 文件系统及图片显示尺寸相关工具：沿用 {@link cn.mibetia.gamecenter.util.StorageUtil}
 */
public class StorageUtil extends cn.mibetia.gamecenter.util.StorageUtil {

	/**
	 * 计算宽 width、高 height 的图片在本屏幕上显示的大小：占满屏幕宽度，保持宽高比。
	 * 宽或高未知（不大于0）时返回 {0, 0}。
	 *
	 * @return {显示宽, 显示高}（像素）
	 */
	public static int[] computeImageSize(int width, int height, Context context) {
		int[] size = new int[2];
		if (width > 0 && height > 0) {
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			size[0] = screenWidth;
			// The long cast keeps the product from overflowing an int; for example, a 400x300
			// picture on a 1080px screen gives 1080*300/400 = 810.
			size[1] = (int) ((long) screenWidth * height / width);
		}
		return size;
	}
}
