/*
 * Exit dialog view built entirely in code. It is a vertical stack: an ad area (a background image
 * with an inset ad ImageView) sits above a button bar. The bar holds a title line and a row with a
 * cancel group on the left, an exit group on the right and a divider centred between them. The
 * width and the two bar heights come from the constructor and go straight into layout params,
 * while margins and button sizes pass through DensityUtil.dipToPx. Callers fill in the title and
 * ad image and attach click handlers through the getters, and switch layouts with hideAdLayout and
 * showAdLayout, each of which replaces the bar's layout params.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.DensityUtil;
import cn.mibetia.gamecenter.util.ResourceUtil;

/**
 * 类ExitAdView.java的实现描述：退出广告视窗
 */
public class ExitAdView extends LinearLayout {

    /** 宽 */
    private int width = 260;

    /** 上面广告栏高 */
    private int topHeight = 248;

    /** 下面按钮栏高 */
    private int bottomHeight = 85;

    /** 不要显示广告下面按钮栏高 */
    private int bottomHeightWithoutAd = 105;

    private int spareWidth = 220;

    private int spareHeight = 220;

    /** 广告背景图像极 */
    private RelativeLayout adHolder;

    /** 广告列表标题 */
    private TextView titleView;

    /** 广告按钮栏 */
    private LinearLayout bottomHolder;

    /** 广告图像视图 */
    private ImageView adImage;

    /** 左按钮：取消 */
    private ImageView leftButton;

    /** 右按钮：退出 */
    private ImageView rightButton;

    /** 退出字 */
    private TextView exitTv;

    /** 取消字 */
    private TextView backTv;

    /**
     * 构建函数
     * 
     * @param context
     *            句柄
     * @param topBgImg
     *            顶层图像路径
     * @param buttomBgImg
     *            底层按钮栏图像路径
     * @param leftBtnImg
     *            左按钮图像路径
     * @param rightBtnImg
     *            右按钮图像路径
     * @param titleColor
     *            广告上面标题颜色
     * @param leftBtnColor
     *            取消字颜色
     * @param rightBtnColor
     *            退出字颜色
     * @param width
     *            宽
     * @param topHeight
     *            广告栏高度
     * @param bottomHeight
     *            按钮栏高度
     * @param bottomHeightWithoutAd
     *            没有广告按钮栏高度
     */
    public ExitAdView(Context context, String topBgImg, String buttomBgImg,
            String leftBtnImg, String rightBtnImg, int titleColor,
            int leftBtnColor, int rightBtnColor, int width, int topHeight,
            int bottomHeight, int bottomHeightWithoutAd) {
        super(context);
        // The sizes must be stored before buildLayout runs, because it reads width and both
        // heights from the fields.
        this.width = width;
        this.topHeight = topHeight;
        this.bottomHeight = bottomHeight;
        this.bottomHeightWithoutAd = bottomHeightWithoutAd;

        buildLayout(context, topBgImg, buttomBgImg, leftBtnImg, rightBtnImg,
                titleColor, leftBtnColor, rightBtnColor);
    }

