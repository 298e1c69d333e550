package com.cw.bsbdqj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.cw.bsbdqj.R;
import com.cw.bsbdqj.adapter.NewsAdapter2;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.bsbdqj.util2.AppConfig;
import com.cw.bsbdqj.util2.ErrorMessages;
import com.cw.bsbdqj.common.ExitHelper;
import com.cw.bsbdqj.util2.Logger;
import com.cw.bsbdqj.util2.PreferenceStore;
import com.cw.bsbdqj.imagecache.ImageLoader;
import com.cw.bsbdqj.imagecache2.RefreshBus;
import com.cw.bsbdqj.imagecache2.ServerApi;
import com.cw.bsbdqj.model.BaseResponse;
import com.cw.bsbdqj.model.WeiBo;
import com.cw.bsbdqj.model.WeiboListResponse;
import com.cw.bsbdqj.net.DataListener;
import com.cw.share.view.XListView;
import com.cwmob.sdk.ad.AdItem;
import com.cwmob.sdk.ad.AdListener;
import com.cwmob.sdk.ad.AdLoader;
import com.cwmob.sdk.ad.AdResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HotActivity extends BaseActivity implements RefreshBus.RefreshListener {

	public static final int MSG_AD = 516;

	private static final int MSG_LOAD_MORE = 512;
	public static final int MSG_LOAD_HEAD = 513;
	public static final int MSG_ERROR = 514;
	public static final int MSG_WEIBO_UPDATE = 515;

	private static final String TAG = HotActivity.class.getSimpleName();

	private volatile boolean loading;

	private NewsAdapter2 adapter;
	private ArrayList<WeiBo> weiboList;
	private XListView listView;
	private ProgressBar progressBar;

	private List<AdItem> adItems;
	private int adIndex = 0;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD_MORE: {
				WeiboListResponse tempNews = (WeiboListResponse) msg.obj;
				if (tempNews != null) {
					weiboList.addAll(tempNews.getWeiBos());
					String shareURL = tempNews.getAppUrl();
					PreferenceStore.getInstance(HotActivity.this).putString2(
							"shareURL", shareURL);
					if (adapter == null) {
						adapter = new NewsAdapter2(HotActivity.this, handler,
								weiboList);
						listView.setAdapter(adapter);
					} else {
						adapter.updateWeibos(weiboList);
					}
				}
				progressBar.setVisibility(View.GONE);
				RefreshBus.notifyThird(RefreshBus.RefreshType.MAIN_REFRESH, true);
				listView.stopLoadMore();
				loading = false;
				break;
			}
			case MSG_LOAD_HEAD: {
				WeiboListResponse headNews = (WeiboListResponse) msg.obj;
				if (headNews != null) {
					weiboList.addAll(0, headNews.getWeiBos());
					String shareURL = headNews.getAppUrl();
					PreferenceStore.getInstance(HotActivity.this).putString2(
							"shareURL", shareURL);
					if (adapter == null) {
						adapter = new NewsAdapter2(HotActivity.this, handler,
								weiboList);
						listView.setAdapter(adapter);
					} else {
						adapter.updateWeibos(weiboList);
					}
				}
				finishRefresh();

				RefreshBus.notifyThird(RefreshBus.RefreshType.MAIN_REFRESH, true);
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
				int index = weiboList.indexOf(weibo);
				if (index >= 0) {
					weiboList.set(index, weibo);
					adapter.notifyDataSetChanged();
				}
				break;
			case MSG_AD:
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
						ImageLoader.getInstance(mContext).preloadImage(
								adItem.getImageUrl(), 7);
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
		RefreshBus.setSecondListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		RefreshBus.clearSecondListener();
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
		adapter = new NewsAdapter2(this, handler, weiboList);
		listView.setAdapter(adapter);
		// 刷新一次
		progressBar.setVisibility(View.VISIBLE);
		RefreshBus.notifyThird(RefreshBus.RefreshType.MAIN_REFRESH, false);
		loadNews(false);
		RefreshBus.addListener(this);

	}

	/**
	 * 加载列表内容，addHead 为 true 时加载到列表头部
	 */
	private synchronized void loadNews(final boolean addHead) {
		this.loading = true;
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
		ServerApi.fetchContentList(this, 2, updateflag, publishid,
				hotrandomnum, 0, new DataListener() {

					@Override
					public void onData(BaseResponse response) {
						if (response instanceof WeiboListResponse) {
							WeiboListResponse news = (WeiboListResponse) response;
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
						Logger.info(TAG, ErrorMessages.getMessage(errorCode));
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
								showToast(ErrorMessages.getMessage(errorCode));
							}
						});
					}
				});

		if (AppConfig.TEST_MODE_ENABLED && AppConfig.SOURCE_TYPE != 0) {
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
		listView.setRefreshTime(dateFormat.format(date).toString());
	}

	private XListView.OnXListViewListener listListener = new XListView.OnXListViewListener() {
		@Override
		public void onRefresh() {
			if (!loading) {
				RefreshBus.notifyThird(RefreshBus.RefreshType.MAIN_REFRESH, false);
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
	public void onRefresh(RefreshBus.RefreshType refreshType, Object obj) {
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
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listView.startRefresh();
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
	}

	private void insertAdItem(AdItem adItem) {
		if (weiboList.size() > 10 && adItem != null) {
			WeiBo weibo = new WeiBo();
			weibo.setAd(true);
			weibo.setData(adItem);
			weiboList.add(weiboList.size() - 3, weibo);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitHelper.showExitDialog(this);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
