/*
 * Builds the game detail screen: a title bar reading 游戏详情, then a content area that stays GONE
 * until a caller fills and shows it. Inside the content area a GameItemView row is pinned to the
 * top, a grey bar holding a wide progress button to the bottom, and a ScrollView between them
 * holds the screenshot scroller and the brief text, each under a section title from
 * createSectionTitle. The row's icon, name, info, rating and small download controls are copied
 * into fields, so callers set them through this view's getters instead of through GameItemView.
 */
package cn.mibetia.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.DensityUtil;
import cn.mibetia.gamecenter.util.ResourceUtil;

/**
 * 游戏详情窗体布局对象
 * 
 */
public class GameDetailView extends LinearLayout {
	private final String TAG = GameDetailView.class.getSimpleName();

	/**
	 * 简述与文本间的间距
	 */
	private final int briefMarginLeft = 30;
	/**
	 * 最小一小节的间距
	 */
	private final int minSectionHeight = 130;
	/**
	 * 大按钮的高度
	 */
	private final int bigButtonHeight = 50;
	/**
	 * 大按钮的布局高度
	 */
	private final int bigButtonLayoutHeight = 64;
	/**
	 * 属性区域的id
	 */
	private final int attrLayoutId = 256;
	/**
	 * 大按钮的id
	 */
	private final int bigButtonLayoutId = 257;

	/**
	 * 标题窗口对对象
	 */
	private TitleBarLayout titleBar;

	/**
	 * 内容的窗口装口布局对象
	 */
	private RelativeLayout contentView;

	/**
	 * 图片的显示
	 */
	private ImageView icon;
	/**
	 * 游戏名字
	 */
	private TextView name;
	/**
	 * 游戏简述信息
	 */
	private TextView info;
	/**
	 * 少按钮的下载进度条
	 */
	private ProgressBar smallProgressBar;
	/**
	 * 少按钮的下载按钮
	 */
	private Button smallDownloadBtn;
	/**
	 * 大按钮的下载按钮
	 */
	private Button bigDownloadBtn;
	/**
	 * 大按钮的下载进度按钮
	 */
	private ProgressButton bigProgressButton;
	/**
	 * 级别评分
	 */
	private RatingStarView level;
	/**
	 * 级别评分信息
	 */
	private TextView levelInfo;

	/**
	 * 图片展示布局对象
	 */
	private HorizontalImageScroller screenshotScrollView;

	/**
	 * 简介文本对对象
	 */
	private TextView briefTextView;

	/**
	 * 获得图片展示布局对象
	 * 
	 * @return 图片展示布局对象
	 */
	public HorizontalImageScroller getHorizontalScrollLayoutView2() {
		// Returns the screenshot scroller created in initViews, which sits under the 图片预览 section
		// title.
		return screenshotScrollView;
	}

	/**
	 * 获得内容的窗口布局对象
	 * 
	 * @return 内容的窗口布局对象
	 */
	public RelativeLayout getContentView() {
		return contentView;
	}

	/**
	 * 获取图片控件对象
	 * 
	 * @return 图片控件对象
	 */
	public ImageView getIcon() {
		return icon;
	}

	/**
	 * 获取游戏名字控件对象
	 * 
	 * @return 游戏名字控件对象
	 */
	public TextView getName() {
		return name;
	}

	/**
	 * 获取游戏简述控件对象
	 * 
	 * @return 游戏简述控件对象
	 */
	public TextView getInfo() {
		return info;
	}

	/**
	 * 获取小按钮下载进度条控件对象
	 * 
	 * @return 小按钮下载进度条控件对象
	 */
	public ProgressBar getSmallProgressBar() {
		// These small controls belong to the embedded GameItemView; this view holds only
		// references to them, so changes made through these getters show in that row.
		return smallProgressBar;
	}

	/**
	 * 获取小按钮对象
	 * 
	 * @return 小按钮对象
	 */
	public Button getSmallDownloadBtn() {
		return smallDownloadBtn;
	}

	/**
	 * 获取大按钮对象
	 * 
	 * @return 大按钮对象
	 */
	public Button getBigDownloadBtn() {
		return bigDownloadBtn;
	}

	/**
	 * 获取大按钮对象
	 * 
	 * @return 大按钮对象
	 */
	public ProgressButton getBigProgressButton() {
		// The big download control shown in the bottom bar is this ProgressButton.
		return bigProgressButton;
	}

	/**
	 * 获取级别评分控件对象
	 * 
	 * @return 级别评分控件对象
	 */
	public RatingStarView getLevel() {
		return level;
	}

