/*
 * Builds one game list row as a 70dp-high white RelativeLayout: a 60dp icon on the left, a column
 * of name, rating stars with rating text, and info text to its right, and a download button with a
 * thin progress bar at the right edge. initViews runs once from the constructor, and every widget
 * a caller fills is reachable through a getter; GameDetailView embeds this row and reuses its
 * widgets.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.DensityUtil;
import cn.mibetia.gamecenter.util.ResourceUtil;

/**
 * 手机游戏类型的列表项
 * 
 */
public class GameItemView extends RelativeLayout {
	/**
	 * 列表项显示图标id
	 */
	private final int iconId = 256;
	/**
	 * 列表项显示的图标
	 */
	private ImageView icon;
	/**
	 * 列表项名字
	 */
	private TextView name;
	/**
	 * 列表项简介，显示类型、大小
	 */
	private TextView info;
	/**
	 * 列表项级别显示控件
	 */
	private RatingStarView level;
	/**
	 * 列表项级别信息
	 */
	private TextView levelInfo;
	/**
	 * 一般安装包那个按钮
	 */
	private Button downloadBtn;
	/**
	 * 下载进度查看
	 */
	private ProgressBar progressBar;
	/**
	 * 列表项按钮部门的高度为45dp
	 */
	private final int buttonHeight = 45;
	/**
	 * 最小列表项的高度为70dp
	 */
	public static final int itemHeight = 70;
	/**
	 * 显示图片的长度与高度均为60dp
	 */
	private final int iconSize = 60;
	/**
	 * 列表项的高度为70dp
	 */
	private final int itemMinHeight = 70;

	/**
	 * 创建列表项对象
	 * 
	 * @param context
	 *            上下文对象
	 */
	public GameItemView(Context context) {
		super(context);
		// Every widget exists once the constructor returns, so none of the getters return null.
		initViews(context);
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * 获取列表项显示图标对象
	 * 
	 * @return 列表项显示图标对象
	 */
	public ImageView getIcon() {
		return icon;
	}

	/**
	 * 获取列表项级别详情文本对象
	 * 
	 * @return 列表项级别详情文本对象
	 */
	public TextView getLevelInfo() {
		return levelInfo;
	}

	/**
	 * 获取列表项名字文本对象
	 * 
	 * @return 列表项名字文本对象
	 */
	public TextView getName() {
		return name;
	}

	/**
	 * 获取列表项详情文本对象
	 * 
	 * @return 列表项详情文本对象
	 */
	public TextView getInfo() {
		return info;
	}

	/**
	 * 获取列表项按钮对象
	 * 
	 * @return 列表项按钮对象
	 */
	public Button getDownloadBtn() {
		return downloadBtn;
	}

	/**
	 * 获取列表项级别显示对象
	 * 
	 * @return 列表项级别显示对象
	 */
	public RatingStarView getLevel() {
		return level;
	}

	/**
	 * 初始化列表项
	 * 
	 * @param context
	 *            上下文对象
	 */
	private void initViews(Context context) {
		// 背景颜色默认为白色
		this.setBackgroundColor(0xffffffff);
		// The row fixes its own height at itemMinHeight (70dp), so the centred 60dp icon has 5dp
		// above and below it.
		RelativeLayout.LayoutParams thisLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(
						context, itemMinHeight));
		this.setLayoutParams(thisLayoutParams);

		// 创建适配器列表项图标
		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
				DensityUtil.dpToPx(context, iconSize), DensityUtil.dpToPx(
						context, iconSize));
		iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconLayoutParams.leftMargin = DensityUtil.dpToPx(context, 10f);
		icon.setLayoutParams(iconLayoutParams);
		// The id lets infoLayout be placed RIGHT_OF the icon; RelativeLayout looks ids up only
		// among its own children, so the value need only differ from its siblings' ids.
		icon.setId(iconId);
		// The default icon shows until a caller replaces it through getIcon.
		icon.setImageDrawable(ResourceUtil.getDrawable(context,
				"ewangamecentersdk/ewan_default_icon.png"));
		this.addView(icon);

