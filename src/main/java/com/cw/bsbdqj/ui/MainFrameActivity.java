/*
 * Hosts several content pages as embedded activities inside one ActivityGroup and switches between
 * them from a bottom row of radio buttons, saving the chosen tab in Preferences and restoring it
 * half a second after creation. Touch dispatch watches vertical swipes to slide the bottom bar in
 * or out. Background threads animate the bar by posting height steps to the main-thread handler,
 * and the same handler toggles ad containers held in static fields of other page activities. When
 * the network is available, onCreate also reorders the bar, applies the day or night theme,
 * registers with RefreshManager and checks the version. The version reply can fill
 * AppConfig.sizes, open a draggable floating button that launches the game center, and show an
 * update dialog; lifecycle callbacks hide, show and finally remove that floating window.
 */
package com.cw.bsbdqj.ui;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.mibetia.gamecenter.launcher.GameInfo;
import cn.mibetia.gamecenter.launcher.GameListListener;
import cn.mibetia.gamecenter.launcher.GameCenterLauncher;

import com.cw.resources.BSBDQJApplication;
import com.cw.resources.Constants;
import com.cw.resources.R;
import com.cw.bsbdqj.base.ActivityStack;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.app.model.BaseResponse;
import com.cw.app.model.VersionResponse;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.NetworkUtils;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.bsbdqj.manager.RefreshManager.RefreshListener;
import com.cw.bsbdqj.manager.RefreshManager.RefreshType;
import com.cw.app.util.AppConfig;
import com.cw.app.util.DensityUtil;
import com.cw.app.util.Logger;
import com.cw.app.util.Preferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 文件描述：主要活动类，用来切换各种Tab
 */
