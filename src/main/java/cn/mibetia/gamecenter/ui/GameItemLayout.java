/*
 * Builds one game row as a RelativeLayout in code: an icon pinned left, a download button column
 * pinned right, and a middle area between them holding a GameInfoView. The horizontal layout
 * depends on the fixed ids given to the icon and the button, which the middle area's RIGHT_OF and
 * LEFT_OF rules refer to. Callers reach the icon, the button column and the info block through the
 * getters and fill them for each item.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.DensityUtil;
import cn.mibetia.gamecenter.util.ResourceUtil;

public class GameItemLayout extends RelativeLayout {
	/** 图标 */
	private ImageView icon;
	/** 下载按钮 */
	private DownloadButtonLayout buttonLayout;
	/** 升级信息 */
	private GameInfoView updataInfo;

	public ImageView getIcon() {
		return icon;
	}

	public DownloadButtonLayout getButtonLayout() {
		return buttonLayout;
	}

	public GameInfoView getUpdataInfo() {
		return updataInfo;
	}

	public GameItemLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setBackgroundDrawable(ResourceUtil.getDrawable(context, "ewangamecentersdk/ewan_game_manager_item_bg.9.png"));

		// The icon is 60x60 dp converted by DensityUtil.dip2px and uses FIT_XY, so any source
		// image is stretched to fill that square whatever its aspect ratio. A default drawable
		// shows until a caller replaces it.
		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(
				context, iconWidth), DensityUtil.dip2px(context, iconHeight));
		iconLayoutParams.leftMargin = DensityUtil.dip2px(context, 10);
		iconLayoutParams.topMargin = DensityUtil.dip2px(context, 2);
		iconLayoutParams.bottomMargin = DensityUtil.dip2px(context, 2);
		iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		icon.setLayoutParams(iconLayoutParams);
		// The id has to be set before middleLayoutParams reads icon.getId() below, or the RIGHT_OF
		// rule has no anchor.
		icon.setId(iconId);
		icon.setImageDrawable(ResourceUtil.getDrawable(context, "ewangamecentersdk/ewan_default_icon.png"));
		addView(icon);

		buttonLayout = new DownloadButtonLayout(context);
		RelativeLayout.LayoutParams buttonlayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonlayoutParams.rightMargin = DensityUtil.dip2px(context, 10);
		// These RelativeLayout params replace the LinearLayout params that DownloadButtonLayout
		// set on itself, because only RelativeLayout params carry the alignment rules this parent
		// reads.
		buttonLayout.setLayoutParams(buttonlayoutParams);
		buttonLayout.setId(buttonId);
		addView(buttonLayout);
		// The button background switches between the normal image and the pressed or focused image
		// through ViewFactory.createStateDrawable.
		buttonLayout.getTextImageButton().setBackgroundDrawable(
				ViewFactory.createStateDrawable(
						ResourceUtil.getDrawable(context, "ewangamecentersdk/ewan_button_bg_nor.9.png"),
						ResourceUtil.getDrawable(context, "ewangamecentersdk/ewan_button_bg_sel.9.png")));

		RelativeLayout middleLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams middleLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		middleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		middleLayoutParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		middleLayoutParams.addRule(RelativeLayout.LEFT_OF, buttonLayout.getId());
		middleLayoutParams.leftMargin = DensityUtil.dip2px(context, 10);
		middleLayoutParams.rightMargin = DensityUtil.dip2px(context, 10);
		middleLayout.setLayoutParams(middleLayoutParams);
		addView(middleLayout);

		updataInfo = new GameInfoView(context);
		RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		updataInfo.setLayoutParams(infoParams);
		middleLayout.addView(updataInfo);
	}

	/**
	 * This is an inner, non-static class, so it can only be created through a GameItemLayout
	 * instance, and it reads that instance's buttonWidth and buttonHeight. It stacks the
	 * IndexedButton above a small blue text line, centered.
	 */
	public class DownloadButtonLayout extends LinearLayout {
		private IndexedButton textImageButton;
		private TextView downloadInfo;

		public DownloadButtonLayout(Context context) {
			super(context);
			initView(context);
		}

		public IndexedButton getTextImageButton() {
			return textImageButton;
		}

		public TextView getDownloadInfo() {
			return downloadInfo;
		}

		private void initView(Context context) {
			setGravity(Gravity.CENTER);
			setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams thisParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			setLayoutParams(thisParams);

			textImageButton = new IndexedButton(context);
			LinearLayout.LayoutParams downloadButtonParams = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(context, buttonWidth), DensityUtil.dip2px(context, buttonHeight));
			textImageButton.setLayoutParams(downloadButtonParams);
			addView(textImageButton);

			downloadInfo = new TextView(context);
			downloadInfo.setTextSize(10);
			downloadInfo.setTextColor(Color.BLUE);
			downloadInfo.setLayoutParams(thisParams);
			addView(downloadInfo);
			// The info text starts GONE so it takes no space, and the button stays centered until
			// a caller makes the text visible.
			downloadInfo.setVisibility(View.GONE);
		}
	}

	private final int iconWidth = 60;
	private final int iconHeight = 60;

	private final int buttonWidth = 60;
	private final int buttonHeight = 40;

	/**
	 * These ids only need to be unique among the children of this RelativeLayout for the relative
	 * rules to resolve.
	 */
	private final int iconId = 0x00000100;
	private final int buttonId = 0x00000101;
}
