/*
 * Shows one category's paged list of WeiBo items and keeps it in step with the server, a per-type
 * file cache and RefreshManager updates. onCreate reads the content type, decides whether to
 * preload images, builds the views and then calls initList, which starts the first load and
 * afterwards registers for refresh events. loadData picks a page request from the current list and
 * posts the reply to the handler as a head message (newer items) or a more message (older items).
 * The handler merges the items, rewrites the cache and updates the adapter. The volatile loading
 * flag is set in loadData and cleared when a reply is handled, so pull gestures don't stack
 * requests.
 */
package com.cw.bsbdqj.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.launcher.GameInfo;

import com.cw.bsbdqj.R;
import com.cw.bsbdqj.adapter.NewsAdapter;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.app.util.AppConfig;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.app.util.Preferences;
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
import com.cwmob.sdk.ads.AdSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ClassifyListActivity extends BaseActivity implements
		OnClickListener, RefreshListener {
	/**
	 * These values are sent to ApiClient as the content type and form the cache key suffix.
	 * Changing one leaves its cached list unread.
	 */
	public static final int TYPE_CROSSTALK = 1;
	public static final int TYPE_SHIT = 3;
	public static final int TYPE_UNDERWEAR = 4;
	public static final int TYPE_COMIC = 2;
	private static final String TAG = ClassifyListActivity.class
			.getSimpleName();
	/**
	 * Intent key read in onCreate; ClassifyActivity puts one of the TYPE_ values under it.
	 */
	public static String EXTRA_CONTENT_TYPE = "contenttypeid";

	/**
	 * Set once in onCreate and used for the title, the request's content type and the cache key
	 * suffix; for example, TYPE_COMIC gives the suffix "_2".
	 */
	public int contentType = 0;

	private XListView listView;
	private ProgressBar progressBar;
	private ImageView refreshButton;
	private ProgressBar headProgress;
	private RelativeLayout titleLayout;
	private NewsAdapter adapter;
	private ArrayList<WeiBo> itemList;
	/**
	 * Handed to NewsAdapter together with itemList on every adapter update.
	 */
	private ArrayList<GameInfo> adItems = new ArrayList<GameInfo>();
	/**
	 * Used only for background image preloads: results are cached in memory and on disk and no
	 * view is given, so a later display can come from the cache.
	 */
	private DisplayImageOptions preloadOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Written by loadData, the handler and the network error callback, and read by the pull
	 * listeners, hence volatile; it stays true from loadData until a reply or error is handled.
	 */
	private volatile boolean loading;
	/**
	 * True until the first head reply with items, which replaces the cached items instead of
	 * adding to them.
	 */
	private boolean firstLoad = true;
	private static final int MSG_LOAD_MORE = 0x200;
	public static final int MSG_REFRESH_HEAD = 0x201;
	public static final int MSG_SHOW_ERROR = 0x202;
	public static final int MSG_UPDATE_ITEM = 0x203;
	public static final int MSG_REFRESH_AD = 0x205;
	public static final int MSG_NOTIFY_DATA = 0x206;
	public static final int MSG_REPLACE_ITEM = 0x207;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify_list);
		// Without the extra the list shows TYPE_CROSSTALK. Crosstalk and underwear skip image
		// preloading; shit, comic and any other value preload.
		contentType = getIntent().getIntExtra(EXTRA_CONTENT_TYPE,
				TYPE_CROSSTALK);
		if (contentType == TYPE_CROSSTALK
				|| contentType == TYPE_UNDERWEAR) {
			preloadImages = false;
		} else {
			preloadImages = true;
		}
		// initViews must run first, because initList uses listView and progressBar and the title
		// switch needs contentType.
		initViews();
		initList();
	}

	private void initViews() {
		listView = (XListView) findViewById(R.id.news_xlv);
		listView.setSelector(R.drawable.transparent);
		
		progressBar = (ProgressBar) findViewById(R.id.news_pb);
		findViewById(R.id.head_left_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.head_left_iv).setOnClickListener(this);
		titleLayout = (RelativeLayout) findViewById(R.id.main_title_layout);
		refreshButton = (ImageView) findViewById(R.id.head_right_iv);
		refreshButton.setOnClickListener(this);
		headProgress = (ProgressBar) findViewById(R.id.head_pb);
		refreshButton.setVisibility(View.VISIBLE);
		headProgress.setVisibility(View.GONE);

		String title = "";
		switch (contentType) {
		case TYPE_CROSSTALK:
			title = getString(R.string.classisy_1);
			break;
		case TYPE_SHIT:
			title = getString(R.string.classisy_3);
			break;
		case TYPE_COMIC:
			title = getString(R.string.classisy_5);
			break;
		case TYPE_UNDERWEAR:
			title = getString(R.string.classisy_4);
			break;
		default:
			break;
		}
		((TextView) findViewById(R.id.head_title_tv)).setText(title);

		LinearLayout adView = (LinearLayout) findViewById(R.id.ad_linearlayout);
        adView.addView(AdSdk.createAdView(this));

	}

	private void initList() {
		listView.setXListViewListener(listListener);
		listView.setPullLoadEnable(true);
		listView.setRefreshTime("下拉刷新");
		itemList = new ArrayList<WeiBo>();
		adapter = new NewsAdapter(this, handler, itemList, adItems,
				preloadImages);
		listView.setAdapter(adapter);
		progressBar.setVisibility(View.VISIBLE);

		// The first load runs before this screen registers for RefreshManager events.
		loadData(true);
		RefreshManager.addBroadcastListener(this);
	}

	/**
	 * All changes to itemList and the adapter go through this handler. Network callbacks and
	 * RefreshManager only post messages to it.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			WeiboListResponse tempNews;
			switch (msg.what) {
			// Rebinds the current lists to the adapter and clears the loading state without
			// touching itemList.
			case 0:
				if (adapter == null) {
					adapter = new NewsAdapter(ClassifyListActivity.this,
							handler, itemList, adItems, preloadImages);
					listView.setAdapter(adapter);
				} else {
					adapter.updateWeibosAndAds(itemList, adItems);
				}
				// 加载完成关闭提示
				progressBar.setVisibility(View.GONE);
				loading = false;
				break;
			// Replaces the stored item that WeiBo.equals matches with the incoming one and redraws
			// only on a match; an empty list or no match changes nothing.
			case MSG_UPDATE_ITEM:
				Logger.i(TAG, "更新=weibo");
				if (itemList != null && !itemList.isEmpty()) {
					WeiBo weibo = (WeiBo) msg.obj;
					Logger.i(TAG, "更新=" + weibo.toString());
					int index = itemList.indexOf(weibo);
					if (index >= 0) {
						itemList.set(index, weibo);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			// Older page: items are appended at the end. A null obj, as sent by onError, skips the
			// merge but still stops the footer spinner and clears loading.
			case MSG_LOAD_MORE:
				tempNews = (WeiboListResponse) msg.obj;
				if (tempNews != null) {
					itemList.addAll(tempNews.getWeiBos());
					if (itemList.size() > 0) {
						if (preloadImages) {
							// Preloading starts at index 1, so the first item of each page is not
							// fetched ahead.
							for (int i = 1; i < tempNews.getWeiBos().size(); i++) {
								WeiBo wb = tempNews.getWeiBos().get(i);
								if (wb != null) {
									ImageLoader
											.getInstance()
											.loadImage(
													wb.getImageSmall(),
													preloadOptions, null);
								}
							}
							Log.i("dddddddddddddddddddd",
									"==>ClassifyListActivity preLoaderImage");
						}

						// The whole merged list, not just the new page, is written under the
						// per-type key that loadData reads.
						CacheStore.getInstance(ClassifyListActivity.this).writeCache(
								itemList,
								CacheStore.classifyListKey + "_"
										+ contentType);// 缓存
					}
					// Any app URL other than the empty string is saved as shareURL.
					if (!"".equals(tempNews.getAppUrl())) {
						Preferences.getInstance(ClassifyListActivity.this).putString(
								"shareURL",
								tempNews.getAppUrl());
					}

					if (adapter == null) {
						adapter = new NewsAdapter(ClassifyListActivity.this,
								handler, itemList, adItems, preloadImages);
						listView.setAdapter(adapter);
					} else {
						adapter.updateWeibosAndAds(itemList, adItems);
					}
				}
				progressBar.setVisibility(View.GONE);
				listView.stopLoadMore();
				loading = false;
				refreshButton.setVisibility(View.VISIBLE);
				headProgress.setVisibility(View.GONE);
				break;
			// Newer page: items are inserted at the front in server order. Example: the cache gave
			// 20 items and the first reply brings 15, so firstLoad clears the 20 and leaves 15; a
			// later reply of 5 gives 20 items with the 5 on top.
			case MSG_REFRESH_HEAD:
				progressBar.setVisibility(View.GONE);
				tempNews = (WeiboListResponse) msg.obj;

				if (tempNews != null && tempNews.getWeiBos().size() > 0) {
					if (firstLoad) {
						itemList.clear();
						firstLoad = false;
					}
					itemList.addAll(0, tempNews.getWeiBos());
					if (itemList.size() > 0) {
						if (preloadImages) {
							for (int i = 1; i < tempNews.getWeiBos().size(); i++) {
								WeiBo wb = tempNews.getWeiBos().get(i);
								if (wb != null) {
									ImageLoader
											.getInstance()
											.loadImage(
													wb.getImageSmall(),
													preloadOptions, null);
								}
							}
						}
						// This path writes under the per-type key, which is the same key loadData
						// reads.
						CacheStore.getInstance(ClassifyListActivity.this).writeCache(itemList,
								CacheStore.classifyListKey + "_" + contentType);// 文件缓存
					}
					if (!"".equals(tempNews.getAppUrl())) {
						Preferences.getInstance(ClassifyListActivity.this).putString(
								"shareURL",
								tempNews.getAppUrl());
					}

					if (adapter == null) {
						adapter = new NewsAdapter(ClassifyListActivity.this,
								handler, itemList, adItems, preloadImages);
						listView.setAdapter(adapter);
					} else {
						adapter.updateWeibosAndAds(itemList, adItems);
					}
				} else {
					// After a failed first load the cached items stay, and later head loads only add newer ones.
					firstLoad = false;
				}
				// Runs after success, an empty page and an error alike, so the header always stops
				// and its time stamp updates.
				onLoadComplete();
				loading = false;

				// loadData sets this back to false before each head request.
				listView.setHeadPauseRefresh(true);
				break;
			case MSG_NOTIFY_DATA:
				adapter.notifyDataSetChanged();
				break;
			// Unlike MSG_UPDATE_ITEM, this redraws even when no stored item matches.
			case MSG_REPLACE_ITEM:
				if (adapter != null && null != msg.obj) {
					WeiBo weibo = (WeiBo) msg.obj;
					Logger.i(TAG, "更新=" + weibo.toString());
					int index = itemList.indexOf(weibo);
					if (index >= 0) {
						itemList.set(index, weibo);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			// Shows msg.obj as a toast; the object must be a String.
			case MSG_SHOW_ERROR:
				showToast((String) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Shared end of a head load: both list indicators stop, the header shows the current time as
	 * yyyy-MM-dd HH:mm:ss, and the refresh button replaces the header spinner.
	 */
	private void onLoadComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		Date date = new Date();
		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listView.setRefreshTime(fm.format(date).toString());

		refreshButton.setVisibility(View.VISIBLE);
		headProgress.setVisibility(View.GONE);
	}

	/**
	 * 加载新闻资讯
	 * 
	 * @param addHead
	 *            <br>
	 *            true：加载新数据<br>
	 *            false:加载历史信息<br>
	 */
	private synchronized void loadData(final boolean addHead) {
		// Set before the request so the pull listeners ignore gestures until the reply is handled
		// or onError clears it.
		loading = true;
		int updateflag = 1;
		long publishid = 0;
		refreshButton.setVisibility(View.GONE);
		headProgress.setVisibility(View.VISIBLE);
		// Three request modes. With an empty list, this type's cached items are shown at once and
		// the request uses updateflag 1 and publishid 0. A head load uses updateflag 0 with the
		// first item's publishId. A more load uses updateflag 1 with the last item's publishId.
		if (itemList == null || itemList.isEmpty()) {
			listView.setHeadPauseRefresh(false);
			try {
				ArrayList<WeiBo> tmpWeibos = (ArrayList<WeiBo>) CacheStore
						.getInstance(this).readCache(
								CacheStore.classifyListKey + "_" + contentType);
				if (tmpWeibos != null && tmpWeibos.size() > 0) {
					itemList.clear();
					itemList.addAll(tmpWeibos);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (addHead) {
			listView.setHeadPauseRefresh(false);
			updateflag = 0;
			publishid = itemList.get(0).getPublishId();
		} else {
			publishid = itemList.get(itemList.size() - 1).getPublishId();
		}

		ApiClient.fetchPublishPage(this, updateflag, publishid, 0,
				contentType, new ResultCallback() {
					@Override
					public void onSuccess(BaseResponse response) {
						// Only WeiboListResponse replies are forwarded; other response types post
						// nothing.
						if (response instanceof WeiboListResponse) {
							WeiboListResponse news = (WeiboListResponse) response;
							Message msg = handler.obtainMessage();
							if (addHead) {
								msg.what = MSG_REFRESH_HEAD;
							} else {
								msg.what = MSG_LOAD_MORE;
							}
							msg.obj = news;
							handler.sendMessage(msg);
						}
					}

					// Errors post an empty message of the matching kind, so the handler's null-obj
					// branch stops the spinners; the toast is posted to the UI thread.
					@Override
					public void onError(final int errorCode, String msg) {
						Logger.i(TAG, ErrorCodes.getErrorMessage(errorCode));
						loading = false;
						if (addHead) {
							handler.sendEmptyMessage(MSG_REFRESH_HEAD);
							listView.setHeadPauseRefresh(true);
						} else {
							handler.sendEmptyMessage(MSG_LOAD_MORE);
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showToast(ErrorCodes.getErrorMessage(errorCode));
							}
						});
					}
				});
		if (AppConfig.sizes[1] == 1) {
			handler.sendEmptyMessage(MSG_REFRESH_AD);
		}
	}

	/**
	 * Pull-down asks for newer items and pull-up for older ones; both are dropped while loading is
	 * true.
	 */
	private XListView.XListViewListener listListener = new XListView.XListViewListener() {

		@Override
		public void onRefresh() {
			if (!loading) {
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_iv:
			finish();
			break;
		// Starts a head load whether or not one is running, then jumps to the top if the list has
		// items.
		case R.id.head_right_iv:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listView.triggerHeaderRefresh();
					loadData(true);
					if (itemList != null && !itemList.isEmpty()) {
						listView.setSelection(0);
					}
				}
			});
			break;
		default:
			break;
		}

	}

	float touchDownY;
	float touchMoveY;

	/**
	 * Shows or hides the title bar by drag direction once the vertical distance from the
	 * touch-down point passes the scaled minimum fling velocity value; if that value were 50,
	 * moving from y 300 to 240 gives -60 and hides the bar. The event is always passed on, so the
	 * list still scrolls.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			touchMoveY = ev.getY();
			float deltaY = touchMoveY - touchDownY;
			float mX = Math.abs(deltaY);
			if (mX > ViewConfiguration.get(this)
					.getScaledMinimumFlingVelocity()) {
				if (deltaY > 0) {
					titleLayout.setVisibility(View.VISIBLE);
				} else {
					titleLayout.setVisibility(View.GONE);
				}
			}
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Set in onCreate before initList passes it to NewsAdapter.
	 */
	private boolean preloadImages = false;

	/**
	 * Pairs with addBroadcastListener in initList, so RefreshManager stops calling this screen
	 * after it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RefreshManager.removeBroadcastListener(this);
	}

	/**
	 * Called by RefreshManager; only WEIBO_REFRESH with a WeiBo object is acted on, and it is
	 * posted as MSG_REPLACE_ITEM so that itemList changes only in the handler.
	 */
	@Override
	public void onRefresh(RefreshType refreshType, Object obj) {
		switch (refreshType) {
		case WEIBO_REFRESH:
			if (obj instanceof WeiBo) {
				WeiBo weibo = (WeiBo) obj;
				Message msg = handler.obtainMessage(MSG_REPLACE_ITEM);
				msg.obj = weibo;
				msg.what = MSG_REPLACE_ITEM;
				handler.sendMessage(msg);
			}
			break;
		default:
			break;
		}
	}
}
