/*
 * Builds a padded LinearLayout holding one ImageView whose height is fixed in dp and whose width
 * fills the cell; getItemIv lets an adapter load a picture into it.
 */
package com.cw.bsbdqj.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Grid cell built in code: one picture, cropped to a fixed height and the cell's width.
 */
public class PhotoItemView extends LinearLayout {

	private static final int PICTURE_HEIGHT_DP = 150;
	private static final int PADDING_DP = 3;

	private ImageView itemIv;

	public PhotoItemView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel; at density 1.5, 3dp gives 4.5 +
		// 0.5 = 5px and 150dp gives 225px.
		int padding = (int) (PADDING_DP * density + 0.5f);
		setPadding(padding, padding, padding, padding);
		itemIv = new ImageView(context);
		itemIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(itemIv, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (PICTURE_HEIGHT_DP * density + 0.5f)));
	}

	public ImageView getItemIv() {
		return itemIv;
	}
}
