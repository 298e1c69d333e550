/*
 * Hosts two child activities, CHotCommentNewsActivity and CHotCommentRocketsActivity, as tabs in
 * an ActivityGroup and swaps their window decor views into contentLayout. Two radio buttons pick
 * the tab. The refresh icon sends HEAD_REFRESH with currentTag through RefreshManager, then shows
 * a progress bar in its place until a ROCKET_REFRESH with true arrives. The theme for the title
 * bar and radios is chosen by comparing an int with 4370, and the progress bar by nightMode
 * against 8737. Listeners are added in onCreate and removed in onDestroy.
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

public class CHotCommentActivity extends ActivityGroup implements
		View.OnClickListener, RefreshManager.RefreshListener {
	private static final String TAG = CHotCommentActivity.class.getSimpleName();

	public static final String TAG_NEWS = "tag_hotComment_news";
	public static final String TAG_ROCKET = "tag_hotComment_rocket";
	/**
	 * Static, so it is shared by every instance. switchTab sets it, and the refresh click sends it
	 * as the HEAD_REFRESH payload.
	 */
	public static String currentTag;
	private RadioButton newsRadio, rocketRadio;

	private LinearLayout contentLayout;
	private ImageView refreshIcon;
	private ProgressBar dayProgress, nightProgress;

	private RelativeLayout titleBar;
	private LinearLayout radioLayout;
	/**
	 * Holds the last decor view shown for each tag, so switchTab can hide or detach it.
	 */
	private Map<String, View> tabViews = new HashMap<String, View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		setContentView(R.layout.activity_connotation);
		// initViews must run before showNewsTab and applyTheme, because both use the views it
		// looks up.
		initViews();
		showNewsTab();
		RefreshManager.addSideListener(this);
		RefreshManager.addFavoriteListener(this);
		applyTheme(BSBDQJApplication.nightMode);
	}

	public void initViews() {  //初始化UI界面
		contentLayout = (LinearLayout) findViewById(R.id.connotationID);
		newsRadio = (RadioButton) findViewById(R.id.head_left_new);
		rocketRadio = (RadioButton) findViewById(R.id.head_right_rocket);
		refreshIcon = (ImageView) findViewById(R.id.head_right_iv);
		dayProgress = (ProgressBar) findViewById(R.id.head_pb_day);
		nightProgress = (ProgressBar) findViewById(R.id.head_pb_night);
		titleBar = (RelativeLayout) findViewById(R.id.Head_Title_ID);
		radioLayout = (LinearLayout) findViewById(R.id.Radio_Layout_Id);

		dayProgress.setVisibility(View.GONE);
		nightProgress.setVisibility(View.GONE);
		refreshIcon.setOnClickListener(this);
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
		case R.id.head_right_iv: //点击刷新
			// Receivers compare this payload with their own tag to decide whether to reload.
			RefreshManager.notifyPhoto(
					RefreshManager.RefreshType.HEAD_REFRESH, currentTag);
			//设置是否是夜间模式
			if (BSBDQJApplication.nightMode == 8737) {
				// The same progress-bar choice is made in onRefresh when a ROCKET_REFRESH with
				// false arrives.
				nightProgress.setVisibility(View.VISIBLE);
				dayProgress.setVisibility(View.GONE);
			} else {
				nightProgress.setVisibility(View.GONE);
				dayProgress.setVisibility(View.VISIBLE);
			}
			refreshIcon.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * The steps are: hide the current tab's view; start or reuse the child for tag; detach the
	 * cached view if the child now returns a different one; then cache, show, focus and attach the
	 * new view.
	 */
	private void switchTab(String tag, Intent i) {

		if (currentTag != null) {
			View v = tabViews.get(currentTag);
			if (v != null)
				v.setVisibility(View.GONE);
		}
		currentTag = tag;
		View oldView = tabViews.get(tag);

		// LocalActivityManager keeps one child per id, so switching back to a tag returns that
		// child's window.
		Window w = getLocalActivityManager().startActivity(tag, i);
		View view = w.getDecorView();

		if ((view != oldView) && (oldView != null)
				&& (oldView.getParent() != null)) {
			((ViewGroup) oldView.getParent()).removeView(oldView);
		}
		tabViews.put(tag, view);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.setFocusableInTouchMode(true);
			((ViewGroup) view)
					.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

			// The view is attached only when it has no parent; adding a view that already has one
			// throws IllegalStateException.
			if (view.getParent() == null) {
				contentLayout.addView(view, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			}
			view.requestFocus();
		}
	}

	private void showRocketTab() {
		Intent i = new Intent(this, CHotCommentRocketsActivity.class);
		switchTab(TAG_ROCKET, i);
	}

	private void showNewsTab() {
		Intent i = new Intent(this, CHotCommentNewsActivity.class);
		switchTab(TAG_NEWS, i);
	}

	@SuppressLint("ResourceAsColor")
	public void applyTheme(int isDay) {

		// Only 4370 selects the day resources. Every other value, including 8737, gets the dark
		// title bar and night selectors.
		if (4370 == isDay) {
			titleBar.setBackgroundColor(getResources().getColor(
					R.color.titile_background_color));
			radioLayout.setBackgroundResource(R.drawable.menu_bg);

			newsRadio.setBackgroundResource(R.drawable.bottom_title_day_style);
			newsRadio.setTextColor(loadColorStateList(R.color.top_text_day_selector));
			newsRadio.setPadding(DensityUtil.dip2px(this, 15.0F), 0, 0, 0);
			rocketRadio.setBackgroundResource(R.drawable.bottom_title_day_style);
			rocketRadio.setTextColor(loadColorStateList(R.color.top_text_day_selector));
			rocketRadio.setPadding(DensityUtil.dip2px(this, 15.0F), 0, 0, 0);
			refreshIcon.setImageResource(R.drawable.refresh);
		} else {
			titleBar.setBackgroundColor(Color.parseColor("#292929"));
			radioLayout.setBackgroundResource(R.drawable.menu_bg_night);
			newsRadio.setBackgroundResource(R.drawable.bottom_title_night_style);
			newsRadio.setTextColor(loadColorStateList(R.color.top_text_night_selector));
			newsRadio.setPadding(DensityUtil.dip2px(this, 15.0F), 0, 0, 0);
			rocketRadio.setBackgroundResource(R.drawable.bottom_title_night_style);
			rocketRadio.setTextColor(loadColorStateList(R.color.top_text_night_selector));
			rocketRadio.setPadding(DensityUtil.dip2px(this, 15.0F), 0, 0, 0);
			refreshIcon.setImageResource(R.drawable.refresh_night);

		}

	}

	@Override
	public void onRefresh(RefreshManager.RefreshType refreshType, final Object obj) {
		switch (refreshType) {

		case ROCKET_REFRESH:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// true restores the refresh icon; false hides it and shows the progress bar
					// that matches nightMode.
					final Boolean visiable = (Boolean) obj;
					if (visiable) {
						dayProgress.setVisibility(View.GONE);
						nightProgress.setVisibility(View.GONE);
						refreshIcon.setVisibility(View.VISIBLE);
					} else {
						if (BSBDQJApplication.nightMode == 8737) {
							nightProgress.setVisibility(View.VISIBLE);
							dayProgress.setVisibility(View.GONE);
						} else {
							nightProgress.setVisibility(View.GONE);
							dayProgress.setVisibility(View.VISIBLE);
						}
						refreshIcon.setVisibility(View.GONE);
					}
				}
			});

			break;

		case MODE_CHANGE_LISTENER:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The payload is passed to applyTheme unchanged, so the same 4370 check
					// applies.
					final int isDay = (Integer) obj;

					applyTheme(isDay);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null when the resource is missing, because the exception is caught and only printed.
	 */
	public ColorStateList loadColorStateList(int rid) {
		ColorStateList colorStateList = null;
		try {
			Resources resource = getBaseContext().getResources();
			colorStateList = resource.getColorStateList(rid);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return colorStateList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "@main onDestory");

		// These remove the same two listeners added in onCreate.
		RefreshManager.removeSideListener(this);
		RefreshManager.removeFavoriteListener(this);
	}

}
