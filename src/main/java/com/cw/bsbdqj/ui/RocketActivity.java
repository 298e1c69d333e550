/*
 * Shows a pull-to-refresh news list fetched through ApiClient and reports its current date string
 * to RefreshManager's tertiary listener. Every load goes through loadWeibos, whose callback only
 * posts a message; the single Handler then merges the result into weibos on the main thread,
 * writes the list to CacheStore and updates the adapter. A head refresh picks a new random date
 * and replaces the list, while load-more appends after the last item's publish id. The same
 * Handler requests ads and steps through the ads received, preloading each image.
 */
package com.cw.bsbdqj.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;


import com.cw.bsbdqj.R;
import com.cw.bsbdqj.adapter.NewsAdapter3;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.app.util.DeviceInfo;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.app.util.Preferences;
import com.cw.resources.AppConfig;
import com.cw.resources.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.bsbdqj.manager.RefreshManager.RefreshListener;
import com.cw.bsbdqj.manager.RefreshManager.RefreshType;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.app.model.BaseResponse;
import com.cw.app.model.WeiBo;
import com.cw.app.model.WeiboListResponse;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.bsbdqj.util.CacheStore;
import com.cw.bsbdqj.view.XListView;
import com.cw.bsbdqj.view.XListView.XListViewListener;
import com.cwmob.sdk.ad.AdData;
import com.cwmob.sdk.ad.AdItem;
import com.cwmob.sdk.ad.AdListener;
import com.cwmob.sdk.ad.AdManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * News list for a randomly chosen past date. It listens on RefreshManager generally from initData,
 * and as the secondary listener only between onResume and onPause.
 */
public class RocketActivity extends BaseActivity implements RefreshListener {
	
	private static final String TAG = RocketActivity.class.getSimpleName();
	/**
	 * Message codes handled by the Handler below; the adapter is given the same Handler in
	 * initData.
	 */
	private static final int MSG_MORE_LOADED = 512;
	public static final int MSG_HEAD_LOADED = 513;
	public static final int MSG_SHOW_TOAST = 514;
	public static final int MSG_WEIBO_UPDATE = 515;
	public static final int MSG_AD_READY =516;//广告资源下载好。
	public static final int MSG_REQUEST_AD =517;//请求广告资源。
	