    /**
     * 构建控件
     * 
     * @param context
     *            句柄
     * @param topBgImg
     *            顶层图像路径
     * @param buttomBgImg
     *            底层按钮栏图像路径
     * @param leftBtnImg
     *            左按钮图像路径
     * @param rightBtnImg
     *            右按钮图像路径
     * @param titleColor
     *            广告上面标题颜色
     * @param leftBtnColor
     *            取消字颜色
     * @param rightBtnColor
     *            退出字颜色
     */
    private void buildLayout(Context context, String topBgImg,
            String buttomBgImg, String leftBtnImg, String rightBtnImg,
            int titleColor, int leftBtnColor, int rightBtnColor) {
        // 设置退出视窗基本属性
        setOrientation(LinearLayout.VERTICAL);// this设置
        // Children are centred in the column.
        setGravity(Gravity.CENTER);
        // A clickable root consumes touches that land on it, so taps on empty parts of the dialog
        // do not reach the views behind it.
        setClickable(true);

        // 最底层为背景图片
        adHolder = new RelativeLayout(context);
        adHolder.setGravity(Gravity.CENTER_HORIZONTAL);

        adHolder.setBackgroundDrawable(ResourceUtil.getDrawable(context, topBgImg));

        // The ad area is topHeight minus dipToPx(10) tall; for example, if dipToPx(10) returns 20,
        // a topHeight of 248 gives 228.
        RelativeLayout.LayoutParams imageLayoutHolderParams = new RelativeLayout.LayoutParams(
                width, this.topHeight - DensityUtil.dipToPx(context, 10.0f));

        adHolder.setLayoutParams(imageLayoutHolderParams);
        addView(adHolder);

        // adHolder广告显示部分
        adImage = new ImageView(context);
        RelativeLayout.LayoutParams adImageParam = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // These margins inset the ad image inside its background. The 10 on top matches the amount
        // taken off the holder's height, and there is 18 on each side.
        adImageParam.topMargin = DensityUtil.dipToPx(context, 10.0f);
        adImageParam.leftMargin = DensityUtil.dipToPx(context, 18.0f);
        adImageParam.rightMargin = DensityUtil.dipToPx(context, 18.0f);
        adImage.setLayoutParams(adImageParam);
        adHolder.addView(adImage);

        // 布局部分 竖向
        bottomHolder = new LinearLayout(context);
        bottomHolder.setOrientation(LinearLayout.VERTICAL);
        // The bar starts at the with-ad height; hideAdLayout swaps this for bottomHeightWithoutAd.
        LinearLayout.LayoutParams bottomLayoutHolderParam = new LinearLayout.LayoutParams(
                width, this.bottomHeight);
        bottomHolder.setBackgroundDrawable(ResourceUtil.getDrawable(context,
                buttomBgImg));
        bottomHolder.setLayoutParams(bottomLayoutHolderParam);
        addView(bottomHolder);

        // 标题文字
        titleView = new TextView(context);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The title's top margin of 5 is the with-ad value; hideAdLayout raises it to 20 and
        // showAdLayout sets it back to 5.
        textViewParams.topMargin = DensityUtil.dipToPx(context, 5.0f);
        titleView.setLayoutParams(textViewParams);
        titleView.setTextColor(titleColor);
        // The size is in sp, the unit that setTextSize(float) uses.
        titleView.setTextSize(16);
        bottomHolder.addView(titleView);

        // 按钮层
        RelativeLayout bottomLayout = new RelativeLayout(context);
        // The button row fills the bar's width so the two groups can pin to its left and right
        // edges.
        RelativeLayout.LayoutParams bottomLayoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        bottomLayout.setLayoutParams(bottomLayoutParam);
        bottomHolder.addView(bottomLayout);

        // 0.添加分隔符：竖
        ImageView lineImg = new ImageView(context);
        lineImg.setImageDrawable(ResourceUtil.getDrawable(context,
                "ewangamecentersdk/cw_exitads_line.9.png"));
        RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The divider is centred in both directions in the row, which places it between the two
        // button groups.
        lineParam.addRule(RelativeLayout.CENTER_VERTICAL);
        lineParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lineImg.setLayoutParams(lineParam);
        bottomLayout.addView(lineImg);

        // 横排：1.取消
        RelativeLayout leftBtnLyt = new RelativeLayout(context);
        leftBtnLyt.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams leftBtnLytParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The cancel group is pinned to the row's left edge with an inset of 25 and centred
        // vertically; the exit group further down mirrors this on the right edge.
        leftBtnLytParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftBtnLytParam.addRule(RelativeLayout.CENTER_VERTICAL);
        leftBtnLytParam.leftMargin = DensityUtil.dipToPx(context, 25.0f);
        leftBtnLyt.setLayoutParams(leftBtnLytParam);
        bottomLayout.addView(leftBtnLyt);

        // 横排
        LinearLayout leftLyt = new LinearLayout(context);
        // Icon and text sit side by side inside the group.
        leftLyt.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams leftLytParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftLyt.setLayoutParams(leftLytParam);
        leftBtnLyt.addView(leftLyt);

        // 1.1 取消按钮：图像
        leftButton = new ImageView(context);
        leftButton.setImageDrawable(ResourceUtil.getDrawable(context,
                leftBtnImg));
        // The icon's size is fixed at 42.3 by 46.8 through dipToPx, the same for both buttons,
        // whatever the image's own size.
        RelativeLayout.LayoutParams leftButtonParam = new RelativeLayout.LayoutParams(
                DensityUtil.dipToPx(context, 42.3f),
                DensityUtil.dipToPx(context, 46.8f));
        leftButton.setLayoutParams(leftButtonParam);
        leftLyt.addView(leftButton);

        // 1.2 取消按钮：文字
        RelativeLayout backlyt = new RelativeLayout(context);
        // The text wrapper fills the group's height, and the text's top margin of 14 sets how far
        // it sits below the top of the icon.
        RelativeLayout.LayoutParams backlytParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        backlyt.setLayoutParams(backlytParam);

        backTv = new TextView(context);
        RelativeLayout.LayoutParams backTvParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backTvParam.topMargin = DensityUtil.dipToPx(context, 14.0f);
        backTv.setLayoutParams(backTvParam);
        // The label is fixed here; getBackTv lets callers change it.
        backTv.setText("取消");
        backTv.setTextSize(15);
        backTv.setTextColor(leftBtnColor);
        backlyt.addView(backTv);
        leftLyt.addView(backlyt);

        // 横排：2.退出
        RelativeLayout rightBtnLyt = new RelativeLayout(context);
        rightBtnLyt.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rightBtnLytParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Mirror of the cancel group: pinned to the right edge with an inset of 25.
        rightBtnLytParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightBtnLytParam.addRule(RelativeLayout.CENTER_VERTICAL);
        rightBtnLytParam.rightMargin = DensityUtil.dipToPx(context, 25.0f);
        rightBtnLyt.setLayoutParams(rightBtnLytParam);
        bottomLayout.addView(rightBtnLyt);

        // 横排
        LinearLayout rightLyt = new LinearLayout(context);
        rightLyt.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rightLytParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightLyt.setLayoutParams(rightLytParam);
        rightBtnLyt.addView(rightLyt);

        // 2.1 退出按钮：图像
        rightButton = new ImageView(context);
        rightButton.setImageDrawable(ResourceUtil.getDrawable(context,
                rightBtnImg));
        RelativeLayout.LayoutParams rightButtonParam = new RelativeLayout.LayoutParams(
                DensityUtil.dipToPx(context, 42.3f),
                DensityUtil.dipToPx(context, 46.8f));
        rightButton.setLayoutParams(rightButtonParam);
        rightLyt.addView(rightButton);

        // 2.2 退出按钮：文字
        RelativeLayout exitlyt = new RelativeLayout(context);
        RelativeLayout.LayoutParams exitlytParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        exitlyt.setLayoutParams(exitlytParam);

        exitTv = new TextView(context);
        RelativeLayout.LayoutParams exitTvParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        exitTvParam.topMargin = DensityUtil.dipToPx(context, 14.0f);
        exitTv.setLayoutParams(exitTvParam);
        // The exit label; getExitTv exposes it.
        exitTv.setText("退出");
        exitTv.setTextSize(15);
        exitTv.setTextColor(rightBtnColor);
        exitlyt.addView(exitTv);
        rightLyt.addView(exitlyt);
    }

