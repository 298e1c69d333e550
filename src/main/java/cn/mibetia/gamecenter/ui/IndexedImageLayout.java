/*
 * Wraps a single ImageView, added with default layout parameters, in a RelativeLayout and exposes
 * it through getImageView so callers can fill it.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class IndexedImageLayout extends RelativeLayout {

	private ImageView imageView;

	public ImageView getImageView() {
		return imageView;
	}

	public IndexedImageLayout(Context context, int index) {
		super(context);
		buildLayout(context, index);
	}

	private void buildLayout(Context context, int index) {
		imageView = new ImageView(context);
		this.addView(imageView);
	}
}
