/*
 * Builds one card of a waterfall-style game list in code: a vertical white column with a spacer,
 * an image area whose height comes from ItemSizeHelper, and a detail area holding the title and
 * star rating on one row and a two-line brief with a type tag below. initViews runs once from the
 * constructor and stores the child views in fields, so setImage and the getters act on the same
 * views for the card's life. The card's width is fixed to ItemSizeHelper's column width, and a
 * caller can keep an adapter position on the card through setIndex and getIndex.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.sdk.SdkSettings;
import cn.mibetia.gamecenter.api.ItemSizeHelper;
import cn.mibetia.gamecenter.util.DensityUtil;
import cn.mibetia.gamecenter.util.FontUtils;
import cn.mibetia.gamecenter.util.ResourceUtil;

/**
 * 瀑布式列表项的格式窗口布局
 * 
 */
public class GameCardView extends LinearLayout {

	/**
	 * 瀑布式列表项中心图片
	 */
	private ImageView image;

	/**
	 * 瀑布式列表项名字文本对象
	 */
	private TextView title;
	/**
	 * 瀑布式列表项类型文本对象
	 */
	private GameTypeLayout typeView;
	/**
	 * 瀑布式列表项简述文本对象
	 */
	private TextView brief;
	/**
	 * 瀑布式列表项级别窗口布局
	 */
	private RatingStarView starLayout;
	/**
	 * 瀑布式列表项图片
	 */
	private RelativeLayout imageLayout;

	/**
	 * 文本的大小，为12
	 */
	private final float textSize = 12f;
	/**
	 * 瀑布式列表项简述所在LinearLayout的高度
	 */
	private int briefHeightDp = 0;

	/**
	 * 在适配器中的索引
	 */
	private int index;

	/**
	 * 设置Card的图片
	 * 
	 * @param context
	 *            上下文对象
	 * @param drawable
	 *            图片矢量图
	 */
	public void setImage(Context context, Drawable drawable) {
		// The context argument is not used; the drawable replaces the image content, while the
		// default icon set as the view background in initViews is left in place.
		image.setImageDrawable(drawable);
	}

	/**
	 * 设置瀑布式列表项图片
	 * 
	 * @param context
	 *            上下文对象
	 * @param bitmap
	 *            原始位图
	 */
	public void setImage(Context context, Bitmap bitmap) {
		// As in the Drawable overload, the context is unused, and the FIT_XY scale type stretches
		// the bitmap to fill the image area.
		image.setImageBitmap(bitmap);
	}

	/**
	 * 获取瀑布式列表项title标题
	 * 
	 * @return 瀑布式列表项title标题
	 */
	public TextView getTitle() {
		return title;
	}

	/**
	 * 获取瀑布式列表项类型文本对象
	 * 
	 * @return 瀑布式列表项类型文本对象
	 */
	public TextView getTypeTv() {
		// The type text lives inside the private GameTypeLayout, so this returns its TextView
		// rather than the layout, letting callers set the text without touching the dot icon
		// beside it.
		return typeView.getTypeTv();
	}

	/**
	 * 获取瀑布式列表项简述
	 * 
	 * @return 瀑布式列表项简述
	 */
	public TextView getBrief() {
		return brief;
	}

	/**
	 * 获取适配器级别的窗口布局
	 * 
	 * @return 适配器级别的窗口布局
	 */
	public RatingStarView getStarLayout() {
		return starLayout;
	}

	/**
	 * 设置瀑布式列表项布局
	 * 
	 * @param context
	 *            上下文对象
	 */
	public GameCardView(Context context) {
		super(context);
		initViews(context);
	}

	public void setIndex(int index) {
		// Plain storage: nothing in this class reads the index, and getIndex returns 0 until this
		// is first called.
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}

	/**
	 * 初始化瀑布式列表项窗口布局中所有控件
	 * 
	 * @param context
	 *            上下文对象
	 */
	private void initViews(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(0xffffffff);

		// 计算出简介布局的高度
		this.briefHeightDp = FontUtils.getScaledSize(textSize);

		// LinearLayout lays children out in the order they are added, so this spacer sits above
		// the image area.
		this.addView(ViewFactory.createSpacer(context, 5));

		// 创建瀑布式列表项窗口布局中图片与边框部分布局
		imageLayout = new RelativeLayout(context);
		// Width fills the card and height comes from ItemSizeHelper.getShortItemHeight, so every
		// card's image area has the same height whatever the picture's own size.
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ItemSizeHelper.getShortItemHeight(context));
		imageLayout.setLayoutParams(imageLayoutParams);
		this.addView(imageLayout);

		// 创建瀑布式可配图片
		this.image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The 4dp left, right and top margins inset the picture in the image area; there is no
		// bottom margin, so the picture meets the detail area below.
		imageParams.leftMargin = DensityUtil.dpToPx(context, 4f);
		imageParams.rightMargin = DensityUtil.dpToPx(context, 4f);
		imageParams.topMargin = DensityUtil.dpToPx(context, 4f);
		image.setLayoutParams(imageParams);
		// 设置默认图片作为背景
		image.setBackgroundDrawable(SdkSettings.getDefaultIcon(context));
		imageLayout.addView(this.image);

