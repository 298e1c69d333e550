/*
 * Stacks three fill-parent layers in a FrameLayout: a stretched content image, an overlay whose
 * background changes on touch, and a 9-patch frame drawn on top. The touch feedback only runs
 * after a caller registers this view with setOnTouchListener, because the class never registers
 * itself.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.mibetia.gamecenter.util.ResourceUtil;

public class TouchableItemView extends FrameLayout implements View.OnTouchListener {
	public TouchableItemView(Context context) {
		super(context);
		// Stored before initView runs so onTouch can load the overlay drawables later.
		this.context = context;
		initView(context);
	}

	private ImageView image;

	public ImageView getImageView() {
		return image;
	}

	private void initView(Context context) {
		// All three layers and this view share one params object, so they all fill the same area.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(params);
		addView(image);

		overlay = new ImageView(context);
		overlay.setLayoutParams(params);
		addView(overlay);

		// Added last so the frame is drawn over both the image and the overlay.
		ImageView frame = new ImageView(context);
		frame.setLayoutParams(params);
		frame.setBackgroundDrawable(ResourceUtil.getDrawable(context, "ewangamecentersdk/ewan_gamelist_above.9.png"));
		addView(frame);

		setLayoutParams(params);
	}

	/**
	 * ACTION_DOWN sets the ewan_halftranslate overlay and ACTION_UP or ACTION_CANCEL restores
	 * ewan_fulltranslate.
	 * Returning false leaves the event unconsumed, so click handling still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (MotionEvent.ACTION_DOWN == event.getAction()) {
			overlay.setBackgroundDrawable(ResourceUtil.getDrawable(context, "ewangamecentersdk/ewan_halftranslate.9.png"));
		} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
			overlay.setBackgroundDrawable(ResourceUtil.getDrawable(context, "ewangamecentersdk/ewan_fulltranslate.9.png"));
		}
		return false;
	}

	private ImageView overlay;
	private Context context;

}
