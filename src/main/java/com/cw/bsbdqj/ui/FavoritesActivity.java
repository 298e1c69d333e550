/*
 * Shows a paged list of favorited WeiBo items, loading each page on a background thread and
 * applying it on the UI thread through a Handler. loadNextPage fetches page currentPage from
 * WeiboManager and posts MSG_LOAD_DATA. The handler then appends the result to weiboList, which
 * NewsAdapter3 holds by reference, so the list is changed only in the handler before the adapter
 * is notified. A scroll listener asks for the next page near the bottom whenever isLoading and
 * noMoreData allow it. RefreshManager broadcasts of changed WeiBo items arrive in onRefresh and
 * are re-posted as MSG_WEIBO_UPDATE, which either replaces the matching entry or reloads from the
 * first page.
 */
package com.cw.bsbdqj.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.launcher.GameCenterLauncher;
import cn.mibetia.gamecenter.launcher.ViewClickListener;

import com.cw.resources.BSBDQJApplication;
import com.cw.resources.Constants;
import com.cw.resources.R;
import com.cw.bsbdqj.adapter.NewsAdapter3;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.bsbdqj.manager.WeiboManager;
import com.cw.app.model.WeiBo;
import com.cw.app.util.AppConfig;
import com.cw.app.util.DensityUtil;
import com.cw.app.util.Logger;

import java.util.ArrayList;

/**
 * 收藏的微博
 */
public class FavoritesActivity extends BaseActivity implements View.OnClickListener, RefreshManager.RefreshListener {

    /** 加载数据 */
    private static final int MSG_LOAD_DATA = 0x200;
    /** 加载更多数据 */
    public static final int MSG_LOAD_MORE = 0x201;
    /** 错误信息 */
    public static final int MSG_ERROR = 0x202;
    /** 无用信息 */
	public static final int MSG_UNUSED_515 = 0x203;
    /** 无用信息 */
	public static final int MSG_UNUSED_516 = 0x204;
    /** 无用信息 */
	public static final int MSG_UNUSED_517 = 0x205;
    /** 适配器更新信息 */
    public static final int MSG_NOTIFY_CHANGED = 0x206;
    /** 微博更新信息 */
    public static final int MSG_WEIBO_UPDATE = 0x401;

    private ListView listView;
    private ImageButton backButton;
    /** 适配器 */
    private NewsAdapter3 adapter;
    /** 记录当前处在第几页 */
    private int currentPage = 0;
    private TextView titleView;
    private LinearLayout loadingLayout;
    /** 所有的微博列表 */
    private ArrayList<WeiBo> weiboList;
    /** 是否已经到了最后一页数据 */
    private boolean noMoreData;
    /** 是否正在加载数据 */
    private volatile boolean isLoading;
    /** 没有记录的TextView */
    private TextView emptyView;

    private static final String TAG = FavoritesActivity.class.getSimpleName();
    
    /**
     * Target for the banner view handed back by the game-center callback; it stays unset when the
     * banner branch in initViews is skipped.
     */
    private LinearLayout  adLayout;

