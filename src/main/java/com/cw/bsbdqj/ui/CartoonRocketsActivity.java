/*
 * Shows a pull-to-refresh, load-more list of WeiBo items for the cartoon category, with ad entries
 * mixed in by NewsAdapter. onCreate seeds the ads, builds the list and calls loadNews(true).
 * loadNews fills an empty list from the local table first, then asks ApiClient for data; the
 * callback posts MSG_NEWS_HEAD or MSG_NEWS_APPEND to the handler, which merges the results into
 * newsList on the handler's thread. The isLoading flag keeps requests from overlapping, and
 * ROCKET_REFRESH side notifications report it: false while loading, true when done. RefreshManager
 * events handle header refresh, single-item updates, ad changes and night mode.
 */
package com.cw.bsbdqj.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.mibetia.gamecenter.launcher.GameInfo;

import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.bsbdqj.adapter.NewsAdapter;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.bsbdqj.manager.RefreshManager;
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
import com.cw.bsbdqj.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CartoonRocketsActivity extends BaseActivity implements RefreshManager.RefreshListener{
	
	private static final String TAG =CartoonRocketsActivity.class.getSimpleName();
	private static final int MSG_NEWS_APPEND = 512;
	public static final int MSG_ERROR = 514;
	public static final int MSG_NEWS_HEAD=513;
	public static final int MSG_ADAPTER_REFRESH = 518;
	public static final int MSG_ITEM_UPDATE = 519;
	private XListView newsListView;
	private ProgressBar loadingBar;
	private NewsAdapter adapter;
	private ArrayList<WeiBo> newsList;
	private ArrayList<GameInfo> advertiseList =new ArrayList<GameInfo>();//广告位窗口
	/**
	 * Set to true at the start of loadNews and back to false by the handler or onError. It is
	 * volatile so the write in onError is seen by the list listener whatever thread the callback
	 * runs on.
	 */
	private volatile boolean isLoading;

	private boolean pendingRefresh=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartoon_list);
		// The ads are copied before initViews so the first adapter already has them.
		advertiseList.addAll(BSBDQJApplication.listeners);
		initViews();
		loadNews(true);// 刷新
	}

	public void showDateToast(String dateTime) {
		Toast.makeText(currentActivity, "穿越到了" + DateUtils.formatDate(dateTime),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity. Every
	 * network result reaches newsList and the adapter through here, so list changes stay on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NEWS_HEAD:
				loadingBar.setVisibility(View.GONE);
				WeiboListResponse headNews=(WeiboListResponse) msg.obj;
				// A head result replaces the whole list, but only when it holds at least one item.
				// A null obj (the error path) or an empty reply keeps what is there. For example,
				// 20 cached items and a reply of 0 leave all 20 shown.
				if (headNews != null&&headNews.getWeiBos().size()>0) {
					newsList.clear();
					newsList.addAll(0,headNews.getWeiBos());
					if(newsList.size()>0)
					showDateToast(newsList.get(0).getDateTime());
					if(adapter==null){
						adapter =new NewsAdapter(getParent(),handler,newsList,advertiseList,true);
						newsListView.setAdapter(adapter);
					}else{
						adapter.updateWeibosAndAds(newsList,advertiseList);
					}
				}
				// This runs whether or not data arrived, so the error path's empty message also
				// stops the header animation and clears isLoading.
				onRefreshComplete();
				isLoading = false;
				newsListView.setHeadPauseRefresh(true);
				RefreshManager.notifySide(RefreshManager.RefreshType.ROCKET_REFRESH,true);
				break;
			case MSG_NEWS_APPEND:
				WeiboListResponse tempNews =(WeiboListResponse) msg.obj;
				if (tempNews != null) {
					// New items go at the end. The last item's publishId becomes the cursor for
					// the next load-more.
					newsList.addAll(tempNews.getWeiBos());
					if(newsList.size()>0){
						showDateToast(newsList.get(0).getDateTime());
						Logger.i("ClassifyListActivity",
								"==>ClassifyListActivity preLoaderImage");
					}
					if(adapter==null){
						adapter =new NewsAdapter(getParent(),handler,newsList,advertiseList,true);
						newsListView.setAdapter(adapter);
					}else{
						adapter.updateWeibosAndAds(newsList,advertiseList);
					}
				}

				loadingBar.setVisibility(View.GONE);
				newsListView.stopLoadMore();
				isLoading = false;
				RefreshManager.notifySide(RefreshManager.RefreshType.ROCKET_REFRESH,true);
				break;
			case MSG_ERROR:
				showToast((String) msg.obj);
				break;
			case MSG_ADAPTER_REFRESH:
				adapter.notifyDataSetChanged();
				break;
			case MSG_ITEM_UPDATE:
				if(adapter!=null&&msg.obj!=null){
					WeiBo weibo =(WeiBo) msg.obj;
					Logger.i(TAG, "更新="+weibo.toString());
					// indexOf relies on WeiBo.equals. The item is replaced only when a match is
					// found, but the adapter is notified either way.
					int index =newsList.indexOf(weibo);
					if(index>=0)
					newsList.set(index, weibo);
					adapter.notifyDataSetChanged();
				}
			default:
				break;
			}

		};
	};

	private void initViews() {
		newsListView = (XListView) findViewById(R.id.news_xlv);
		loadingBar = (ProgressBar) findViewById(R.id.news_pb);
		newsListView.setSelector(R.drawable.transparent);
		newsListView.setXListViewListener(listViewListener);
		newsListView.setPullLoadEnable(true);
		newsListView.setRefreshTime("下拉刷新");
		newsList = new ArrayList<WeiBo>();
		// The adapter is built now over the empty newsList. Later cache or network fills mutate
		// the same list object.
		adapter =new NewsAdapter(getParent(),handler,newsList,advertiseList,true);
		newsListView.setAdapter(adapter);
		adapter.updateWeibosAndNightMode(newsList, BSBDQJApplication.nightMode);
		applyNightMode(BSBDQJApplication.nightMode);

		loadingBar.setVisibility(View.VISIBLE);
		// These four registrations are paired with the removals in onDestroy. Add or drop them
		// together.
		RefreshManager.addBroadcastListener(this);
		RefreshManager.addPhotoListener(this);
		RefreshManager.addFavoriteListener(this);
		RefreshManager.addWeiboListener(this);
	}
	
	private XListView.XListViewListener listViewListener = new XListView.XListViewListener() {

		@Override
		public void onRefresh() {
			// This check stops a pull gesture from starting a second request while one is in
			// flight.
			if (!isLoading) {
				loadNews(true);
			}
		}

		@Override
		public void onLoadMore() {
			if (!isLoading) {
				loadNews(false);
			}
		}
	};
	
	private void onRefreshComplete() {
		newsListView.stopRefresh();
		newsListView.stopLoadMore();
		Date date =new Date();
		SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		newsListView.setRefreshTime(format.format(date).toString());
	}

	/**
	 * The request parameters depend on the list state. If the list is empty, page 1 of the
	 * "cartoon" table is loaded and updateflag=1, publishid=0 are sent. On a pull-down with items
	 * present, updateflag=0 and publishid=0. On load-more, updateflag=1 and publishid is the last
	 * item's id, so a last id of 1050 sends (1, 1050).
	 */
	private synchronized void loadNews(final boolean addHead) {
		isLoading = true;
		int updateflag = 1;
		long publishid = 0;
		RefreshManager.notifySide(RefreshManager.RefreshType.ROCKET_REFRESH, false);

		if (newsList == null || newsList.isEmpty()){// 列表为空时先读取本地缓存
			newsListView.setHeadPauseRefresh(false);		
			try {
				// Cache failures are only printed, so the network fetch below still runs.
				ArrayList<WeiBo> tmpWeibos = TableWeiboManager.getInstance(currentActivity).loadPage(1,"cartoon");
				if(tmpWeibos!=null&&tmpWeibos.size()>0){
					newsList.clear();
					newsList.addAll(tmpWeibos);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			if (addHead){// 下拉
				newsListView.setHeadPauseRefresh(false);		
				updateflag = 0;
			}else{
				publishid = newsList.get(newsList.size()-1).getPublishId();
			}
		}
		ApiClient.fetchThroughDate(this,updateflag,publishid,0,2, new ResultCallback() {
			@Override
			public void onSuccess(BaseResponse response) {
				if (response instanceof WeiboListResponse) {
					WeiboListResponse news =(WeiboListResponse) response;
					Message msg = handler.obtainMessage();
					if(addHead){
						msg.what = MSG_NEWS_HEAD;
					}else{
						msg.what = MSG_NEWS_APPEND;
					}
					msg.obj = news;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onError(final int errorCode, String msg) {
				Logger.i(TAG, ErrorCodes.getErrorMessage(errorCode));
				isLoading = false;
				if (addHead){
					handler.sendEmptyMessage(MSG_NEWS_HEAD);
					newsListView.setHeadPauseRefresh(true);
				}else{
					handler.sendEmptyMessage(MSG_NEWS_APPEND);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast(ErrorCodes.getErrorMessage(errorCode));
					}
				});
			}
		});
	}
	
	@Override
	public void onRefresh(RefreshManager.RefreshType refreshType, final Object obj) {
		switch (refreshType) {
		case HEAD_REFRESH:
			// This needs both requestMode 3333 and the tag "tag_cartoon_rocket". The loadNews call
			// inside does not check isLoading.
			if(AppConfig.requestMode==3333)
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String currentTag = (String) obj; 
						if ("tag_cartoon_rocket".equals(currentTag)) {
							newsListView.triggerHeaderRefresh();
							loadNews(true);
							if(newsList!=null&&!newsList.isEmpty())
								newsListView.setSelection(0);
						}
					}
				});
			break;
		case WEIBO_REFRESH:
			if(obj instanceof WeiBo){
				WeiBo weibo =(WeiBo) obj;
				Message msg =handler.obtainMessage();
				msg.obj=weibo;
				msg.what = MSG_ITEM_UPDATE;
				handler.sendMessage(msg);
			}
			break;
		case ADS_LISTENER:
			// 通知广告位
			ArrayList<GameInfo> advertiseitem=(ArrayList<GameInfo>) obj;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					advertiseList.clear();
					advertiseList.addAll(advertiseitem);
					adapter.updateWeibosAndAds(newsList,advertiseList);
				}
			});
			break;
		case MODE_CHANGE_LISTENER:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					final int isNight = (Integer) obj;
					if(adapter!=null){
						// The items are copied aside and newsList is cleared. The mode is applied
						// to an empty list, and the copy is restored 500 ms later through the
						// handler, so the rows are rebuilt under the new mode.
						final ArrayList<WeiBo> list =new ArrayList<WeiBo>();
						list.addAll(newsList);
						newsList.clear();
						adapter.updateWeibosAndNightMode(newsList, isNight);
						applyNightMode(isNight);
						handler.postDelayed(new Runnable() {
							public void run() {
								newsList.addAll(list);
								adapter.updateWeibosAndNightMode(newsList, isNight);
							}
						}, 500);	
					}
				}
			});
			break;
		default:
			break;
		}
	}
	public void applyNightMode(int isNight){
		// Only 8737 gives a black background. Any other value uses listview_background_color.
		if ( isNight == 8737) {// 夜间模式
			newsListView.setBackgroundColor(Color.parseColor("#000000"));
		} else {
			newsListView.setBackgroundColor(getResources().getColor(
					R.color.listview_background_color));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The current loading state is re-sent on resume, so the header matches whether a request
		// is still running.
		if(isLoading){
			RefreshManager.notifySide(RefreshManager.RefreshType.ROCKET_REFRESH,false);
		}else{
			RefreshManager.notifySide(RefreshManager.RefreshType.ROCKET_REFRESH,true);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RefreshManager.removeBroadcastListener(this);
		RefreshManager.removePhotoListener(this);
		RefreshManager.removeFavoriteListener(this);
		RefreshManager.removeWeiboListener(this);
	}
}