	/**
	 * 获取级别评分信息控件对象
	 * 
	 * @return 级别评分信息控件对象
	 */
	public TextView getLevelInfo() {
		return levelInfo;
	}

	/**
	 * 获取游戏简述文本控件对象
	 * 
	 * @return 游戏简述文本控件对象
	 */
	public TextView getBriefTextView() {
		return briefTextView;
	}

	/**
	 * 获取游戏窗口标题布局对象
	 * 
	 * @return 游戏窗口标题布局对象
	 */
	public TitleBarLayout getTitleBarView() {
		return titleBar;
	}

	public ImageView getWarningImage() {
		// Delegates to the title bar, so it returns the same ImageView as
		// titleBar.getWarningImg().
		return titleBar.getWarningImg();
	}

	/**
	 * 游戏详情的布局构造函数
	 * 
	 * @param context
	 *            上下文对象
	 */
	public GameDetailView(Context context) {
		super(context);
		// context must be an Activity, because initViews casts it to read the screen width.
		initViews(context);
	}

	/**
	 * 游戏详情的布局，包括了标题、属性、按钮、简述等多个窗口布局对象
	 * 
	 * @param context
	 *            上下文对象
	 */
	private void initViews(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setBackgroundColor(0xffffffff);

		// 游戏标题窗口布局对象
		titleBar = new TitleBarLayout(context);
		this.addView(titleBar);
		// This screen shows a text title and hides the logo image, the reverse of GameCenterView's
		// title bar.
		titleBar.getTitleTv().setText("游戏详情");
		titleBar.getLeftImg().setVisibility(View.GONE);
		titleBar.getLeftButton().setImageDrawable(
				ViewFactory.createStateDrawable(
						ResourceUtil.getDrawable(context,
								"ewangamecentersdk/ewan_title_bar_back_nor.png"),
						ResourceUtil.getDrawable(context,
								"ewangamecentersdk/ewan_title_bar_back_sel.png")));
		titleBar.getLeftButton().setBackgroundColor(Color.TRANSPARENT);
		titleBar.getLeftEmptyLayout().setVisibility(View.GONE);
		this.addView(ViewFactory.createSpacer(context, 2));

		// 内容窗口布局对象
		contentView = new RelativeLayout(context);
		LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(contentViewLayoutParams);
		contentView.setGravity(Gravity.CENTER_HORIZONTAL);
		this.addView(contentView);
		// The whole content area starts GONE, so only the title bar and spacer show until a caller
		// makes it visible.
		contentView.setVisibility(View.GONE);

		// 游戏信息窗口布局对象
		LinearLayout attrLayout = new LinearLayout(context);
		// The ids let the ScrollView below be placed BELOW this layout and ABOVE the button bar;
		// RelativeLayout resolves those rules by id among its own children.
		attrLayout.setId(attrLayoutId);
		RelativeLayout.LayoutParams attrLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		attrLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		attrLayout.setLayoutParams(attrLayoutParams);
		contentView.addView(attrLayout);

		final GameItemView attrbutelayout = new GameItemView(context);
		attrLayout.addView(attrbutelayout);
		// The row's widgets are copied into fields so the getters above can hand them out without
		// exposing the GameItemView.
		this.icon = attrbutelayout.getIcon();
		this.name = attrbutelayout.getName();
		this.info = attrbutelayout.getInfo();
		this.smallDownloadBtn = attrbutelayout.getDownloadBtn();
		this.smallProgressBar = attrbutelayout.getProgressBar();
		this.level = attrbutelayout.getLevel();
		this.levelInfo = attrbutelayout.getLevelInfo();

		smallDownloadBtn.setTextColor(Color.WHITE);
		smallDownloadBtn.setTextSize(19f);

		// 添加分割线
		attrLayout.addView(ViewFactory.createSpacer(context, 2));

		// 大下载按钮窗口布局对象
		LinearLayout bigdownloadbtnLayout = new LinearLayout(context);
		bigdownloadbtnLayout.setId(bigButtonLayoutId);
		// With CENTER gravity, a 64dp bar and a 50dp button leave 7dp of grey above and below the
		// button.
		bigdownloadbtnLayout.setGravity(Gravity.CENTER);
		bigdownloadbtnLayout.setBackgroundColor(0xffdddddd);
		RelativeLayout.LayoutParams bigdownloadbtnLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dpToPx(context, bigButtonLayoutHeight));
		bigdownloadbtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bigdownloadbtnLayout.setLayoutParams(bigdownloadbtnLayoutParams);
		contentView.addView(bigdownloadbtnLayout);