    /**
     * Built on the UI thread during field initialization, so every change to weiboList and every
     * adapter notification runs here; the loading thread only posts messages to it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            case MSG_LOAD_DATA:// 读取本地收藏的微博
                // A page-0 result replaces the list instead of appending, so a reload started by
                // MSG_WEIBO_UPDATE does not duplicate entries.
                if (currentPage == 0) { // 如果是第一页，先清空所有的微博
                    weiboList.clear();
                }
                // msg.obj is the list returned by WeiboManager.loadPage in loadNextPage; a null or
                // empty result leaves the list unchanged but still updates the empty view and
                // clears isLoading.
                @SuppressWarnings("unchecked")
                ArrayList<WeiBo> tempWeiBos = (ArrayList<WeiBo>) msg.obj;
                if (null != tempWeiBos && !tempWeiBos.isEmpty()) {
                    weiboList.addAll(tempWeiBos);
                }
                if (weiboList != null && weiboList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

                // initData already creates the adapter, so normally only the notify branch runs;
                // the creation branch covers a null adapter.
                if (adapter == null) { // 设置adapter
                    adapter = new NewsAdapter3(FavoritesActivity.this, handler, weiboList);
                    listView.setAdapter(adapter);
                } else
                    adapter.notifyDataSetChanged();
                // isLoading is cleared only after the page is in the list, so the scroll listener
                // cannot request another page while the previous one is still being applied.
                isLoading = false;
                break;

            case MSG_ERROR:
                showToast((String) msg.obj);
                break;

            case MSG_NOTIFY_CHANGED:
                // Posted by NewsAdapter3, which is given this handler in its constructor; initData
                // sets the adapter before any message can arrive, so no null check is done here.
                adapter.notifyDataSetChanged();
                break;
            case MSG_WEIBO_UPDATE:
            	// A favorited item already in the list replaces the entry at its index, found with
            	// WeiBo.equals. A favorited item that is not in the list, or an item that is no
            	// longer favorited, resets to page 0 and reloads, so the contents come from
            	// storage again.
            	if (adapter != null && msg.obj != null) {
            		WeiBo weibo = (WeiBo) msg.obj;
            		Logger.i(TAG,"更新="+weibo.toString());
            		if (weibo.isFavoriteFlag()) {
            			if (weiboList.indexOf(weibo) < 0) { // 列表里没有，从第一页重新加载
            				listView.setSelection(0);
            				currentPage = 0;
            				weiboList.clear();
            				// The list was cleared synchronously, so the notify below shows an
            				// empty list until the reload's MSG_LOAD_DATA arrives.
            				loadNextPage();
            			} else {
            				weiboList.set(weiboList.indexOf(weibo), weibo);
            			}
					}else {
						listView.setSelection(0);
						currentPage = 0;
						weiboList.clear();
						loadNextPage();
					}
            		adapter.notifyDataSetChanged();
            		
            	}
            	break;
              
            }
        }
    };
       
    
    
    /**
     * initViews must run before initData and applyTheme, because both use listView, backButton and
     * titleView, which are looked up there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        initViews();
        initData();
        applyTheme();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        listView =  (ListView) findViewById(R.id.fav_lv);
        backButton = (ImageButton) findViewById(R.id.title_left_iv);
        findViewById(R.id.title_left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.title_left_iv).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_content_tv);
        titleView.setText(R.string.main_text_collect);
        loadingLayout = (LinearLayout) findViewById(R.id.fav_load_layout);
        emptyView = (TextView) findViewById(R.id.empty_tv);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last visible row reaches the second-to-last item. For example,
                // with 8 items, a first visible position of 3 and 4 visible rows, 3 + 4 = 7 >= 7,
                // so the next page is requested.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) { // 滚动的是最底部
                    // The size check keeps the initial empty list from starting a load before the
                    // first page arrives, and isLoading absorbs the repeated onScroll calls while
                    // a page is in flight.
                    if (!isLoading && weiboList != null && weiboList.size() > 0 && !noMoreData) {
                        Logger.i(TAG,"加载更多数据curpage=" + currentPage);
                        loadNextPage();
                    }
                }
            }
        });
        
		 /**
		  * 广告条
		  */
		 if(AppConfig.sizes[0]==1){
			 // The banner is requested only when the first entry of AppConfig.sizes is 1. The
			 // callback receives the view to show, or null when there is none, and only a non-null
			 // view makes the layout visible.
			 Log.i("BANNERPOSTION",AppConfig.sizes+"");
			 adLayout  = (LinearLayout) findViewById(R.id.ad_linearlayout);
			 GameCenterLauncher.checkGameCenterState(this,
			 Constants.platformId, new ViewClickListener() {
			 @Override
			 public void onViewClick(View v) {
			 if (v == null) return; // 没有广告时回调null（在请求线程上）
			 adLayout.addView(v);
			 adLayout.setVisibility(View.VISIBLE);
			 }
			 });
		 	}
		 
		 
    }

    /**
     * 应用上一次的主题
     */
    public void applyTheme() {
        // A nightMode of 8737 selects the night back-button image, a grey title and a black list
        // background; any other value uses the light set.
        if (BSBDQJApplication.nightMode == 8737) {
            backButton.setImageResource(R.drawable.back_night_btn);
            titleView.setTextColor(Color.parseColor("#666666"));
            listView.setBackgroundColor(Color.parseColor("#000000"));
        } else {
            backButton.setImageResource(R.drawable.back_btn);
            titleView.setTextColor(Color.parseColor("#ffffff"));
            listView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // One list instance is shared with NewsAdapter3 for the activity's lifetime; later code
        // clears and refills it rather than replacing it, so the adapter always sees the current
        // contents.
        weiboList = new ArrayList<WeiBo>();
        adapter = new NewsAdapter3(FavoritesActivity.this, handler, weiboList);
        listView.setAdapter(adapter);
        loadNextPage();
        // Registered here and removed in onDestroy, so onRefresh is delivered only while the
        // activity exists.
        RefreshManager.addBroadcastListener(this);
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        // isLoading is set on the calling thread before the worker starts, so a scroll event in
        // between cannot start a second load.
        showLoading(true);
        isLoading = true;
        new Thread() {

            @Override
            public void run() {
                super.run();
                WeiboManager weiboManager = WeiboManager.getInstance(FavoritesActivity.this);
                // currentPage is read and incremented on the worker thread, and rolled back when
                // the page is short. For example, page 2 returning 8 items leaves currentPage at
                // 3. Returning 5 items sets it back to 2 and sets noMoreData, so the same page is
                // fetched again on any later load.
                ArrayList<WeiBo> tempphotos = weiboManager.loadPage(currentPage++);
                if (!tempphotos.isEmpty() && tempphotos.size() == 8) {
                    noMoreData = false;
                } else {
                    currentPage--;
                    noMoreData = true;
                }
                Message msg = handler.obtainMessage(MSG_LOAD_DATA);
                msg.what = MSG_LOAD_DATA;
                msg.obj = tempphotos;
                handler.sendMessage(msg);
                // The hide request is queued to the UI thread after the data message has been
                // sent.
                showLoading(false);
            };
        }.start();
    }


    /**
     * 显示或者隐藏加载更多提示
     * 
     * @param isVisible
     */
    private synchronized void showLoading(final boolean isVisible) {
        // Can be called from any thread, since the view changes are always posted to the UI
        // thread. While the loading bar is visible the list's bottom margin is 30dp converted to
        // pixels; otherwise it is 0.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The cast requires listView's parent in activity_favorites to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                if (isVisible) {
                    rlp.bottomMargin = DensityUtil.dip2px(FavoritesActivity.this, 30);
                    loadingLayout.setVisibility(View.VISIBLE);
                } else {
                    rlp.bottomMargin = 0;
                    loadingLayout.setVisibility(View.GONE);
                }
                listView.setLayoutParams(rlp);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RefreshManager.removeBroadcastListener(this);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and returning true for every key consumes all key-down
		// events, so other keys get no default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

    @Override
    public void onRefresh(RefreshManager.RefreshType refreshType, Object data) {
        switch (refreshType) {
        case WEIBO_REFRESH:
        	// 有更新了，通知适配器显示
            if (data instanceof WeiBo) {
            	WeiBo weibo = (WeiBo) data;
                Message msg = handler.obtainMessage(MSG_WEIBO_UPDATE);
                msg.obj = weibo;
                msg.what = MSG_WEIBO_UPDATE;
                handler.sendMessage(msg);
            }
            break;
        default:
            break;
        }
    }

	@Override
	public void onClick(View v) {
    switch(v.getId()){
			  case R.id.title_left_iv:{
				  finish();
			  }
			  break;
		  }
	}
}