		// 创建适配器列表项上面相对布局
		LinearLayout infoLayout = new LinearLayout(context);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		infoLayoutParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		infoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The 5dp margin separates the text column from the icon, and the column is centred
		// vertically like the icon.
		infoLayoutParams.leftMargin = DensityUtil.dpToPx(context, 5f);
		infoLayout.setLayoutParams(infoLayoutParams);
		this.addView(infoLayout);

		// 创建适配器列表项名字
		name = new TextView(context);
		name.setTextSize(19f);
		name.setTextColor(0xff000000);
		RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		name.setLayoutParams(nameLayoutParams);
		name.setMaxLines(1);
		infoLayout.addView(name);

		// 创建评星控件
		LinearLayout levelLayout = new LinearLayout(context);
		levelLayout.setOrientation(LinearLayout.HORIZONTAL);
		levelLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams levelLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		levelLayout.setLayoutParams(levelLayoutParams);
		infoLayout.addView(levelLayout);

		// 显示级别的星星
		level = new RatingStarView(context, 1.6f);
		// The stars and their rating text sit side by side in levelLayout, centred against each
		// other by its CENTER gravity.
		RelativeLayout.LayoutParams levelLevelLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		level.setLayoutParams(levelLevelLayoutParams);
		levelLayout.addView(level);

		// 显示给级别的文本
		levelInfo = new TextView(context);
		RelativeLayout.LayoutParams levelInfoLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		levelInfo.setLayoutParams(levelInfoLayoutParams);
		// The rating text and the info text share 14sp and the grey 0xff666666, so they read as
		// secondary to the black 19sp name.
		levelInfo.setTextSize(14f);
		levelInfo.setTextColor(0xff666666);
		levelInfo.setMaxLines(1);
		levelLayout.addView(levelInfo);

		// 创建适配器列表项详情文本
		info = new TextView(context);
		info.setTextSize(14f);
		info.setTextColor(0xff666666);
		RelativeLayout.LayoutParams infoTvLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		info.setLayoutParams(infoTvLayoutParams);
		info.setMaxLines(1);
		infoLayout.addView(info);

		// 下载按钮布局
		RelativeLayout downloadBtnLayout = new RelativeLayout(context);
		// The download area is itemMinHeight (70dp) wide and buttonHeight (45dp) high, pinned
		// right with a 10dp margin and centred vertically, leaving (70 - 45) / 2 = 12.5dp above
		// and below in the row.
		RelativeLayout.LayoutParams downloadBtnLayoutParams = new RelativeLayout.LayoutParams(
				DensityUtil.dpToPx(context, itemMinHeight),
				DensityUtil.dpToPx(context, buttonHeight));
		downloadBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		downloadBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		downloadBtnLayoutParams.rightMargin = DensityUtil.dpToPx(context, 10f);
		downloadBtnLayout.setLayoutParams(downloadBtnLayoutParams);
		this.addView(downloadBtnLayout);

		// 创建适配器列表项一般下载按钮
		downloadBtn = new Button(context);

		RelativeLayout.LayoutParams downloadBtnParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The button fills the whole download area, and the progress bar added after it is drawn
		// over the button's bottom 4dp.
		downloadBtn.setLayoutParams(downloadBtnParams);
		downloadBtnLayout.addView(downloadBtn);
		// 下载按钮的样式定义
		downloadBtn.setBackgroundDrawable(ViewFactory.createStateDrawable(
				ResourceUtil.getDrawable(context, "ewangamecentersdk/ewan_button_bg_nor.9.png"),
				ResourceUtil.getDrawable(context, "ewangamecentersdk/ewan_button_bg_sel.9.png")));

		// 显示下载进度条
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		// Callers set progress as a percentage, since the max set below is 100; the horizontal
		// style is what draws it as a flat bar.
		RelativeLayout.LayoutParams progressbarParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dpToPx(context, 4f));
		// ALIGN_PARENT_BOTTOM keeps the 4dp bar along the lower edge of the download area.
		progressbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressBar.setLayoutParams(progressbarParams);
		progressBar.setMax(100); // 最大进度为100
		progressBar.setIndeterminate(false); // 设置为确定进度模式
		downloadBtnLayout.addView(progressBar);

	}
}