		LinearLayout frameLyt = new LinearLayout(context);
		RelativeLayout.LayoutParams frameLytParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		frameLyt.setLayoutParams(frameLytParams);
		// This nine-patch frame fills the whole image area, and because it is added after the
		// ImageView, RelativeLayout draws it over the picture and its margins.
		frameLyt.setBackgroundDrawable(ResourceUtil.getDrawable(context,
				"ewangamecentersdk/ewan_gamelist_above.9.png"));
		imageLayout.addView(frameLyt);
		// 创建瀑布式列表项简述，类型窗口布局
		LinearLayout detailLayout = new LinearLayout(context);
		LinearLayout.LayoutParams detailLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		detailLayout.setLayoutParams(detailLayoutParams);
		detailLayout.setOrientation(LinearLayout.VERTICAL);
		detailLayout.setBackgroundDrawable(ResourceUtil.getDrawable(
				context, "ewangamecentersdk/ewan_gamelist_below.9.png"));
		this.addView(detailLayout);

		// 创建瀑布式列表项标题窗口
		RelativeLayout titleLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleLayout.setLayoutParams(titleLayoutParams);
		detailLayout.addView(titleLayout);

		// 创建瀑布式列表项标题
		title = new TextView(context);
		RelativeLayout.LayoutParams titleTvParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleTvParams.leftMargin = DensityUtil.dpToPx(context, 2f);
		// The title is pinned to the left and the rating to the right of the same RelativeLayout
		// row; maxLines 1 keeps the title to a single line.
		titleTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		title.setLayoutParams(titleTvParams);
		title.setTextSize(13f);
		title.setMaxLines(1);
		title.setTextColor(0xff000000);
		// 设置标题为粗体
		title.getPaint().setFakeBoldText(true);
		titleLayout.addView(this.title);

		// 创建级别的评定的窗口
		starLayout = new RatingStarView(context);
		RelativeLayout.LayoutParams starlayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		starlayoutParams.rightMargin = DensityUtil.dpToPx(context, 2f);
		starlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		starlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.starLayout.setLayoutParams(starlayoutParams);
		titleLayout.addView(this.starLayout);

		// 创建一个简述布局窗口对象
		RelativeLayout briefLayout = new RelativeLayout(context);
		// briefHeightDp holds FontUtils.getScaledSize(12f) and is used as one line's height in dp;
		// doubling it sizes the area for the brief's two lines, so a result of 16 would give a
		// 32dp area converted to pixels. Changing brief.setMaxLines without changing this factor
		// makes the area and the text disagree.
		RelativeLayout.LayoutParams briefLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dpToPx(context, briefHeightDp * 2));
		briefLayout.setLayoutParams(briefLayoutParams);
		detailLayout.addView(briefLayout);

		// 瀑布式列表项简述文本对象创建
		this.brief = new TextView(context);
		brief.setTextSize(12f);
		brief.setMaxLines(2);
		brief.setTextColor(0xff000000);
		RelativeLayout.LayoutParams briefTvParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		briefTvParams.leftMargin = DensityUtil.dpToPx(context, 2f);
		briefTvParams.rightMargin = DensityUtil.dpToPx(context, 2f);
		brief.setLayoutParams(briefTvParams);
		briefLayout.addView(brief);

		// 瀑布式列表项类型文本窗口布局对象
		typeView = new GameTypeLayout(context);
		RelativeLayout.LayoutParams typeLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The type tag sits in the bottom-right corner of the same fixed-height area as the brief,
		// so it shares that space with the brief text rather than having a row of its own.
		typeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		typeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		typeLayoutParams.rightMargin = DensityUtil.dpToPx(context, 2f);
		typeView.setLayoutParams(typeLayoutParams);
		briefLayout.addView(typeView);

		// Fixing the card's own width to ItemSizeHelper.getColumnWidth makes every card one column
		// wide, while the height wraps the image and detail areas.
		LinearLayout.LayoutParams thisParams = new LinearLayout.LayoutParams(
				ItemSizeHelper.getColumnWidth(context),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(thisParams);
	}

	/**
	 * 类型窗口布局类
	 * 
	 */
	private class GameTypeLayout extends LinearLayout {
		/**
		 * 类型文本
		 */
		private TextView typeTv;

		/**
		 * @return 返回类型文本
		 */
		public TextView getTypeTv() {
			return typeTv;
		}

		/**
		 * 游戏类型窗口布局
		 * 
		 * @param context
		 *            上下文对象
		 */
		public GameTypeLayout(Context context) {
			super(context);
			// Calls GameTypeLayout's own private initViews, not the card's, because the inner
			// declaration hides the outer method of the same name.
			initViews(context);
		}

		/**
		 * 初始化窗口布局
		 * 
		 * @param context
		 *            上下文对象
		 */
		private void initViews(Context context) {
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.CENTER_VERTICAL);

			// 类型左边的小绿点
			ImageView dotImg = new ImageView(context);
			dotImg.setImageDrawable(ResourceUtil.getDrawable(context,
					"ewangamecentersdk/ewan_dot_green.png"));
			this.addView(dotImg);

			// 类型文本
			typeTv = new TextView(context);
			typeTv.setTextSize(12f);
			// Up to two lines, so a long type can make the tag taller than one line inside the
			// card's fixed brief area.
			typeTv.setMaxLines(2);
			typeTv.setTextColor(0xff000000);
			this.addView(typeTv);
		}
	}
}
