/*
 * Shows a pull-to-refresh list of WeiBo items, filled from the local connonation table on start
 * and from ApiClient.fetchPublishPage afterwards. Pull-down and pull-up gestures call loadNews,
 * whose callback posts MSG_HEAD_REFRESH or MSG_LOAD_MORE so the handler updates the list, adapter
 * and cache. The loading flag is set in loadNews and cleared by the handler or the error path, and
 * the gesture listener starts no second request while it is set. RefreshManager events route item
 * updates, remote head refreshes, mode switches and ad lists back to the handler or the main
 * thread. The listeners registered in initViews are removed in onDestroy.
 */
package com.cw.bsbdqj.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.mibetia.gamecenter.launcher.GameInfo;

import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.bsbdqj.adapter.NewsAdapter2;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.bsbdqj.manager.RefreshManager.RefreshListener;
import com.cw.bsbdqj.manager.RefreshManager.RefreshType;
import com.cw.bsbdqj.manager.TableWeiboManager;
import com.cw.app.model.BaseResponse;
import com.cw.app.model.WeiBo;
import com.cw.app.model.WeiboListResponse;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.app.util.AppConfig;
import com.cw.app.util.DateUtils;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.app.util.Preferences;
import com.cw.bsbdqj.view.XListView;
import com.cw.bsbdqj.view.XListView.XListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ConnotationNewsActivity extends BaseActivity implements RefreshListener{

	/**
	 * MSG_HEAD_REFRESH and MSG_LOAD_MORE carry a WeiboListResponse, or no obj when sent from
	 * onError; MSG_UPDATE_ITEM carries a WeiBo and MSG_ERROR a String.
	 */
	public static final int MSG_ERROR = 0x202;
	public static final int MSG_HEAD_REFRESH = 0x201;
	public static final int MSG_NOTIFY_DATA = 0x206;
	public static final int MSG_UPDATE_ITEM = 0x207;
	
	private static final int MSG_LOAD_MORE = 0x200;
	
	private static final String TAG = ConnotationNewsActivity.class.getSimpleName();
	
	private XListView listView;
	private ProgressBar mProBar;
	private NewsAdapter2 adapter;
	/**
	 * Shared with the adapter and created in initViews, so initData and the handler need initViews
	 * to have run. Index 0 is the anchor for a head refresh and the last element the anchor for
	 * load-more.
	 */
	private ArrayList<WeiBo> newsList;  
	/**
	 * Filled from BSBDQJApplication.listeners in onCreate and replaced on ADS_LISTENER; every
	 * adapter setData call passes it with newsList.
	 */
	private ArrayList<GameInfo> adList = new ArrayList<GameInfo>();
	
	
	private boolean autoLoad = true;
	private Preferences prefs = null;
	
	/**
	 * Written in onError on the callback's thread and read on the main thread, hence volatile;
	 * onResume also uses it to pick the rocket-refresh state.
	 */
	private volatile boolean loading;

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * handleMessage runs on the main thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_HEAD_REFRESH:
			{
				mProBar.setVisibility(View.GONE);
				WeiboListResponse newss = (WeiboListResponse) msg.obj;
				// A missing obj means onError sent an empty message; then only the refresh UI
				// below is reset. A batch of 10 or more replaces the list (12 items leave exactly
				// those 12), while a smaller batch, say 3, goes in front of the current items.
				if (newss != null && newss.getWeiBos().size() > 0) {
					if (newss.getWeiBos().size() >= 10) {
						newsList.clear();
						newsList.addAll(newss.getWeiBos());
					}else{
				    	newsList.addAll(0,newss.getWeiBos());
					}
					
					if (newss.getWeiBos().size() > 0) {
						cacheNews(newss.getWeiBos());
					}
					
					if (!DateUtils.isEmpty(newss.getAppUrl())) {
						prefs.putString("shareURL",newss.getAppUrl());
					}
					
					if (adapter == null) {
						adapter = new NewsAdapter2(getParent(),handler,newsList,adList);
						listView.setAdapter(adapter);
					} else {
						adapter.setData(newsList,adList);
					}
					
				}
				// Reached on success and failure alike, so the header always stops spinning and
				// gets a new time stamp.
				finishRefresh();
				loading = false;
				listView.setHeadPauseRefresh(true);// 设置头部图片头转状态
			}
			break;
			case MSG_LOAD_MORE:
			{
				WeiboListResponse news = (WeiboListResponse) msg.obj;
				if (news != null) {
				  // Load-more appends the page at the end and writes each non-empty page to the
				  // table here on the main thread, instead of through cacheNews.
				  newsList.addAll(news.getWeiBos());
				  if (news.getWeiBos().size() > 0) {
					Logger.i("ClassifyListActivity", "==>ClassifyListActivity preLoaderImage");
					TableWeiboManager.getInstance(currentActivity).saveWeiboList(news.getWeiBos(),"connonation");
				  }
					if (!DateUtils.isEmpty(news.getAppUrl())) {
						prefs.putString("shareURL",news.getAppUrl());
					}
				    if (adapter == null) {
					  adapter = new NewsAdapter2(getParent(),handler,newsList,adList);
					  listView.setAdapter(adapter);
				    }else{
					  adapter.setData(newsList,adList);
				    }
				}
				// Sends true to the side listeners, matching the false sent when loadNews started.
				listView.stopLoadMore();
				loading = false;

				RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, true);
			}
			break;
			case MSG_ERROR:
				showToast((String) msg.obj);
				break;
			case MSG_NOTIFY_DATA:
				adapter.notifyDataSetChanged();
			break;
			case MSG_UPDATE_ITEM: {
				if (adapter != null){
					if (msg.obj != null) {
						WeiBo news = (WeiBo) msg.obj;
						Logger.i(TAG, "更新="+news.toString());
						// indexOf depends on WeiBo.equals; if no item matches, nothing is replaced
						// but the list is still redrawn.
						int index = newsList.indexOf(news);
						if (index >= 0) {
							newsList.set(index, news);
						}
						
						adapter.notifyDataSetChanged();
					}
				}
			}
			default:
				break;
			}
		}
	};

	private XListView.XListViewListener refreshListener = new XListViewListener() {

		@Override
		public void onRefresh() {
			// While a request is pending the gesture is dropped; the next gesture after loading
			// clears starts a new one.
			if (!loading) {
				loadNews(true);
			}
		}

		@Override
		public void onLoadMore() {
			if (!loading) {
				loadNews(false);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connotation_list);
		// prefs must exist before initViews and initData, since the scroll listener and initData
		// read it.
		prefs = Preferences.getInstance(currentActivity);
		// Copied before initViews because the adapter built there receives adList.
		adList.addAll(BSBDQJApplication.listeners);
		initViews();
		initData();
	}

	private void initViews() {
		listView = (XListView) findViewById(R.id.ListView_ConnonationID);
		listView.setSelector(R.drawable.transparent);
		mProBar = (ProgressBar) findViewById(R.id.GundongTiaoID);
		listView.setXListViewListener(refreshListener);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setRefreshTime("下拉刷新");
		newsList = new ArrayList<WeiBo>();
		
		adapter = new NewsAdapter2(getParent(),handler,newsList,adList);
		listView.setAdapter(adapter);
	    adapter.setNightMode(newsList, BSBDQJApplication.nightMode);
	    
		
		bindScrollListener(); //设置滚动监听
		
		// Each registration is matched by a removal in onDestroy.
		RefreshManager.addBroadcastListener(this);
		RefreshManager.addPhotoListener(this);
		RefreshManager.addFavoriteListener(this);
		RefreshManager.addWeiboListener(this);
	}
	
	private void finishRefresh(){
		listView.stopRefresh();
		listView.stopLoadMore();
		
		Date date = new Date();
        // Replaces the initial 下拉刷新 label with the finish time in yyyy-MM-dd HH:mm:ss form.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        listView.setRefreshTime(format.format(date).toString());
        
        RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, true);
	}

	/**
	 * With an empty list both directions send updateflag 1 and publishid 0. On a non-empty list a
	 * refresh sends updateflag 0 with the first item's publish id and a load-more keeps 1 with the
	 * last item's id; for a list whose first id is 50 and last is 41, refresh sends (0, 50) and
	 * load-more (1, 41).
	 */
	private synchronized void loadNews(final boolean isRefresh){
		loading = true;
	    int updateflag = 1;
	    long publishid = 0;
	    // Side listeners get false while a load runs; finishRefresh, the load-more branch and
	    // onResume send true again.
	    RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, false);
	    if (newsList != null && !newsList.isEmpty()) {
		  if (isRefresh) {
			 listView.setHeadPauseRefresh(false);
			 updateflag = 0;
			 publishid = newsList.get(0).getPublishId();
		  } else {
			 publishid = newsList.get(newsList.size() - 1).getPublishId();
		  }
	    }
	    
	    ApiClient.fetchPublishPage(this,updateflag, publishid, 0, 3,new ResultCallback() {

				@Override
				public void onSuccess(BaseResponse response) {
					// A response of any other type sends no message, so loading stays true and
					// both gestures stay blocked.
					if ( response instanceof WeiboListResponse ) {

						  WeiboListResponse news = (WeiboListResponse) response;
						  Message msg = handler.obtainMessage();
						  if (isRefresh) {
						  	msg.what = MSG_HEAD_REFRESH;
						  } else {
						  	msg.what = MSG_LOAD_MORE;
						  }
						  msg.obj = news;
						  handler.sendMessage(msg);
					 }
				}

				@Override
				public void onError(final int errorCode, String msg) {
					Logger.i(TAG, ErrorCodes.getErrorMessage(errorCode));
					// loading is cleared here as well, because the empty message is handled later
					// on the main thread; the handler then sees a null obj and only resets the
					// spinners.
					loading = false;
					if (isRefresh) {
						handler.sendEmptyMessage(MSG_HEAD_REFRESH);
						listView.setHeadPauseRefresh(true);
					}else{
						handler.sendEmptyMessage(MSG_LOAD_MORE);
					}
					// The callback may run off the main thread, so the toast is posted with
					// runOnUiThread.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							showToast(ErrorCodes.getErrorMessage(errorCode));
						}
					});
				}
	    });
	}
	
	public void initData(){
		try {
			// A stored 0 marks the first run: the key is set to a nonzero value and the list loads
			// from the network without reading the table.
			if (prefs.getInt("connotationnews") == 0) {
				prefs.putInt("connotationnews", 111);
				listView.triggerHeaderRefresh();
				loadNews(true);
			}else{
				
				ArrayList<WeiBo> tmpWeibos = TableWeiboManager.getInstance(currentActivity).loadAll("connonation");
				// When updateChecked is set, the cached rows are read but not shown and a network
				// refresh starts.
				if (BSBDQJApplication.updateChecked) {
					listView.triggerHeaderRefresh();
					loadNews(true);
				}else {
					if(tmpWeibos != null && tmpWeibos.size()>0){
						//初始加载第一页
						newsList.clear();
						newsList.addAll(tmpWeibos);
						
						// With hasStarted set, the cached rows are shown at once and a network
						// refresh starts alongside them.
						if (StartActivity.hasStarted) {
				            listView.triggerHeaderRefresh();
				            loadNews(true);
				        }
						adapter.setData(newsList,adList);
						applyBackground(BSBDQJApplication.nightMode);
						
						//滚动到上次的位置
						if (!StartActivity.hasStarted && BSBDQJApplication.saveProgress == 0x2ADF ) {
							// Restores the position saved by the scroll listener and shows the
							// reminder toast after a 1000 ms delay.
							listView.setSelection(prefs.getInt("Connotationposition"));
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(currentActivity, "您上次看到这里了", Toast.LENGTH_SHORT).show();
								}
							}, 1000);
						}else{
							listView.setSelection(0);
							// Clearing the static flag stops the next initData with cached rows
							// from starting the extra refresh.
							StartActivity.hasStarted = false;
						}
					}else{
						// An empty or missing table falls back to a network refresh.
						listView.triggerHeaderRefresh();
						loadNews(true);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	public void bindScrollListener() {
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停止滚动时保存当前位置
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					if (prefs !=null) {
						// Saved only when scrolling stops, not on every onScroll call; initData
						// reads this key back.
						prefs.putInt("Connotationposition",listView.getFirstVisiblePosition());
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	public void applyBackground(int mode) {
		// Mode 0x2221 gets a black background; any other value gets the listview_background_color
		// resource.
		if ( mode == 0x2221) {
		   listView.setBackgroundColor(Color.parseColor("#000000"));
		}else{
		   listView.setBackgroundColor(getResources().getColor(R.color.listview_background_color));
		}
	 }
	
	@Override
	public void onRefresh(RefreshType refreshType, final Object obj) {
		switch (refreshType) {
		case WEIBO_REFRESH:
		   if (obj instanceof WeiBo) {
			   WeiBo idx = (WeiBo) obj;
			   Message msg = handler.obtainMessage();
			   msg.obj = idx;
			   // Forwarded as MSG_UPDATE_ITEM so the list is changed on the handler's thread.
			   msg.what = MSG_UPDATE_ITEM;
			   handler.sendMessage(msg);
		   }
			break;
		case HEAD_REFRESH:
		      // Starts only when AppConfig.requestMode is 2222 and obj equals
		      // tag_connotation_news; this path calls loadNews without checking loading, unlike
		      // the gesture listener.
		      if (AppConfig.requestMode == 2222) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								 if ("tag_connotation_news".equals((String)obj)) {
								    listView.triggerHeaderRefresh();
								    loadNews(true);
								    if(newsList != null && !newsList.isEmpty())
								    {
								    	listView.setSelection(0);
								    }
								 }
							}
						});
			  }
			 break;
		case MODE_CHANGE_LISTENER: {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// obj must be an Integer. The adapter first gets the emptied list with the new
					// mode, then after 500 ms the saved copy with the same mode.
					final int mode = (Integer)obj;
					if(null != adapter) {
						 final ArrayList<WeiBo> list = new ArrayList<WeiBo>();
						 list.addAll(newsList);
						 newsList.clear();
						 adapter.setNightMode(newsList, mode);
						 applyBackground(mode);
						 handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									  newsList.addAll(list);
									  adapter.setNightMode(newsList, mode);
								}
							}, 500);
						 
				 }
				}
			});
		}break;
	   case ADS_LISTENER: {
		   // Unchecked cast: obj must be an ArrayList of GameInfo, or the cast fails here on the
		   // caller's thread.
		   final ArrayList<GameInfo> advertiseitem = (ArrayList<GameInfo>)obj;
		   // Listeners are called on a thread of their own: the ad list is replaced on the main
		   // thread, where the adapter reads it.
		   runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					adList.clear();
					adList.addAll(advertiseitem);
					adapter.setData(newsList,adList);
				}
			});
	   }break;
	   default:
			break;
		}
	}
	
	//缓存数据
	public void cacheNews(final ArrayList<WeiBo> listWeibo){
		// Each call starts its own thread. A batch of 0 or more than 10 matches neither branch and
		// writes nothing, so a 12-item refresh changes the screen but not the table.
		final Runnable run = new Runnable() {
			
			@Override
			public void run() {
				// 不足10条时追加缓存，满10条时先清空再缓存
			    if(listWeibo.size() > 0 && listWeibo.size() < 10){	
				   TableWeiboManager.getInstance(currentActivity).saveWeiboList(listWeibo, "connonation");
				 }else if(listWeibo.size() == 10){
					TableWeiboManager.getInstance(currentActivity).clearTable("connonation");
					TableWeiboManager.getInstance(currentActivity).saveWeiboList(listWeibo,"connonation");
				 }
			}
		};
		 new Thread(run).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the side rocket state on return: true if idle, false if a load is still
		// pending.
		if (!loading) {
			RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, true);
		} else {
			RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, false);
		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// Removes the four registrations made in initViews.
		RefreshManager.removeBroadcastListener(this);
		RefreshManager.removePhotoListener(this);
		RefreshManager.removeFavoriteListener(this);
		RefreshManager.removeWeiboListener(this);
	}
	  
}
