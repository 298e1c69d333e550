/*
 * Shows a list of WeiBo items with pull-to-refresh and load-more. loadNews starts a request
 * through ApiClient. When the list is empty, it first fills the list from page 1 of the local
 * "badthing" store. The callback posts MSG_REFRESH_DONE or MSG_LOAD_MORE_DONE to handler, which
 * replaces or appends items, clears loading and sends ROCKET_REFRESH true through RefreshManager.
 * The loading flag gates the XListView gestures. RefreshManager listeners are added in initViews
 * and removed in onDestroy, and onRefresh routes item updates, header-refresh requests and mode
 * changes into this list.
 */
package com.cw.bsbdqj.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class BadThingsRocketActivity extends BaseActivity implements RefreshManager.RefreshListener{
	private static final String TAG = BadThingsRocketActivity.class.getSimpleName();
	private ProgressBar progressBar;
	private XListView listView;
	
	/**
	 * Set by loadNews and cleared by the handler and onError; the gesture callbacks skip loading
	 * while it is true. It is volatile because the network callback may write it from another
	 * thread.
	 */
	private volatile boolean loading;
	private static final int MSG_LOAD_MORE_DONE = 512;//加载更多
	
	public static final int MSG_REFRESH_DONE = 513;//下拉刷新
	
	public static final int MSG_ERROR = 514;
	/**
	 * 516 and 517 have no case in handleMessage and fall through to default.
	 */
	public static final int MSG_SPARE_516 = 516;
	public static final int MSG_SPARE_517 = 517;
	public static final int MSG_NOTIFY_DATA = 518;//刷新列表
	public static final int MSG_UPDATE_ITEM = 519; //单个weibo更新,传入一个Weibo 消息对象
	private ArrayList<WeiBo> newsList;
	private WeiboAdapter newsAdapter;
	private TableWeiboManager localStore;
	//广告布局
	public static LinearLayout adLayout = null;
	
	/**
	 * Built during construction, so it uses the main looper; every list and adapter change from
	 * the network or RefreshManager is funnelled through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_NOTIFY_DATA:
				newsAdapter.notifyDataSetChanged();
				break;
			case MSG_ERROR: {
				showToast((String) msg.obj);
			}
				break;
			case MSG_REFRESH_DONE: {
				//隐藏进度条
				progressBar.setVisibility(View.GONE);
				WeiboListResponse headNews = (WeiboListResponse) msg.obj;
				// A null or empty response leaves the current list as it is; finishRefresh and the
				// reset below still run, so the header always stops spinning.
				if(headNews != null && headNews.getWeiBos().size() > 0){
					newsList.clear();
					newsList.addAll(0,headNews.getWeiBos());
					
					//旅行
					if(newsList.size()>0){
						showTravelToast(newsList.get(0).getDateTime());
					}
					// initViews already creates the adapter, so this branch only runs if it is
					// missing.
					if(newsAdapter == null){
						newsAdapter = new WeiboAdapter(getParent(),handler,newsList,true);
						listView.setAdapter(newsAdapter);
					}else{
							newsAdapter.updateWeibos(newsList);
					}
				}
				finishRefresh();
				loading = false;
				// CHotCommentActivity.onRefresh reads this Boolean: true hides its progress bars
				// and shows the refresh icon again.
				listView.setHeadPauseRefresh(true);
				//通知外面 下拉刷新复位
				RefreshManager.notifySide(RefreshManager.RefreshType.ROCKET_REFRESH, true);
			}
				break;
			case MSG_LOAD_MORE_DONE: {
				WeiboListResponse tempNews = (WeiboListResponse) msg.obj;
				// A null obj comes from onError; the list is kept and only the footer and loading
				// state are reset.
				if(tempNews != null){
					newsList.addAll(tempNews.getWeiBos());
					if(newsList.size() > 0){
						Logger.i("ClassifyListActivity","==>ClassifyListActivity preLoaderImage");
					}
					if(newsAdapter == null){
						newsAdapter = new WeiboAdapter(getParent(),handler,newsList,true);
						listView.setAdapter(newsAdapter);
					}else{
						newsAdapter.updateWeibos(newsList);
					}
				}
				progressBar.setVisibility(View.GONE);
				listView.stopLoadMore();
				loading = false;
				//通知外面 下拉刷新复位
				RefreshManager.notifySide(RefreshManager.RefreshType.ROCKET_REFRESH, true);
			}
				break;
			case MSG_UPDATE_ITEM:
				/*
				 * 通知listview重新加载这个 Item
				 */
				if(newsAdapter != null) {
					if(msg.obj == null) {
						//base, do nothing
					} else {
						WeiBo weibo = (WeiBo) msg.obj;

						Logger.i(TAG, "更新="+weibo.toString());
						// The lookup relies on WeiBo.equals. If no entry matches, the list is
						// unchanged but the rows are still redrawn.
						int index = newsList.indexOf(weibo);
						if(index >= 0) {
							newsList.set(index, weibo);
						}
						newsAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * listview 的监听器
	 */
	private XListView.OnRefreshListener refreshListener = new XListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Gestures made while a request is running are dropped rather than queued.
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
		setContentView(R.layout.activity_badthing_list);
		// localStore must be set before loadNews runs, because an empty list is seeded from it.
		localStore = TableWeiboManager.getInstance(currentActivity);
		initViews();
		
		//设置一个默认的界面
		loadNews(true);
	}
	
	//穿越提醒
	public void showTravelToast(String dateTime){
		Toast.makeText(currentActivity, "穿越到了"+DateUtils.formatDate(dateTime), Toast.LENGTH_SHORT).show();
	}
	/**
	 * 初始化界面
	 */
	private void initViews() {

		listView = (XListView) findViewById(R.id.BadThing_listView);
		progressBar = (ProgressBar) findViewById(R.id.BadThing_pb);
		listView.setSelector(R.drawable.transparent);
		listView.setXListViewListener(refreshListener);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setRefreshTime("下拉刷新");
		newsList = new ArrayList<WeiBo>();
		// Starts empty; the handler later hands it each new list through updateWeibos.
		newsAdapter = new WeiboAdapter(getParent(), handler,newsList,true);
		listView.setAdapter(newsAdapter);
		newsAdapter.updateWithMode(newsList,BSBDQJApplication.nightMode);
		applyTheme(BSBDQJApplication.nightMode);
		//显示加载进度
		progressBar.setVisibility(View.VISIBLE);
		// These three registrations are removed in onDestroy.
		RefreshManager.addBroadcastListener(this);
		RefreshManager.addPhotoListener(this);
		RefreshManager.addFavoriteListener(this);

		//显示广告
		if(AppConfig.sizes[0] == 1){
			adLayout = (LinearLayout) findViewById(R.id.ad_linearlayouts_badthing);
			GameCenterLauncher.checkGameCenterState(this,Constants.platformId,new ViewClickListener() {
				@Override
				public void onViewClick(View adView) {
					if (adView == null) return; // 没有广告时回调null（在请求线程上）
					adLayout.addView(adView);
					adLayout.setVisibility(View.VISIBLE);
				}
			});

		}

	}

	private void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		Date date = new Date();
		// The refresh-time label shows the moment the refresh finished, to the second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listView.setRefreshTime(sdf.format(date).toString());
	}
	/**
	 * 加载数据
	 * @param addHead 是否加载最新的(刷新)
	 */
	private synchronized void loadNews(boolean addHead) {
		loading = true;
		int updateflag = 1;
		
		long publishid = 0;
		// Sends false so the host title bar shows its progress bar while the request runs.
		RefreshManager.notifySide(RefreshManager.RefreshType.ROCKET_REFRESH, false);
		
		if(newsList == null ||newsList.isEmpty()){
			listView.setHeadPauseRefresh(false);
			try {
				ArrayList<WeiBo> tmpWeibos = localStore.loadPage(1,"badthing");
				if(tmpWeibos != null && tmpWeibos.size()>0){
					newsList.clear();
					newsList.addAll(tmpWeibos);
				}
				
			} catch (Exception e) {
			e.printStackTrace();
			}
			
		}else{
			if(addHead){
				listView.setHeadPauseRefresh(false);
				updateflag = 0; 
			}else{
				// The bottom item's publishId is the cursor for the next page.
				WeiBo mWeibo = newsList.get(newsList.size()-1);//得到底部，
				publishid = mWeibo.getPublishId();
			}
		}
		// The callback picks the message from addHead. Only a WeiboListResponse produces a
		// message.
		ApiClient.fetchThroughDate(this, updateflag, publishid, 0, 5, new ResultCallback() {
			@Override
			public void onSuccess(BaseResponse response) {
				if (response instanceof WeiboListResponse) {
					WeiboListResponse news = (WeiboListResponse) response;
					Message msg = handler.obtainMessage();
					if (addHead) {
						msg.what = MSG_REFRESH_DONE;
					} else {
						msg.what = MSG_LOAD_MORE_DONE;
					}
					msg.obj = news;
					handler.sendMessage(msg);
				}
			}
			@Override
			public void onError(final int errorCode, String msg) {
				Logger.i(TAG, ErrorCodes.getErrorMessage(errorCode));
				loading = false;
				if (addHead) {
					handler.sendEmptyMessage(MSG_REFRESH_DONE);
					listView.setHeadPauseRefresh(true);
				} else {
					handler.sendEmptyMessage(MSG_LOAD_MORE_DONE);
				}
				runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						// Run on the UI thread because a Toast needs it.
						showToast(ErrorCodes.getErrorMessage(errorCode));	
					}
				});
				
			}
		});
		
	}

	@Override
	public void onRefresh(RefreshManager.RefreshType refreshType, final Object obj) {
		switch (refreshType) {
		case WEIBO_REFRESH:
			//单个weibo数据更新
			if(obj instanceof WeiBo){
				WeiBo weibo = (WeiBo)obj;
				Message msg = handler.obtainMessage();
				msg.obj = weibo;
				msg.what = MSG_UPDATE_ITEM;
				handler.sendMessage(msg);
			}
			break;
		case HEAD_REFRESH:
			// 收到通知以后，触发下拉刷新并回到顶部
			if(AppConfig.requestMode == 1111){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The refresh runs only when requestMode is 1111 and the tag matches. It
						// calls loadNews directly, without checking loading.
						if("tag_badthings_rocket".equals((String) obj)){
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
		case MODE_CHANGE_LISTENER:
			//切换模式的时候，Listview 也做相应的对应改变
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					final int isNight = (Integer) obj;
					if (newsAdapter != null) {
						// The items are copied out and the adapter is given an empty list in the
						// new mode. After 500 ms the copy is restored and the adapter is updated
						// again.
						final ArrayList<WeiBo> list = new ArrayList<WeiBo>();
						list.addAll(newsList);
						newsList.clear();
						newsAdapter.updateWithMode(newsList, isNight);
						applyTheme(isNight);
						
						handler.postDelayed(new Runnable() {
							public void run() {
								newsList.addAll(list);
								newsAdapter.updateWithMode(newsList, isNight);
							};
						}, 500);
					}
				}
			});
			break;

		default:
			break;
		}
	}

	public void applyTheme(int isNight) {

		// 8737 selects a black list background; any other value uses the listview_background_color
		// resource.
		if (isNight == 8737) {

			listView.setBackgroundColor(Color.parseColor("#000000"));

		} else {
			listView.setBackgroundColor(getResources().getColor(R.color.listview_background_color));
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sends the inverse of loading so the host's icon or progress bar matches this tab when it
		// resumes.
		if(loading){
			RefreshManager.notifySide(RefreshManager.RefreshType.ROCKET_REFRESH, false);
		}else{
			RefreshManager.notifySide(RefreshManager.RefreshType.ROCKET_REFRESH, true);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RefreshManager.removeBroadcastListener(this);
		RefreshManager.removePhotoListener(this);
		RefreshManager.removeFavoriteListener(this);
		
	}
	
	

}
