/*
 * Shows a list of WeiBo items with pull-to-refresh and load-more, fetched through
 * ApiClient.fetchThroughDate. When the list is empty, it is first filled from the cached
 * "hotcomment" page of TableWeiboManager. Network callbacks post messages to the handler, which
 * replaces or appends to newsList and hands it, with adList, to WeiboListAdapter on the main
 * thread. The loading flag is set in loadData and cleared by the handler or onError, and blocks a
 * second request from list gestures. That state is also reported through
 * RefreshManager.notifySide(ROCKET_REFRESH, ...): false while loading, true once done. The
 * activity registers with RefreshManager in initViews, unregisters in onDestroy, and reacts to
 * item updates, header-refresh requests, night-mode switches and ad changes.
 */
package com.cw.bsbdqj.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.bsbdqj.adapter.WeiboListAdapter;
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
import com.cw.bsbdqj.view.XListView;
import com.cw.bsbdqj.view.XListView.XListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CHotCommentRocketsActivity extends BaseActivity implements
		RefreshListener {
	/**
	 * Codes the handler dispatches on; the handler is also passed to WeiboListAdapter, so messages
	 * may arrive from there as well.
	 */
	public static final int MSG_ERROR = 514;
	private static final int MSG_NEWS_APPEND = 512;
	public static final int MSG_NEWS_HEAD = 513;
	public static final int MSG_NOTIFY_DATA = 518;
	public static final int MSG_UPDATE_ITEM = 519;
	private XListView listView;
	private WeiboListAdapter adapter;
	private ProgressBar progressBar;
	/**
	 * volatile so a write made on another thread, such as a callback's, is seen by the listener
	 * checks.
	 */
	private volatile boolean loading;
	private ArrayList<WeiBo> newsList;
	/**
	 * Filled from BSBDQJApplication.listeners in onCreate and refilled on ADS_LISTENER; always
	 * handed to the adapter together with newsList.
	 */
	private ArrayList<cn.mibetia.gamecenter.launcher.GameInfo> adList = new ArrayList<cn.mibetia.gamecenter.launcher.GameInfo>();

	private static final String TAG = CHotCommentRocketsActivity.class
			.getSimpleName();

	/**
	 * Built without a Looper argument, so it runs on the thread that creates the activity; all
	 * list and adapter changes go through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NEWS_APPEND:// 取下一页数据
			{
				// obj is null when onError sent an empty message, so then only the spinner, footer
				// and flags are reset.
				WeiboListResponse tempNews = (WeiboListResponse) msg.obj;
				if (tempNews != null) {
					// New items go to the end of the list; nothing filters duplicates.
					newsList.addAll(tempNews.getWeiBos());
					if (newsList.size() > 0) {
						// The toast shows the date of the list's first row, not of the page just
						// added.
						showDateToast(newsList.get(0).getDateTime());
						Logger.i("ClassifyListActivity",
								"==>ClassifyListActivity preLoaderImage");
					}
					if (adapter == null) {
						adapter = new WeiboListAdapter(getParent(), handler,
								newsList, adList);
						listView.setAdapter(adapter);
					} else {
						adapter.setDataWithAds(newsList, adList);
					}
				}
				progressBar.setVisibility(View.GONE);
				listView.stopLoadMore();
				loading = false;
				RefreshManager.notifySide(RefreshType.ROCKET_REFRESH,
						Boolean.valueOf(true));
				break;
			}
			case MSG_NEWS_HEAD:// 取头数据
			{
				progressBar.setVisibility(View.GONE);
				WeiboListResponse headNews = (WeiboListResponse) msg.obj;

				// An empty or failed response keeps the current rows; only a non-empty one
				// replaces them.
				if (headNews != null && headNews.getWeiBos().size() > 0) {
					newsList.clear();
					newsList.addAll(0, headNews.getWeiBos());
					if (newsList.size() > 0) {
						showDateToast(newsList.get(0).getDateTime());
					}
					if (adapter == null) {
						adapter = new WeiboListAdapter(getParent(), handler,
								newsList, adList);
						listView.setAdapter(adapter);
					} else {
						adapter.setDataWithAds(newsList, adList);
					}
				}
				// Stops both header and footer animations and stamps the refresh time.
				onRefreshFinished();
				loading = false;
				// Restores the value that loadData set to false for head loads.
				listView.setHeadPauseRefresh(true);
				RefreshManager.notifySide(RefreshType.ROCKET_REFRESH,
						Boolean.valueOf(true));

				break;
			}
			case MSG_ERROR:// 错误
				showToast((String) msg.obj);
				break;
			case MSG_NOTIFY_DATA:// 通知适配器数据更新
				adapter.notifyDataSetChanged();
				break;
			case MSG_UPDATE_ITEM:
				if (adapter == null || msg.obj == null) {
					break;
				} else {
					WeiBo weibo = (WeiBo) msg.obj;
					Logger.i(TAG, "更新=" + weibo.toString());
					// Matching depends on WeiBo.equals; if no row matches, the list is unchanged
					// but the adapter is still notified.
					int index = newsList.indexOf(weibo);
					if (index >= 0) {
						newsList.set(index, weibo);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	private XListViewListener listListener = new XListViewListener() {
		@Override
		// 刷新
		public void onRefresh() {
			// A gesture made while a request is in flight is ignored.
			if (!loading)
				loadData(true);
		}

		@Override
		// 添加更多
		public void onLoadMore() {
			if (!loading)
				loadData(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cartoon_list);

		// Copied before initViews so the first adapter already has the ads.
		adList.addAll(BSBDQJApplication.listeners);

		initViews();
		// The list is empty here, so loadData first loads the cached page and then requests with
		// updateflag 1 and publishid 0.
		loadData(true);

	}

	public void showDateToast(String string) {
		Toast.makeText(currentActivity,
				"穿越到了" + DateUtils.formatDate(string), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		listView = (XListView) findViewById(R.id.news_xlv);
		progressBar = (ProgressBar) findViewById(R.id.news_pb);
		listView.setSelector(R.drawable.transparent);
		listView.setXListViewListener(listListener);
		listView.setPullLoadEnable(true);
		listView.setRefreshTime("下拉刷新");
		newsList = new ArrayList<WeiBo>();
		// The adapter exists from the start, so the handler normally takes its setDataWithAds
		// branch.
		adapter = new WeiboListAdapter(getParent(), handler, newsList, adList);
		listView.setAdapter(adapter);
		adapter.setWeibosAndNightMode(newsList, BSBDQJApplication.nightMode);
		applyNightMode(BSBDQJApplication.nightMode);
		progressBar.setVisibility(View.VISIBLE);
		// The same four registrations are removed in onDestroy.
		RefreshManager.addBroadcastListener(this);
		RefreshManager.addPhotoListener(this);
		RefreshManager.addFavoriteListener(this);
		RefreshManager.addWeiboListener(this);
	}

	private void onRefreshFinished() {
		listView.stopRefresh();
		listView.stopLoadMore();
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		listView.setRefreshTime(dateFormat.format(date).toString());
	}

	/**
	 * 加载数据
	 * 
	 * @param addHead
	 *            是否取头数据
	 */
	private synchronized void loadData(final boolean addHead) {
		loading = true;
		int updateflag = 1;
		long publishid = 0;
		RefreshManager.notifySide(RefreshType.ROCKET_REFRESH,
				Boolean.valueOf(false));
		if (newsList == null || newsList.isEmpty()) {
			listView.setHeadPauseRefresh(false);
			// The cache read runs on the calling thread; if it fails, the trace is printed and the
			// request is still sent.
			try {
				ArrayList<WeiBo> tmpWeibos = TableWeiboManager.getInstance(
						currentActivity).loadPage(1, "hotcomment");
				if (null != tmpWeibos && tmpWeibos.size() > 0) {
					newsList.clear();
					newsList.addAll(tmpWeibos);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (addHead) {
			listView.setHeadPauseRefresh(false);
			updateflag = 0;
			publishid = 0;
		} else {
			publishid = newsList.get(newsList.size() - 1).getPublishId();
		}
		ApiClient.fetchThroughDate(this, updateflag, publishid, 0, 0,
				new ResultCallback() {

					@Override
					public void onSuccess(BaseResponse response) {
						// Other response types post no message.
						if (response instanceof WeiboListResponse) {
							WeiboListResponse news = (WeiboListResponse) response;
							Message msg = handler.obtainMessage();
							if (addHead) {// 取头数据
								msg.what = MSG_NEWS_HEAD;
							} else {// 取下一页数据
								msg.what = MSG_NEWS_APPEND;
							}
							msg.obj = news;
							handler.sendMessage(msg);
						}

					}

					@Override
					public void onError(final int errorCode, final String msg) {
						Logger.i(TAG, ErrorCodes.getErrorMessage(errorCode));
						loading = false;
						// Empty messages leave obj null, which the handler treats as a failed
						// load.
						if (addHead) {
							handler.sendEmptyMessage(MSG_NEWS_HEAD);
							listView.setHeadPauseRefresh(true);
						} else {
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
	public void onRefresh(RefreshType refreshType, final Object obj) {
		switch (refreshType) {
		case WEIBO_REFRESH:
			if (obj instanceof WeiBo) {
				WeiBo weibo = (WeiBo) obj;
				Message msg = handler.obtainMessage();
				msg.obj = weibo;
				msg.what = MSG_UPDATE_ITEM;
				handler.sendMessage(msg);
			}
			break;
		// Acts only when AppConfig.requestMode is 4444 and obj is the string
		// "tag_hotComment_rocket". It then reloads the head without checking loading and scrolls
		// to the top if rows exist.
		case HEAD_REFRESH:
			if (AppConfig.requestMode == 4444) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("tag_hotComment_rocket".equals((String) obj)) {
							listView.triggerHeaderRefresh();
							loadData(true);
							if (newsList != null) {
								if (!newsList.isEmpty()) {

									listView.setSelection(0);
								}
							}
						}
					}
				});
			}
			break;
		case MODE_CHANGE_LISTENER:// 日夜间切换
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// obj must be an Integer here. The rows are cleared, the mode is applied, and
					// 500 ms later the saved copy is restored so the adapter rebuilds them in the
					// new mode.
					final int isNight = (Integer) obj;
					if (adapter != null) {
						// 数据重置
						final ArrayList<WeiBo> list = new ArrayList<WeiBo>();
						list.addAll(newsList);
						newsList.clear();
						adapter.setWeibosAndNightMode(newsList, isNight);
						applyNightMode(isNight);
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								newsList.addAll(list);
								adapter.setWeibosAndNightMode(newsList, isNight);
							}
						}, 500);
					}
				}
			});

			break;
		case ADS_LISTENER:
			// obj must be a list of this type. adList changes and the adapter is refreshed on the
			// UI thread.
			ArrayList<cn.mibetia.gamecenter.launcher.GameInfo> advertiseitem = (ArrayList<cn.mibetia.gamecenter.launcher.GameInfo>) obj;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adList.clear();
					adList.addAll(advertiseitem);
					adapter.setDataWithAds(newsList, adList);
				}
			});
			break;
		default:
			break;
		}
	}

	public void applyNightMode(int isNight) {
		// Only 8737 gives a black background; any other value uses the listview_background_color
		// resource.
		if (isNight == 8737) {
			listView.setBackgroundColor(Color.parseColor("#000000"));
		} else {
			listView.setBackgroundColor(getResources().getColor(
					R.color.listview_background_color));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reports the loading state so ROCKET_REFRESH matches loading when the activity returns
		// to the foreground.
		if (loading)
			RefreshManager.notifySide(RefreshType.ROCKET_REFRESH,
					Boolean.valueOf(false));
		else
			RefreshManager.notifySide(RefreshType.ROCKET_REFRESH,
					Boolean.valueOf(true));

	}

	@Override
	protected void onDestroy() {
		// 移除刷新监听
		super.onDestroy();
		// Unregisters the four listeners added in initViews, so RefreshManager no longer calls
		// back into this activity after it is destroyed.
		RefreshManager.removeBroadcastListener(this);
		RefreshManager.removePhotoListener(this);
		RefreshManager.removeFavoriteListener(this);
		RefreshManager.removeWeiboListener(this);
	}
}
