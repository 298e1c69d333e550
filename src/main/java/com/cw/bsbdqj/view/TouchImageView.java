/*
 * Shows its drawable through a matrix that scales it by fitScale times zoom and then translates it
 * by imageX and imageY. Pinch, double tap and setZoom all go through zoomTo, while drags move
 * imageX and imageY directly; both paths end in applyMatrix, which clamps the offsets and hands
 * the matrix to the ImageView. Every new picture and every layout call applyMatrix again, so the
 * fit follows both the drawable's and the view's sizes. zoom stays between 1 and MAX_ZOOM.
 */
package com.cw.bsbdqj.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture into the view and lets the user zoom it with two fingers or a
 * double tap and move the zoomed picture with one finger. A new picture starts unzoomed.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private Matrix matrix;
	/** 1 shows the whole picture fitted into the view. */
	private float zoom = 1f;
	/** Left and top edge of the shown picture, in view coordinates. */
	private float imageX, imageY;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		super.setScaleType(ScaleType.MATRIX);
		// Multiplies the current zoom by the gesture's step factor, keeping the point between the
		// fingers fixed.
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			// Claiming the down event lets the detector go on to report scrolls and taps.
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY are the last move reversed, so subtracting them follows
				// the finger; applyMatrix then clamps the offsets.
				imageX -= distanceX;
				imageY -= distanceY;
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles: any zoom above 1 returns to the fitted view, otherwise it zooms to
				// DOUBLE_TAP_ZOOM about the tapped point.
				zoomTo(zoom > 1f ? 1f : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				return true;
			}

			// Fires click listeners only for a single tap confirmed not to be part of a double
			// tap.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
		applyMatrix();
	}

	/**
	 * The picture is always drawn through the zoom matrix, fitted and centred like FIT_CENTER, so
	 * other scale types are not taken.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
	}

	/** Zooms about the view's centre; 1 shows the whole picture. */
	public void setZoom(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	public float getCurrentZoom() {
		return zoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetZoom();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		resetZoom();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Sizes are known only after layout; before that fitScale is 0 and applyMatrix leaves the
		// matrix as it was.
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event; always returning true keeps the whole gesture in this
		// view.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/** Tells a pager around it whether a zoomed picture still has a part to move into view. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		// Half a pixel of tolerance keeps float rounding from reporting an edge that is already
		// reached, which would hold back the pager's swipe.
		if (direction < 0) {
			return imageX < -0.5f;
		}
		return imageX + shownWidth() > getWidth() - getPaddingLeft() - getPaddingRight() + 0.5f;
	}

	private void resetZoom() {
		if (matrix == null) {
			return; // called by the ImageView constructor, before init
		}
		zoom = 1f;
		applyMatrix();
	}

	private void zoomTo(float newZoom, float focusX, float focusY) {
		// Clamped to [1, MAX_ZOOM], and the offset is scaled about the focus inside the padded
		// area: zooming from 1 to 2 with focus x 300, no padding and imageX 100 keeps the picture
		// point 200 px from the edge under the finger by moving imageX to 300 - 400 = -100, before
		// applyMatrix clamps it.
		newZoom = Math.max(1f, Math.min(MAX_ZOOM, newZoom));
		// The picture point under the focus stays under it.
		float ratio = newZoom / zoom;
		imageX = focusX - getPaddingLeft() - (focusX - getPaddingLeft() - imageX) * ratio;
		imageY = focusY - getPaddingTop() - (focusY - getPaddingTop() - imageY) * ratio;
		zoom = newZoom;
		applyMatrix();
	}

	private float fitScale() {
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// 0 means no scale can be computed yet (no picture, no intrinsic size or no room), which
		// applyMatrix treats as nothing to do.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || vw <= 0 || vh <= 0) {
			return 0f;
		}
		// Largest scale that fits both sides: a 2000x1000 picture in a 1000x1000 area gets 0.5.
		return Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
	}

	/**
	 * Current on-screen width of the picture, used by canScrollHorizontally.
	 */
	private float shownWidth() {
		Drawable d = getDrawable();
		return d == null ? 0f : d.getIntrinsicWidth() * fitScale() * zoom;
	}

	/** Keeps the picture on screen: centred along a side where it is smaller than the view. */
	private void applyMatrix() {
		float scale = fitScale() * zoom;
		if (matrix == null || scale <= 0f) {
			return;
		}
		Drawable d = getDrawable();
		float w = d.getIntrinsicWidth() * scale;
		float h = d.getIntrinsicHeight() * scale;
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		float vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// A side smaller than the area is centred, so 600 wide in 1000 gives imageX 200; a larger
		// side is held so no gap shows, with imageX kept between vw - w and 0.
		imageX = w <= vw ? (vw - w) / 2f : Math.max(vw - w, Math.min(0f, imageX));
		imageY = h <= vh ? (vh - h) / 2f : Math.max(vh - h, Math.min(0f, imageY));
		matrix.setScale(scale, scale);
		matrix.postTranslate(imageX, imageY);
		setImageMatrix(matrix);
	}
}