		// 计算按钮的宽度 获取屏幕宽度
		int screenW = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		// The button is the screen width minus 20dp, so centred it leaves 10dp on each side; on a
		// 720px-wide screen where dpToPx turns 20dp into 40px, the width is 720 - 40 = 680px. The
		// Activity cast above throws ClassCastException for any other kind of Context.
		int bigDownloadBtnW = screenW - DensityUtil.dpToPx(context, 20f);

		// 大下载按钮对象
		this.bigProgressButton = new ProgressButton(context);
		LinearLayout.LayoutParams bigDownloadBtnParams = new LinearLayout.LayoutParams(
				bigDownloadBtnW,
				DensityUtil.dpToPx(context, bigButtonHeight));
		bigProgressButton.setLayoutParams(bigDownloadBtnParams);
		bigdownloadbtnLayout.addView(bigProgressButton);

		// 滚动窗口布局对象
		ScrollView briefTvScrollView = new ScrollView(context);
		RelativeLayout.LayoutParams briefTvScrollViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Anchoring between the two ids gives the scroll area only the height left between the top
		// row and the bottom bar, so the bar stays visible while the text scrolls.
		briefTvScrollViewParams.addRule(RelativeLayout.ABOVE,
				bigdownloadbtnLayout.getId());
		briefTvScrollViewParams.addRule(RelativeLayout.BELOW,
				attrLayout.getId());
		briefTvScrollView.setLayoutParams(briefTvScrollViewParams);
		contentView.addView(briefTvScrollView);

		// 创建中间局部窗布布局对象
		LinearLayout middleContentLayout = new LinearLayout(context);
		middleContentLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams middleContentLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		middleContentLayout.setLayoutParams(middleContentLayoutParams);
		// A ScrollView takes a single direct child, so every section goes into this vertical
		// column.
		briefTvScrollView.addView(middleContentLayout);

		// 图片浏览标题的创建
		middleContentLayout.addView(createSectionTitle(context, "图片预览"));

		// 创建游戏截图滚动控件对象
		screenshotScrollView = new HorizontalImageScroller(context);
		middleContentLayout.addView(screenshotScrollView);

		// 游戏简介的标题创建
		middleContentLayout.addView(createSectionTitle(context, "游戏简介"));

		// 游戏简述的布局对象
		RelativeLayout briefTvLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams briefTvLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		briefTvLayout.setLayoutParams(briefTvLayoutParams);
		middleContentLayout.addView(briefTvLayout);

		// 游戏简述文本对象
		briefTextView = new TextView(context);
		briefTextView.setTextColor(0xff000000);
		briefTextView.setTextSize(16f);
		// setLineSpacing adds 1.3 pixels to each line and multiplies the line height by 1.3.
		briefTextView.setLineSpacing(1.3f, 1.3f);

		RelativeLayout.LayoutParams briefTvParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so the 30 on the left and 25 on the right are raw pixels and
		// are not scaled by screen density like the dp values elsewhere.
		briefTvParams.setMargins(briefMarginLeft, 0, 25, 0);
		briefTextView.setLayoutParams(briefTvParams);
		briefTvLayout.addView(briefTextView);
	}

	/**
	 * 创建简介和预览图片的标题
	 * 
	 * @param context
	 *            上下文对象
	 * @param tips
	 *            标题名字
	 * @return 标题布局对象，带左边一竖，右边一横，中间是文本提示
	 */
	private LinearLayout createSectionTitle(Context context, String tips) {
		// 图片浏览标题的创建
		LinearLayout imageBrowseLayout = new LinearLayout(context);
		// Builds one 40dp-high horizontal row, centred vertically, used for both section titles.
		imageBrowseLayout.setOrientation(LinearLayout.HORIZONTAL);
		imageBrowseLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams imageBrowseLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dpToPx(context, 40f));
		imageBrowseLayout.setLayoutParams(imageBrowseLayoutParams);
		// 图片浏览的提示
		TextView imageBrowseTips = new TextView(context);
		LinearLayout.LayoutParams imageBrowseTipsParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imageBrowseTips.setLayoutParams(imageBrowseTipsParams);
		imageBrowseTips.setText(tips);
		imageBrowseTips.setTextColor(0xff000000);

		// 往标题窗口对象添加子对象
		imageBrowseLayout.addView(ViewFactory.createColoredBox(context, 10, 1,
				0xffaaaaaa));
		// The order in which children are added gives the shape: a 10 by 1 box in 0xffaaaaaa
		// before the text, then a spacer of the same colour after it.
		imageBrowseLayout.addView(imageBrowseTips);
		imageBrowseLayout.addView(ViewFactory.createColoredSpacer(context, 1,
				0xffaaaaaa));
		// A new layout is built on each call, so the two section titles are separate views.
		return imageBrowseLayout;
	}
}