public class MainFrameActivity extends ActivityGroup implements View.OnClickListener,
        RefreshListener {
    private final static String TAG = MainFrameActivity.class.getSimpleName();
    /**
     * Sent once at the end of onCreate, and only when the network is available; the handler just
     * logs it.
     */
    public static final int WHAT_GET_AD_DATA = 0x205;// 获取广告数据
    /**
     * screen的高度
     */
    public static int screenHeight = 0;
    /**
     * 屏幕左边开始的x坐标
     */
    public static int screenX =0;
    /**
     * 更新弹出框是否显示
     */
    public static boolean forceUpdateShown=false;
    /**
     * 怕死糗事
     */
    public static final String TAG_BADTHING = "tag_badthing"; // 怕死糗事
    /**
     * 内涵段子
     */
    public static final String TAG_CONNOTATION = "tag_connotation"; // 内涵段子
    /**
     * 美女图库
     */
    public static final String TAG_GIRL = "tag_girl"; // 美女图库
    /**
     * 更多设置
     */
    public static final String TAG_MORE = "tag_more"; // 更多设置
    /**
     * 动漫天堂
     */
    public static final String TAG_CARTOON = "tag_cartoon"; // 动漫天堂
    /** 天天热评 */
    public static final String TAG_HOT_COMMENT = "tag_HotComment"; // 天天热评
    /**
     * 怕死糗事
     */
    public static final int TAB_BADTHING = 5;
    /**
     * 内涵段子
     */
    public static final int TAB_CONNOTATION=3;
    /**
     * 动漫天堂
     */
    public static final int TAB_CARTOON=2;
    /**
     * 天天热评
     */
    public static final int TAB_HOT_COMMENT=4;
    /**
     * 美女图库
     */
    public static final int TAB_GIRL = 1;
    /**
     * 更多设置
     */
    public static final int TAB_MORE = 6;
    /**
     * 主容器
     */
    private LinearLayout contentLayout;
    /**
     * 底部切换按钮的容器
     */
    private LinearLayout radioLayout;
    /**
     * 底部的按钮 0:怕死糗事 1:内涵段子 2:美女图库 3:其他设置 4:动漫天堂 5:天天热评
     */
    private RadioButton tabBadthing, tabConnotation, tabGirl, tabMore,tabCartoon,tabHotComment;
    /**
     * 底部按钮的布局
     */
    private View tabLayout;
    /**
     * 底部按钮的布局的高
     */
    private int tabLayoutHeight;
    /**
     * 当前显示的Tab的tag
     */
    private String currentTag;
    /**
     * Assigned in onCreate after initViews and initAds; switchTab, applyCustomNavBar and the
     * selected-item helpers all read it, so none of them may run before that assignment.
     */
    private Preferences preferences;

    /**
     * Stays null until showFloatWindow runs; onDestroy removes the floating window only when both
     * this and floatLayout are set.
     */
    private WindowManager windowManager;
    /**
     * Kept as a field so the drag handler can change x and y and pass the same object back to
     * updateViewLayout.
     */
    private WindowManager.LayoutParams floatParams;
    private LinearLayout floatLayout;
    /**
     * Tab selection and onResume/onPause change its visibility, always after a null check, because
     * it exists only once the version reply enables the floating window.
     */
    private ImageView floatView;// 跳转游戏中心的球
    /**
     * Raw screen coordinates recorded on ACTION_DOWN; on ACTION_UP they are overwritten with the
     * distance moved, so they hold positions only between a press and its release.
     */
    private float pressRawX, pressRawY;
    /**
     * Cleared as soon as a move passes the drag threshold, so the release after a drag does not
     * open the game center; every ACTION_UP sets it back to true.
     */
    private Boolean floatClickable = true;
    /**
     * 底部按钮栏是否显示
     */
    private AtomicBoolean tabVisible;
    /**
     * Only read inside onCreate to choose between the no-network dialog and the full start-up
     * path.
     */
    private boolean isNetworkAvailable = false;
    /**
     * 各个Tab页面的视图，按tag保存
     */
    private Map<String, View> viewsByTag = new HashMap<String, View>();
    /**
     * 悬浮窗是否暂时隐藏
     */
    private boolean floatViewSuppressed = false;

    /** 主界面是否处于活动状态 */
    public static boolean isActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getWindow().getDecorView().setBackgroundDrawable(null);

        setContentView(R.layout.activity_main);
        // Public static flag that other classes can read; onDestroy clears it.
        isActive = true;
        // Must run before anything that touches the tab buttons, tabLayout or tabVisible,
        // including the delayed switchTab and applyCustomNavBar below.
        initViews();
        initAds();
        preferences = Preferences.getInstance(this);
        // The saved tab is opened 500 ms later through the handler; onDestroy's
        // removeCallbacksAndMessages drops this runnable if the activity is destroyed first.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                switchTab(getSelectedItem());

            }
        }, 500);

        Logger.info(TAG, "onCreate");
        isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);
        // Without a network only the dialog is shown: the bar order, theme, RefreshManager
        // listeners and version check in the else branch are skipped for this run.
        if (!isNetworkAvailable) {
            NetworkUtils.createNoNetworkDialog(this).show();
        } else {
            // The network type sets the application-wide loggingEnabled flag, true on wifi and
            // false on mobile; any other type leaves it unchanged and shows no toast.
            if (NetworkUtils.getNetworkType(this) == BaseActivity.WIFI_NETWORK) {
                Toast.makeText(this, "您正在使用wifi网络", Toast.LENGTH_LONG).show();
                BSBDQJApplication.loggingEnabled = true;
            } else if (NetworkUtils.getNetworkType(this) == BaseActivity.MOBILE_NETWORK) {
                Toast.makeText(this, "您正在使用移动网络", Toast.LENGTH_LONG).show();
                BSBDQJApplication.loggingEnabled = false;

            }

        applyCustomNavBar();
            // 初始化主题
            applyTabTheme();
            // This activity is registered under two listener roles; onRefresh reacts only to
            // MODE_CHANGE_LISTENER and CUSTOM_NAV_BAR.
            RefreshManager.addFavoriteListener(this);
            RefreshManager.setSecondaryListener(this);
            // 检查版本
            checkVersion();
            handler.sendEmptyMessage(WHAT_GET_AD_DATA);
        }

    }

    /**
     * Clears the shared list first so a repeated call does not keep earlier games. The loader
     * callback appends any non-null list and notifies ADS_LISTENER only when the list is
     * non-empty, so an empty or null result sends no notification.
     */
    private void initAds() {
        BSBDQJApplication.listeners.clear();
        GameCenterLauncher.refreshGameCenter(this, Constants.platformId);
        GameCenterLauncher.loadGameList(this, Constants.platformId,
                new GameListListener() {

                    @Override
                    public void onGameListLoaded(List<GameInfo> games) {

                        if (games != null) {
                            BSBDQJApplication.listeners.addAll(games);
                        }
                        if (BSBDQJApplication.listeners.size() > 0) {
                            RefreshManager.notifyWeibo(
                                    RefreshType.ADS_LISTENER,
                                    BSBDQJApplication.listeners);
                        }
                    }

                }); // 获取广告
    }

    /**
     * 初始化顶部和底部视图
     */
    public void initViews() {
        // Looks up the six tab buttons and gives all of them this activity as click listener, so
        // onClick is the single entry for taps.
        contentLayout = (LinearLayout) findViewById(R.id.main_contant_layout);
        radioLayout = (LinearLayout) findViewById(R.id.main_radio);
        tabBadthing = (RadioButton) findViewById(R.id.rb_tab1);
        tabConnotation = (RadioButton) findViewById(R.id.rb_tab2);
        tabGirl = (RadioButton) findViewById(R.id.rb_tab3);
        tabMore = (RadioButton) findViewById(R.id.rb_tab4);
        tabCartoon = (RadioButton) findViewById(R.id.rb_tab5);
        tabHotComment = (RadioButton) findViewById(R.id.rb_tab6);
        tabBadthing.setOnClickListener(this);
        tabConnotation.setOnClickListener(this);
        tabGirl.setOnClickListener(this);
        tabMore.setOnClickListener(this);
        tabCartoon.setOnClickListener(this);
        tabHotComment.setOnClickListener(this);

        tabLayout = findViewById(R.id.main_tab_layout);
        // The bar starts visible; setTabVisible compares against this flag so repeated swipes in
        // one direction start only one animation.
        tabVisible = new AtomicBoolean(true);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabLayout
                .getLayoutParams();
        // The full height that showTabBar animates back to, taken straight from the layout params;
        // it is a pixel height only when the layout declares a fixed size.
        tabLayoutHeight = params.height;
    }

    final private static int WHAT_UPDATE_TAB_HEIGHT = 0x11;
    private static final int WHAT_SHOW_PAGE = 0x12;
    private static final int WHAT_HIDE_PAGE = 0x13;
    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread; the animation threads use it to change views from outside that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // arg1 carries the new bar height in pixels; hideTabBar and showTabBar send eleven
                // of these per animation.
                case WHAT_UPDATE_TAB_HEIGHT:
                    FrameLayout.LayoutParams buttomParams = (FrameLayout.LayoutParams) tabLayout
                            .getLayoutParams();
                    buttomParams.height = msg.arg1;
                    tabLayout.setLayoutParams(buttomParams);
                    break;
                // Sent when the bar is hidden, so the ad containers of the girl or bad-thing pages
                // appear only while the bar is out of view; other tabs are ignored.
                case WHAT_SHOW_PAGE:
                    if (TAG_GIRL.equals(currentTag)) {
                        if (WomanPhotoActivity.adContainer != null) {
                            WomanPhotoActivity.adContainer.setVisibility(View.VISIBLE);
                        }
                    } else if (TAG_BADTHING.equals(currentTag)) {
                        if (BadThingsRocketActivity.adLayout != null) {
                            BadThingsRocketActivity.adLayout
                                    .setVisibility(View.VISIBLE);
                        }
                        if (BadThingsNewsActivity.adContainer != null) {
                            BadThingsNewsActivity.adContainer.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // The reverse of the case above, sent when the bar is shown again.
                case WHAT_HIDE_PAGE:
                    if (TAG_GIRL.equals(currentTag)) {
                        if (WomanPhotoActivity.adContainer != null) {
                            WomanPhotoActivity.adContainer.setVisibility(View.GONE);
                        }
                    } else if (TAG_BADTHING.equals(currentTag)) {
                        if (BadThingsRocketActivity.adLayout != null) {
                            BadThingsRocketActivity.adLayout
                                    .setVisibility(View.GONE);
                        }
                        if (BadThingsNewsActivity.adContainer != null) {
                            BadThingsNewsActivity.adContainer.setVisibility(View.GONE);
                        }
                    }
                    break;
                case WHAT_GET_AD_DATA:
                    Log.i(TAG, "==>WHAT_GET_AD_DATA CwAdsSdkApi.getWeiboData");
                    break;
            }
        }
    };

    /**
     * 隐藏底部
     */
    private void hideTabBar() {
        // Worked example with tabLayoutHeight 100: eachHeight is 10, the loop sends 90, 80 … 10, 0
        // with 10 ms between steps, then a final 0. Sleeping happens on a new thread so the main
        // thread is not blocked.
        final float eachHeight = tabLayoutHeight / 10f;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    int count = 10;
                    while (count > 0) {
                        --count;
                        handler.sendMessage(handler.obtainMessage(
                                WHAT_UPDATE_TAB_HEIGHT, (int) (eachHeight * count), 0));
                        Thread.sleep(10);
                    }
                    // The closing message pins the bar at exactly 0 whatever the float rounding of
                    // the steps.
                    handler.sendMessage(handler.obtainMessage(
                            WHAT_UPDATE_TAB_HEIGHT, 0, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * 显示底部
     */
    private void showTabBar() {
        Logger.info(TAG, "show=" + tabLayoutHeight);
        // With tabLayoutHeight 105, eachHeight is 10.5 and the loop sends 10, 21, 31 … 105 after
        // int truncation; the final message then sets exactly tabLayoutHeight.
        final float eachHeight = tabLayoutHeight / 10f;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    int count = 0;
                    while (count < 10) {
                        ++count;
                        handler.sendMessage(handler.obtainMessage(
                                WHAT_UPDATE_TAB_HEIGHT, (int) (eachHeight * count), 0));
                        Thread.sleep(10);
                    }
                    handler.sendMessage(handler.obtainMessage(
                            WHAT_UPDATE_TAB_HEIGHT, tabLayoutHeight, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     *
     * 设置底部按钮默认到被选中的Item
     *
     */
    private void switchTab(int select) {
        // Maps a stored tab constant to the page to open, saving the choice again as it goes.
        Logger.info(TAG, "switchItem select = " + select);
        switch (select) {
            case TAB_BADTHING:
                saveSelectedItem(TAB_BADTHING);
                selectBadthingTab();
                break;
            case TAB_CARTOON:
                saveSelectedItem(TAB_CARTOON);
                selectCartoonTab();
                break;
            case TAB_HOT_COMMENT:
                saveSelectedItem(TAB_HOT_COMMENT);
                selectHotCommentTab();
                break;
            case TAB_CONNOTATION:
                saveSelectedItem(TAB_CONNOTATION);
                selectConnotationTab();
                break;
            // A saved settings tab does not reopen settings: it opens the hot-comment tab when the
            // tag4 preference equals "badthing" and the bad-thing tab otherwise, and saves that
            // tab instead.
            case TAB_MORE:
                if (preferences.getString(Constants.tag4).equals("badthing")) {
                    saveSelectedItem(TAB_HOT_COMMENT);
                    selectHotCommentTab();

                } else {
                    selectBadthingTab();
                    saveSelectedItem(TAB_BADTHING);
                }

                break;
            case TAB_GIRL:
                saveSelectedItem(TAB_GIRL);
                selectGirlTab();
                break;
            // Any stored value matching no constant, such as 0, saves 0 and opens the bad-thing
            // tab, so the next start lands here again.
            default:
                saveSelectedItem(0);
                selectBadthingTab();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every tab button first saves its constant and then opens its page; rb_tab4 is the only
        // path that opens the settings page.
        switch (v.getId()) {
            case R.id.rb_tab1:
                saveSelectedItem(TAB_BADTHING);
                selectBadthingTab();

                break;
            case R.id.rb_tab2:
                saveSelectedItem(TAB_CONNOTATION);
                selectConnotationTab();
                break;
            case R.id.rb_tab3:
                saveSelectedItem(TAB_GIRL);
                selectGirlTab();
                break;
            case R.id.rb_tab5:
                saveSelectedItem(TAB_CARTOON);
                selectCartoonTab();
                break;
            case R.id.rb_tab6:
                saveSelectedItem(TAB_HOT_COMMENT);
                selectHotCommentTab();
                break;
            case R.id.rb_tab4:
                saveSelectedItem(TAB_MORE);
                selectMoreTab();
                break;
            // Notifies photo listeners with HEAD_REFRESH and a null payload.
            case R.id.head_right_iv:
                RefreshManager.notifyPhoto(RefreshType.HEAD_REFRESH, null);
                break;
            default:
                break;
        }

    }

    /**
     * 用来监听移动的距离 ,实现隐藏
     */
    float touchDownY;
    float touchMoveY;

    /**
     * Sees every touch before the child pages do. Outside the settings tab it measures vertical
     * travel since ACTION_DOWN against the scaled minimum fling velocity, used here as a pixel
     * threshold. Example with a threshold of 50: a finger going from y 400 to 340 gives -60 and
     * hides the bar, while 400 to 460 shows it. The event is always passed to super afterwards, so
     * child pages still scroll.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!TAG_MORE.equals(currentTag)) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // 按下的位置点
                    touchDownY = ev.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    touchMoveY = ev.getY();
                    // touchDownY is not updated during a move, so every further move past the
                    // threshold calls setTabVisible again; the tabVisible flag turns those repeats
                    // into no-ops.
                    float deta = touchMoveY - touchDownY;
                    if (Math.abs(deta) > ViewConfiguration.get(this)
                            .getScaledMinimumFlingVelocity()) {

                        if (deta > 0) {
                            // 向下滑动
                            System.err.println("向下");
                            setTabVisible(true);
                        } else {
                            // 向上滑动
                            System.err.println("向上");
                            setTabVisible(false);
                        }
                    }
                    break;

            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Switches pages without destroying them: the current page's view is set to GONE, the page for
     * the tag is started or reused through the local activity manager with the tag as its id, and
     * its decor view is shown. currentTag changes before the start so the handler and touch code
     * see the new tab.
     */
    private void startTabActivity(String tag, Intent intent) {
        // 隐藏当前显示的Tab页面
        if (currentTag != null) {
            View currentView = viewsByTag.get(currentTag);
            if (currentView != null) {
                currentView.setVisibility(View.GONE);
            }
        }
        currentTag = tag;
        View originView = viewsByTag.get(tag);
        Window window = getLocalActivityManager().startActivity(tag, intent);
        View decorView = window.getDecorView();
        // If the manager returned a different window for this tag, the old view is taken out of
        // its parent so the same tab is not attached twice.
        if (decorView != originView && originView != null
                && originView.getParent() != null) {
            ((ViewGroup) originView.getParent()).removeView(originView);
        }
        viewsByTag.put(tag, decorView);
        if (decorView != null) {
            decorView.setVisibility(View.VISIBLE);
            // Focus settings let the embedded page's views receive focus and keys after the
            // switch.
            decorView.setFocusableInTouchMode(true);
            ((ViewGroup) decorView)
                    .setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            // The view is added to contentLayout only when it has no parent, so selecting a tab
            // again reuses the view already in place.
            if (decorView.getParent() == null) {
                contentLayout.addView(decorView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            decorView.requestFocus();
        }
    }

    /**
     * 怕死糗事
     */
    private void selectBadthingTab() {
        // The buttons sit in a LinearLayout rather than a RadioGroup, so every select method
        // clears the other five by hand.
        tabBadthing.setChecked(true);
        tabConnotation.setChecked(false);
        tabGirl.setChecked(false);
        tabMore.setChecked(false);
        tabCartoon.setChecked(false);
        tabHotComment.setChecked(false);
        // Each select method except girl and settings writes its own value to the shared
        // AppConfig.requestMode; the girl and settings tabs keep whatever value was there before.
        AppConfig.requestMode = 1111;
        Intent intent = new Intent(this, BadThingsActivity.class);
        startTabActivity(TAG_BADTHING, intent);
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
        // Clearing the suppress flag lets onResume show the floating button again on this tab.
        floatViewSuppressed=false;
    }

    /**
     * 内涵段子
     */
    private void selectConnotationTab() {
        tabBadthing.setChecked(false);
        tabConnotation.setChecked(true);
        tabGirl.setChecked(false);
        tabMore.setChecked(false);
        tabCartoon.setChecked(false);
        tabHotComment.setChecked(false);
        AppConfig.requestMode = 2222;
        Intent intent = new Intent(this, ConnotationActivity.class);
        startTabActivity(TAG_CONNOTATION, intent);
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
        floatViewSuppressed=false;
    }

    /**
     * 美女图库
     */
    private void selectGirlTab() {
        tabBadthing.setChecked(false);
        tabConnotation.setChecked(false);
        tabGirl.setChecked(true);
        tabMore.setChecked(false);
        tabCartoon.setChecked(false);
        tabHotComment.setChecked(false);
        Intent intent = new Intent(this, WomanPhotoActivity.class);
        startTabActivity(TAG_GIRL, intent);
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
        floatViewSuppressed=false;
    }

    /**
     * 更多设置
     */
    private void selectMoreTab() {
        tabBadthing.setChecked(false);
        tabConnotation.setChecked(false);
        tabGirl.setChecked(false);
        tabMore.setChecked(true);
        tabCartoon.setChecked(false);
        tabHotComment.setChecked(false);
        Intent intent = new Intent(this, SettingActivity.class);
        startTabActivity(TAG_MORE, intent);
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
        floatViewSuppressed=false;
    }

    /**
     * 动漫天堂
     */
    private void selectCartoonTab() {
        tabBadthing.setChecked(false);
        tabConnotation.setChecked(false);
        tabGirl.setChecked(false);
        tabMore.setChecked(false);
        tabCartoon.setChecked(true);
        tabHotComment.setChecked(false);
        AppConfig.requestMode = 3333;
        // The game-center library supplies the intent for this tab, so its screen is embedded like
        // the other pages.
        Intent intent = GameCenterLauncher.buildGameCenterIntent(this,
                Constants.platformId, "", false, false);
        startTabActivity(TAG_CARTOON, intent);
        // Set before hiding so that onResume and a later showFloatWindow keep the floating button
        // hidden while this tab is selected.
        floatViewSuppressed = true;
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }

    }

    /**
     * 天天热评
     */
    private void selectHotCommentTab() {
        tabBadthing.setChecked(false);
        tabConnotation.setChecked(false);
        tabGirl.setChecked(false);
        tabMore.setChecked(false);
        tabCartoon.setChecked(false);
        tabHotComment.setChecked(true);
        AppConfig.requestMode = 4444;
        Intent intent = new Intent(this, CHotCommentActivity.class);
        startTabActivity(TAG_HOT_COMMENT, intent);
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
        floatViewSuppressed=false;
    }

    @Override
    public void onRefresh(RefreshType refreshType, Object obj) {
        switch (refreshType) {
            case MODE_CHANGE_LISTENER:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyTabTheme();
                    }
                });
                break;
            case CUSTOM_NAV_BAR:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyCustomNavBar();
                    }
                });
                break;
        }
    }

    /**
     * 自定义底部导航栏
     */
    public void applyCustomNavBar() {
        // 首次使用时写入默认顺序
        if (!preferences.getBoolean("CustomNavBar")) {
            preferences.putBoolean("CustomNavBar", true);
            preferences.putString("bsddqj0","badthing");
            preferences.putString("bsddqj1","connotation");
            preferences.putString("bsddqj2","girl");
            preferences.putString("bsddqj3","cartoon");
            preferences.putString("bsddqj4","hotComment");
        }
        RadioButton v0 = getTabButton(preferences.getString("bsddqj0"));
        RadioButton v1 = getTabButton(preferences.getString("bsddqj1"));
        RadioButton v2 = getTabButton(preferences.getString("bsddqj2"));
        RadioButton v3 = getTabButton(preferences.getString("bsddqj3"));
        RadioButton v4 = getTabButton(preferences.getString("bsddqj4"));
        radioLayout.removeView(v4);
        radioLayout.removeView(v3);
        radioLayout.removeView(v2);
        radioLayout.removeView(v1);
        radioLayout.removeView(v0);
        radioLayout.addView(v0, 0);
        radioLayout.addView(v1, 1);
        radioLayout.addView(v2, 2);
        radioLayout.addView(v3, 3);
        // 第五个导航不再加回布局
    }

    /**
     * 获取具体导航对象
     *
     * @param buttonName
     * @return
     */
    private RadioButton getTabButton(String buttonName) {
        // Accepts only the five names written by applyCustomNavBar; any other name, including the
        // settings tab, yields null.
        return buttonName.equals("badthing") ? tabBadthing
                : buttonName.equals("connotation") ? tabConnotation
                : buttonName.equals("girl") ? tabGirl
                : buttonName.equals("cartoon") ? tabCartoon
                : buttonName.equals("hotComment") ? tabHotComment : null;
    }

    /**
     * Swaps the top drawable and text color of all six buttons between the night set, when
     * nightMode equals 8737, and the day set otherwise.
     */
    @SuppressLint("NewApi")
    public void applyTabTheme() {
        // 8737 为夜间模式
        if (BSBDQJApplication.nightMode == 8737) {
            Drawable img1 = getResources().getDrawable(
                    R.drawable.bottom_badthing_style_night);
            // setCompoundDrawables draws only drawables that have bounds, so each one is first
            // sized to its minimum width and height.
            img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
            tabBadthing.setCompoundDrawables(null, img1, null, null);
            Drawable img2 = getResources().getDrawable(
                    R.drawable.bottom_connotation_style_night);
            img2.setBounds(0, 0, img2.getMinimumWidth(), img2.getMinimumHeight());
            tabConnotation.setCompoundDrawables(null, img2, null, null);
            Drawable img3 = getResources().getDrawable(R.drawable.bottom_sister_style_night);
            img3.setBounds(0, 0, img3.getMinimumWidth(), img3.getMinimumHeight());
            tabGirl.setCompoundDrawables(null, img3, null, null);
            Drawable img4 = getResources().getDrawable(R.drawable.bottom_more_style_night);
            img4.setBounds(0, 0, img4.getMinimumWidth(), img4.getMinimumHeight());
            tabMore.setCompoundDrawables(null, img4, null, null);
            Drawable img5 = getResources().getDrawable(R.drawable.bottom_cartoon_style_night);
            img5.setBounds(0, 0, img5.getMinimumWidth(), img5.getMinimumHeight());
            tabCartoon.setCompoundDrawables(null, img5, null, null);
            Drawable img6 = getResources().getDrawable(
                    R.drawable.bottom_hotcomment_style_night);
            img6.setBounds(0, 0, img6.getMinimumWidth(), img6.getMinimumHeight());
            tabHotComment.setCompoundDrawables(null, img6, null, null);
            // The text colors come from selector resources, so the checked button's color follows
            // its checked state.
            tabBadthing
                    .setTextColor(loadColorStateList(R.drawable.tab_text_selector_night));
            tabConnotation
                    .setTextColor(loadColorStateList(R.drawable.tab_text_selector_night));
            tabGirl.setTextColor(loadColorStateList(R.drawable.tab_text_selector_night));
            tabMore.setTextColor(loadColorStateList(R.drawable.tab_text_selector_night));
            tabCartoon.setTextColor(loadColorStateList(R.drawable.tab_text_selector_night));
            tabHotComment
                    .setTextColor(loadColorStateList(R.drawable.tab_text_selector_night));

        } else {
            Drawable img1 = getResources().getDrawable(
                    R.drawable.bottom_badthing_style);
            img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
            tabBadthing.setCompoundDrawables(null, img1, null, null);
            Drawable img2 = getResources().getDrawable(
                    R.drawable.bottom_connotation_style);
            img2.setBounds(0, 0, img2.getMinimumWidth(), img2.getMinimumHeight());
            tabConnotation.setCompoundDrawables(null, img2, null, null);
            Drawable img3 = getResources().getDrawable(R.drawable.bottom_sister_style);
            img3.setBounds(0, 0, img3.getMinimumWidth(), img3.getMinimumHeight());
            tabGirl.setCompoundDrawables(null, img3, null, null);
            Drawable img4 = getResources().getDrawable(R.drawable.bottom_more_style);
            img4.setBounds(0, 0, img4.getMinimumWidth(), img4.getMinimumHeight());
            tabMore.setCompoundDrawables(null, img4, null, null);
            Drawable img5 = getResources().getDrawable(R.drawable.bottom_cartoon_style);
            img5.setBounds(0, 0, img5.getMinimumWidth(), img5.getMinimumHeight());
            tabCartoon.setCompoundDrawables(null, img5, null, null);
            Drawable img6 = getResources().getDrawable(
                    R.drawable.bottom_hotcomment_style);
            img6.setBounds(0, 0, img6.getMinimumWidth(), img6.getMinimumHeight());
            tabHotComment.setCompoundDrawables(null, img6, null, null);
            tabBadthing.setTextColor(loadColorStateList(R.drawable.tab_text_selector_day));
            tabConnotation
                    .setTextColor(loadColorStateList(R.drawable.tab_text_selector_day));
            tabGirl.setTextColor(loadColorStateList(R.drawable.tab_text_selector_day));
            tabMore.setTextColor(loadColorStateList(R.drawable.tab_text_selector_day));
            tabCartoon.setTextColor(loadColorStateList(R.drawable.tab_text_selector_day));
            tabHotComment
                    .setTextColor(loadColorStateList(R.drawable.tab_text_selector_day));

        }
        System.gc();
    }

    /**
     * 加载TextColor
     *
     * @param resId
     * @return
     */
    @SuppressLint("NewApi")
    public ColorStateList loadColorStateList(int resId) {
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

    /**
     * 显示或隐藏底部
     *
     *
     */
    public void setTabVisible(boolean show) {
        // Acts only on a change of state: three upward swipes in a row start one hide animation.
        // Showing the bar sends WHAT_HIDE_PAGE and hiding it sends WHAT_SHOW_PAGE, so the page ad
        // containers are visible only while the bar is hidden.
        Boolean visible = show;
        if (visible) {
            if (!tabVisible.get()) {
                Logger.info(TAG, "显示");
                tabVisible.set(true);
                showTabBar();
                handler.sendEmptyMessage(WHAT_HIDE_PAGE);
            }

        } else {
            if (tabVisible.get()) {
                Logger.info(TAG, "隐藏");
                tabVisible.set(false);
                hideTabBar();
                handler.sendEmptyMessage(WHAT_SHOW_PAGE);
            }

        }
    }

    /**
     * Time of the last back press that showed the exit toast; 0 until then, so the first press
     * always shows it.
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of the back key is handled here; key-up events and
        // auto-repeats go straight to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {

                // sizes[3] is filled by checkVersion from the banner location. When it is not 1, a
                // second press within 2000 ms finishes the activity. Example: a press at t=0 shows
                // the toast, a press at t=1500 finishes, and a press at t=2500 would show the
                // toast again. Returning false without super stops the key from reaching other
                // handlers.
                if (AppConfig.sizes[3]!=1) {
                    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                        Toast.makeText(getApplicationContext(), "再按一次退出程序", 0)
                                .show();
                        lastBackPressTime = System.currentTimeMillis();
                        return false;
                    } else {
                        finish();
                        return false;
                    }
                }else{
                    // When sizes[3] is 1, a game-center dialog is shown whose button finishes the
                    // activity and ends the process; this branch does not return, so super also
                    // receives the key.
                    GameCenterLauncher.showTitleWithRightButton(this, Constants.platformId, "提示", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                            System.exit(0);
                        }
                    });
                }

            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 展示游戏中心悬浮窗
     */
    private void showFloatWindow() {
        // Builds a separate window through the application's WindowManager, so the floating button
        // is not part of the activity's own window. FLAG_NOT_FOCUSABLE keeps key events going to
        // the activity. It starts at screenX and 120 dp above screenHeight, measured from the top
        // left because of the gravity.
        floatParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager)getApplication().getSystemService(Context.WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager1--->" + getWindowManager());
        Log.i(TAG, "mWindowManager2--->" + getWindow().getWindowManager());
        Log.i(TAG, "mWindowManager3--->" + windowManager);
        floatParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        floatParams.format = PixelFormat.RGBA_8888;
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        floatParams.gravity = Gravity.TOP | Gravity.LEFT;
        floatParams.x = screenX;
        floatParams.y = screenHeight - DensityUtil.dipToPx(this, 120f);
        floatParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.window_layout, null);
        windowManager.addView(floatLayout, floatParams);
        floatView = (ImageView) floatLayout.findViewById(R.id.float_id);
        Log.i(TAG, "mFloatView" + floatView);
        Log.i(TAG, "mFloatView--parent-->" + floatView.getParent());
        Log.i(TAG, "mFloatView--parent--parent-->"
                + floatView.getParent().getParent());
        // A move of 20 px or more on either axis counts as a drag and centers the layout under the
        // finger, 40 px higher. On release the pressRaw fields are replaced by the distance moved,
        // and the game center opens only if the gesture was not a drag and one axis moved 10 px or
        // less. Example: pressing at (100,500) and moving to (130,505) gives dx 30, so it drags
        // and the release opens nothing.
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        floatView.setImageResource(R.drawable.pupop_press);
                        // 获取相对屏幕的坐标，即以屏幕左上角为原点
                        pressRawX = event.getRawX();
                        pressRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float rawX = Math.abs(pressRawX - event.getRawX());
                        float rawY = Math.abs(pressRawY - event.getRawY());
                        if (rawX >= 20 || rawY >= 20) {
                            floatClickable = false;
                            floatParams.x = (int) event.getRawX() - floatLayout.getWidth() / 2;
                            floatParams.y = (int) event.getRawY() - floatLayout.getHeight() / 2 - 40;
                            // 刷新
                            windowManager.updateViewLayout(floatLayout, floatParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        pressRawX = Math.abs(pressRawX - event.getRawX());
                        pressRawY = Math.abs(pressRawY - event.getRawY());
                        // 是否拖动
                        if ((pressRawX <= 10 || pressRawY <= 10) && floatClickable) {
                            GameCenterLauncher.startGameCenterWithEntry(MainFrameActivity.this, Constants.platformId, "", true, false);
                        }
                        floatClickable = true;
                        floatView.setImageResource(R.drawable.popup);
                        break;
                }
                return false;
            }
        });

        // Setting a click listener makes the view clickable, so its onTouchEvent consumes
        // ACTION_DOWN. MOVE and UP then still reach the touch listener above, even though it
        // returns false.
        floatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // If the cartoon tab was already selected when the version reply arrived, the new button
        // starts hidden.
        if (floatViewSuppressed) {
            floatView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // The floating window lives outside the activity window, so it is shown and hidden by hand
        // with the activity's visibility, still honoring the suppress flag.
        if (floatView != null) {
            if (!floatViewSuppressed) {
                floatView.setVisibility(View.VISIBLE);
            }

        }
        super.onResume();

    }

    @Override
    protected void onPause() {
        // Hidden on pause so the floating button does not remain over whatever covers this
        // activity.
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears pending handler work, including the delayed switchTab and any animation steps,
        // drops this activity's RefreshManager registrations, finishes the activities held by
        // ActivityStack and resets the static flags read elsewhere.
        super.onDestroy();
        Logger.info(TAG, "@main onDestory");
        handler.removeCallbacksAndMessages(null);
        StartActivity.hasStarted = false;
        RefreshManager.clearPrimaryListener();
        RefreshManager.removeBroadcastListener(null);
        RefreshManager.removePhotoListener(null);
        RefreshManager.removeSideListener(null);
        RefreshManager.removeFavoriteListener(null);
        RefreshManager.removeWeiboListener(null);
        RefreshManager.clearSecondaryListener();
        ActivityStack.finishAll();
        isActive = false;
        // Views added through WindowManager are not removed with the activity, so the floating
        // layout is removed here and the references are cleared.
        if (windowManager != null && floatLayout != null) {
            windowManager.removeView(floatLayout);
            floatLayout = null;
            floatView = null;
        }
    }



    /**
     * 检查版本更新
     */
    private void checkVersion() {
        // The reply may arrive off the UI thread. Parsing into AppConfig.sizes happens in the
        // callback, while the float window and dialog are created inside runOnUiThread.
        ApiClient.checkUpdate(this, new ResultCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response instanceof VersionResponse) {
                    final VersionResponse version = (VersionResponse) response;
                    // Only a value with exactly four comma-separated parts is used; for example
                    // "0,0,0,1" sets sizes[0..3] to 0, 0, 0, 1, and that last 1 switches the
                    // back-key behavior. Any other count leaves sizes as it was, and a part that
                    // is not a number makes Integer.valueOf throw.
                    String[] s = version.getBannerLocation().split(",");
                    if (s.length == 4) {
                        for (int i = 0; i < s.length; i++) {
                            AppConfig.sizes[i] = Integer.valueOf(s[i]);
                        }
                    }

                    MainFrameActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The floating button is created only when floatFlag is 1, so every
                            // other value leaves floatView null.
                            if (version.getFloatFlag() == 1) {
                                showFloatWindow();
                            }
                            // An update flag of 1 sets the static forceUpdateShown and shows a
                            // dialog that back cannot cancel. Confirming opens InstallAPPActivity
                            // with push_type 3, the download address and the title; the cancel
                            // button only closes the dialog.
                            if (version.getUpdate() == 1) {
                                MainFrameActivity.forceUpdateShown=true;
                                new AlertDialog.Builder(MainFrameActivity.this)
                                        .setIcon(R.drawable.prompt)
                                        .setTitle(version.getTitle())
                                        .setMessage(version.getContent())
                                        .setCancelable(false)
                                        .setPositiveButton(
                                                "确定",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent();
                                                        Bundle b = new Bundle();
                                                        intent.setClass(MainFrameActivity.this,InstallAPPActivity.class);
                                                        b.putInt("push_type", 3);
                                                        b.putString("push_down_url", version.getDownload());
                                                        b.putString("push_content", version.getTitle());
                                                        intent.putExtras(b);
                                                        startActivity(intent);
                                                    }
                                                })
                                        .setNegativeButton(
                                                "取消",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).create().show();
                            }

                        }
                    });
                }
            }

            // Errors are ignored, so sizes keeps its earlier contents and neither the floating
            // button nor the dialog appears.
            @Override
            public void onError(int errorCode, String msg) {

            }
        });

    }

    /**
     * 获取预设tab选项
     *
     * @return
     */
    private int getSelectedItem() {
        // Reads the tab constant stored under selectItem; switchTab decides what a missing or
        // unknown value means.
        return preferences.getInt("selectItem");
    }

    /**
     * 保存预设tab选项
     *
     *
     */
    private void saveSelectedItem(int select) {
        // Called on every tab change, including the redirects in switchTab, so the stored value is
        // the tab shown most recently.
        preferences.putInt("selectItem", select);

    }

}
