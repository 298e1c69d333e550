/*
 * Hosts two child activities, a news tab and a rocket tab, inside one container and shows one at a
 * time, with a shared header holding the tab buttons, a refresh button and day and night progress
 * bars. onCreate builds the views, opens the news tab, registers with RefreshManager and applies
 * the current theme. Tab clicks go through switchTab, which starts or resumes the child activity
 * under its tag and swaps the visible decor view using a per-tag cache. A refresh click broadcasts
 * through RefreshManager and replaces the button with a spinner. onRefresh later restores the
 * button or re-themes the header.
 */
package com.cw.bsbdqj.ui;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.bsbdqj.manager.RefreshManager.RefreshType;
import com.cw.app.util.DensityUtil;
import com.cw.app.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class CartoonActivity extends ActivityGroup implements View.OnClickListener ,RefreshManager.RefreshListener{
	/**
	 * 笑话连载 class's tag
	 */
	private static final String TAG = CartoonActivity.class.getSimpleName();
	/**
	 * 笑话连载资料库 Tab sTag
	 */
	public static final String TAB_NEWS  = "tag_cartoon_news";
	/**
	 * 火箭 Tab sTag
	 */
	public static final String TAB_ROCKET  = "tag_cartoon_rocket";
	/**
	 * 当前使用的tab
	 */
	public static String currentTag;
	/**
	 * 用于显示笑话连载 activity 的容器
	 */
	private LinearLayout contentLayout;
	/**
	 * 笑话连载资料库 Tab
	 */
	private RadioButton newsButton;
	/**
	 * 火箭 Tab
	 */
	private RadioButton rocketButton;
	/**
	 * 刷新
	 */
	private ImageView refreshImage;
	/**
	 * 白天提示框
	 */
	private ProgressBar dayProgress;
	/**
	 * 夜间提示框
	 */
	private ProgressBar nightProgress;
    /**
     *标题布局
     */
	private RelativeLayout titleLayout;
	/**
     *Tab 按钮的布局
     */
	private LinearLayout radioLayout;

	/**
	 * Keyed by TAB_NEWS or TAB_ROCKET and holds the decor view last attached for that tag.
	 * switchTab uses it to hide the previous tab and to detach a stale view when a new window
	 * comes back for the same tag.
	 */
	private Map<String, View> viewCache = new HashMap<String, View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		setContentView(R.layout.activity_connotation);
		// Must run before showNewsTab and applyTheme, which both dereference the fields assigned
		// here.
		initViews();
		showNewsTab();
		// Paired with the removals in onDestroy so RefreshManager does not keep calling a
		// destroyed activity.
		RefreshManager.addSideListener(this);
		RefreshManager.addFavoriteListener(this);
		applyTheme(BSBDQJApplication.nightMode);
	}

	public void initViews() {
		contentLayout = (LinearLayout) findViewById(R.id.connotationID);

		newsButton = (RadioButton)findViewById(R.id.head_left_new);
		rocketButton = (RadioButton)findViewById(R.id.head_right_rocket);
		refreshImage = (ImageView)findViewById(R.id.head_right_iv);
		dayProgress = (ProgressBar)findViewById(R.id.head_pb_day);
		nightProgress = (ProgressBar)findViewById(R.id.head_pb_night);
		titleLayout = (RelativeLayout)findViewById(R.id.Head_Title_ID);
		radioLayout = (LinearLayout)findViewById(R.id.Radio_Layout_Id);
		// Only the refresh button shows at start; a spinner appears just while a refresh is in
		// progress.
		dayProgress.setVisibility(View.GONE);
		nightProgress.setVisibility(View.GONE);
		refreshImage.setOnClickListener(this);
		newsButton.setOnClickListener(this);
		rocketButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_left_new:
				// Both buttons are set explicitly so exactly one tab reads as checked after each
				// click.
				newsButton.setChecked(true);
				rocketButton.setChecked(false);
				showNewsTab();
				break;
			case R.id.head_right_rocket:
				newsButton.setChecked(false);
				rocketButton.setChecked(true);
				showRocketTab();
				break;
			case R.id.head_right_iv:
				// Passes currentTag so listeners can tell which tab should reload. The button then
				// stays hidden until onRefresh receives ROCKET_REFRESH with true.
				RefreshManager.notifyPhoto(RefreshType.HEAD_REFRESH,CartoonActivity.currentTag);
				// 8737: 夜间模式
				if(BSBDQJApplication.nightMode == 8737)
				{
					nightProgress.setVisibility(View.VISIBLE);
					dayProgress.setVisibility(View.GONE);
				}
				else
				{
					nightProgress.setVisibility(View.GONE);
					dayProgress.setVisibility(View.VISIBLE);
				}
				refreshImage.setVisibility(View.GONE);
				break;
		}
	}
