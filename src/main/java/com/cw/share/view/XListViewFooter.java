/*
 * Builds the pull-to-load footer. init inflates the footer layout and caches its content area,
 * hint text, progress bar and loading block. setState, showHintText and showLoadingView choose
 * which of those children are visible. setBottomMargin, hide and show resize the content area
 * through its layout params. init runs in both constructors before any other method, because every
 * method dereferences the views it looks up.
 */
package com.cw.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.bsbdqj.R;

public class XListViewFooter extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    /**
     * Public, so other code can change the text directly; setState overwrites it in the ready and
     * normal states.
     */
    public TextView hintText;

    private View progressBar;

    private View contentView;
    private View loadContent;
    private Context mContext;

    public XListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 根据状态切换提示文字和加载进度
     *
     * @param state
     */
    public void setState(int state) {
        // Every child is hidden first with INVISIBLE, which keeps its space, so each branch only
        // turns on what its state needs.
        hintText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        loadContent.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.INVISIBLE);


        if (state == STATE_READY) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == STATE_LOADING) {
            progressBar.setVisibility(View.VISIBLE);
            loadContent.setVisibility(View.VISIBLE);
        } else {
            // Any value other than ready or loading, including unknown ones, shows the normal
            // hint.
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    /**
     * 设置内容的底部边距，负数忽略
     */
    public void setBottomMargin(int height) {
        // Negative heights leave the margin unchanged; e.g. setBottomMargin(-5) after
        // setBottomMargin(20) keeps 20, which getBottomMargin then returns.
        if (height < 0) return;
        // The cast assumes the content view carries LinearLayout params; setLayoutParams is called
        // again so the new margin takes effect on the next layout.
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    /**
     * 获取内容的底部边距
     *
     * @return
     */
    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * 显示提示文字，隐藏加载进度
     */
    public void showHintText() {
        hintText.setVisibility(View.VISIBLE);

        // GONE, unlike the INVISIBLE used by setState, also frees the space these views took.
        progressBar.setVisibility(View.GONE);
        loadContent.setVisibility(View.GONE);

    }

    /**
     * 隐藏提示文字，显示加载进度
     */
    public void showLoadingView() {
        hintText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadContent.setVisibility(View.VISIBLE);
    }


    /**
     * 把内容高度设为0来隐藏
     */
    public void hide() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // A height of 0 collapses the content area but leaves its bottom margin as set.
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }


    /**
     * 恢复内容高度来显示
     */
    public void show() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // WRAP_CONTENT returns the content area to its natural height, undoing hide.
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

    private void init(Context context) {
        mContext = context;

        // Inflated with no parent, so the root's layout params are set explicitly after it is
        // added.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // Later methods assume all four lookups found their views.
        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        hintText = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
        progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        loadContent = moreView.findViewById(R.id.xlistview_footer_load_content);
    }

}
