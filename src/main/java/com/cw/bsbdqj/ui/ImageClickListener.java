/*
 * Click handler that opens an image viewer screen for one image: on click it picks GifActivity or
 * ShowImageActivity from the URL's ending and passes both the same three extras (URL, the content
 * text, the width/height array). Any exception while starting the screen is logged instead of
 * thrown.
 */
package com.cw.bsbdqj.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cw.app.util.Logger;

public class ImageClickListener implements View.OnClickListener {
	private Context context;

	private String content;
	private String imageUrl;

	private int imageSize[] = { 0, 0 };

	public ImageClickListener(Context context, String url, String content,
			int[] widthHeight) {
		this.imageUrl = url;
		this.context = context;
		this.content = content;
		this.imageSize = widthHeight;
	}

	@Override
	public void onClick(View v) {
		// A null imageUrl throws on the endsWith call and lands in the catch below, so the click
		// only logs.
		try {
			// endsWith is case-sensitive, so only a lowercase ".gif" suffix chooses GifActivity.
			if (this.imageUrl.endsWith(".gif")) {
				Intent intent = new Intent(this.context, GifActivity.class);
				intent.putExtra("intent_url", this.imageUrl);
				intent.putExtra("content", this.content);
				intent.putExtra("intent_width", this.imageSize);
				this.context.startActivity(intent);
			} else {
				Intent intent = new Intent(this.context,
						ShowImageActivity.class);
				intent.putExtra("intent_url", this.imageUrl);
				intent.putExtra("content", this.content);
				intent.putExtra("intent_width", this.imageSize);
				this.context.startActivity(intent);
			}
		} catch (Exception e) {
			Logger.e("LoadImageOnClickListener", "error ", e);
		}
	}
}
