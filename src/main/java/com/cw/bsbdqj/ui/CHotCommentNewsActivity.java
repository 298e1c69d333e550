/*
 * Shows a pull-to-refresh list of WeiBo items cached under the "hotcomment" key, with ad entries
 * mixed in, and keeps it in step with app-wide refresh events. onCreate calls loadCachedOrRefresh,
 * which either shows the cached table or starts a fetch. Pulls on the list call loadNews, whose
 * ApiClient callback posts MSG_REFRESH_HEAD or MSG_LOAD_MORE to the handler, which merges the
 * results into newsList on the main thread, caches them and passes them to the adapter. The
 * isLoading flag is set at the start of each fetch and cleared by the handler or the error path,
 * so the list listener starts one fetch at a time. RefreshManager events reaching onRefresh are
 * moved back to the main thread before touching views, and the four listener registrations made in
 * initViews are undone in onDestroy.
 */
package com.cw.bsbdqj.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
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
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.app.util.Preferences;
import com.cw.bsbdqj.view.XListView;
import com.cw.bsbdqj.view.XListView.XListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CHotCommentNewsActivity extends BaseActivity implements
		RefreshListener {

	private static final String TAG = CHotCommentNewsActivity.class
			.getSimpleName();
	/**
	 * Message codes for the handler: head-refresh result, load-more result, plain redraw,
	 * single-item update and error toast. They must stay distinct because handleMessage switches
	 * on them.
	 */
	public static final int MSG_REFRESH_HEAD = 513;
	private static final int MSG_LOAD_MORE = 512;
	public static final int MSG_NOTIFY_DATA = 518;
	public static final int MSG_UPDATE_ITEM = 519;
	public static final int MSG_SHOW_ERROR = 514;
	// 新闻列表list
	private ArrayList<WeiBo> newsList;// 数据集合
	/**
	 * This same instance is given to the adapter and to every setDataWithAds call, so it is edited
	 * in place rather than replaced. It is seeded from BSBDQJApplication.listeners in onCreate.
	 */
	private ArrayList<cn.mibetia.gamecenter.launcher.GameInfo> adList = new ArrayList<cn.mibetia.gamecenter.launcher.GameInfo>(); // 广告列表
	private XListView listView;
	private ProgressBar progressBar;
	private WeiboListAdapter adapter;
	/**
	 * Written on the network callback path in onError and read on the main thread, hence volatile.
	 * It is true from the start of loadNews until the handler or onError clears it.
	 */
	private volatile boolean isLoading;
	/**
	 * Stays null until onCreate runs, which is why the scroll listener checks it before saving a
	 * position.
	 */
	private Preferences preferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartoon_list);
		// Preferences must be set before loadCachedOrRefresh reads it, and adList must be filled
		// before initViews builds the adapter around it.
		preferences = Preferences.getInstance(currentActivity);
		adList.addAll(BSBDQJApplication.listeners);
		initViews();
		loadCachedOrRefresh();
	}

	private void initViews() {
		listView = (XListView) findViewById(R.id.news_xlv);
		progressBar = (ProgressBar) findViewById(R.id.news_pb);
		listView.setSelector(R.drawable.transparent);
		listView.setXListViewListener(scrollListener);
		listView.setPullLoadEnable(true);
		listView.setRefreshTime("下拉刷新");
		// This is the one list object the adapter shows. Later code clears and refills it rather
		// than assigning a new list.
		newsList = new ArrayList<WeiBo>();
		adapter = new WeiboListAdapter(getParent(), handler, newsList, adList);
		listView.setAdapter(adapter);
		adapter.setWeibosAndNightMode(newsList, BSBDQJApplication.nightMode);
		setupScrollListener();
		// 注册
		RefreshManager.addBroadcastListener(this);
		RefreshManager.addPhotoListener(this);
		RefreshManager.addFavoriteListener(this);
		RefreshManager.addWeiboListener(this);
	}

	/**
	 * Created during field initialisation on the main thread, so it uses the main Looper and every
	 * case below runs there. Network results reach the views only through this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_ERROR:
				showToast((String) msg.obj);
				break;
			case MSG_REFRESH_HEAD:
				progressBar.setVisibility(View.GONE);
				WeiboListResponse headNews = (WeiboListResponse) msg.obj;
				// A null or empty response leaves the list untouched but still ends the refresh
				// below. This is how the onError path, which sends no obj, stops the spinner.
				if (headNews != null && headNews.getWeiBos().size() > 0) {
					// A batch of 10 or more replaces the list, while a smaller batch is put in
					// front as newer items. For example, 4 items on a 30-item list give 34 with
					// the new ones on top, while 10 items leave a list of exactly 10.
					if (headNews.getWeiBos().size() >= 10) {
						newsList.clear();
						newsList.addAll(headNews.getWeiBos());
					} else {
						newsList.addAll(0, headNews.getWeiBos());
					}
					if (headNews.getWeiBos().size() > 0) {
						cacheNews(headNews.getWeiBos()); // 缓存数据
					}

					if (adapter == null) {
						adapter = new WeiboListAdapter(getParent(), handler,
								newsList, adList);
						listView.setAdapter(adapter);
					} else {
						adapter.setDataWithAds(newsList, adList);
					}
				}
				// Reached on success and on error alike, so the header always stops, isLoading is
				// released and the side rocket control is turned back on.
				finishRefresh();
				isLoading = false;
				listView.setHeadPauseRefresh(true);
				RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, true);

				break;
			case MSG_LOAD_MORE:
				WeiboListResponse tempNews = (WeiboListResponse) msg.obj;
				if (tempNews != null) {
					// Older items are appended at the end, and only this page is added to the
					// cache table. Unlike the head path, this write runs directly on the main
					// thread rather than through cacheNews.
					newsList.addAll(tempNews.getWeiBos());
					if (tempNews.getWeiBos().size() > 0) {
						Logger.i("ClassifyListActivity",
								"==>ClassifyListActivity preLoaderImage");
						TableWeiboManager.getInstance(currentActivity)
								.saveWeiboList(tempNews.getWeiBos(),
										"hotcomment");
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
				isLoading = false;
				RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, true);
				break;
			case MSG_NOTIFY_DATA:
				adapter.notifyDataSetChanged();
				break;
			// The incoming WeiBo replaces the list entry it equals under equals(). If none
			// matches, the list stays the same but the adapter still redraws.
			case MSG_UPDATE_ITEM:
				if (adapter != null) {
					if (msg.obj != null) {
						WeiBo weibo = (WeiBo) msg.obj;
						Logger.i(TAG, "更新=" + weibo.toString());
						int index = newsList.indexOf(weibo);
						if (index >= 0) {
							newsList.set(index, weibo);
						}
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	private void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		listView.setRefreshTime(dateFormat.format(date).toString());
	}

	/**
	 * Both gestures are ignored while a fetch is in progress, so pulling during a load-more does
	 * not start a second request.
	 */
	private XListViewListener scrollListener = new XListViewListener() {

		@Override
		public void onRefresh() {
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

	/**
	 * Picks the request anchor from the current list. A head refresh sends updateflag 0 with the
	 * first item's publish id, and a load-more keeps updateflag 1 with the last item's id. With an
	 * empty list, either case sends updateflag 1 and id 0. The side rocket stays off until the
	 * handler turns it back on.
	 */
	private synchronized void loadNews(final boolean addHead) {
		isLoading = true;
		int updateflag = 1;
		long publishid = 0;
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

		// The response is not applied here; on success it is posted to the handler, which updates
		// the list on the main thread.
		ApiClient.fetchContents(this, 1, updateflag, publishid, 0L, 2,
				new ResultCallback() {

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
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onError(final int errorCode, String msg) {
						Logger.i(TAG, ErrorCodes.getErrorMessage(errorCode));
						// Clears the flag at once and sends the matching message with no obj, so
						// the handler skips the data step but still stops the indicators.
						isLoading = false;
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
	}

	/**
	 * A zero value for "cartoonnews" stores 111 and fetches. Otherwise, a set updateChecked flag
	 * forces a fetch, a non-empty cached "hotcomment" table is shown directly, and an empty one
	 * falls back to a fetch. Any exception is only printed, which leaves the list as it was.
	 */
	public void loadCachedOrRefresh() {
		try {
			if (preferences.getInt("cartoonnews") == 0) {
				preferences.putInt("cartoonnews", 111);
				listView.triggerHeaderRefresh();
				loadNews(true);
			} else {
				ArrayList<WeiBo> tmpWeibos = TableWeiboManager.getInstance(
						currentActivity).loadAll("hotcomment");

				if (BSBDQJApplication.updateChecked) {
					listView.triggerHeaderRefresh();
					loadNews(true);
				} else if (tmpWeibos != null && tmpWeibos.size() > 0) {
					newsList.clear();
					newsList.addAll(tmpWeibos);
					adapter.setDataWithAds(newsList, adList);
					applyTheme(BSBDQJApplication.nightMode);

					// When saveProgress equals 10975, the list jumps to the position saved by the
					// scroll listener and a toast appears one second later. Otherwise the list
					// starts at the top.
					if (BSBDQJApplication.saveProgress == 10975) {
						listView.setSelection(preferences
								.getInt("Cartoonposition"));
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(currentActivity, "您上次看到这里了", Toast.LENGTH_SHORT)
										.show();
							}
						}, 1000);
					} else {
						listView.setSelection(0);
					}
				} else {
					listView.triggerHeaderRefresh();
					loadNews(true);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each time scrolling comes to rest (state 0, idle), the first visible position is saved under
	 * "Cartoonposition". loadCachedOrRefresh later restores that position.
	 */
	public void setupScrollListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == 0) {
					if (preferences != null) {
						preferences.putInt("Cartoonposition",
								listView.getFirstVisiblePosition());
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Writes on a new thread. A batch of 1 to 9 is appended to the "hotcomment" table, a batch of
	 * exactly 10 first clears the table, matching the handler's replace branch, and other sizes
	 * write nothing.
	 */
	public void cacheNews(final ArrayList<WeiBo> listWeibo) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (listWeibo.size() > 0 && listWeibo.size() < 10) {
					TableWeiboManager.getInstance(currentActivity)
							.saveWeiboList(listWeibo, "hotcomment");
				} else if (listWeibo.size() == 10) {
					TableWeiboManager.getInstance(currentActivity).clearTable(
							"hotcomment");
					TableWeiboManager.getInstance(currentActivity)
							.saveWeiboList(listWeibo, "hotcomment");
				}
			}
		}).start();
	}

	// 夜间模式
	public void applyTheme(int isNight) {
		// Only the value 8737 selects the black background; any other value uses the list
		// background colour resource.
		if (isNight == 8737) {
			listView.setBackgroundColor(Color.parseColor("#000000"));
		} else {
			listView.setBackgroundColor(getResources().getColor(
					R.color.listview_background_color));
		}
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
		case HEAD_REFRESH:
			// Acts only when requestMode is 4444 and the event carries this screen's tag. It then
			// calls loadNews without checking isLoading and scrolls to the top if the list has
			// items.
			if (AppConfig.requestMode == 4444) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("tag_hotComment_news".equals((String) obj)) {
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
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The copy must be taken before clear(), because newsList is the adapter's own
					// list. The adapter is first redrawn empty in the new mode, then the copy is
					// put back 500 ms later.
					final int isNight = (Integer) obj;
					if (adapter != null) {
						final ArrayList<WeiBo> list = new ArrayList<WeiBo>();
						list.addAll(newsList);
						newsList.clear();
						adapter.setWeibosAndNightMode(newsList, isNight);
						applyTheme(isNight);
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

			// 广告监听
		case ADS_LISTENER:
			// The cast is unchecked; obj is treated as a list of GameInfo and is read later inside
			// the main-thread Runnable.
			@SuppressWarnings("unchecked")
			ArrayList<cn.mibetia.gamecenter.launcher.GameInfo> advertiseitem = (ArrayList<cn.mibetia.gamecenter.launcher.GameInfo>) obj;
			// 设置广告
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// adList is cleared and refilled in place, on the main thread, because this
					// same instance was given to the adapter.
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

	@Override
	protected void onResume() {
		// Brings the side rocket control back in line with isLoading, because loadNews turns it
		// off and only the handler turns it back on.
		super.onResume();
		if (isLoading) {
			RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, false);
		} else {
			RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, true);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the four registrations made in initViews so that RefreshManager stops calling
		// back into this activity.
		super.onDestroy();
		// 清除
		RefreshManager.removeBroadcastListener(this);
		RefreshManager.removePhotoListener(this);
		RefreshManager.removeFavoriteListener(this);
		RefreshManager.removeWeiboListener(this);
	}

}
