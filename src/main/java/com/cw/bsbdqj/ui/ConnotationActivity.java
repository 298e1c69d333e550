/*
 * Hosts two child activities, ConnotationNewsActivity and ConnotationRocketActivity, as tabs
 * inside contentLayout, under a themed title bar with a refresh button. switchTab starts each
 * child through the LocalActivityManager, hides the previous tab's decor view and keeps one view
 * per tag in viewCache. The refresh button sends HEAD_REFRESH with currentTag and swaps the button
 * for a progress bar. ROCKET_REFRESH events with true swap it back, and mode-change events
 * re-theme the header.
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
import com.cw.app.util.DensityUtil;
import com.cw.app.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class ConnotationActivity extends ActivityGroup implements
		View.OnClickListener, RefreshManager.RefreshListener {
	private static final String TAG = ConnotationActivity.class.getSimpleName();
	private LinearLayout contentLayout;
	/**
	 * This field is static, so it is shared by every instance. It is null until the first
	 * switchTab and is sent as the target tag of a header refresh.
	 */
	public static String currentTag;
	public static final String TAB_NEWS_TAG = "tag_connotation_news";
	public static final String TAB_ROCKET_TAG = "tag_connotation_rocket";

	private RadioButton newsRadio;
	private RadioButton rocketRadio;

	private ImageView refreshButton;// 头部刷新按钮
	private ProgressBar dayProgress;// 白天状态下显示进度条
	private ProgressBar nightProgress;// 黑色夜间模式
	private RelativeLayout titleBar;// 头部标签背景
	private LinearLayout radioLayout;// 单选按钮背景

	/**
	 * Holds the decor view most recently returned for each tab tag, so the previous tab can be
	 * hidden and a stale view detached.
	 */
	private Map<String, View> viewCache = new HashMap<String, View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		setContentView(R.layout.activity_connotation);
		initViews();
		// initViews must run before showNewsTab and applyTheme, because both use the views it
		// looks up.
		showNewsTab();

		// These registrations are removed in onDestroy. Keep the pairs matched.
		RefreshManager.addSideListener(this);
		RefreshManager.addFavoriteListener(this);
		applyTheme(BSBDQJApplication.nightMode);
	}

	public void initViews() {
		contentLayout = (LinearLayout) findViewById(R.id.connotationID);
		newsRadio = (RadioButton) findViewById(R.id.head_left_new);
		rocketRadio = (RadioButton) findViewById(R.id.head_right_rocket);
		refreshButton = (ImageView) findViewById(R.id.head_right_iv);
		dayProgress = (ProgressBar) findViewById(R.id.head_pb_day);
		nightProgress = (ProgressBar) findViewById(R.id.head_pb_night);
		titleBar = (RelativeLayout) findViewById(R.id.Head_Title_ID);
		radioLayout = (LinearLayout) findViewById(R.id.Radio_Layout_Id);

		dayProgress.setVisibility(View.GONE);
		nightProgress.setVisibility(View.GONE);

		refreshButton.setOnClickListener(this);
		newsRadio.setOnClickListener(this);
		rocketRadio.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_new:
			newsRadio.setChecked(true);
			rocketRadio.setChecked(false);
			showNewsTab();
			break;
		case R.id.head_right_rocket:
			newsRadio.setChecked(false);
			rocketRadio.setChecked(true);
			showRocketTab();
			break;
		case R.id.head_right_iv:
			// currentTag goes along with the event so that listeners can check which tab it
			// targets. The progress bar matching the night mode then replaces the button until a
			// ROCKET_REFRESH true event restores it.
			RefreshManager.notifyPhoto(RefreshManager.RefreshType.HEAD_REFRESH, currentTag);
			// 显示白天与晚上加载模式的进度条
			if (BSBDQJApplication.nightMode == 8737) {
				nightProgress.setVisibility(View.VISIBLE);
				dayProgress.setVisibility(View.GONE);
			} else {
				nightProgress.setVisibility(View.GONE);
				dayProgress.setVisibility(View.VISIBLE);
			}
			refreshButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Switching from news to rocket and back hides the rocket view. startActivity with the same
	 * tag can hand back the existing window, whose decor is already attached, so it is only made
	 * visible. If a different decor comes back, the old cached view is detached so two views for
	 * one tag never sit in contentLayout.
	 */
	private void switchTab(String tag, Intent intent) {
		if (currentTag != null) {
			View currentView = viewCache.get(currentTag);
			if (currentView != null)
				currentView.setVisibility(View.GONE);
		}

		currentTag = tag;
		View originView = viewCache.get(tag);

		Window window = getLocalActivityManager().startActivity(tag, intent);
		        
	    final View decorView = window.getDecorView();
		if (decorView != originView && originView != null
				&& originView.getParent() != null) {
			((ViewGroup) originView.getParent()).removeView(originView);
		}
		
		viewCache.put(tag, decorView);

		if (decorView != null) {
			decorView.setVisibility(View.VISIBLE);
			decorView.setFocusableInTouchMode(true);
			((ViewGroup) decorView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			// The view is added only when it has no parent, because adding an attached view to a
			// ViewGroup throws.
			if (decorView.getParent() == null) {
				contentLayout.addView(decorView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));

			}
			decorView.requestFocus();
		}
	}

	private void showRocketTab() {
		Intent intent = new Intent(ConnotationActivity.this,
				ConnotationRocketActivity.class);
		switchTab(TAB_ROCKET_TAG, intent);
	}

	private void showNewsTab() {
		Intent intent = new Intent(ConnotationActivity.this,
				ConnotationNewsActivity.class);
		switchTab(TAB_NEWS_TAG, intent);
	}

	@Override
	public void onRefresh(RefreshManager.RefreshType refreshType, final Object obj) {
		switch (refreshType) {
		case ROCKET_REFRESH:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// true means loading has ended, so the spinners go and the button returns.
					// false shows the spinner for the current mode.
					Boolean visiable = (Boolean) obj;
					if (visiable) {

						dayProgress.setVisibility(View.GONE);
						nightProgress.setVisibility(View.GONE);
						refreshButton.setVisibility(View.VISIBLE);
					} else {
						// 显示白天与晚上加载模式的进度条
						if (BSBDQJApplication.nightMode == 8737) {
							nightProgress.setVisibility(View.VISIBLE);
							dayProgress.setVisibility(View.GONE);
						} else {
							nightProgress.setVisibility(View.GONE);
							dayProgress.setVisibility(View.VISIBLE);
						}
						refreshButton.setVisibility(View.GONE);
					}
				}
			});
			break;
		case MODE_CHANGE_LISTENER:
			// 更换对应模式的图标
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int isNight = (Integer) obj;
					applyTheme(isNight);
				}
			});
		default:
			break;
		}
	}

	@SuppressLint("ResourceAsColor")
	public void applyTheme(int isNight) {
		// Only exactly 4370 gets the day look. Every other value, 8737 included, gets the dark
		// header. Both branches set the same 15 dp left padding.
		if (4370 == isNight) {// 白天模式
			titleBar.setBackgroundColor(getResources().getColor(
					R.color.titile_background_color));
			radioLayout.setBackgroundResource(R.drawable.menu_bg);

			newsRadio.setBackgroundResource(R.drawable.bottom_title_day_style);
			newsRadio.setTextColor(loadColorStates(R.color.top_text_day_selector));
			newsRadio.setPadding(DensityUtil.dip2px(this, 15.0F), 0, 0, 0);
			rocketRadio
					.setBackgroundResource(R.drawable.bottom_title_day_style);
			rocketRadio
					.setTextColor(loadColorStates(R.color.top_text_day_selector));
			rocketRadio.setPadding(DensityUtil.dip2px(this, 15.0F), 0, 0, 0);

			refreshButton.setImageResource(R.drawable.refresh);
		} else {
			titleBar.setBackgroundColor(Color.parseColor("#292929"));
			radioLayout.setBackgroundResource(R.drawable.menu_bg_night);
			newsRadio.setBackgroundResource(R.drawable.bottom_title_night_style);
			newsRadio.setTextColor(loadColorStates(R.color.top_text_night_selector));
			newsRadio.setPadding(DensityUtil.dip2px(this, 15.0F), 0, 0, 0);
			rocketRadio
					.setBackgroundResource(R.drawable.bottom_title_night_style);
			rocketRadio
					.setTextColor(loadColorStates(R.color.top_text_night_selector));
			rocketRadio.setPadding(DensityUtil.dip2px(this, 15.0F), 0, 0, 0);

			refreshButton.setImageResource(R.drawable.refresh_night);

		}
	}

	/**
	 * Returns null when the resource id is not found; the exception is only printed.
	 */
	public ColorStateList loadColorStates(int resid) {
		Resources resource;
		ColorStateList colorStateList = null;
		try {
			resource = getBaseContext().getResources();
			colorStateList = resource
					.getColorStateList(resid);

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return colorStateList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "@main onDestory");
		RefreshManager.removeSideListener(this);
		RefreshManager.removeFavoriteListener(this);
	}
}
