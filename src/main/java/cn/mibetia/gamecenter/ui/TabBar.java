/*
 * Horizontal tab strip of count equal-width tabs separated by split lines, all built in the
 * constructor. The style setters only store colours or drawables; these take effect the next time
 * refreshTabStyles runs, which happens on selectTab or on a tap, so set them before the first
 * selectTab. setSplitLineColor is the exception and paints the lines at once. Taps go through one
 * shared listener to setSelectIndex, which ignores a tap on the current tab, while selectTab
 * always restyles and calls back only when asked.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 类TabBar.java的实现描述：顶部TAB控件类
 */
public class TabBar extends LinearLayout {

    /**
     * tab返回回调
     */
    public interface OnTabSelectListener {

        /**
         * Receives the 0-based index of the newly selected tab.
         */
        void onTabSelected(int index);
    }

    /**
     * tab样式：颜色还是图像
     */
    private enum TabStyle {
        /**
         * Decides whether refreshTabStyles paints a plain colour or a drawable background.
         */
        color, drawable
    }

    /** 选择索引 */
    private int currentSelectIndex = -1;

    /** tab条整体宽度 */
    private int width;

    /** 整个tab高度 */
    private int height;

    /** tab的个数 */
    private int count;

    /** tab之间的分割线控件 */
    private LinearLayout[] splitLines;

    /** tab控件 */
    private TabItemView[] tabs;

    /** 线宽 */
    private int splitLineWidth;

    /** 线颜色 */
    private int splitLineColor;

    /** 选中tab的背景颜色 */
    private int tabSelectColor;

    /** 未选中个tab的背景颜色 */
    private int tabUnselectColor;

    /** 选中tab文本颜色 */
    private int selectTipsColor;

    /** 未选中tab的文本颜色 */
    private int unselectTipsColor;

    /** 选中tab的背景图像 */
    private Drawable tabSelectDrawable;

    /** 未选择tab的背景图像 */
    private Drawable tabUnselectDrawable;

    /** 选中tab的样式 颜色 背景图像 */
    private TabStyle tabSelectStyle = TabStyle.color;

    /** 未选中tab的样式 颜色 背景图像 */
    private TabStyle tabUnselectStyle = TabStyle.color;

    /** tab返回回调 */
    private OnTabSelectListener listener;

    /**
     * Returns -1 until a tab has been selected by either path.
     */
    public int getCurrentSelectIndex() {
        return currentSelectIndex;
    }

    /**
     * 构建方法
     * 
     * @param context
     * @param width
     *            tab条整体宽度
     * @param height
     *            tab条整体高度
     * @param count
     *            tab条按钮数
     * @param splitLineWidth
     *            tab条上竖线宽度
     */
    public TabBar(Context context, int width, int height, int count,
            int splitLineWidth) {
        super(context);

        this.width = width;
        this.height = height;
        this.count = count;
        this.splitLineWidth = splitLineWidth;
        // The fields must be set first, because initView reads width, height, count and
        // splitLineWidth to size the tabs.
        initView(context);
    }

    /**
     * 设置tab竖条颜色，统一全部
     * 
     * @param color
     */
    public void setSplitLineColor(int color) {

        // Applied at once to each of the count - 1 lines; with a single tab the loop does nothing.
        int len = splitLines.length;
        splitLineColor = color;
        for (int i = 0; i < len; i++) {
            splitLines[i].setBackgroundColor(color);
        }
    }

    /**
     * 设置tab选中背景色，统一全部
     * 
     * @param color
     *            选中tab背景颜色
     */
    public void setTabSelectColor(int color) {
        // Only stored; the new colour shows at the next refresh of the selection.
        tabSelectStyle = TabStyle.color;
        tabSelectColor = color;
    }

    /**
     * 设置tab未选中背景色，统一全部
     * 
     * @param color
     *            未选中tab背景颜色
     */
    public void setTabUnselectColor(int color) {
        tabUnselectStyle = TabStyle.color;
        tabUnselectColor = color;
    }

    /**
     * 设置tab选中背景图像，统一全部
     * 
     * @param drawable
     *            tab选中的背景图像
     */
    public void setTabSelectBackground(Drawable drawable) {
        // The later of the colour and drawable setters wins, since both overwrite the style field.
        tabSelectStyle = TabStyle.drawable;
        tabSelectDrawable = drawable;
    }

    /**
     * 设置tab未选中背景图像，统一全部
     * 
     * @param drawable
     *            tab未选中的背景图像
     */
    public void setTabUnselectBackground(Drawable drawable) {
        tabUnselectStyle = TabStyle.drawable;
        tabUnselectDrawable = drawable;
    }

    /**
     * 设置tab选中未选中提示字符串的颜色
     * 
     * @param selectColor
     *            选中的字颜色
     * @param unselectColor
     *            未选择字颜色
     */
    public void setTipsColors(int selectColor, int unselectColor) {
        // Stored only; refreshTabStyles applies these colours.
        selectTipsColor = selectColor;
        unselectTipsColor = unselectColor;
    }

    /**
     * 重新设置tab的列表提示语的字符串，统一串中数要与此tab的个数一样
     * 
     * @param tips
     *            返回说明字符串列表
     */
    public void setTabTips(String[] tips) {
        // tips needs at least as many entries as there are tabs. Extra entries are ignored, and a
        // shorter array throws ArrayIndexOutOfBoundsException.
        int len = tabs.length;
        for (int i = 0; i < len; i++) {
            tabs[i].getTitle().setText(tips[i]);
        }
    }

