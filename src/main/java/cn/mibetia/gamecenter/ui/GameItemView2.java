/*
 * Builds one list row for a game: a fixed-size icon pinned left, a button column pinned right, and
 * a middle area between them holding two info panels. The constructor builds every part in
 * buildLayout, and callers fill in text, images and progress through the getters. The three inner
 * classes are non-static, so they are created only through an instance of this row and read its
 * size constants. The context passed in must be an Activity, because buildLayout casts it to one.
 */
package cn.mibetia.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.mibetia.gamecenter.util.DensityUtil;
import cn.mibetia.gamecenter.util.ResourceUtil;

public class GameItemView2 extends RelativeLayout {

	private ImageView icon;
	private ButtonLayout buttonLayout;
	private DownloadInfoLayout downloadInfoLayout;
	private ApkInfoLayout apkInfoLayout;

	public ImageView getIcon() {
		return icon;
	}

	public ButtonLayout getButtonLayout() {
		return buttonLayout;
	}

	public ApkInfoLayout getApkInfoLayout() {
		return apkInfoLayout;
	}

	public DownloadInfoLayout getDownloadInfoLayout() {
		return downloadInfoLayout;
	}

	/**
	 * Sizes are in dp and are converted to pixels with DensityUtil.dipToPx before use, so the icon
	 * is 60x60 dp and the download button 60x40 dp.
	 */
	private final int iconWidth = 60;
	private final int iconHeight = 60;
	private final int downloadButtonWidth = 60;
	private final int downloadButtonHeight = 40;

	/**
	 * These view ids let the middle area be placed with RIGHT_OF and LEFT_OF. They must differ
	 * from each other and from any other child id in this layout for those rules to resolve.
	 */
	private final int iconId = 0x100;
	private final int buttonId = 0x101;

	public GameItemView2(Context context) {
		super(context);
		buildLayout(context);

	}

	private void buildLayout(Context context) {

		this.setBackgroundDrawable(ResourceUtil.getDrawable(context,
				"ewangamecentersdk/ewan_game_manager_item_bg.9.png"));

		// 添加logo

		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		// The icon keeps a fixed square size and FIT_XY stretches any image to fill it. It stays
		// vertically centred with a 10 dp left margin and 2 dp top and bottom margins.
		LayoutParams iconParams = new LayoutParams(DensityUtil.dipToPx(context,iconWidth),DensityUtil.dipToPx(context,iconHeight));
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconParams.leftMargin = DensityUtil.dipToPx(context, 10);
		iconParams.topMargin = DensityUtil.dipToPx(context, 2);
		iconParams.bottomMargin = DensityUtil.dipToPx(context, 2);
		icon.setLayoutParams(iconParams);
		icon.setId(iconId);
		// A bundled default icon shows until a caller sets another image.
		icon.setImageDrawable(ResourceUtil.getDrawable(context,"ewangamecentersdk/ewan_default_icon.png"));
		this.addView(icon);

		// 添加按钮布局

		buttonLayout = new ButtonLayout(context);
		LayoutParams buttonlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonlayoutParams.rightMargin = DensityUtil.dipToPx(context, 10);
		buttonLayout.setLayoutParams(buttonlayoutParams);
		// The id must be set before the middle area's rules read buttonLayout.getId() below.
		buttonLayout.setId(buttonId);
		this.addView(buttonLayout);

		// 大按钮
		StateListDrawable stateListDrawable = ViewFactory.createStateDrawable(
				ResourceUtil.getDrawable(context,
						"ewangamecentersdk/ewan_button_bg_nor.9.png"),
				ResourceUtil.getDrawable(context,
						"ewangamecentersdk/ewan_button_bg_sel.9.png"));
		// The big button's background switches between the normal and selected nine-patch images
		// according to the button's state.
		buttonLayout.getTextImageButton().setBackgroundDrawable(stateListDrawable);

		// Throws ClassCastException unless the context is an Activity.
		WindowManager wm = ((Activity) context).getWindowManager();

		wm.getDefaultDisplay().getWidth();

		RelativeLayout middleLayout = new RelativeLayout(context);

		// The MATCH_PARENT width is bounded by the RIGHT_OF and LEFT_OF rules, so the area spans
		// from the icon to the button with a 10 dp gap on each side.
		LayoutParams middleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		middleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		middleLayoutParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		middleLayoutParams.addRule(RelativeLayout.LEFT_OF, buttonLayout.getId());
		middleLayoutParams.leftMargin = DensityUtil.dipToPx(context, 10);
		middleLayoutParams.rightMargin = DensityUtil.dipToPx(context, 10);

		middleLayout.setLayoutParams(middleLayoutParams);
		this.addView(middleLayout);

		// 添加apkinfoLayout

		apkInfoLayout = new ApkInfoLayout(context);
		// ApkInfoLayout and DownloadInfoLayout are both added with no placement rules, so both sit
		// at the middle area's top-left and overlap if both are visible.
		middleLayout.addView(apkInfoLayout);

		// 添加下载信息布局

		downloadInfoLayout = new DownloadInfoLayout(context);
		middleLayout.addView(downloadInfoLayout);

	}

	/**
	 * 按钮布局 纵向,上按钮,下文字
	 * 
	 */

	public class ButtonLayout extends LinearLayout {