/**
 * 隐藏上一个页面 显示当前页面
 * @param tag tag
 * @param intent Intent
 */
	private void switchTab(String tag, Intent intent) {
		// Null only on the first switch, when there is no earlier tab to hide.
		if (null != currentTag) {
			View currentView = viewCache.get(currentTag);
			if (null != currentView) {
				currentView.setVisibility(View.GONE);
			}
		}
		currentTag = tag;
		View originView = viewCache.get(tag);
		// The tag identifies the child activity to the local activity manager, so returning to a
		// tab goes through the same id each time.
		Window window = getLocalActivityManager().startActivity(tag, intent);
		View decorView = window.getDecorView();
		// If the manager hands back a different window than the cached one, the old view is
		// removed so the container never holds two views for one tab.
		if (decorView != originView && null != originView && null != originView.getParent()) {
			// 清除已存在的decorView
			((ViewGroup) originView.getParent()).removeView(originView);
		}
		viewCache.put(tag, decorView);

		if (null != decorView) {
			decorView.setVisibility(View.VISIBLE);
			decorView.setFocusableInTouchMode(true);
			((ViewGroup) decorView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			// An already attached view is only made visible again, so revisiting a tab does not
			// add it a second time.
			if (null == decorView.getParent()) {
				contentLayout.addView(decorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			decorView.requestFocus();
		}
	}
 
	/**
	 * 火箭 Radio tab 展示
	 */
	private void showRocketTab() {
		Intent intent = new Intent(this, CartoonRocketsActivity.class);
		switchTab(TAB_ROCKET, intent);
	}
	/**
	 * 笑话资料库 Radio tab展示
	 */
	private void showNewsTab() {
		Intent intent = new Intent(this, CartoonNewsActivity.class);
		switchTab(TAB_NEWS, intent);
	}

	/**
	 * 主题换肤
	 */
	@SuppressLint("ResourceAsColor")
	public void applyTheme(int isNight) {
		// 4370: 白天模式
		if (4370 == isNight) {
			// Any value other than 4370 falls through to the night branch. The 15dp left padding
			// is set the same way in both branches.
			titleLayout.setBackgroundColor(getResources().getColor(R.color.titile_background_color));
			radioLayout.setBackgroundResource(R.drawable.menu_bg);
			newsButton.setBackgroundResource(R.drawable.bottom_title_day_style);
			newsButton.setTextColor(loadColorStateList(R.color.top_text_day_selector));
			newsButton.setPadding(DensityUtil.dip2px(this, 15f), 0, 0, 0);
			rocketButton.setBackgroundResource(R.drawable.bottom_title_day_style);
			rocketButton.setTextColor(loadColorStateList(R.color.top_text_day_selector));
			rocketButton.setPadding(DensityUtil.dip2px(this, 15f), 0, 0, 0);
			refreshImage.setImageResource(R.drawable.refresh);
		} else {
			titleLayout.setBackgroundColor(Color.parseColor("#292929"));
			radioLayout.setBackgroundResource(R.drawable.menu_bg_night);
			newsButton.setBackgroundResource(R.drawable.bottom_title_night_style);
			newsButton.setTextColor(loadColorStateList(R.color.top_text_night_selector));
			newsButton.setPadding(DensityUtil.dip2px(this, 15f), 0, 0, 0);
			rocketButton.setBackgroundResource(R.drawable.bottom_title_night_style);
			rocketButton.setTextColor(loadColorStateList(R.color.top_text_night_selector));
			rocketButton.setPadding(DensityUtil.dip2px(this, 15f), 0, 0, 0);
			refreshImage.setImageResource(R.drawable.refresh_night);
		}
	}
    /**
     * 刷新状态变化时切换刷新按钮与进度条，模式变化时切换主题
     */

	@Override
	public void onRefresh(final RefreshType refreshType, final Object obj) {
			// The listener can be called off the main thread, so every view change is posted with
			// runOnUiThread. Refresh types other than these two are ignored.
			switch (refreshType) {
				case ROCKET_REFRESH:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// For ROCKET_REFRESH the payload is read as a Boolean: true means
							// loading ended and the button returns, false shows the spinner that
							// matches the current mode.
							Boolean visiable = (Boolean) obj;
							if(visiable)
							{
								dayProgress.setVisibility(View.GONE);
								nightProgress.setVisibility(View.GONE);
								refreshImage.setVisibility(View.VISIBLE);
							}
							else
							{
								if(BSBDQJApplication.nightMode == 8737)
								{
									nightProgress.setVisibility(View.VISIBLE);
									dayProgress.setVisibility(View.GONE);
								}
								else
								{
									nightProgress.setVisibility(View.GONE);
									dayProgress.setVisibility(View.VISIBLE);
								}
							    refreshImage.setVisibility(View.GONE);
							}
						}
					});
					break;
				case MODE_CHANGE_LISTENER:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						   // For MODE_CHANGE_LISTENER the payload is the mode number that
						   // applyTheme compares against 4370.
						   int isNight = (Integer) obj;
							applyTheme(isNight);
						}
					});
					break;
			}
	}
	/**
	 * Returns null when the resource id cannot be found, after printing the stack trace.
	 */
	public ColorStateList loadColorStateList(int resId) {
		Resources resource = null;
		ColorStateList colorStateList = null;
		try {
			resource = getBaseContext().getResources();
			colorStateList = resource.getColorStateList(resId);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return colorStateList;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG,"@main onDestory");
		// Unregisters from the same two lists that onCreate joined.
		RefreshManager.removeSideListener(this);
		RefreshManager.removeFavoriteListener(this);
	}

}
