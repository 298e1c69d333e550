/*
 * Shows a scrolling list of WeiBo posts that are fetched page by page from the server and kept in
 * a local table under the key "badthing". Pull gestures on the XListView and head-refresh
 * broadcasts from RefreshManager call loadNews. Its network callback posts a message to the single
 * Handler, which merges the page into newsList, pushes it to the adapter, saves it on a worker
 * thread and clears the refreshing flag. While that flag is set, gesture-triggered requests are
 * skipped. At startup, loadInitialData chooses between showing cached items and requesting fresh
 * ones.
 */
package com.cw.bsbdqj.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.mibetia.gamecenter.launcher.GameCenterLauncher;
import cn.mibetia.gamecenter.launcher.ViewClickListener;

import com.cw.resources.BSBDQJApplication;
import com.cw.resources.Constants;
import com.cw.resources.R;
import com.cw.bsbdqj.adapter.WeiboAdapter;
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
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.app.util.Preferences;
import com.cw.bsbdqj.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 丑事列表界面
 */
public class BadThingsNewsActivity extends BaseActivity implements RefreshListener {
	private static final String TAG = BadThingsNewsActivity.class.getSimpleName();
	// UI元素
	private XListView listView;
	private WeiboAdapter adapter;
	private ProgressBar progressBar;
	/**
	 * Message codes for handler; 516 and 517 have no case there and fall through to default.
	 */
	private static final int MSG_LOAD_MORE = 0x200;
	public static final int MSG_REFRESH_HEAD = 0x201;
	public static final int MSG_SHOW_ERROR = 0x202;
	public static final int MSG_RESERVED_516 = 516;
	public static final int MSG_RESERVED_517 = 517;
	public static final int MSG_NOTIFY_DATA = 518;
	public static final int MSG_UPDATE_ITEM = 519;
	
	/**
	 * Backing list shared with the adapter; it is changed only from main-thread code (the handler,
	 * runOnUiThread blocks and onCreate), so it is not locked.
	 */
	private ArrayList<WeiBo> newsList; // 丑事列表
	/**
	 * Written by the handler and by the request's error callback, which hands its toast to
	 * runOnUiThread, so the flag is volatile to be read consistently across threads.
	 */
	private volatile boolean refreshing = false;
	private TableWeiboManager weiboCache;
	private int unusedCount = 0;

	public static LinearLayout adContainer = null;
	private Preferences prefs = null;
	
