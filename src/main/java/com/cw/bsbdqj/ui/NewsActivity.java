/*
 * Shows a pull-to-refresh list of WeiBo items. It fills the list first from CacheStore and then
 * from ApiClient.fetchContents. loadData picks a paging anchor from the first or last item. Its
 * callback posts the response to the handler as WHAT_REFRESH_HEAD, which prepends, or
 * WHAT_LOAD_MORE, which appends. The handler then changes weibos, rewrites the cache and pushes
 * the list to the adapter. The volatile loading flag is set by loadData and cleared by the handler
 * or onError, so pull gestures are ignored while a fetch is running. RefreshManager events can
 * start a head reload or replace one item, and ad data is taken one item per WHAT_REFRESH_AD_DATA
 * message.
 */
package com.cw.bsbdqj.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import cn.mibetia.gamecenter.launcher.GameInfo;

import com.cw.bsbdqj.R;
import com.cw.bsbdqj.adapter.NewsAdapter2;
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
import com.cwmob.sdk.j.b;
import com.cwmob.sdk.j.e;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsActivity extends BaseActivity implements RefreshListener {

	private static final String TAG = NewsActivity.class.getSimpleName();
	/**
	 * Message codes for the handler below; WHAT_LOAD_MORE and WHAT_REFRESH_HEAD tell it which end
	 * of weibos a response belongs to.
	 */
	private static final int WHAT_LOAD_MORE = 512;
	public static final int WHAT_REFRESH_HEAD = 513;
	public static final int WHAT_SHOW_ERROR = 514;
	public static final int WHAT_UPDATE_WEIBO = 515;
	public static final int WHAT_REFRESH_AD_DATA = 516;
	public static final int WHAT_GET_AD_DATA = 517;

	private ProgressBar progressBar;
	private XListView listView = null;
	private NewsAdapter2 adapter = null;
	private ArrayList<WeiBo> weibos = null;

	/**
	 * Written by loadData, the handler and the fetch error callback, and read by the pull
	 * listener; volatile makes a write from one thread visible to the others.
	 */
	private volatile boolean loading;
	/**
	 * Filled once from the first ad response; adIndex moves forward one item per
	 * WHAT_REFRESH_AD_DATA and is never reset, so once it reaches adItems.size() no further item
	 * is picked.
	 */
	private List<com.cwmob.sdk.j.c> adItems;
	private int adIndex = 0;
	/**
	 * Stays true until the first head response arrives, so that response can replace the cached
	 * items loadData copied in.
	 */
	private boolean firstLoad = true;
	/**
	 * Used only for prefetching thumbnails into the memory and disk caches; the loadImage calls
	 * pass no listener.
	 */
	private DisplayImageOptions preloadOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Created with the no-argument constructor during activity construction, so it runs on the
	 * main thread; this is where every change to weibos and the adapter happens.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (adapter == null) {
					adapter = new NewsAdapter2(NewsActivity.this, handler, weibos, new ArrayList<GameInfo>());
					listView.setAdapter(adapter);
				} else {
					adapter.updateWeibos(weibos);
				}
				progressBar.setVisibility(View.GONE);
				RefreshManager.notifyTertiary(RefreshType.FRAME_REFRESH, true);
				loading = false;
				break;
			case WHAT_LOAD_MORE:
				WeiboListResponse tempNews = (WeiboListResponse) msg.obj;
				if (null != tempNews) {
					weibos.addAll(tempNews.getWeiBos());
					if (weibos.size() > 0) {
						for (int i = 1; i < tempNews.getWeiBos().size(); i++) {
							WeiBo wb = tempNews.getWeiBos().get(i);
							if (null != wb) {
								ImageLoader.getInstance().loadImage(wb.getImageSmall(), preloadOptions, null);
							}
						}
						CacheStore.getInstance(NewsActivity.this).writeCache(weibos, CacheStore.newsListKey);
					}
					// 分享链接
					if (!"".equals(tempNews.getAppUrl())) {
						Preferences.getInstance(NewsActivity.this).putString("shareURL", tempNews.getAppUrl());
					}

					if (adapter == null) {
						adapter = new NewsAdapter2(NewsActivity.this, handler, weibos, new ArrayList<GameInfo>());
						listView.setAdapter(adapter);
					} else {
						adapter.updateWeibos(weibos);
					}
				}
				// This also runs for the empty message onError sends (obj is null), so a failed
				// load-more still hides the spinner, closes the footer and clears loading.
				progressBar.setVisibility(View.GONE);
				RefreshManager.notifyTertiary(RefreshType.FRAME_REFRESH, true);
				listView.stopLoadMore();
				loading = false;
				break;
			case WHAT_REFRESH_HEAD:
				progressBar.setVisibility(View.GONE);

				WeiboListResponse headNews = (WeiboListResponse) msg.obj;
				if (null != headNews) {
					// The first head load, if it succeeds, drops whatever loadData copied in from the
					// cache, so cached items are replaced rather than duplicated.
					if (firstLoad) {
						weibos.clear();
						firstLoad = false;
					}
					// Newer items go in front, e.g. a list of [C, D] and a response of [A, B] give
					// [A, B, C, D].
					weibos.addAll(0, headNews.getWeiBos());
					if (weibos.size() > 0) {
						for (int i = 1; i < headNews.getWeiBos().size(); i++) {
							WeiBo wb = headNews.getWeiBos().get(i);
							if (null != wb) {
								ImageLoader.getInstance().loadImage(wb.getImageSmall(), preloadOptions, null);
							}
						}
						CacheStore.getInstance(NewsActivity.this).writeCache(weibos, CacheStore.newsListKey);
						Log.i("dddddddddddddddddddd", "headNews.getWeiBos()=" + headNews.getWeiBos().size());
					}

					// 分享链接
					if (!"".equals(headNews.getAppUrl())) {
						Preferences.getInstance(NewsActivity.this).putString("shareURL", headNews.getAppUrl());
					}

					Log.i("dddddddddddddddddddd", "tempNews:" + headNews.getAppUrl());

					if (adapter == null) {
						adapter = new NewsAdapter2(NewsActivity.this, handler, weibos, new ArrayList<GameInfo>());
						listView.setAdapter(adapter);
					} else {
						adapter.updateWeibos(weibos);
					}
				} else {
					// After a failed first load the cached items stay, and later head loads only add newer ones.
					firstLoad = false;
				}

				// Stops both header and footer animations and stamps the refresh time, whether or
				// not the response was null.
				finishRefresh();

				RefreshManager.notifyTertiary(RefreshType.FRAME_REFRESH, true);
				loading = false;

				listView.setHeadPauseRefresh(true);

				break;
			case WHAT_SHOW_ERROR:
				showToast((String) msg.obj);
				break;
			case WHAT_UPDATE_WEIBO:
				Logger.i(TAG, "更新=weibo");
				// Items are matched with WeiBo.equals via indexOf, and the matching one is
				// replaced in place; an item not in the list is ignored.
				if (weibos != null && !weibos.isEmpty()) {
					WeiBo weibo = (WeiBo) msg.obj;
					Logger.i(TAG, "更新=" + weibo.toString());
					int index = weibos.indexOf(weibo);
					if (index >= 0) {
						weibos.set(index, weibo);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case WHAT_REFRESH_AD_DATA:
				// The ad list is taken from the first non-null response and reused afterwards, so
				// later empty messages only advance adIndex.
				if (adItems == null || adItems.size() == 0) {
					com.cwmob.sdk.j.a advertise = (com.cwmob.sdk.j.a) msg.obj;
					if (null == advertise) {
						break;
					}
					adItems = advertise.ha();
				}
				int size = adItems.size();
				com.cwmob.sdk.j.c adItem = null;
				if (adIndex < size) {
					adItem = adItems.get(adIndex);
					adIndex++;
				}

				// When an item is picked, the list is pushed to the adapter again and the image
				// from adItem.hf() is prefetched.
				if (adItem != null) {
					if (!weibos.isEmpty()) {
						adapter.updateWeibos(weibos);
					}
					ImageLoader.getInstance().loadImage(adItem.hf(), preloadOptions, null);
				}

				Log.i("dddddddddddddddddddd", "==>WHAT_REFRESH_AD_DATA end");

				break;
			case WHAT_GET_AD_DATA:
				Log.i("dddddddddddddddddddd", "==>WHAT_GET_AD_DATA");

				// With no ad items yet, e.h is called with a callback that posts
				// WHAT_REFRESH_AD_DATA carrying the result; otherwise an empty message picks the
				// next item from the list already held.
				if (adItems == null || adItems.size() <= 0) {
					Log.i("dddddddddddddddddddd", "==>WHAT_GET_AD_DATA CwAdsSdkApi.getWeiboData");
					e.h(NewsActivity.this, new b() {
						@Override
						public void a(com.cwmob.sdk.j.a adData) {
							Message msg = handler.obtainMessage();
							msg.what = WHAT_REFRESH_AD_DATA;
							msg.obj = adData;
							handler.sendMessage(msg);
						}
					});

				} else {
					Log.i("dddddddddddddddddddd", "==>WHAT_GET_AD_DATA 111");
					handler.sendEmptyMessage(WHAT_REFRESH_AD_DATA);
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Both gestures are dropped while loading is true, so a pull during a fetch never starts a
	 * second request.
	 */
	private XListView.XListViewListener listViewListener = new XListView.XListViewListener() {

		@Override
		public void onRefresh() {
			if (!loading) {
				RefreshManager.notifyTertiary(RefreshType.FRAME_REFRESH, false);
				loadData(true);
			}
		}

		@Override
		public void onLoadMore() {
			if (!loading) {
				loadData(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		Logger.i(TAG, "onCreate");
		initViews();
		initList();
		initAds();
	}

	/**
	 * Debug builds switch both the app id and the key. The WHAT_GET_AD_DATA message is only
	 * handled after onCreate returns, so e.c runs before the ad request.
	 */
	private void initAds() {

		int adAppId = Constants.appId;
		String adKey = "YOUR_AD_KEY";

		if (AppConfig.DEBUG) {
			adAppId = Constants.channelId;
			adKey = "YOUR_DEBUG_AD_KEY";
		}

		e.b(this, adAppId, adKey, DeviceInfo.getVersionName(this), AppConfig.DEBUG);

		handler.sendEmptyMessage(WHAT_GET_AD_DATA);

		e.c(this, adAppId, adKey, DeviceInfo.getVersionName(this), AppConfig.DEBUG);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The secondary listener is held only while the activity is resumed; the broadcast
		// listener added in initList lives until onDestroy.
		RefreshManager.setSecondaryListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		RefreshManager.clearSecondaryListener();
	}

	private void initViews() {
		listView = (XListView) findViewById(R.id.news_xlv);
		progressBar = (ProgressBar) findViewById(R.id.news_pb);
	}

	private void initList() {
		listView.setXListViewListener(listViewListener);
		listView.setPullLoadEnable(true);
		listView.setRefreshTime("下拉刷新");
		listView.setSelector(R.drawable.transparent);

		// The list and adapter are created empty here, so loadData's empty branch runs and loads
		// the cache before the first fetch.
		weibos = new ArrayList<WeiBo>();
		adapter = new NewsAdapter2(this, handler, weibos, new ArrayList<GameInfo>());
		listView.setAdapter(adapter);
		progressBar.setVisibility(View.VISIBLE);
		RefreshManager.notifyTertiary(RefreshType.FRAME_REFRESH, false);
		loadData(true);

		RefreshManager.addBroadcastListener(this);

	}

	/**
	 * Head loads send the first item's publishId and hotRandomNum with time 0; load-more sends the
	 * last item's with time 1. For publish ids [90, 80, 70], a head load sends 90 and a load-more
	 * sends 70. An empty list sends 0 and 0 with time 1.
	 */
	private synchronized void loadData(final boolean addHead) {
		loading = true;

		long max_publish_id = 0;
		int time = 1;
		long hotRandomNum = 0;

		if (null != weibos && !weibos.isEmpty()) {

			if (addHead) {
				listView.setHeadPauseRefresh(false);
				time = 0;

				max_publish_id = weibos.get(0).getPublishId();
				hotRandomNum = weibos.get(0).getHotRandomNum();
			} else {
				max_publish_id = weibos.get(weibos.size() - 1).getPublishId();
				hotRandomNum = weibos.get(weibos.size() - 1).getHotRandomNum();
			}
		} else {
			listView.setHeadPauseRefresh(false);

			// 列表为空时先加载缓存数据
			try {
				ArrayList<WeiBo> tmpWeibos = (ArrayList<WeiBo>) CacheStore.getInstance(this).readCache(
						CacheStore.newsListKey);

				if (null != tmpWeibos && tmpWeibos.size() > 0) {
					weibos.addAll(0, tmpWeibos);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ApiClient.fetchContents(this, 1, time, max_publish_id, hotRandomNum, 0, new ResultCallback() {

			@Override
			public void onSuccess(BaseResponse response) {
				if (response instanceof WeiboListResponse) {
					WeiboListResponse news = (WeiboListResponse) response;
					Message msg = handler.obtainMessage();
					if (addHead) {
						msg.what = WHAT_REFRESH_HEAD;
					} else {
						msg.what = WHAT_LOAD_MORE;

						// Every successful load-more also queues an ad request, and it is posted
						// before the list message.
						handler.sendEmptyMessage(WHAT_GET_AD_DATA);
					}
					msg.obj = news;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onError(final int errorCode, String msg) {
				Logger.i(TAG, ErrorCodes.getErrorMessage(errorCode));
				loading = false;
				// An empty message of the matching kind is posted so the handler still resets the
				// progress bar, refresh state and loading flag; the toast goes through
				// runOnUiThread.
				if (addHead) {
					handler.sendEmptyMessage(WHAT_REFRESH_HEAD);
					listView.setHeadPauseRefresh(true);
				} else {
					handler.sendEmptyMessage(WHAT_LOAD_MORE);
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

	/** 停止下拉刷新,更新刷新时间 **/
	private void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listView.setRefreshTime(dateFormat.format(date).toString());
	}

	@Override
	public void onRefresh(RefreshType refreshType, Object obj) {
		switch (refreshType) {
		case HEAD_REFRESH:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listView.triggerHeaderRefresh();
					loadData(true);

					if (weibos != null && !weibos.isEmpty()) {
						listView.setSelection(0);
					}

				}
			});
			break;
		case WEIBO_REFRESH:
			if (obj instanceof WeiBo) {
				WeiBo weibo = (WeiBo) obj;
				Message msg = handler.obtainMessage();
				msg.obj = weibo;
				msg.what = WHAT_UPDATE_WEIBO;
				handler.sendMessage(msg);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断是否按下的是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
		}
		// Every key is consumed, so back opens the exit dialog instead of finishing the activity.
		return true;
	}
}
