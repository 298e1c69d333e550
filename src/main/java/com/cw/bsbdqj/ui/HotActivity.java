/*
 * Shows a paged list of WeiBo items fetched through ApiClient. Pull-to-refresh prepends newer
 * items and load-more appends older ones. Network callbacks post messages to a Handler, which
 * changes weiboList and refreshes NewsAdapter2, while the loading flag keeps the list listener
 * from starting overlapping requests. RefreshManager registration is paired: the broadcast
 * listener is added in setupList and removed in onDestroy, and the secondary listener lasts from
 * onResume to onPause. When AppConfig.sizes[1] is 1, each load also fetches or reuses ad items and
 * inserts an ad placeholder row into the list.
 */
package com.cw.bsbdqj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import cn.mibetia.gamecenter.launcher.GameInfo;

import com.cw.bsbdqj.R;
import com.cw.bsbdqj.adapter.NewsAdapter2;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.app.util.AppConfig;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.app.util.Preferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.app.model.BaseResponse;
import com.cw.app.model.WeiBo;
import com.cw.app.model.WeiboListResponse;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.bsbdqj.view.XListView;
import com.cwmob.sdk.ad.AdItem;
import com.cwmob.sdk.ad.AdListener;
import com.cwmob.sdk.ad.AdLoader;
import com.cwmob.sdk.ad.AdResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HotActivity extends BaseActivity implements RefreshManager.RefreshListener {

	public static final int MSG_AD = 516;

	private static final int MSG_LOAD_MORE = 512;
	public static final int MSG_LOAD_HEAD = 513;
	public static final int MSG_ERROR = 514;
	public static final int MSG_WEIBO_UPDATE = 515;

	private static final String TAG = HotActivity.class.getSimpleName();

	/**
	 * Set at the start of loadNews and cleared by the handler or onError, so listListener skips
	 * pull and load-more gestures while a request is in flight; the HEAD_REFRESH path does not
	 * check it.
	 */
	private volatile boolean loading;

	private NewsAdapter2 adapter;
	private ArrayList<WeiBo> weiboList;
	private XListView listView;
	private ProgressBar progressBar;

	/**
	 * Fetched once and then reused; adIndex advances on each MSG_AD, so each item is used at most
	 * once, e.g. with 3 items adIndex goes 0, 1, 2, 3 and later messages insert nothing.
	 */
	private List<AdItem> adItems;
	private int adIndex = 0;
	private DisplayImageOptions preloadOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Created with no looper argument, so it binds to the looper of the thread that builds the
	 * activity, and every list change below runs there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// obj is null when onError sends an empty message, so only the spinner, the
			// frame-refresh notice and the load-more footer are reset.
			case MSG_LOAD_MORE: {
				WeiboListResponse tempNews = (WeiboListResponse) msg.obj;
				if (tempNews != null) {
					weiboList.addAll(tempNews.getWeiBos());
					String shareURL = tempNews.getAppUrl();
					Preferences.getInstance(HotActivity.this).putString(
							"shareURL", shareURL);
					if (adapter == null) {
						adapter = new NewsAdapter2(HotActivity.this, handler,
								weiboList, new ArrayList<GameInfo>());
						listView.setAdapter(adapter);
					} else {
						adapter.updateWeibos(weiboList);
					}
				}
				progressBar.setVisibility(View.GONE);
				// Pairs with the false notice sent when a load starts, telling RefreshManager the
				// frame refresh has ended.
				RefreshManager.notifyTertiary(RefreshManager.RefreshType.FRAME_REFRESH, true);
				listView.stopLoadMore();
				loading = false;
				break;
			}
			case MSG_LOAD_HEAD: {
				WeiboListResponse headNews = (WeiboListResponse) msg.obj;
				if (headNews != null) {
					// Newer items go in front of the existing ones, keeping index 0 the newest,
					// which loadNews reads as its cursor.
					weiboList.addAll(0, headNews.getWeiBos());
					String shareURL = headNews.getAppUrl();
					Preferences.getInstance(HotActivity.this).putString(
							"shareURL", shareURL);
					if (adapter == null) {
						adapter = new NewsAdapter2(HotActivity.this, handler,
								weiboList, new ArrayList<GameInfo>());
						listView.setAdapter(adapter);
					} else {
						adapter.updateWeibos(weiboList);
					}
				}
				finishRefresh();

				RefreshManager.notifyTertiary(RefreshManager.RefreshType.FRAME_REFRESH, true);
				loading = false;
				listView.setHeadPauseRefresh(true);
				break;
			}
			case MSG_ERROR:
				showToast((String) msg.obj);
				break;
			case MSG_WEIBO_UPDATE:
				if (weiboList == null || weiboList.isEmpty()) {
					break;
				}
				WeiBo weibo = (WeiBo) msg.obj;
				Logger.info(TAG, "更新=" + weibo.toString());
				// The incoming item is matched through indexOf, and so through WeiBo's equals; an
				// item not in the list is ignored.
				int index = weiboList.indexOf(weibo);
				if (index >= 0) {
					weiboList.set(index, weibo);
					adapter.notifyDataSetChanged();
				}
				break;
			case MSG_AD:
				// A null or empty adItems means this message carries a freshly loaded AdResponse;
				// an empty message is only sent when items already exist, so obj is then not read.
				if (adItems == null || adItems.size() == 0) {
					AdResponse advertises = (AdResponse) msg.obj;
					adItems = advertises.getAdItems();
				}
				if (adItems != null) {
					int size = adItems.size();
					AdItem adItem = null;
					if (adIndex < size) {
						adItem = adItems.get(adIndex);
						adIndex++;
					}
					if (adItem != null) {
						// 显示广告
						insertAdItem(adItem);
						if (weiboList.size() > 0) {
							adapter.updateWeibos(weiboList);
						}
						// 预加载
						ImageLoader.getInstance().loadImage(
								adItem.getImageUrl(), preloadOptions, null);
					}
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
		setContentView(R.layout.activity_news);
		Logger.info("", "---最热的onCreate");
		initViews();

		setupList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listens only while the activity is in the foreground; onPause clears it.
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

	/**
	 * 设置列表
	 */
	private void setupList() {

		listView.setXListViewListener(listListener);
		listView.setPullLoadEnable(true);
		listView.setRefreshTime("下拉刷新");
		weiboList = new ArrayList<WeiBo>();
		adapter = new NewsAdapter2(this, handler, weiboList, new ArrayList<GameInfo>());
		listView.setAdapter(adapter);
		// 刷新一次
		progressBar.setVisibility(View.VISIBLE);
		RefreshManager.notifyTertiary(RefreshManager.RefreshType.FRAME_REFRESH, false);
		loadNews(false);
		RefreshManager.addBroadcastListener(this);

	}

	/**
	 * 加载列表内容，addHead 为 true 时加载到列表头部
	 */
	private synchronized void loadNews(final boolean addHead) {
		this.loading = true;
		// Paging cursor: an empty list sends flag 1 with zeros; a head load sends flag 0 with the
		// first item's ids; otherwise flag 1 with the last item's ids.
		int updateflag = 1;
		long publishid = 0;
		long hotrandomnum = 0;
		if (weiboList != null && !weiboList.isEmpty()) {
			if (addHead) {
				listView.setHeadPauseRefresh(false);
				updateflag = 0;
				publishid = weiboList.get(0).getPublishId();
				hotrandomnum = weiboList.get(0).getHotRandomNum();
			} else {
				publishid = weiboList.get(weiboList.size() - 1).getPublishId();
				hotrandomnum = weiboList.get(weiboList.size() - 1)
						.getHotRandomNum();
			}
		}
		ApiClient.fetchContents(this, 2, updateflag, publishid,
				hotrandomnum, 0, new ResultCallback() {

					@Override
					public void onSuccess(BaseResponse response) {
						if (response instanceof WeiboListResponse) {
							WeiboListResponse news = (WeiboListResponse) response;
							// Results are handed to the handler instead of touching the list here;
							// responses of any other type send no message.
							Message msg = handler.obtainMessage();
							if (addHead)
								msg.what = MSG_LOAD_HEAD;
							else
								msg.what = MSG_LOAD_MORE;
							msg.obj = news;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onError(final int errorCode, String msg) {
						// Sends an empty message of the matching kind so the handler's null branch
						// stops the list's loading UI.
						Logger.info(TAG, ErrorCodes.getErrorMessage(errorCode));
						loading = false;
						if (addHead) {
							handler.sendEmptyMessage(MSG_LOAD_HEAD);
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

		// Ads are requested only when this config slot equals 1; existing items are reused by
		// sending an empty MSG_AD.
		if (AppConfig.sizes[1] == 1) {
			if (adItems == null || adItems.size() <= 0) {
				AdLoader.loadAds(HotActivity.this, new AdListener() {

					@Override
					public void onAdLoaded(AdResponse advertise) {
						Message msg = handler.obtainMessage();
						msg.what = MSG_AD;
						msg.obj = advertise;
						handler.sendMessage(msg);
					}
				});
			} else {
				handler.sendEmptyMessage(MSG_AD);
			}

		}

	}

	private void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// 设置刷新时间
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Replaces the initial placeholder label with the current time in yyyy-MM-dd HH:mm:ss
		// form.
		listView.setRefreshTime(dateFormat.format(date).toString());
	}

	private XListView.XListViewListener listListener = new XListView.XListViewListener() {
		@Override
		public void onRefresh() {
			if (!loading) {
				RefreshManager.notifyTertiary(RefreshManager.RefreshType.FRAME_REFRESH, false);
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
	public void onRefresh(RefreshManager.RefreshType refreshType, Object obj) {
		switch (refreshType) {
		case WEIBO_REFRESH:
			if (obj instanceof WeiBo) {
				WeiBo weibo = (WeiBo) obj;
				Message msg = handler.obtainMessage();
				msg.obj = weibo;
				msg.what = MSG_WEIBO_UPDATE;
				handler.sendMessage(msg);
			}
			break;
		case HEAD_REFRESH:
			// Runs on the UI thread: it shows the header spinner, loads newer items and scrolls to
			// the top when items exist.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listView.triggerHeaderRefresh();
					loadNews(true);
					if (weiboList != null && !weiboList.isEmpty()) {
						listView.setSelection(0);
					}
				}
			});
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info("", "@hot onDestory");
		RefreshManager.removeBroadcastListener(this);
	}

	private void insertAdItem(AdItem adItem) {
		// Adds a placeholder marked as an ad only when the list has more than 10 items. For
		// example, with 12 items it goes at index 9, leaving three items after it. With 10 or
		// fewer items nothing is inserted, yet the handler has already advanced adIndex.
		if (weiboList.size() > 10 && adItem != null) {
			WeiBo weibo = new WeiBo();
			weibo.setAd(true);
			weiboList.add(weiboList.size() - 3, weibo);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so all key presses are consumed here; back opens the exit
		// dialog instead of closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