		private IndexedButton textImageButton;
		private TextView downloadInfo;

		public IndexedButton getTextImageButton() {
			return textImageButton;
		}

		public TextView getDownloadInfo() {
			return downloadInfo;
		}

		public ButtonLayout(Context context) {
			super(context);
			buildLayout(context);
		}

		private void buildLayout(Context context) {

			this.setGravity(Gravity.CENTER);
			this.setOrientation(LinearLayout.VERTICAL);
			// This one LayoutParams object is reused for the status text below, so both get
			// wrap-content size.
			LayoutParams thisParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.setLayoutParams(thisParams);

			// 添加按钮

			textImageButton = new IndexedButton(context);

			// The button size comes from the outer row's dp constants, converted to pixels.
			LayoutParams downloadButtonParams = new LayoutParams(DensityUtil.dipToPx(context,downloadButtonWidth),DensityUtil.dipToPx(context,downloadButtonHeight));
			textImageButton.setLayoutParams(downloadButtonParams);
			this.addView(textImageButton);

			// 添加文本
			downloadInfo = new TextView(context);
			downloadInfo.setLayoutParams(thisParams);
			this.addView(downloadInfo);
			// The status text starts GONE, so it takes no space and the button stays vertically
			// centred on its own until a caller shows the text.
			downloadInfo.setVisibility(View.GONE);
		}

	}

	/**
	 * apk信息,名称,版本,大小
	 */

	public class ApkInfoLayout extends LinearLayout {
		private TextView appName;
		private TextView appVersion;
		private TextView appSize;

		public TextView getAppname() {
			return appName;
		}

		public TextView getAppversion() {
			return appVersion;
		}

		public TextView getAppsize() {
			return appSize;
		}

		public ApkInfoLayout(Context context) {
			super(context);
			buildLayout(context);

		}

		private void buildLayout(Context context) {

			this.setOrientation(LinearLayout.VERTICAL);
			// One wrap-content LayoutParams instance is shared by this layout and all three of its
			// text views.
			LayoutParams thisParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.setLayoutParams(thisParams);
			// 添加名称
			appName = new TextView(context);
			appName.setLayoutParams(thisParams);
			// setTextSize with a plain number uses sp, giving the name 15 sp and the version and
			// size 13 sp. Only the name is forced to black.
			appName.setTextSize(15);
			appName.setTextColor(Color.BLACK);

			// 添加版本
			appVersion = new TextView(context);
			appVersion.setLayoutParams(thisParams);
			appVersion.setTextSize(13);

			// 添加大小
			appSize = new TextView(context);
			appSize.setLayoutParams(thisParams);
			appSize.setTextSize(13);

			// Views are added in the order name, version, size, which is their top-to-bottom order
			// in this vertical layout.
			this.addView(appName);
			this.addView(appVersion);
			this.addView(appSize);

		}

	}

	/**
	 * 
	 * 下载信息 名称,下载状态 进度条,大小
	 */

	public class DownloadInfoLayout extends LinearLayout {

		private TextView appName;

		private TextView downloadState;
		private TextView sizeText;

		private ProgressBar progressBar;

		private int progress;

		public TextView getAppname() {
			return appName;
		}

		public TextView getDownloadState() {
			return downloadState;
		}

		public TextView getSize() {
			return sizeText;
		}

		public ProgressBar getProgressBar() {
			return progressBar;
		}

		public DownloadInfoLayout(Context context) {
			super(context);
			buildLayout(context);
		}

		private void buildLayout(Context context) {

			this.setOrientation(LinearLayout.VERTICAL);
			// Full width lets the name/state row and the progress bar stretch across the middle
			// area.
			LayoutParams thisParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			this.setLayoutParams(thisParams);

			// 添加名称 和下载状态
			RelativeLayout nameStateLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams nameStateParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			// The first row is a RelativeLayout so the name can pin left and the state text right
			// on the same line.
			this.addView(nameStateLayout);

			this.appName = new TextView(context);
			RelativeLayout.LayoutParams appNameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			appNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			appNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
			appName.setLayoutParams(appNameParams);
			nameStateLayout.addView(appName);
			appName.setTextSize(15);
			appName.setTextColor(Color.BLACK);

			this.downloadState = new TextView(context);
			RelativeLayout.LayoutParams downloadStateParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			downloadStateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			downloadStateParams.addRule(RelativeLayout.CENTER_VERTICAL);
			downloadState.setLayoutParams(downloadStateParams);
			downloadState.setTextSize(12);
			nameStateLayout.addView(downloadState);
			// 添加进度条
			progressBar = new ProgressBar(context, null,
					android.R.attr.progressBarStyleHorizontal);

			// The progress bar is full width and 10 dp tall.
			FrameLayout.LayoutParams downloadParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.dipToPx(context,10));
			// A determinate bar with max 100, so callers set progress as a percentage from 0 to
			// 100.
			progressBar.setMax(100);
			progressBar.setIndeterminate(false);
			progressBar.setLayoutParams(downloadParams);

			this.addView(progressBar);

			// 添加大小

			this.sizeText = new TextView(context);
			// The size text is the third row, below the progress bar.
			this.addView(sizeText);

			sizeText.setTextSize(13);
		}

	}

}
