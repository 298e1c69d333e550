/*
 * View that plays an animated GIF by decoding an input stream into an android.graphics.Movie.
 * After setGifImage, each onDraw picks the frame for the time elapsed since the first draw and
 * calls invalidate, so drawing repeats as long as the view is shown.
 */
package com.cw.bsbdqj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

public class GifView extends View {

	private boolean movieStarted; // whether a gif has been set
	private Movie movie; // the gif image
	private long movieStartTime;

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context) {
		super(context);
	}

	// 开始播放InputStream流信息
	public void setGifImage(InputStream iss) {
		movie = Movie.decodeStream(iss);
		movieStarted = true;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (movieStarted) { // 已设置gif时才绘制
			long now = SystemClock.uptimeMillis();
			if (movieStartTime == 0) { // 第一次播放
				movieStartTime = now; // 记下开始时间
			}
			if (movie != null) {// 防止movie为空，导致视图报错。
				int duration = movie.duration(); // 取出动画的时长
				// A zero duration is replaced with 1000 ms so the modulo below never divides by
				// zero.
				if (duration == 0) {
					duration = 1000;
				}
				// Example: duration 800 ms and 2100 ms since the first draw give 2100 % 800 = 500,
				// so the frame at 500 ms is drawn and the animation loops.
				int relTime = (int) ((now - movieStartTime) % duration); // 求出相对于开始时间的时间差，再对movie的总时长求余
				movie.setTime(relTime); // 设置要显示的帧，绘制即可
				movie.draw(canvas, 0, 0);
				invalidate();// 强制重绘
			}
		}
	}
}