    /**
     * 重新设置tab的基层提示语的字符串大小
     * 
     * @param size
     */
    public void setTablTipsSize(float size) {
        int len = tabs.length;
        for (int i = 0; i < len; i++) {
            tabs[i].getTitle().setTextSize(size);
        }
    }

    /**
     * 设置tab的返回代理
     * 
     * @param listener
     *            tab返回
     */
    public void setCallback(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 按calllback代理上层初始化显示tab，并设置回调选择
     * 
     * @param index
     *            tab 的index
     * @param isNeedCallback
     *            是否需要返回，true
     */
    public void selectTab(int index, boolean isNeedCallback) {
        // Only the upper bound is checked, so an index of count or more is ignored with no change;
        // callers pass 0 to count - 1. Unlike a tap, reselecting the current index still restyles.
        if (index < count) {
            currentSelectIndex = index;
            refreshTabStyles(index);
            if (isNeedCallback && listener != null) {
                listener.onTabSelected(index);
            }
        }
    }

    /**
     * 根据tab选择设置各个tab样式
     * 
     * @param index
     *            选中的tab
     */
    private void refreshTabStyles(int index) {
        int len = tabs.length;
        // Two passes: every tab, the chosen one included, first gets the unselected look, and then
        // the chosen tab is given the selected look, so no earlier selection keeps its style.
        for (int i = 0; i < len; i++) {
            // 设置未选中背景
            if (tabUnselectStyle == TabStyle.color) {
                tabs[i].setBackgroundColor(tabUnselectColor);
            } else {
                tabs[i].setBackgroundDrawable(tabUnselectDrawable);
            }
            // 设置未选中提示字颜色
            tabs[i].getTitle().setTextColor(unselectTipsColor);
        }
        // 设置选中
        if (tabSelectStyle == TabStyle.color) {
            tabs[index].setBackgroundColor(tabSelectColor);
        } else {
            tabs[index].setBackgroundDrawable(tabSelectDrawable);
        }
        // If no setter has been called, the colours applied here are still 0.
        tabs[index].getTitle().setTextColor(selectTipsColor);
    }

    /**
     * 设置tab选中的
     * 
     * @param index
     *            选中的tab
     */
    private void setSelectIndex(int index) {
        // 单击选中tab默认callback回调
        if (index != currentSelectIndex) {
            // A tap on the tab that is already selected causes no restyle and no callback; any
            // other tap always fires the callback.
            currentSelectIndex = index;
            refreshTabStyles(index);
            if (listener != null) {
                listener.onTabSelected(index);
            }
        }
    }

    /**
     * 初始化布局及回调
     * 
     * @param context
     */
    private void initView(Context context) {
        // 本类设置
        setOrientation(LinearLayout.HORIZONTAL);
        // The strip fills the parent's width but uses the given height in pixels.
        LayoutParams thisParams = new LayoutParams(
                LayoutParams.FILL_PARENT, height);
        setLayoutParams(thisParams);

        // 计算tab列宽度
        int tabWidth = 0;
        // Tab width is the width left after the split lines, divided by count and rounded up. For
        // example, with width 480, count 3 and 2 px lines: 480 - 4 = 476, 476 % 3 = 2, so each tab
        // is 158 + 1 = 159 px. count must be at least 1, since 0 makes the % divide by zero.
        if ((width - (count - 1) * splitLineWidth) % count == 0) {
            tabWidth = (width - (count - 1) * splitLineWidth) / count;
        } else {
            tabWidth = (width - (count - 1) * splitLineWidth) / count + 1;
        }

        LayoutParams tabChildParams = new LayoutParams(tabWidth,
                LayoutParams.FILL_PARENT);
        LayoutParams splitLineParams = new LayoutParams(splitLineWidth,
                LayoutParams.FILL_PARENT);

        // 添加tab操作及 分割线布局
        tabs = new TabItemView[count];
        // One line between each pair of neighbouring tabs, so count - 1 lines; count 1 gives an
        // empty array.
        splitLines = new LinearLayout[count - 1];
        // One listener is shared by all tabs. It reads each tab's stored index rather than its
        // child position, which the split lines shift.
        OnClickListener oListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v instanceof TabItemView) {
                    TabItemView iv = (TabItemView) v;
                    int index = iv.getIndex();
                    setSelectIndex(index);
                }
            }
        };
        for (int i = 0; i < count; i++) {
            // Each tab after the first is preceded by a line, giving the child order tab, line,
            // tab, line, tab.
            if (i > 0) {
                splitLines[i - 1] = new LinearLayout(context);
                splitLines[i - 1].setLayoutParams(splitLineParams);
                addView(splitLines[i - 1]);
            }
            tabs[i] = new TabItemView(context);
            // The index must be set before any tap, because the shared listener reads it.
            tabs[i].setIndex(i);
            tabs[i].setLayoutParams(tabChildParams);
            addView(tabs[i]);
            tabs[i].setOnClickListener(oListener);
        }
    }

    /**
     * 内部类，实现单个tab的相同的样式
     * 
     * 
     */
    private class TabItemView extends LinearLayout {

        /** 提示字控件 */
        private TextView titleView;

        /** tab的位置，顺序角标，始于0 */
        private int index;

        public TextView getTitle() {
            return titleView;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * 构建函数
         * 
         * @param context
         *            句柄
         */
        public TabItemView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            // this设置
            setOrientation(LinearLayout.VERTICAL);
            // Centres the single title TextView in the tab; TabBar sets the tab's index, colours
            // and text from outside.
            setGravity(Gravity.CENTER);
            // 添加返回提示字
            titleView = new TextView(context);
            LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(p);
            addView(titleView);
        }
    }
}
