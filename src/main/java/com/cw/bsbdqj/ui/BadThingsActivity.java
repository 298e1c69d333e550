/*
 * Hosts two child activities, a news list and a rocket screen, inside one ActivityGroup, switched
 * by two radio buttons in the title bar. Each switch goes through switchTab, which starts or
 * reuses the child through the local activity manager and swaps its window view into the
 * container, recording the visible tab in the static currentTag. The refresh button sends a head
 * refresh for that tag through RefreshManager and shows a spinner until a rocket-refresh
 * notification ends it. Mode-change notifications reapply the day or night theme on the UI thread.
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

/**
 *
 * 装逼事的界面
 *
 */
@SuppressWarnings("deprecation")
public class BadThingsActivity extends ActivityGroup implements View.OnClickListener, RefreshManager.RefreshListener{


    private static final String TAG = BadThingsActivity.class.getSimpleName();
	public  static final int MODE_FLAGS = 514;
	public static final String TAB_ROCKET_TAG = "tag_badthings_rocket";
	public static final String TAB_NEWS_TAG = "tag_badthings_news";
	/**
	 * Static, so every instance shares it and it outlives this activity; it is passed to
	 * notifyPhoto with each head refresh.
	 */
	public static String currentTag = null;
    /**
     * Maps each tab tag to the decor view last inserted for it, so a switch can hide the previous
     * tab and detach a stale view.
     */
    private Map<String, View>tagViews = new HashMap<String, View>();
	// 最上面按钮
	private RadioButton newsRadio;
	private RadioButton rocketRadio;

	private ImageView refreshButton;

	private ProgressBar dayProgress;

	private ProgressBar nightProgress;

	private LinearLayout tabContainer;

	private LinearLayout radioLayout;

