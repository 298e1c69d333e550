/*
 * Lays out the main game center screen as a vertical column: a title bar showing a logo and a back
 * button, a spacer, a slideshow container, another spacer and a list container that takes the
 * remaining height. The slideshow and list containers start GONE and empty; callers fetch them
 * through the getters, add their content and make them visible.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mibetia.gamecenter.sdk.SdkSettings;
import cn.mibetia.gamecenter.util.ResourceUtil;

/**
 * 游戏中心窗口界面布局
 * 
 */
public class GameCenterView extends LinearLayout {
	private final String TAG = GameCenterView.class.getSimpleName();
	/**
	 * 标题
	 */
	private TitleBarLayout titleBar;
	/**
	 * 轮播图片窗口
	 */
	private LinearLayout slideshowLayout;
	/**
	 * 显示列表项窗口部分
	 */

	private LinearLayout listLayout;

	/**
	 * 显示列表项对象
	 */
	private PagedListView listPanel;
	/**
	 * 列表底部添加部分
	 */
	private BannerView bannerView;

	private LinearLayout contentLayout;

	public LinearLayout getContentLayout() {
		return contentLayout;
	}

	public ImageView getWarningImage() {
		return titleBar.getWarningImg();
	}

	public TitleBarLayout getTitleBarView() {
		return titleBar;
	}

	/**
	 * 获取轮播图片窗口对象
	 * 
	 * @return 轮播图片窗口对象
	 */
	public LinearLayout getSlideshowviewlayout() {
		return slideshowLayout;
	}

	/**
	 * 获取列表项窗口对象
	 * 
	 * @return 列表项窗口对象
	 */
	public LinearLayout getListviewlayout() {
		return listLayout;
	}

	/**
	 * 创建游戏中心窗口布局对象
	 * 
	 * @param context
	 *            上下文对象
	 */
	public GameCenterView(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * 游戏中心窗口布局
	 * 
	 * @param context
	 *            上下文对象
	 */
	private void initViews(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);
		// 背景颜色为默认白色
		this.setBackgroundColor(0xffffffff);

		titleBar = new TitleBarLayout(context);
		this.addView(titleBar);
		// The back button gets a two-state drawable built from the normal and selected images, and
		// a transparent background so only the image shows.
		titleBar.getLeftButton().setImageDrawable(
				ViewFactory.createStateDrawable(
						ResourceUtil.getDrawable(context,
								"ewangamecentersdk/ewan_title_bar_back_nor.png"),
						ResourceUtil.getDrawable(context,
								"ewangamecentersdk/ewan_title_bar_back_sel.png")));
		titleBar.getLeftButton().setBackgroundColor(Color.TRANSPARENT);
		titleBar.getLeftEmptyLayout().setVisibility(View.GONE);
		titleBar.getLeftImg().setImageBitmap(
				ResourceUtil.getBitmap(context, "ewangamecentersdk/ewan_logo.png"));
		// The logo in the left image replaces the title text on this screen, so the title TextView
		// is hidden.
		titleBar.getTitleTv().setVisibility(View.GONE);
		
		// The back button is shown only when SdkSettings.logEnabled is true; otherwise it is GONE
		// and takes no space in the bar.
		if (SdkSettings.logEnabled) {
			titleBar.getLeftButton().setVisibility(View.VISIBLE);
		} else {
			titleBar.getLeftButton().setVisibility(View.GONE);
		}
		
		this.addView(ViewFactory.createSpacer(context, 1));

		slideshowLayout = new LinearLayout(context);
		LinearLayout.LayoutParams slideshowviewlayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		slideshowLayout.setLayoutParams(slideshowviewlayoutParams);
		this.addView(slideshowLayout);
		slideshowLayout.setVisibility(View.GONE);

		this.addView(ViewFactory.createSpacer(context, 5));

		// 显示列表窗口布局创建
		listLayout = new LinearLayout(context);
		// MATCH_PARENT height lets the list take whatever height the bar, spacers and slideshow
		// leave, and more when the slideshow is GONE.
		LinearLayout.LayoutParams listviewlayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		listLayout.setLayoutParams(listviewlayoutParams);
		this.addView(listLayout);
		listLayout.setVisibility(View.GONE);

		// 游戏中心窗口布局
		LinearLayout.LayoutParams thisParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(thisParams);
	}

}
