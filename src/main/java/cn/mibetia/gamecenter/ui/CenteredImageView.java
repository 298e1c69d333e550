/*
 * Builds a centred container on a dark, slightly see-through backdrop that holds one image, which
 * callers fill through getImage().
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CenteredImageView extends LinearLayout {

	private ImageView image;

	public CenteredImageView(Context context) {
		super(context);
		buildLayout(context);
	}

	public ImageView getImage() {
		return image;
	}

	private void buildLayout(Context context) {
		this.setGravity(Gravity.CENTER);
		// ARGB colour with alpha 0xcc over black, so the backdrop is mostly opaque and dims
		// whatever lies behind it.
		this.setBackgroundColor(0xcc000000);
		image = new ImageView(context);
		// FIT_XY stretches the drawable to the view's bounds, which with wrap-content size are the
		// drawable's own size.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(imageParams);
		this.addView(image);
	}
}
