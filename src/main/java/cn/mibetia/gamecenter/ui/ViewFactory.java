/*
 * Static helpers that create empty LinearLayouts sized in dp, used as vertical or horizontal
 * spacers or as fixed boxes and optionally filled with a color, plus a builder for a pressed or
 * focused state drawable. Every size goes through DensityUtil.dip2px, and every layout gets
 * LinearLayout.LayoutParams, as TitleBarLayout relies on for its spacers.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.LinearLayout;

import cn.mibetia.gamecenter.util.DensityUtil;

public class ViewFactory {

	/**
	 * Full parent width and a fixed height in dp; for example, 6 becomes dip2px(context, 6)
	 * pixels.
	 */
	public static LinearLayout createSpacer(Context context, int height) {
		LinearLayout emptyLayout = new LinearLayout(context);
		LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, height));
		emptyLayout.setLayoutParams(emptyLayoutParams);
		return emptyLayout;
	}
	
	/**
	 * Fixed width in dp and full parent height; TitleBarLayout uses 20 for its left padding.
	 */
	public static LinearLayout createWidthSpacer(Context context, int width) {
		LinearLayout emptyLayout = new LinearLayout(context);
		LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(context, width), LinearLayout.LayoutParams.FILL_PARENT);
		emptyLayout.setLayoutParams(emptyLayoutParams);
		return emptyLayout;
	}

	public static LinearLayout createColoredSpacer(Context context, int height, int color) {
		LinearLayout emptyLayout = new LinearLayout(context);
		LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, height));
		emptyLayout.setLayoutParams(emptyLayoutParams);
		emptyLayout.setBackgroundColor(color);
		return emptyLayout;
	}
	
	public static LinearLayout createColoredWidthSpacer(Context context, int width, int color) {
		LinearLayout emptyLayout = new LinearLayout(context);
		LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(context, width), LinearLayout.LayoutParams.FILL_PARENT);
		emptyLayout.setLayoutParams(emptyLayoutParams);
		emptyLayout.setBackgroundColor(color);
		return emptyLayout;
	}

	/**
	 * StateListDrawable picks the first entry whose states are all present, so the order decides
	 * the result. An enabled, pressed view matches the first entry and shows selected. An enabled
	 * idle view skips the two pressed and focused entries and matches the enabled-only one,
	 * showing normal. A disabled, focused view shows selected through the fourth entry, and
	 * anything else falls to the empty set and shows normal. Putting the enabled-only entry first
	 * would hide the selected image for every enabled state.
	 */
	public static StateListDrawable createStateDrawable(Drawable normal, Drawable selected) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable
				.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
						selected);
		stateListDrawable
				.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled },
						selected);
		stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, normal);
		stateListDrawable.addState(new int[] { android.R.attr.state_focused }, selected);
		stateListDrawable.addState(new int[0], normal);
		return stateListDrawable;
	}

	public static LinearLayout createBox(Context context, int w, int h) {
		LinearLayout emptyLayout = new LinearLayout(context);
		LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(context, w), DensityUtil.dip2px(context, h));
		emptyLayout.setLayoutParams(emptyLayoutParams);
		return emptyLayout;
	}

	public static LinearLayout createColoredBox(Context context, int w, int h, int color) {
		LinearLayout emptyLayout = new LinearLayout(context);
		LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(context, w), DensityUtil.dip2px(context, h));
		emptyLayout.setLayoutParams(emptyLayoutParams);
		emptyLayout.setBackgroundColor(color);
		return emptyLayout;
	}
}
