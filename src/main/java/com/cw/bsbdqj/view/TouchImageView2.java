/*
 * Adds only two constructors that pass straight to TouchImageView, which supplies all of the zoom,
 * pan and canScrollHorizontally behaviour.
 */
package com.cw.bsbdqj.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoomable page view of the picture pagers: a TouchImageView that tells the pager to keep its
 * swipe while a zoomed picture can still be moved sideways.
 */
public class TouchImageView2 extends TouchImageView {

	public TouchImageView2(Context context) {
		super(context);
	}

	public TouchImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
