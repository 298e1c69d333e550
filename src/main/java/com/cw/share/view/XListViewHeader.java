/*
 * Drives the pull-to-refresh header. init inflates the header layout into a container whose height
 * starts at 0, and setVisiableHeight grows or shrinks that container. setState moves between
 * normal, ready and loading: it flips the arrow with one of two 180-degree rotations, swaps the
 * arrow and progress bar, and updates the hint. currentState is the only state kept between calls,
 * and it decides which animation, if any, a transition plays.
 */
package com.cw.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cw.bsbdqj.R;

public class XListViewHeader extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    private LinearLayout headerContainer;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView hintText;

    /**
     * Starts at normal, so an initial setState(STATE_NORMAL) does nothing.
     */
    private int currentState = STATE_NORMAL;

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    /**
     * Milliseconds for each arrow flip.
     */
    private final int ROTATE_DURATION = 180;

    public XListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 初始时头部高度为0
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
        headerContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(headerContainer, lp);
        // Bottom gravity pins the container to this view's lower edge while its height changes.
        setGravity(Gravity.BOTTOM);


        // Looked up on this view after addView, so the ids are found inside the inflated
        // container.
        arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);


        // Both rotations pivot on the arrow's centre, and fillAfter keeps the final angle. After
        // rotateUp the arrow stays flipped until rotateDown or clearAnimation.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(ROTATE_DURATION);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(ROTATE_DURATION);
        rotateDownAnimation.setFillAfter(true);
    }

    /**
     * 切换状态：箭头动画、进度条和提示文字
     *
     * @param state
     */
    public void setState(int state) {
        // Calls with the current state return early, so a running animation is not restarted by
        // repeated calls.
        if (state == currentState) return;

        // Loading hides the arrow and shows the progress bar; every other value, including unknown
        // ones, does the reverse.
        if (state == STATE_LOADING) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case STATE_NORMAL:
                // Only ready-to-normal plays the flip back. Loading-to-normal clears any leftover
                // rotation so the arrow shows unrotated, and normal-to-normal never gets here
                // because of the early return.
                if (currentState == STATE_READY) {
                    arrowImage.startAnimation(rotateDownAnimation);
                }
                if (currentState == STATE_LOADING) {
                    arrowImage.clearAnimation();
                }
                hintText.setText(R.string.xlistview_header_hint_normal);
                break;
            case STATE_READY:
                // Reached from normal or loading; e.g. normal to ready clears any old rotation and
                // turns the arrow from 0 to -180 degrees.
                if (currentState != STATE_READY) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUpAnimation);
                    hintText.setText(R.string.xlistview_header_hint_ready);
                }
                break;
            case STATE_LOADING:
                hintText.setText(R.string.xlistview_header_hint_loading);
                break;
            // Unknown states change no text or animation but are still stored in currentState
            // below.
            default:
        }

        currentState = state;
    }

    /**
     * 设置头部可见高度，负数按0处理
     */
    public void setVisiableHeight(int height) {
        // Negative input is clamped; e.g. -20 becomes a height of 0, which fully hides the header.
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams) headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }

    /**
     * 获取头部可见高度
     *
     * @return
     */
    public int getVisiableHeight() {
        // getHeight reports the size from the last layout pass, so right after setVisiableHeight
        // it can still return the previous height.
        return headerContainer.getHeight();
    }

}