    /**
     * 不要显示广告下面按钮栏高
     * 
     * @param context
     *            句柄
     * @param buttomBgImg
     *            底层按钮栏图像路径
     */
    public void hideAdLayout(Context context, String buttomBgImg) {

        // GONE takes the ad area out of the layout entirely, so the dialog shrinks to the button
        // bar alone.
        adHolder.setVisibility(View.GONE);
        // A new params object with bottomHeightWithoutAd replaces the bar's params; for example,
        // with bar heights of 85 and 105, the bar grows by 20.
        LinearLayout.LayoutParams bottomLayoutHolderParam = new LinearLayout.LayoutParams(
                width, this.bottomHeightWithoutAd);
        // The bar background is reloaded from the path given, so the two layouts can use different
        // images.
        bottomHolder.setBackgroundDrawable(ResourceUtil.getDrawable(context,
                buttomBgImg));
        bottomHolder.setLayoutParams(bottomLayoutHolderParam);

        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        // A larger top margin for the title while the ad area is hidden.
        textViewParams.topMargin = DensityUtil.dipToPx(context, 20.0f);
        titleView.setLayoutParams(textViewParams);
    }

    /**
     * Reverses hideAdLayout, restoring the ad area, the bottomHeight bar and the title margin of 5
     * that buildLayout first set.
     */
    public void showAdLayout(Context context, String buttomBgImg) {

        adHolder.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams bottomLayoutHolderParam = new LinearLayout.LayoutParams(
                width, this.bottomHeight);
        bottomHolder.setBackgroundDrawable(ResourceUtil.getDrawable(context,
                buttomBgImg));
        bottomHolder.setLayoutParams(bottomLayoutHolderParam);

        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        textViewParams.topMargin = DensityUtil.dipToPx(context, 5.0f);
        titleView.setLayoutParams(textViewParams);
    }

    /**
     * 得到标题文字视图
     * 
     * @return 标题文字视图
     */
    public TextView getTextView() {
        return titleView;
    }

    /**
     * 得到广告图像
     * 
     * @return 广告视图
     */
    public ImageView getAdImage() {
        // Returned with no image set; the caller supplies the ad picture.
        return adImage;
    }

    /**
     * 左按钮：取消
     * 
     * @return 左按钮取消
     */
    public ImageView getLeftButton() {
        // No click listener is set on either button here; the caller attaches the cancel and exit
        // actions.
        return leftButton;
    }

    /**
     * 右按钮：退出
     * 
     * @return 退出按钮
     */
    public ImageView getRightButton() {
        return rightButton;
    }

    /**
     * 退出字
     * 
     * @return 退出字视图
     */
    public TextView getExitTv() {
        return exitTv;
    }

    /**
     * 取消字
     * 
     * @return 取消字视图
     */
    public TextView getBackTv() {
        return backTv;
    }
}
