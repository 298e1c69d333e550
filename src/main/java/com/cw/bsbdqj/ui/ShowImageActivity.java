/*
 * Shows one image full screen with a caption and lets the user save it. onCreate reads the URL,
 * caption and optional size from the intent extras and starts the load through ImageLoaderUtil.
 * When loading completes, it swaps the progress panel for the image panel and makes the save
 * button visible. The loading callback stores the decoded bitmap in a field, and the save button
 * hands that bitmap to SaveSdTool. SaveSdTool's result Message is forwarded to the handler, which
 * closes the progress dialog that the click opened.
 */
package com.cw.bsbdqj.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.cw.app.util.ImageLoaderUtil;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.bsbdqj.storage.SaveSdTool;
import com.cw.app.util.DateUtils;
import com.cw.app.util.Logger;
import com.cw.bsbdqj.view.TouchImageView;

public class ShowImageActivity extends BaseActivity {
	private static final String TAG = ShowImageActivity.class.getSimpleName();

	/**
	 * Result code for a finished save: the handler reads msg.obj as the bitmap and closes the save
	 * dialog only when that bitmap is non-null.
	 */
	public static final int MSG_IMAGE_READY = 1281;

	/**
	 * The last decoded bitmap. It is set by onLoadingComplete and by a MSG_IMAGE_READY message,
	 * and the save button reads it.
	 */
	private Bitmap bitmap;
	private String content;
	private String imageUrl;

	private ImageButton backButton;
	private ImageButton saveButton;
	private TouchImageView imageView;
	private TextView detailText;
	private ProgressBar progressBar;
	private TextView titleText, progressText;
	private FrameLayout progressLayout;
	private RelativeLayout imageLayout, titleLayout;

	/**
	 * This dialog is created only in the save button's click handler, so the handler's dismiss
	 * calls rely on a save having been started first.
	 */
	private AlertDialog progressDialog;

	DisplayImageOptions displayOptions;

