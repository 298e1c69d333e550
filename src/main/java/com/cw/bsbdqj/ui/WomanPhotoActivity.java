/*
 * Photo section screen that hosts three child activities (LovelyActivity, SexActivity,
 * WomanCollectActivity) inside one container and swaps between them with radio-style tab buttons.
 * onCreate inflates the layout and may show a network dialog. It then finds the views and applies
 * the current day/night theme, wires the buttons, and opens the first tab. Each tab's child
 * activity is started through the local activity manager, and its window root is kept in a map by
 * tag, so a switch hides the previous root and shows or attaches the new one. Theme changes arrive
 * through RefreshManager, which this screen joins in onCreate and leaves in onDestroy.
 */
package com.cw.bsbdqj.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.launcher.GameCenterLauncher;
import cn.mibetia.gamecenter.launcher.ViewClickListener;

import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.resources.Constants;
import com.cw.bsbdqj.base.BaseActivityGroup;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.bsbdqj.network.NetworkUtils;
import com.cw.app.util.AppConfig;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class WomanPhotoActivity extends BaseActivityGroup implements
		View.OnClickListener, RefreshManager.RefreshListener {

	protected static final String TAG = WomanPhotoActivity.class
			.getSimpleName();

	private static final String TAB_LOVELY_TAG = "tab_lovely";
	private static final String TAB_SEX_TAG = "tab_sex";
	private static final String TAB_FAV_TAG = "tab_fav";

	/**
	 * Window root view of each child activity, keyed by tab tag; switchTab overwrites the entry
	 * whenever the manager returns a different root for the same tag.
	 */
	private Map<String, View> tabViews = new HashMap<String, View>();
	private String currentTag; // 保存当前选中的Tab
	private RadioButton lovelyButton, sexButton, favButton; // 可爱、性感、收藏按钮
	private LinearLayout contentContainer, tabLayout; // 内容容器,用于存放当前显示的插件
	private TextView titleView;
	private RelativeLayout headerLayout;

	/**
	 * Static and shared by every instance; assigned only in initViews when AppConfig.sizes[0] is
	 * 1, so otherwise it keeps its earlier value, null at first.
	 */
	public static LinearLayout adContainer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_lib);
		// The helper may return null, in which case no dialog appears and setup simply continues;
		// show() does not wait for the user.
		AlertDialog.Builder net = NetworkUtils.createNetworkDialog(this);
		if (net != null) {
			net.show();
		}

		// initViews must run first, because bindClickListeners and selectDefaultTab use the
		// buttons it looks up.
		initViews();
		bindClickListeners();
		selectDefaultTab();

		RefreshManager.addFavoriteListener(this);
	}

	// 默认选中第一个Tab
	public void selectDefaultTab() {
		showLovelyTab();
		// After a 1000 ms delay on this thread's handler, the three check states are set to the
		// first tab again, regardless of which tab is showing by then.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				lovelyButton.setChecked(true);
				sexButton.setChecked(false);
				favButton.setChecked(false);
			}
		}, 1000);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		lovelyButton = (RadioButton) findViewById(R.id.photo_lovely_btn);
		sexButton = (RadioButton) findViewById(R.id.photo_sex_btn);
		favButton = (RadioButton) findViewById(R.id.photo_fav_btn);
		contentContainer = (LinearLayout) findViewById(R.id.photo_container_layout);

		titleView = (TextView) findViewById(R.id.head_title_tv);
		headerLayout = (RelativeLayout) findViewById(R.id.head_relatlayout);
		tabLayout = (LinearLayout) findViewById(R.id.photo_tab_layout);

		titleView.setText("妹纸");
		// Only when the first entry of AppConfig.sizes is 1 is the ad area looked up and the
		// game-center check started; the callback appends any returned view and makes the area
		// visible.
		if (AppConfig.sizes[0] == 1) {
			Log.i("BANNERPOSTION", AppConfig.sizes + "");
			adContainer = (LinearLayout) findViewById(R.id.ad_linearlayout);

			GameCenterLauncher.checkGameCenterState(this, Constants.platformId,
					new ViewClickListener() {
						@Override
						public void onViewClick(View view) {
							if (view == null) return; // 没有广告时回调null（在请求线程上）
							adContainer.addView(view);
							adContainer.setVisibility(View.VISIBLE);
						}
					});
		}

		// Called last, because applyTheme dereferences titleView, headerLayout, tabLayout and all
		// three buttons found above.
		applyTheme(BSBDQJApplication.nightMode);
	}

	/**
	 * 设置点击监听
	 */
	private void bindClickListeners() {
		lovelyButton.setOnClickListener(this);
		sexButton.setOnClickListener(this);
		favButton.setOnClickListener(this);
	}

	/**
	 * Hides the previous tab's root, then starts this tag's child activity through the local
	 * activity manager and makes its window root visible in contentContainer. For example, going
	 * from tab_lovely to tab_sex sets the lovely root to GONE. Coming back to tab_lovely then
	 * hides the sex root and shows the lovely root again, attaching it only if it has no parent.
	 */
	private void switchTab(String tag, Intent intent) {

		if (null != currentTag) {
			View currentTabView = tabViews.get(currentTag);
			if (null != currentTabView) {
				currentTabView.setVisibility(View.GONE);
			}
		}
		currentTag = tag;
		View originView = tabViews.get(tag);

		Window window = getLocalActivityManager().startActivity(tag, intent);

		View decorView = window.getDecorView();

		// If a tag seen before now yields a new window root, the old root is detached from its
		// parent so the container holds only the current one.
		if (decorView != originView && originView != null
				&& originView.getParent() != null) {

			((ViewGroup) (originView.getParent())).removeView(originView);
		}
		tabViews.put(tag, decorView);

		if (decorView != null) {
			decorView.setVisibility(View.VISIBLE);
			decorView.setFocusableInTouchMode(true);
			((ViewGroup) decorView)
					.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			// Attach only when unparented; a root kept from an earlier switch is already in the
			// container, and adding it again would throw IllegalStateException.
			if (decorView.getParent() == null) {
				contentContainer.addView(decorView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			decorView.requestFocus();
		}
	}

	/**
	 * 显示“可爱”
	 */
	private void showLovelyTab() {
		lovelyButton.setChecked(true);
		sexButton.setChecked(false);
		favButton.setChecked(false);
		Intent intent = new Intent(this, LovelyActivity.class);
		switchTab(TAB_LOVELY_TAG, intent);
	}

	/**
	 * 显示“性感”
	 */
	private void showSexTab() {
		sexButton.setChecked(true);
		lovelyButton.setChecked(false);
		favButton.setChecked(false);
		Intent intent = new Intent(this, SexActivity.class);
		switchTab(TAB_SEX_TAG, intent);
	}

	/**
	 * 显示“收藏”
	 */
	private void showFavTab() {
		sexButton.setChecked(false);
		lovelyButton.setChecked(false);
		favButton.setChecked(true);
		Intent intent = new Intent(this, WomanCollectActivity.class);
		switchTab(TAB_FAV_TAG, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_lovely_btn:
			showLovelyTab();
			break;
		case R.id.photo_sex_btn:
			showSexTab();
			break;
		case R.id.photo_fav_btn:
			showFavTab();
			break;
		case R.id.title_left_iv:
			finish();
		default:
			break;
		}
	}

	/**
	 * Any value other than 8737 selects the day colors; button text colors come from color-state
	 * resources, so they follow each button's state.
	 */
	public void applyTheme(int theme) {
		// 8737 表示夜间模式
		if (theme == 8737) {
			titleView.setTextColor(Color.parseColor("#666666"));
			headerLayout.setBackgroundColor(Color.parseColor("#292929"));
			tabLayout.setBackgroundColor(Color.parseColor("#292929"));
			lovelyButton.setBackgroundResource(R.drawable.photo_lib_btn_night);
			sexButton.setBackgroundResource(R.drawable.photo_lib_btn_night);
			favButton.setBackgroundResource(R.drawable.photo_lib_btn_night);
			
			lovelyButton.setTextColor(loadColorStateList(R.color.photo_btn_text_color_night));
			sexButton.setTextColor(loadColorStateList(R.color.photo_btn_text_color_night));
			favButton.setTextColor(loadColorStateList(R.color.photo_btn_text_color_night));

		} else {
			headerLayout.setBackgroundColor(getResources().getColor(
					R.color.titile_background_color));
			titleView.setTextColor(Color.parseColor("#ffffff"));
			tabLayout.setBackgroundColor(getResources().getColor(
					R.color.titile_background_color));
			lovelyButton.setBackgroundResource(R.drawable.photo_lib_btn_day);
			sexButton.setBackgroundResource(R.drawable.photo_lib_btn_day);
			favButton.setBackgroundResource(R.drawable.photo_lib_btn_day);
			
			lovelyButton.setTextColor(loadColorStateList(R.color.photo_btn_text_color_day));
			sexButton.setTextColor(loadColorStateList(R.color.photo_btn_text_color_day));
			favButton.setTextColor(loadColorStateList(R.color.photo_btn_text_color_day));
		}
	}
	
	/**
	 * Returns null after printing the stack trace when the resource id is not found; applyTheme
	 * passes the result straight to setTextColor.
	 */
	public ColorStateList loadColorStateList(int resId) {
		try {
			ColorStateList tempList = null;
			Resources res = getBaseContext().getResources();
			tempList = res.getColorStateList(resId);
			return tempList;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch reaching this activity is forwarded to whichever child activity the local
		// manager currently shows, and that child's result is returned.
		return getCurrentActivity().onTouchEvent(event);
	}

	@Override
	public void onRefresh(RefreshManager.RefreshType type, final Object obj) {
		switch (type) {
		case MODE_CHANGE_LISTENER:
			// The theme update is posted to the UI thread, whatever thread RefreshManager calls
			// from; obj must be a non-null Integer theme code, or the cast and unboxing throw.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int theme = (Integer) obj;
					applyTheme(theme);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addFavoriteListener registration made in onCreate.
		RefreshManager.removeFavoriteListener(this);
	}

}
