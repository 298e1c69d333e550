/*
 * Full-screen viewer that reads an image URL from the SHOW_IMAGE_KEY extra, loads it through
 * ImageCache into a centered image view, and closes when the image or the surrounding layout is
 * tapped.
 */
package cn.mibetia.gamecenter.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.mibetia.gamecenter.api.ImageCache;
import cn.mibetia.gamecenter.ui.CenteredImageView;

/**
 * 显示大图<br>
 * 通过 SHOW_IMAGE_KEY 传入图片地址，点击图片后关闭。
 */

public class ImageActivity extends Activity {
	private final String TAG = ImageActivity.class.getSimpleName();
	public static final String IMAGE_KEY_EXTRA = "SHOW_IMAGE_KEY";
	private CenteredImageView imageLayout = null;
	private ImageView imageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLayout = new CenteredImageView(this);
		imageView = imageLayout.getImage();
		setContentView(imageLayout);
		loadImage();
	}

	private void loadImage() {
		String url = getIntent().getStringExtra(IMAGE_KEY_EXTRA);
		// The URL is passed both as the tag and as the address; the view stays empty until
		// onImageLoaded delivers the bitmap.
		ImageCache.getInstance().loadImage(this, url, url,
				new ImageCache.OnImageLoadListener() {
					@Override
					public void onImageLoaded(String tag, String url,
							Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		imageView.setOnClickListener(listener);
		// Both views share one listener, so taps on the image or around it close the screen.
		imageLayout.setOnClickListener(listener);
	}
}