	private RelativeLayout titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_connotation);

		// Views must be bound before showNewsTab, which adds into tabContainer, and before
		// applyTheme.
		initViews();//初始化控件
		showNewsTab();
		// onDestroy removes both of these registrations.
		RefreshManager.addSideListener(this);
        RefreshManager.addFavoriteListener(this);
		applyTheme(BSBDQJApplication.nightMode);
	}
	public void initViews(){
		tabContainer = (LinearLayout) findViewById(R.id.connotationID);
		newsRadio = (RadioButton) findViewById(R.id.head_left_new);
		rocketRadio = (RadioButton) findViewById(R.id.head_right_rocket);
		refreshButton = (ImageView) findViewById(R.id.head_right_iv);
		dayProgress = (ProgressBar)findViewById(R.id.head_pb_day);
		nightProgress = (ProgressBar)findViewById(R.id.head_pb_night);
		titleBar = (RelativeLayout)findViewById(R.id.Head_Title_ID);
		radioLayout = (LinearLayout)findViewById(R.id.Radio_Layout_Id);
		// Both spinners start hidden; one replaces the refresh button only while a refresh runs.
		dayProgress.setVisibility(View.GONE);
		nightProgress.setVisibility(View.GONE);
		// 注册监听器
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
			// After notifying, the button is hidden and the spinner for the current mode shown;
			// they swap back when onRefresh gets ROCKET_REFRESH with true.
			RefreshManager.notifyPhoto(RefreshManager.RefreshType.HEAD_REFRESH,currentTag);		 //通知刷新界面
				// 8737 表示夜间模式
				if(BSBDQJApplication.nightMode == 8737)
				{
					nightProgress.setVisibility(View.VISIBLE);
					dayProgress.setVisibility(View.GONE);
				}else
				{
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
     * Hides the previous tab's view, then starts the child under tag, which the local activity
     * manager reuses if that id already runs. If the returned decor view differs from the one
     * stored for the tag, the old view is detached so the container never holds two views for one
     * tab. The new view is stored, shown, made focusable and added full size only when it has no
     * parent. Example: news, rocket, news hides the rocket view and shows the stored news view
     * without adding it twice.
     */
    private void switchTab(final String tag,final Intent intent)
    {
    	if (currentTag != null)
    	{
    		View currentView = tagViews.get(currentTag);
    		if (currentView != null) {
    			currentView.setVisibility(View.GONE);
    		}
        }
        currentTag = tag;
        View originView = tagViews.get(tag);
        Window window = getLocalActivityManager().startActivity(tag, intent);
        View decorView = window.getDecorView();
        if(decorView != originView && originView != null && originView.getParent() != null)
            ((ViewGroup)originView.getParent()).removeView(originView);
        tagViews.put(tag, decorView);
        if (decorView != null) {
            decorView.setVisibility(View.VISIBLE);
            decorView.setFocusableInTouchMode(true);
            ((ViewGroup) decorView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            if (decorView.getParent() == null)
                tabContainer.addView(decorView,new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            decorView.requestFocus();
        }
    }

    /**
	 * 显示Rocket Tab
	 */
	private void showRocketTab()
	{
		Intent intent = new Intent(this,BadThingsRocketActivity.class);
	    switchTab(TAB_ROCKET_TAG,intent);
	}


	private void showNewsTab()
	{
		Intent intent = new Intent(this,BadThingsNewsActivity.class);
        switchTab(TAB_NEWS_TAG,intent);

	}


	@Override
	public void onRefresh(RefreshManager.RefreshType refreshType, final Object obj) {
		// Both cases post to the UI thread so views are only changed there, whatever thread sent
		// the notification.
		switch (refreshType) {
		case ROCKET_REFRESH:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// obj must be a Boolean here: true ends the refresh state and restores the
					// button, false shows the spinner for the current mode; a null would fail on
					// unboxing.
					Boolean visiable = (Boolean)obj;
					if(visiable)
					{
						dayProgress.setVisibility(View.GONE);
						nightProgress.setVisibility(View.GONE);
						refreshButton.setVisibility(View.VISIBLE);
					}else
					{
						if(BSBDQJApplication.nightMode== 8737)
						{
							nightProgress.setVisibility(View.VISIBLE);
							dayProgress.setVisibility(View.GONE);
						}else
						{
							nightProgress.setVisibility(View.GONE);
							dayProgress.setVisibility(View.VISIBLE);
						}
						refreshButton.setVisibility(View.GONE);
					}
				}
			});
			break;
		case MODE_CHANGE_LISTENER:
		{
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// obj carries the new mode as an Integer and goes straight to applyTheme.
					int isNight = (Integer)obj;
					applyTheme(isNight);

				}
			});
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Only 4370 selects the day look; any other value, 8737 included, gets the night title color,
	 * backgrounds, text selectors and refresh icon. Each branch sets the 15 dp left padding again
	 * after changing backgrounds, since a background drawable can bring its own padding.
	 */
	@SuppressLint("NewApi")
	public void applyTheme(int isNight) {

		// 4370 表示日间模式
		if(4370 == isNight)
		{
			titleBar.setBackgroundColor(getResources().getColor(R.color.titile_background_color));//标题背景色
			radioLayout.setBackgroundResource(R.drawable.menu_bg);
			newsRadio.setBackgroundResource(R.drawable.bottom_title_day_style);
			newsRadio.setTextColor(resolveColorStateList(R.color.top_text_day_selector));
			newsRadio.setPadding(DensityUtil.dip2px(this, 15), 0, 0, 0);
			rocketRadio.setBackgroundResource(R.drawable.bottom_title_day_style);
			rocketRadio.setTextColor(resolveColorStateList(R.color.top_text_day_selector));
			rocketRadio.setPadding(DensityUtil.dip2px(this, 15), 0, 0, 0);
			refreshButton.setImageResource(R.drawable.refresh);
		}else
		{
			titleBar.setBackgroundColor(Color.parseColor("#292929"));//标题背景色
			radioLayout.setBackgroundResource(R.drawable.menu_bg_night);
			newsRadio.setBackgroundResource(R.drawable.bottom_title_night_style);
			newsRadio.setTextColor(resolveColorStateList(R.color.top_text_night_selector));
			newsRadio.setPadding(DensityUtil.dip2px(this, 15), 0, 0, 0);
			rocketRadio.setBackgroundResource(R.drawable.bottom_title_night_style);
			rocketRadio.setTextColor(resolveColorStateList(R.color.top_text_night_selector));
			rocketRadio.setPadding(DensityUtil.dip2px(this, 15), 0, 0, 0);
			refreshButton.setImageResource(R.drawable.refresh_night);
		}

	}

	public void onThemeResourceChanged(int resid) {

	}

	/**
	 * Reads the list from the base context's resources; if the id is missing the exception is
	 * printed and null is returned.
	 */
	public ColorStateList resolveColorStateList(int resId) {
		ColorStateList colorStateList = null;
		Resources resource = null;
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
		Logger.i(TAG, "@main onDestory");

        RefreshManager.removeSideListener(this);
        RefreshManager.removeFavoriteListener(this);
	}
}
