/*
 * Shows a centred exit dialog built from the launching intent's "title" text and optional
 * serialized "item". computeDialogSizes fills the pixel size fields first, because ExitAdView
 * takes them in its constructor. When an item is present, its banner is fetched through ImageCache
 * and the ad area is shown only once the bitmap arrives. Every button finishes the activity; the
 * right button and exit text also pass the click on to the listener held by ExitDialogHelper.
 */
package cn.mibetia.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import cn.mibetia.gamecenter.api.ExitDialogHelper;
import cn.mibetia.gamecenter.api.GameJumper;
import cn.mibetia.gamecenter.api.ImageCache;
import cn.mibetia.gamecenter.launcher.GameInfo;
import cn.mibetia.gamecenter.sdk.SdkSettings;
import cn.mibetia.gamecenter.ui.ExitAdView;
import cn.mibetia.gamecenter.util.DeviceInfo;

public class ExitActivity extends Activity {

	/**
	 * Pixel sizes, all zero until computeDialogSizes runs at the start of onCreate.
	 */
	private int dialogWidth = 0;
	private int bannerWidth = 0;
	private int iconSize = 0;
	private int buttonWidth = 0;

	private static final String bgTopGrayPath = "ewangamecentersdk/cw_bg_top_gray.9.png";
	private static final String bgBottomGrayPath = "ewangamecentersdk/cw_bg_buttom_gray.9.png";
	private static final String backButtonPath = "ewangamecentersdk/cw_back_btn_white.png";
	private static final String closeButtonPath = "ewangamecentersdk/cw_close_btn_yellow.png";
	private static final String bgFullGrayPath = "ewangamecentersdk/cw_bg_full_gray.9.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before ExitAdView is constructed, otherwise the view gets zero widths.
		computeDialogSizes();

		Intent intent = getIntent();
		// With no intent, no content view is set and the activity stays blank.
		if (intent != null) {
			final ExitAdView exitView = new ExitAdView(this, bgTopGrayPath,
					bgBottomGrayPath, backButtonPath, closeButtonPath,
					Color.parseColor("#eeeeee"), Color.parseColor("#eeeeee"),
					Color.parseColor("#eeeeee"), dialogWidth, bannerWidth,
					iconSize, buttonWidth);
			// Null when the "item" extra is absent, which selects the no-ad layout below.
			final GameInfo item = (GameInfo) intent
					.getSerializableExtra("item");
			String title = intent.getStringExtra("title");

			LinearLayout mainLayout = new LinearLayout(this);
			LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mainLayout.setLayoutParams(mainParams);
			mainLayout.setGravity(Gravity.CENTER);
			mainLayout.addView(exitView);

			exitView.getTextView().setText(title);

			if (item != null) {
				// The ad area starts hidden with the full gray background; the load callback later
				// sets the bitmap and switches to the bottom background.
				exitView.hideAdLayout(this, bgFullGrayPath);
				// The platform number is turned into a string and passed as the uid argument.
				ImageCache.getInstance().loadImage(this,
						item.getPlatform() + "", item.getBannerUrl(),
						new ImageCache.OnImageLoadListener() {
							@Override
							public void onImageLoaded(String uid,
									String url, Bitmap bitmap) {
								exitView.getAdImage().setImageBitmap(bitmap);
								exitView.showAdLayout(ExitActivity.this, bgBottomGrayPath);
							}
						});

				// Tapping the banner opens the game through GameJumper and then closes this
				// screen.
				exitView.getAdImage().setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								GameJumper.jump(ExitActivity.this,
										SdkSettings.appId, null, item);
								ExitActivity.this.finish();
							}
						});
			}else {
				exitView.hideAdLayout(this, bgFullGrayPath);
			}
			

			exitView.getLeftButton().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});

			exitView.getBackTv().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// The activity finishes before the registered right-button listener receives the same
			// view.
			exitView.getRightButton().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							ExitDialogHelper.getRightBtnListener().onClick(v);
						}
					});

			exitView.getExitTv()
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							ExitDialogHelper.getRightBtnListener().onClick(v);
						}
					});

			setContentView(mainLayout);
			// ARGB colour with alpha 0x99 (153 of 255, about 60%), dimming whatever lies behind
			// the dialog.
			mainLayout.setBackgroundColor(0x99000000);

		}
	}

	/**
	 * 计算对话框大小
	 */
	private void computeDialogSizes() {
		int height = getWindowManager().getDefaultDisplay()
				.getHeight();
		int width = getWindowManager().getDefaultDisplay()
				.getWidth();

		// 计算对话框大小
		int statueHeight = DeviceInfo.getStatusBarHeight(this);
		// Landscape example: a height of 1080 with a status bar of 60 gives (1020)*3/4 = 765.
		// Portrait example: a width of 1080 gives 864. With 765, iconSize is 255 and buttonWidth
		// is 306, using integer division.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏,对话框宽度为去掉状态栏后屏幕高度的3/4
			dialogWidth = (height - statueHeight) * 3 / 4;
		} else {
			// 竖屏,对话框宽度为屏幕宽度的4/5
			dialogWidth = width * 4 / 5;
		}
		// 横幅广告宽度和dialog一样宽
		bannerWidth = dialogWidth;

		// 图标宽度等于横幅广告宽度的1/3
		iconSize = dialogWidth / 3;
		// 返回、退出按钮宽度等于横幅广告的2/5
		buttonWidth = dialogWidth * 2 / 5;
	}

}
