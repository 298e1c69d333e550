/*
 * Builds a full-width title bar, 50 dp tall, in code. A left cluster holds a 20 dp spacer, an
 * image button, an image, and a single-line white title with a 6 dp spacer under it. A right
 * cluster holds a download button sized from its normal-state bitmap, with a small warning image
 * pinned over its top-right corner and hidden at first. Callers set the title text, icons, click
 * handling and warning visibility through the getters.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.DensityUtil;
import cn.mibetia.gamecenter.util.ResourceUtil;

public class TitleBarLayout extends RelativeLayout {
	private ImageView leftImg;
	private ImageButton leftButton;
	private Button rightButton;
	private TextView titleTv;

	/**
	 * Height in dp, which DensityUtil.dip2px converts to pixels when the bar is built.
	 */
	public static final int TITLE_BAR_HEIGHT = 50;

	private LinearLayout leftEmptyLayout;

	public TitleBarLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutParams thisParams = new LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(
				context, TITLE_BAR_HEIGHT));
		setLayoutParams(thisParams);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundDrawable(ResourceUtil.getDrawable(context, "ewangamecentersdk/ewan_title_bar_bg.9.png"));

		LinearLayout leftlayout = new LinearLayout(context);
		leftlayout.setGravity(Gravity.CENTER_VERTICAL);
		leftlayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams leftlayoutparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Only vertical centering is set, so RelativeLayout's default placement puts the left
		// cluster at the bar's left edge.
		leftlayoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
		leftlayout.setLayoutParams(leftlayoutparams);
		addView(leftlayout);

		// The spacer is kept in a field so callers can resize or hide the left padding through
		// getLeftEmptyLayout.
		leftEmptyLayout = ViewFactory.createWidthSpacer(context, 20);
		leftlayout.addView(leftEmptyLayout);

		leftButton = new ImageButton(context);
		LayoutParams leftButtonParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(
				context, leftButtonWidth), DensityUtil.dip2px(context, leftButtonHeight));
		leftButton.setLayoutParams(leftButtonParams);
		leftlayout.addView(leftButton);

		leftImg = new ImageView(context);
		RelativeLayout.LayoutParams leftImageParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftImg.setLayoutParams(leftImageParams);
		leftlayout.addView(leftImg);

		LinearLayout titleTextLayout = new LinearLayout(context);
		titleTextLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams titleTextLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTextLayout.setLayoutParams(titleTextLayoutParams);
		leftlayout.addView(titleTextLayout);
		titleTv = new TextView(context);
		LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTv.setLayoutParams(titleTextParams);
		titleTv.setTextSize(18);
		titleTv.setMaxLines(1);
		titleTv.setTextColor(Color.WHITE);
		titleTextLayout.addView(titleTv);
		// The title column is centered as a whole, so this 6 dp spacer under the text places the
		// title about 3 dp above the bar's vertical center.
		titleTextLayout.addView(ViewFactory.createSpacer(context, 6));

		RelativeLayout rightButtonLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rightImageLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		// The FILL_PARENT height and 20 dp right margin give the button and its badge a column as
		// tall as the bar to center in.
		rightImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightImageLayoutParams.rightMargin = DensityUtil.dip2px(context, 20);
		rightButtonLayout.setLayoutParams(rightImageLayoutParams);
		addView(rightButtonLayout);

		rightButton = new Button(context);
		// The id has to be set before the warning image's ALIGN_TOP and ALIGN_RIGHT rules read
		// rightButton.getId(). It only has to be unique within rightButtonLayout.
		rightButton.setId(rightButtonId);
		// This bitmap is used only to measure the button: the params take its pixel width and
		// height, so the button matches the image's own size and not a dp value.
		Bitmap rightBtnBgBmp = ResourceUtil.getBitmap(context, "ewangamecentersdk/ewan_title_bar_download_nor.png");
		RelativeLayout.LayoutParams rightButtonParams = new RelativeLayout.LayoutParams(
				rightBtnBgBmp.getWidth(), rightBtnBgBmp.getHeight());
		rightButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightButton.setLayoutParams(rightButtonParams);
		rightButton.setBackgroundDrawable(ViewFactory.createStateDrawable(
				ResourceUtil.getDrawable(context, "ewangamecentersdk/ewan_title_bar_download_nor.png"),
				ResourceUtil.getDrawable(context, "ewangamecentersdk/ewan_title_bar_download_sel.png")));
		rightButtonLayout.addView(rightButton);
		
		warningImg = new ImageView(context);
		LayoutParams warningImgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Aligning the top and right edges with the button places the badge over the button's
		// top-right corner.
		warningImgParams.addRule(RelativeLayout.ALIGN_TOP, rightButton.getId());
		warningImgParams.addRule(RelativeLayout.ALIGN_RIGHT, rightButton.getId());
		warningImg.setLayoutParams(warningImgParams);
		warningBitmap=ResourceUtil.getBitmap(context, "ewangamecentersdk/ewan_red_warning.png");
		// Scales the badge to two thirds using integer math. For example, a 30x30 bitmap becomes
		// 20x20, and a 31x31 one also becomes 20x20 because 62/3 is 20.
		warningImg.setImageBitmap(DensityUtil.scaleBitmap(warningBitmap,warningBitmap.getWidth()*2/3, warningBitmap.getHeight()*2/3));
	    rightButtonLayout.addView(warningImg);
		// Hidden at first; a caller shows it through getWarningImg.
		warningImg.setVisibility(View.GONE);
	}
	
	

	public ImageView getWarningImg() {
		return warningImg;
	}



	public ImageView getLeftImg() {
		return leftImg;
	}

	public ImageButton getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public TextView getTitleTv() {
		return titleTv;
	}

	public LinearLayout getLeftEmptyLayout() {
		return leftEmptyLayout;
	}
	

	private Bitmap scaleWarningBitmap(Context context) {
		Bitmap bmp = ResourceUtil.getBitmap(context, "ewangamecentersdk/ewan_red_warning.png");
		
		int w=bmp.getWidth(),h=bmp.getHeight();
		
		return DensityUtil.scaleBitmap(bmp, w*3, h*3);
	}



	private final int rightButtonId = 0x00000100;
	private final int leftButtonWidth = 50;
	private final int leftButtonHeight = 45;
	
	private ImageView warningImg;
	/**
	 * The warning image at its loaded size; the visible badge uses a scaled bitmap produced from
	 * it.
	 */
	private Bitmap warningBitmap;
}