	private XListView listView;
	private NewsAdapter3 adapter;
	private ProgressBar progressBar;
	/**
	 * True while a fetch is in flight; pull-to-refresh and load-more are ignored until a handler
	 * branch or onError clears it.
	 */
	private volatile boolean loading;
	private ArrayList<WeiBo> weibos;
	/**
	 * Date string of the current list, reported to RefreshManager after each load and saved under
	 * "rockettime" on pause.
	 */
	private String refreshDate = "";
	//广告集合
	private List<AdItem> adList;
	/**
	 * Position of the next ad to take from adList; it only grows, so once it reaches the list size
	 * no further ad item is taken.
	 */
	private int adIndex = 0;
	private DisplayImageOptions preloadOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rocket);
		Logger.i(TAG, "onCreate");
		initViews();
		initData();
		loadAds();
	}

	/**
	 * 加载广告数据
	 */
	public void loadAds() {
		// Debug builds pass the channel id and the debug key, release builds the app id and the
		// release key; the debug flag is also handed to AdManager.init.
		int CONSTANT_APPID = 0;
		String CONSTANT_MCODE = null;
		if (AppConfig.DEBUG) {
			CONSTANT_APPID = Constants.channelId;
			CONSTANT_MCODE = "YOUR_DEBUG_ADS_KEY";
		} else {
			CONSTANT_APPID = Constants.appId;
			CONSTANT_MCODE = "YOUR_ADS_KEY";
		}

		AdManager.init(this, CONSTANT_APPID, CONSTANT_MCODE, DeviceInfo.getVersionName(this), AppConfig.DEBUG);
		// The ad request is queued on the Handler, so it runs on the main thread after init
		// returns.
		handler.sendEmptyMessage(MSG_REQUEST_AD);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-announces the date saved by onPause so the tertiary listener shows this list's date
		// again.
		String rockettime = Preferences.getInstance(this).getString("rockettime");
		if(!"".equals(rockettime)){
			RefreshManager.notifyTertiary(RefreshType.ROCKET_REFRESH, rockettime);
		}
		
		RefreshManager.setSecondaryListener(this);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		Preferences.getInstance(this).putString("rockettime", refreshDate);
		RefreshManager.clearSecondaryListener();
	}

	private void initViews() {
		listView = (XListView) findViewById(R.id.news_xlv);
		progressBar = (ProgressBar) findViewById(R.id.news_pb);
	}
	
	private void initData() {
		listView.setXListViewListener(loadListener);
		listView.setPullLoadEnable(true);
		listView.setRefreshTime("下拉刷新");
		weibos = new ArrayList<WeiBo>();
		adapter = new NewsAdapter3(this, handler, weibos);
		listView.setAdapter(adapter);
		progressBar.setVisibility(View.VISIBLE);
		// false marks the start of a load; each handler branch that ends a load sends true.
		RefreshManager.notifyTertiary(RefreshType.FRAME_REFRESH, false);
		loadWeibos(true);
		RefreshManager.addBroadcastListener(this);
	}
	
	private synchronized void loadWeibos(final boolean addHead) {
		loading = true;
		// On an empty list the defaults 1 and 0 are sent; a head refresh over existing items sends
		// flag 0, and load-more sends the publish id of the last item.
		int updateflag = 1;
		long publishid = 0;
		if(addHead){
			// Each head refresh picks a new random date; the progress text sent next is replaced
			// by this date once the handler finishes.
			refreshDate = randomDateString();
			RefreshManager.notifyTertiary(RefreshType.ROCKET_REFRESH, "穿越中…");
		}
		if(weibos != null && !weibos.isEmpty()){
			if (addHead) {
				listView.setHeadPauseRefresh(false);
				updateflag = 0;
			} else {
				publishid = weibos.get(weibos.size() - 1).getPublishId();
			}
		}else{
			listView.setHeadPauseRefresh(false);
			// With an empty list the cached list from an earlier load is shown first while the
			// request runs; a failed read is only logged.
			try {
				ArrayList<WeiBo> tmpWeibos = (ArrayList<WeiBo>) CacheStore.getInstance(
						this).readCache(CacheStore.rocketListKey);
				if (tmpWeibos != null && tmpWeibos.size() > 0) {
					weibos.addAll(0, tmpWeibos);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		ApiClient.fetchThroughDate(this, updateflag, publishid, 0, 0, new ResultCallback() {
			@Override
			public void onSuccess(BaseResponse response) {
				if (response instanceof WeiboListResponse) {
					WeiboListResponse news = (WeiboListResponse) response;
					Message msg = handler.obtainMessage();
					if (addHead) {
						msg.what = MSG_HEAD_LOADED;
					} else {
						msg.what = MSG_MORE_LOADED;
						// Each successful load-more also asks for the next ad.
						handler.sendEmptyMessage(MSG_REQUEST_AD);
					}
					msg.obj = news;
					// The callback does not touch the list; all changes happen when the Handler
					// processes this message.
					handler.sendMessage(msg);
				}
			}
			@Override
			public void onError(final int errorCode, String msg) {
				Logger.i(TAG, ErrorCodes.getErrorMessage(errorCode));
				loading = false;
				if (addHead) {
					// Sent without obj: the handler's null check skips the list update but still
					// stops the refresh or load-more indicator and clears loading.
					handler.sendEmptyMessage(MSG_HEAD_LOADED);
					listView.setHeadPauseRefresh(true);
				} else {
					handler.sendEmptyMessage(MSG_MORE_LOADED);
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
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "@news onDestory");
		RefreshManager.removeBroadcastListener(this);
	}

	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 0 redraws the current list without changing it and ends the load.
			case 0:
				if (adapter == null) {
					adapter = new NewsAdapter3(RocketActivity.this,
							handler, weibos);
					listView.setAdapter(adapter);
				} else {
					adapter.updateWeiBos(weibos);
				}
				progressBar.setVisibility(View.GONE);
				RefreshManager.notifyTertiary(RefreshType.FRAME_REFRESH, true);
				loading = false;
				break;
			case MSG_MORE_LOADED:{
				WeiboListResponse tempNews = (WeiboListResponse) msg.obj;
				if (tempNews != null) {
					// The whole list, not just the new page, is written back to the cache, so a
					// later start with an empty list shows everything loaded so far.
					weibos.addAll(tempNews.getWeiBos());
					if (weibos.size() > 0) {
						for (int i = 1; i < tempNews.getWeiBos().size(); i++) {
							WeiBo wb = tempNews.getWeiBos().get(i);
							if (wb != null) {
								ImageLoader.getInstance().loadImage(
										wb.getImageSmall(),
										preloadOptions, null);
							}
						}
						CacheStore.getInstance(RocketActivity.this).writeCache(
								weibos,
								CacheStore.rocketListKey);
					}
					// A non-empty app URL overwrites the stored "shareURL"; an empty one leaves
					// the previous value.
					if (!"".equals(tempNews.getAppUrl())) {
						Preferences
								.getInstance(RocketActivity.this)
								.putString("shareURL",
										tempNews.getAppUrl());
					}
					if (adapter == null) {
						adapter = new NewsAdapter3(RocketActivity.this,
								handler, weibos);
						listView.setAdapter(adapter);
					} else {
						adapter.updateWeiBos(weibos);
					}
				}
				progressBar.setVisibility(View.GONE);
				RefreshManager.notifyTertiary(RefreshType.FRAME_REFRESH, true);
				RefreshManager.notifyTertiary(RefreshType.ROCKET_REFRESH, refreshDate);
				listView.stopLoadMore();
				loading = false;
				break;
			}
			case MSG_HEAD_LOADED:{
				progressBar.setVisibility(View.GONE);
				WeiboListResponse headNews = (WeiboListResponse) msg.obj;
				// An empty or failed response leaves the old list in place; only a non-empty one
				// replaces it.
				if (headNews != null && headNews.getWeiBos().size()>0) {
					weibos.clear();
					weibos.addAll(0, headNews.getWeiBos());
					if (weibos.size() > 0) {
						for (int i = 1; i < headNews.getWeiBos().size(); i++) {
							WeiBo wb = headNews.getWeiBos().get(i);
							if (wb != null) {
								ImageLoader.getInstance().loadImage(
										wb.getImageSmall(),
										preloadOptions, null);
							}
						}
						CacheStore.getInstance(RocketActivity.this).writeCache(
								weibos,
								CacheStore.rocketListKey);
					}
					if (!"".equals(headNews.getAppUrl())) {
						Preferences
								.getInstance(RocketActivity.this)
								.putString("shareURL",
										headNews.getAppUrl());
					}
					if (adapter == null) {
						adapter = new NewsAdapter3(RocketActivity.this,
								handler, weibos);
						listView.setAdapter(adapter);
					} else {
						adapter.updateWeiBos(weibos);
					}
				}
				// Runs even on failure, so the pull header always closes and shows the time of
				// this attempt.
				onRefreshDone();
				RefreshManager.notifyTertiary(RefreshType.ROCKET_REFRESH, refreshDate);
				RefreshManager.notifyTertiary(RefreshType.FRAME_REFRESH, true);
				loading = false;
				listView.setHeadPauseRefresh(true);
				break;
			}
			case MSG_SHOW_TOAST:{
				String message = (String) msg.obj;
				showToast(message);
				break;
			}
			case MSG_WEIBO_UPDATE:{
				Logger.i(TAG, "更新=weibo");
				if(weibos == null || weibos.isEmpty()){
					break;
				}
				WeiBo weibo = (WeiBo) msg.obj;
				Logger.i(TAG, "更新="+weibo.toString());
				// Matching uses WeiBo.equals, so the incoming object replaces the entry equal to
				// it; nothing happens when none is.
				int index = weibos.indexOf(weibo);
				if(index >= 0){
					weibos.set(index, weibo);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			case MSG_AD_READY:
				// Ads received earlier are kept; a new AdData is only read while the list is
				// empty.
				if (adList == null || adList.size() == 0) {
					AdData advertise = (AdData) msg.obj;
					if (advertise != null) {
						adList = advertise.getAdItems();
					}
				}

				if (adList != null) {
					int listSize = adList.size();
					AdItem adItem = null;
					// Ads are taken in order, e.g. with three ads the first three messages use
					// indexes 0, 1 and 2 and later ones take none.
					if(adIndex < listSize){
						adItem = adList.get(adIndex);
						adIndex++;
					}
					
					if(adItem != null){
						if(!weibos.isEmpty()){
							adapter.updateWeiBos(weibos);
							// The ad image is preloaded into memory and disk cache without a
							// target view.
							ImageLoader.getInstance().loadImage(adItem.getImageUrl(), preloadOptions, null);
						}
					}
				}
				break;
			case MSG_REQUEST_AD:{
				// A new request is made only when no ads are held; otherwise the held list is
				// reused at once.
				if(adList == null || adList.size()<=0){
					AdManager.requestAds(RocketActivity.this, new AdListener() {
						@Override
						public void onAdLoaded(AdData adData) {
							Message msg = handler.obtainMessage();
							msg.what = MSG_AD_READY;
							msg.obj = adData;
							handler.sendMessage(msg);
						}
					});
				}else{
					handler.sendEmptyMessage(MSG_AD_READY);
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	private XListViewListener loadListener = new XListViewListener() {
		@Override
		public void onRefresh() {
			// Ignored while a fetch runs, so two pulls do not start overlapping loads.
			if(!loading){
				RefreshManager.notifyTertiary(RefreshType.FRAME_REFRESH, false);
				loadWeibos(true);
			}
		}
		@Override
		public void onLoadMore() {
			// Load-more needs at least one item, since it pages from the last item's publish id.
			if(!loading && weibos.size()>0){
				loadWeibos(false);
			}
		}
	};
	
	private void onRefreshDone(){
		listView.stopRefresh();
		listView.stopLoadMore();
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listView.setRefreshTime(dateFormat.format(date).toString());
	}
	
	@Override
	public void onRefresh(RefreshType refreshType, Object obj) {
		switch (refreshType) {
		case WEIBO_REFRESH:{
			if(obj instanceof WeiBo){
				WeiBo weibo = (WeiBo) obj;
				Message msg = handler.obtainMessage();
				msg.obj = weibo;
				msg.what = MSG_WEIBO_UPDATE;
				handler.sendMessage(msg);
			}
			break;
		}
		case HEAD_REFRESH:
			runOnUiThread(new Runnable() {
				public void run() {
					// Shows the header as refreshing, starts a head refresh with a new date, and
					// scrolls to the top when items exist.
					listView.triggerHeaderRefresh();
					loadWeibos(true);
					if (weibos != null && !weibos.isEmpty()) {
						listView.setSelection(0);
					}
				}
			});
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
		}
		// Returns true for every key, so all key events stop here; only Back does anything, by
		// opening the exit dialog.
		return true;
	}
	
	private String randomDateString(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The range runs from a fixed start date to today; if parsing fails or the range is empty,
		// today's date is used instead.
		Date randomDate = randomDateBetween("2013-03-01", dateFormat.format(new Date()));
		if(randomDate == null){
			return dateFormat.format(new Date());
		}
		return dateFormat.format(randomDate);
	}
	
	private Date randomDateBetween(String begin,String end){
		Date date = null;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date dBegin = dateFormat.parse(begin);
			Date dEnd = dateFormat.parse(end);
			// A start not earlier than the end leaves date null, which randomDateString turns into
			// today.
			if(dBegin.getTime() < dEnd.getTime()){
				long milSeconds = randomTimeBetween(dBegin.getTime(), dEnd.getTime());
				date = new Date(milSeconds);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	private long randomTimeBetween(long begin,long end){
		// Math.random() lies in [0, 1), so the result runs from begin up to just under end, e.g.
		// begin 0 and end 86400000 give 0 to 86399999; a hit on begin retries, so begin itself is
		// never returned.
		long rtnn = begin + (long)(Math.random() * (end - begin));
        if (rtnn == begin || rtnn == end) {
            return randomTimeBetween(begin, end);
        }
        return rtnn;
	}
	
}
