/*
 * Hosts three photo tabs inside an activity group. Each tab is a child activity started through
 * the LocalActivityManager and shown in one shared LinearLayout container. The three tab buttons
 * call showLovelyTab, showSexTab or showFavTab, which restyle the buttons and hand a tag and
 * Intent to switchTab. switchTab hides the visible tab, starts the child for that tag and attaches
 * its decor view if it has no parent. tabViews maps each tag to its last decor view and currentTab
 * names the visible one. On creation a network dialog is shown if NetworkUtils returns one, and
 * then the lovely tab opens.
 */
package com.cw.bsbdqj.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.bsbdqj.R;
import com.cw.bsbdqj.base.BaseActivityGroup;
import com.cw.bsbdqj.network.NetworkUtils;
import com.cwmob.sdk.j.e;

import java.util.HashMap;
import java.util.Map;

public class PhotoLibActivity extends BaseActivityGroup implements View.OnClickListener {

	private static final String TAB_FAV = "tab_fav";
	private static final String TAB_SEX = "tab_sex";
	private static final String TAB_LOVELY = "tab_lovely";
	protected static final String TAG = PhotoLibActivity.class.getSimpleName();
	private Button lovelyButton, sexButton, favButton;
	private LinearLayout container;
	/**
	 * Keyed by the TAB_ constants; views stay in the container after being hidden, so switching
	 * back only makes them visible again.
	 */
	private Map<String, View> tabViews = new HashMap<String, View>();
	private String currentTab;
    private TextView  titleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_lib);

		AlertDialog.Builder netWork = NetworkUtils.createNetworkDialog(this);
		if (null != netWork) {
			netWork.show();
		}

		initViews();
		initListeners();
		showLovelyTab();
	}

	private void initViews() {
        titleView = (TextView) findViewById(R.id.title_content_tv);
        titleView.setText(R.string.classisy_2);

		lovelyButton = (Button) findViewById(R.id.photo_lovely_btn);
		sexButton = (Button) findViewById(R.id.photo_sex_btn);
		favButton = (Button) findViewById(R.id.photo_fav_btn);
		container = (LinearLayout) findViewById(R.id.photo_container_layout);
		
		findViewById(R.id.title_left_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.title_left_iv).setOnClickListener(this);

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_linearlayout);
		adLayout.addView(e.bb(this));

	}

	private void initListeners() {
		lovelyButton.setOnClickListener(this);
		sexButton.setOnClickListener(this);
		favButton.setOnClickListener(this);
	}

	/**
	 * If the manager returns a new decor view for a tag, the old view is removed from its parent
	 * first, so the container never holds two views for one tab.
	 */
	private void switchTab(String tag, Intent intent) {
		if (null != currentTab) {
			View currentView = tabViews.get(currentTab);
			if (currentView != null) {
				currentView.setVisibility(View.GONE);
			}
		}

		currentTab = tag;
		View originView = tabViews.get(tag);
		Window window = getLocalActivityManager().startActivity(tag, intent);
		View decorView = window.getDecorView();
		if (decorView != originView && originView != null && originView.getParent() != null) {
			((ViewGroup) originView.getParent()).removeView(originView);
		}
		tabViews.put(tag, decorView);

		if (decorView != null) {
			decorView.setVisibility(View.VISIBLE);
			decorView.setFocusableInTouchMode(true);
			((ViewGroup) decorView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			if (decorView.getParent() == null) {
				container.addView(decorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			decorView.requestFocus();
		}
	}

	private void showLovelyTab() {
		// The selected button gets the _sel background and opaque white text (0xffffffff), and the
		// other two get _nor and opaque grey (0xff565656); the other show methods follow the same
		// pattern.
		lovelyButton.setBackgroundResource(R.drawable.photo_lib_btn_sel);
		lovelyButton.setTextColor(0xffffffff);
		sexButton.setBackgroundResource(R.drawable.photo_lib_btn_nor);
		sexButton.setTextColor(0xff565656);
		favButton.setBackgroundResource(R.drawable.photo_lib_btn_nor);
		favButton.setTextColor(0xff565656);
		switchTab(TAB_LOVELY, new Intent(this, LovelyActivity.class));
	}

	private void showSexTab() {
		lovelyButton.setBackgroundResource(R.drawable.photo_lib_btn_nor);
		lovelyButton.setTextColor(0xff565656);
		sexButton.setBackgroundResource(R.drawable.photo_lib_btn_sel);
		sexButton.setTextColor(0xffffffff);
		favButton.setBackgroundResource(R.drawable.photo_lib_btn_nor);
		favButton.setTextColor(0xff565656);
		switchTab(TAB_SEX, new Intent(this, SexActivity.class));
	}

	private void showFavTab() {
		lovelyButton.setBackgroundResource(R.drawable.photo_lib_btn_nor);
		lovelyButton.setTextColor(0xff565656);
		sexButton.setBackgroundResource(R.drawable.photo_lib_btn_nor);
		sexButton.setTextColor(0xff565656);
		favButton.setBackgroundResource(R.drawable.photo_lib_btn_sel);
		favButton.setTextColor(0xffffffff);
		switchTab(TAB_FAV, new Intent(this, PhotoLibFavActivity.class));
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
		case  R.id.title_left_iv:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断用户是否按下的是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		}
		// Every key is consumed; back finishes the whole group rather than a child tab.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reach this activity only when no view handles them, and they are passed on to
		// the child activity of the current tab.
		return getCurrentActivity().onTouchEvent(event);
	}
}