	// 关键点：使用Handler统一处理所有UI更新消息
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// obj is null when the request failed, so then only the spinner and footer are reset
			// and the flag is cleared.
			case MSG_LOAD_MORE:
				WeiboListResponse tempNews = (WeiboListResponse) msg.obj;
				if (tempNews != null) {
					newsList.addAll(tempNews.getWeiBos());	
					// Only non-empty pages are written to the cache, which avoids starting a
					// thread for nothing.
					if (tempNews.getWeiBos().size() > 0) {
						Logger.i("ClassifyListActivity", "==>ClassifyListActivity preLoaderImage");
						cacheNews(tempNews.getWeiBos());						
					}
					if (adapter == null) {
						adapter = new WeiboAdapter(getParent(), handler, newsList,true);
						listView.setAdapter(adapter);
					} else {
						adapter.updateWeibos(newsList);
					}
				}
				progressBar.setVisibility(View.GONE);
				listView.stopLoadMore();
				refreshing = false; // 重置状态
				RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, true);
				break;

			case MSG_REFRESH_HEAD:
				progressBar.setVisibility(View.GONE);
				WeiboListResponse headNews = (WeiboListResponse) msg.obj;
				if (headNews != null && headNews.getWeiBos().size() > 0) {
					// A head result of 10 or more items replaces the whole list; a smaller one is
					// prepended, e.g. 4 new items take indexes 0 to 3 and push the old ones down.
					if (headNews.getWeiBos().size() >= 10) {
						newsList.clear();
						newsList.addAll(headNews.getWeiBos());
					} else {
						newsList.addAll(0, headNews.getWeiBos());
					}
					if (headNews.getWeiBos().size() > 0) {
						refreshCache(headNews.getWeiBos());
					}
					if (adapter == null) {
						adapter = new WeiboAdapter(getParent(), handler, newsList,true);
						listView.setAdapter(adapter);
					} else {
						adapter.updateWeibos(newsList);
					}
				}
				// Stops both header and footer animations and stamps the current time as the
				// refresh time.
				onRefreshFinished();
				refreshing = false; // 重置状态
				// Re-enables the header that loadNews paused before a head request.
				listView.setHeadPauseRefresh(true);
				RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, true);
				break;

			case MSG_SHOW_ERROR:
				showToast((String) msg.obj);
				break;

			case MSG_NOTIFY_DATA:
				adapter.notifyDataSetChanged();
				break;

			case MSG_UPDATE_ITEM:
				if(adapter!=null && msg.obj!=null){
					WeiBo weibo = (WeiBo) msg.obj;
					Logger.i(TAG, "更新="+weibo.toString());
					// Matching relies on WeiBo.equals; if no element matches, the list is left
					// unchanged but the adapter is still refreshed.
					int index = newsList.indexOf(weibo);
					if(index>=0)
						newsList.set(index, weibo);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_badthing_list);
		prefs = Preferences.getInstance(currentActivity);
		weiboCache = TableWeiboManager.getInstance(currentActivity);
		initViews();
		loadInitialData();
		
	}
	private void initViews() {
		listView = (XListView) findViewById(R.id.BadThing_listView);
		progressBar = (ProgressBar) findViewById(R.id.BadThing_pb);
		listView.setSelector(R.drawable.transparent);
		listView.setXListViewListener(listViewListener);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setRefreshTime("下拉刷新");// 记录刷新时间
		newsList = new ArrayList<WeiBo>();
		adapter = new WeiboAdapter(getParent(), handler, newsList,true);
		listView.setAdapter(adapter);
		setupScrollListener();
		
		RefreshManager.addBroadcastListener(this);
		RefreshManager.addPhotoListener(this);
		RefreshManager.addFavoriteListener(this);
		
		 // The banner is requested only when the first entry of AppConfig.sizes is 1.
		 if (AppConfig.sizes[0] == 1) {
			   android.util.Log.i("BANNERPOSTION",AppConfig.sizes+ "");
			   
				adContainer = (LinearLayout) findViewById(R.id.ad_linearlayouts_badthing);
					  GameCenterLauncher.checkGameCenterState(this, Constants.platformId, new ViewClickListener() {
			          @Override
			          public void onViewClick(View bannerView) {
			          	if (bannerView == null) return; // 没有广告时回调null（在请求线程上）
			          	adContainer.addView(bannerView);
			          	adContainer.setVisibility(View.VISIBLE);
			          }
			      });
			  }
	}

	/***
	 * 处理网络请求刷新,加载更多等 listview事件
	 */
	private XListView.XListViewListener listViewListener = new XListView.XListViewListener() {
		// 下拉刷新
		@Override
		public void onRefresh() {
			// Ignores the gesture while a request is outstanding, so at most one gesture request
			// runs at a time.
			if (!refreshing)
				loadNews(true);
		}

		// 上拉加载
		@Override
		public void onLoadMore() {
			if (!refreshing)
				loadNews(false);
		}
	};

	private void onRefreshFinished() {
		listView.stopRefresh();
		listView.stopLoadMore();
		Date date = new Date();
		// Gives a 24-hour timestamp that the header shows as the last refresh time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listView.setRefreshTime(formatter.format(date).toString());
	}

	/**
	 * 加载丑事列表数据（下拉，上拉刷新）
	 * 
	 * @param addHead
	 *            是否是下拉刷新
	 */
	private synchronized void loadNews(final boolean addHead) {
		// Set before the request so further gestures are ignored until the handler or onError
		// clears it.
		refreshing = true;
		// On an empty list the request carries updateflag 1 and publishid 0. A head refresh with
		// items sends 0 and the first item's id. Load-more sends 1 and the last item's id.
		int updateflag = 1;
		long publishid = 0;
		// Reports busy to the side panel; the handler reports idle again when the page arrives.
		RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, false);
		if (newsList != null && !newsList.isEmpty()) {
			if (addHead) {
				listView.setHeadPauseRefresh(false);
				updateflag = 0;
				publishid = newsList.get(0).getPublishId();
			} else {
				publishid = newsList.get(newsList.size() - 1).getPublishId();
			}
		}
		ApiClient.fetchPublishPage(this, updateflag, publishid, 0, 5, new ResultCallback() {
			@Override
			public void onSuccess(BaseResponse response) {
				if (response instanceof WeiboListResponse) {
					WeiboListResponse news = (WeiboListResponse) response;
					Message msg = handler.obtainMessage();
					if (addHead) {
						msg.what = MSG_REFRESH_HEAD;
					} else {
						msg.what = MSG_LOAD_MORE;
					}
					msg.obj = news;
					handler.sendMessage(msg); // 发送到统一Handler
				}
			}

			@Override
			public void onError(final int errorCode, String msg) {
				Logger.i(TAG, ErrorCodes.getErrorMessage(errorCode));
				// The empty message drives the same handler path with a null obj, so the spinner,
				// footer and header are still reset.
				refreshing = false; // 重置状态
				if (addHead) {
					handler.sendEmptyMessage(MSG_REFRESH_HEAD);
					listView.setHeadPauseRefresh(true);
				} else {
					handler.sendEmptyMessage(MSG_LOAD_MORE);
				}
				// The toast must be shown on the UI thread because this callback may run
				// elsewhere.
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
	public void onRefresh(RefreshType refreshType, final Object obj) {
		switch (refreshType) {
		case HEAD_REFRESH:
			// Acts only when requestMode is 1111 and the tag is "tag_badthings_news", so
			// broadcasts meant for other lists are ignored; this path does not check refreshing.
			if(AppConfig.requestMode==1111){
				Log.i("currentpage", "Badthing");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					if("tag_badthings_news".equals(((String)obj))){
						listView.triggerHeaderRefresh();
						loadNews(true);
						if (newsList != null && !newsList.isEmpty()) {
							listView.setSelection(0);
						}
					}
					}
				});
			}
			break;
		case WEIBO_REFRESH:
			// The item is routed through the handler so the list is only touched on the main
			// thread.
			if (obj instanceof WeiBo) {
				WeiBo weibo = (WeiBo) obj;
				Message msg = handler.obtainMessage();
				msg.obj = weibo;
				msg.what = MSG_UPDATE_ITEM;
				handler.sendMessage(msg); // 发送到统一Handler
			}
			break;
		case MODE_CHANGE_LISTENER:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// obj must be an Integer. The list is emptied and the new mode is applied to
					// the empty adapter, then 500 ms later the saved items are restored and the
					// mode is applied again, so every row is rebuilt in the new mode.
					final int isNight = (int) obj;
					if (adapter != null) {
						final ArrayList<WeiBo> tmpWeibos = new ArrayList<>();
						tmpWeibos.addAll(newsList);
						newsList.clear();
						adapter.updateWithMode(newsList,isNight);
						applyNightMode(isNight);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								newsList.addAll(tmpWeibos);
								adapter.updateWithMode(newsList,isNight);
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
	public void loadInitialData() {
		try {
			//第一次进入加载数据
			if (prefs.getInt("badthingnews") == 0) {
				prefs.putInt("badthingnews",111);
				listView.triggerHeaderRefresh();
				loadNews(true);
			}
			else {
				final ArrayList<WeiBo> tmpWeibos = weiboCache.loadAll("badthing");
				// When updateChecked is set, cached items are skipped and a head refresh is
				// forced.
				if(BSBDQJApplication.updateChecked){
					listView.triggerHeaderRefresh();
					loadNews(true);
				}else {
					// Cached items are shown at once. If StartActivity.hasStarted is set, a head
					// refresh also runs behind them.
					if (tmpWeibos != null && tmpWeibos.size() > 0) {
						newsList.clear();
						newsList.addAll(tmpWeibos);
						progressBar.setVisibility(View.GONE);
						// 启动activity进行更新
						if (StartActivity.hasStarted) {
							listView.triggerHeaderRefresh();
							loadNews(true);
						}
						int night = prefs.getInt("Night_Mode");
						adapter.updateWithMode(newsList,night);
						applyNightMode(night);
						// The saved scroll position is restored only when saveProgress equals
						// 10975 and hasStarted is false; otherwise the list goes to the top and
						// hasStarted is cleared so the next creation does not refresh again.
						if (!StartActivity.hasStarted && BSBDQJApplication.saveProgress == 10975) {
							listView.setSelection(prefs.getInt("BadThingposition"));
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(currentActivity, "您上次看到这里了", Toast.LENGTH_SHORT).show();
								}
							}, 1000);
						} else {
							listView.setSelection(0);
							StartActivity.hasStarted = false;
						}
					}else {
						listView.triggerHeaderRefresh();
						loadNews(true);
					}
				}
			}
		} catch (Exception e) {
			// Any exception is only printed, leaving whatever the list already holds.
			e.printStackTrace();
		}
	}

	/**
	 * Appends the page to the cache on a new thread; separate calls may finish in any order.
	 */
	public void cacheNews(final ArrayList<WeiBo> listWeibo) {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				weiboCache.saveWeiboList(listWeibo, "badthing");
			}
		})).start();
	}

	/**
	 * Called by the handler only for non-empty results.
	 */
	public void refreshCache(final ArrayList<WeiBo> listWeibo) {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				//刷新新请求的10条数据
				if(listWeibo.size()>0&&listWeibo.size()<10){
					weiboCache.saveWeiboList(listWeibo, "badthing");
				}if(listWeibo.size()==10){
					weiboCache.clearTable("badthing"); //异步清除丑事表
					weiboCache.saveWeiboList(listWeibo, "badthing");//异步缓存丑事表
				}
			}
		})).start();
		
	}

	public void applyNightMode(int mode) {
		// Only the exact value 8737 gives a black background; any other value uses the resource
		// color.
		if (mode == 8737) {
			listView.setBackgroundColor(Color.parseColor("#000000"));
		} else {
			listView.setBackgroundColor(getResources().getColor(R.color.listview_background_color));
		}
	}
	public void setupScrollListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Saves the first visible row whenever scrolling stops; loadInitialData reads it
				// back as "BadThingposition".
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && prefs!=null) {
					prefs.putInt("BadThingposition",listView.getFirstVisiblePosition());
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-sends the side panel's busy or idle state, which other screens may have changed while
		// this one was hidden.
		if (refreshing)
			RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, false);
		else
			RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so RefreshManager stops calling into this activity after it is destroyed.
		RefreshManager.removeBroadcastListener(this);
		RefreshManager.removePhotoListener(this);
	}
	
}