	/**
	 * Runs on the thread that created the activity, so save results forwarded from SaveSdTool's
	 * callback update views and progressDialog on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Message 289 carries the total size in arg1 and the amount done in arg2.
			case 289:
				// 刷新进度条的UI操作

				int total = msg.arg1;

				int current = msg.arg2;

				float curPercent = current / (float) total;

				// The bar's maximum becomes the total, so with total 200 and current 50 the
				// progress is 200 × 0.25 = 50.
				progressBar.setMax(total);
				progressBar
						.setProgress((int) (progressBar.getMax() * curPercent));
				// Shows the percentage to one decimal place: with 1 of 3 done, curPercent is about
				// 0.3333, 1000 times that rounds to 333, and 333 / 10f prints as "33.3%".
				progressText.setText(String.valueOf(Math.round((1000 * curPercent)) / 10f) + "%");
				break;
			case 290:
				// 下载图片完成

				Logger.i(TAG, "图片下载完");
				// Forces the bar to full and the text to "100.0%", since Math.round(1000) / 10f is
				// 100.0.
				progressBar.setProgress(progressBar.getMax() * 1);
				progressText.setText(String.valueOf(Math.round((1000 * 1)) / 10f) + "%");
				break;
			case MSG_IMAGE_READY:
				Bitmap resultBitmap = (Bitmap) msg.obj;
				if (resultBitmap != null) { // 拿到的bitmap不为空了
					progressDialog.dismiss();
					bitmap = resultBitmap;
				}
				break;
			// Message 1282 closes the save dialog and shows msg.obj, which must be a String, as a
			// toast.
			case 1282:
				progressDialog.dismiss();
				showToast((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);

		imageView = (TouchImageView) findViewById(R.id.touchimaegview);
		imageLayout = (RelativeLayout) findViewById(R.id.show_big_photo_img_layout);
		progressLayout = (FrameLayout) findViewById(R.id.show_big_photo_progress_layout);

		// The image panel stays hidden behind the progress panel until onLoadingComplete swaps
		// them.
		imageLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);

		titleLayout = (RelativeLayout) findViewById(R.id.showbigIDlayout);
		backButton = (ImageButton) findViewById(R.id.title_left_iv);
		titleText = (TextView) findViewById(R.id.title_content_tv);
		saveButton = (ImageButton) findViewById(R.id.title_right_iv);
		detailText = (TextView) findViewById(R.id.DetailPageTextID);

		backButton.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the button's space in the title bar while there is no bitmap to save
		// yet.
		saveButton.setVisibility(View.INVISIBLE);

		titleText.setText("查看图片");

		progressBar = (ProgressBar) findViewById(R.id.show_big_photo_pb);
		progressText = (TextView) findViewById(R.id.show_big_photo_bar_tv);

		// The intent must carry extras. StartActivity passes only EXTRA_URL, so content and the
		// size array may be null here.
		imageUrl = getIntent().getExtras().getString(StartActivity.EXTRA_URL);
		content = getIntent().getExtras().getString(StartActivity.EXTRA_CONTENT);

		int[] widthHeight = getIntent().getExtras().getIntArray(StartActivity.EXTRA_WIDTH);
		if (widthHeight != null) {
			// Widens the requested width by StartActivity.marginSmall, the 30dp margin converted
			// to pixels in StartActivity.onCreate. The static stays 0 if that onCreate has not run
			// in this process.
			widthHeight[0] = widthHeight[0] + StartActivity.marginSmall; // 图片宽度加上左边距
		}

		// An empty URI and a failed load both show default_fail. RGB_565 uses two bytes per pixel
		// and has no alpha channel.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_fail)
				.showImageOnFail(R.drawable.default_fail).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		if (!DateUtils.isEmpty(content)) {
			detailText.setText(content);
		} else {
			detailText.setText("");
		}

		// With an empty URL nothing is loaded, and the progress panel stays on screen.
		if (!DateUtils.isEmpty(imageUrl)) {
			Logger.i(TAG, "图片地址=" + imageUrl);
			ImageLoaderUtil.displayImage(imageUrl, imageView,
					displayOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setProgress(0);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// A null result leaves the bitmap field unchanged, but the panels are
							// still swapped and the save button still appears.
							if (loadedImage != null) {
								bitmap = loadedImage;
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
									}
								}, 10);
							}
							imageLayout.setVisibility(View.VISIBLE);
							progressLayout.setVisibility(View.GONE);
							saveButton.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view,
								int current, int total) {
							// This listener reports a percentage rather than raw amounts: 512 of
							// 2048 gives round(25.0) = 25.
							progressBar.setProgress(Math
									.round(100.0f * current / total));
						}
					}, widthHeight);
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The indeterminate dialog stays up until the handler gets MSG_IMAGE_READY with a
				// non-null bitmap or message 1282.
				progressDialog = ProgressDialog.show(ShowImageActivity.this,
						"保存图片", "图片正在保存中，请稍等...", true);

				SaveSdTool.saveImageToAlbum(ShowImageActivity.this, bitmap,imageUrl, new SaveSdTool.SaveCallback() {

							@Override
							public void onSaveResult(Message m) {
								// Forwarding to the handler keeps the dismissal and the toast on
								// the handler's thread, whatever thread the callback runs on.
								handler.sendMessage(m);
							}
						});
			}
		});
		applyTheme();
	}

	/**
	 * When BSBDQJApplication.nightMode equals 8737, the panels turn black and the title bar dark
	 * grey. Any other value gives white panels and the title colour resource.
	 */
	public void applyTheme() {
		if (BSBDQJApplication.nightMode == 8737) {
			backButton.setImageResource(R.drawable.back_night_btn);
			saveButton.setImageResource(R.drawable.save_night_btn);
			imageLayout.setBackgroundColor(Color.parseColor("#000000"));
			progressLayout.setBackgroundColor(Color.parseColor("#000000"));
			titleText.setTextColor(Color.parseColor("#292929"));
			titleLayout.setBackgroundColor(Color.parseColor("#292929"));
		} else {
			titleLayout.setBackgroundColor(this.getResources().getColor(
					R.color.titile_background_color));
			backButton.setImageResource(R.drawable.back_btn);
			saveButton.setImageResource(R.drawable.save_btn);
			imageLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			progressLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			imageLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			titleText.setTextColor(Color.parseColor("#ffffff"));
		}
	}

}
