/*
 * Hosts a game center screen that shows a banner and a paged game list once an init request and
 * the cached or fetched list data are ready. onCreate shows a progress message and posts a delayed
 * message; the Handler then calls setupViews, which wires the title bar buttons and two broadcast
 * receivers before starting loadData. loadData chains initAndLoad and ensureGameListLoaded, and
 * the result either builds the content views or shows an error, depending on the close-on-error
 * extra. GameCache holds the page counter shared by the first list fetch and later paging through
 * gameListLoader, and onDestroy undoes the pending message and the receiver registrations.
 */
package cn.mibetia.gamecenter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.mibetia.gamecenter.api.DownloadManager;
import cn.mibetia.gamecenter.api.DownloadOperate;
import cn.mibetia.gamecenter.api.GameApi;
import cn.mibetia.gamecenter.api.GameCache;
import cn.mibetia.gamecenter.api.InstalledAppCache;
import cn.mibetia.gamecenter.callback.ActionListener;
import cn.mibetia.gamecenter.callback.CheckUpdateFinishedReceiver;
import cn.mibetia.gamecenter.callback.CheckUpdateFinishedReceiver.CheckUpdateFinishedListener;
import cn.mibetia.gamecenter.callback.DownloadEventReceiver;
import cn.mibetia.gamecenter.callback.DownloadEventReceiver.DownloadEventListener;
import cn.mibetia.gamecenter.callback.PageLoader;
import cn.mibetia.gamecenter.callback.ResponseCallback;
import cn.mibetia.gamecenter.sdk.SdkSettings;
import cn.mibetia.gamecenter.model.AppInfo;
import cn.mibetia.gamecenter.model.DownloadTask;
import cn.mibetia.gamecenter.response.BaseResponse;
import cn.mibetia.gamecenter.response.GameListResponse;
import cn.mibetia.gamecenter.ui.BannerView;
import cn.mibetia.gamecenter.ui.GameCenterRootView;
import cn.mibetia.gamecenter.ui.GameCenterView;
import cn.mibetia.gamecenter.ui.PagedListView;
import cn.mibetia.gamecenter.util.Logger;

import java.util.List;

public class GameCenterActivity extends BaseActivity2 {

	public static final String SHOW_BACK_BUTTON_EXTRA = "GameCenterActivity_isShowBackBtn_Tag";
	public static final String NEED_REPORT_ENTRY_EXTRA = "is_need_report_entry_position";
	public static final String CLOSE_ON_ERROR_EXTRA = "is_close_activity_when_error";
	public static final String ENTRY_POSITION_EXTRA = "entry_position";

	/**
	 * Registered in setupViews and unregistered in onDestroy; it stays null if the activity is
	 * destroyed before the delayed setup message runs.
	 */
	private CheckUpdateFinishedReceiver warningNotifier;
	private final String TAG = GameCenterActivity.class.getSimpleName();
	private boolean needReportEntry = false;
	private boolean closeOnError = true;
	private String entryPosition = null;
	/**
	 * Set to true only when the position request succeeds, so a failed report is sent again on the
	 * next successful init, for example after a retry.
	 */
	private boolean entryReported = false;

	private GameCenterView gameCenterView = null;
	private GameCenterRootView gameCenterLayout = null;
	private LinearLayout dialogLayout = null;
	private Button rightButton = null;
	private LinearLayout slideshowLayout = null;
	private LinearLayout listViewLayout = null;
	private BannerView slideshowView = null;
	private PagedListView gameListView = null;

	/**
	 * UNKNUOW means the matching request has not finished yet, so the other request's callback
	 * must not report a result.
	 */
	private enum LoadState {
		LOAD_SUCCESS, LOAD_FAILED, UNKNUOW
	}

	/**
	 * listLoadState follows the fetchCategories request (or a cached banner); otherLoadState
	 * follows the first page request (or cached indexes).
	 */
	private LoadState listLoadState = LoadState.UNKNUOW, otherLoadState = LoadState.UNKNUOW;

	/**
	 * Supplies further pages to the PagedListView, using the GameCache counter as the page to ask
	 * for.
	 */
	private PageLoader gameListLoader = new PageLoader() {

		@Override
		public void load(final ActionListener listener) {

			// The counter is read when the request is sent and advanced only after a non-empty
			// page comes back, so a failed or empty page is asked for again next time.
			GameApi.fetchPage(GameCenterActivity.this, GameCache
					.getInstance().getCount(), "", new ResponseCallback() {

				@Override
				public void onSuccess(final BaseResponse response) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (response instanceof GameListResponse) {
								GameListResponse resp = (GameListResponse) response;
								// An empty page is reported through onStart rather than onSuccess,
								// and the counter is left unchanged.
								if (resp.getGameList().size() <= 0) {
									if(listener != null)
										listener.onStart();
								} else {
									GameCache.getInstance().incrementCount();
									if(listener != null)
										listener.onSuccess();
								}
							} else {
								
								// A response of any other type is treated like an error and
								// reported through onFinish.
								if(listener != null)
									listener.onFinish();

							}
						}
					});
				}

				@Override
				public void onError(int errorCode, String msg) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(listener != null)
								listener.onFinish();
						}
					});
				}
			});
		}
	};

    /**
     * Resets GameCache when the cached indexes, their game list, or that list's contents are
     * missing, so loading starts again from a fresh state instead of from an empty cache.
     */
    private void clearListIfEmpty(){

        GameListResponse list = GameCache.getInstance().getIndexes(this);

        if(list != null){

            List<AppInfo> itemlist = list.getGameList();
            if(itemlist != null){

                int size = itemlist.size();

                if(size <= 0){

                    GameCache.getInstance().reset();
                }
            }else{
                GameCache.getInstance().reset();
            }

        }else{
            GameCache.getInstance().reset();
        }

    }

	private DownloadEventReceiver downloadManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SdkSettings.logEnabled = getIntent().getBooleanExtra(SHOW_BACK_BUTTON_EXTRA, true);
		
		// Defaults to true, so without this extra any load error shows an alert that closes the
		// activity.
		closeOnError = getIntent().getBooleanExtra(CLOSE_ON_ERROR_EXTRA, true);

		// Only the non-closing mode wraps the view in a root view that also holds the retry dialog
		// layout; dialogLayout stays null otherwise.
		if (closeOnError) {
			gameCenterView = new GameCenterView(this);
			setContentView(gameCenterView);
		} else {
			gameCenterLayout = new GameCenterRootView(this);
			setContentView(gameCenterLayout);
			gameCenterView = gameCenterLayout.getGameCenterView();
			dialogLayout = gameCenterLayout.getDialogLayout();
		}

        // Runs before the delayed setup, so ensureGameListLoaded sees the reset cache and fetches
        // again.
        clearListIfEmpty();
		showProgress("努力显示中...");
		// Message 0 triggers setupViews about 500 ms later; onDestroy removes it so setup never
		// runs on a destroyed activity.
		handler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Called from the load success callback, which may run off the UI thread, so all view work is
	 * posted with runOnUiThread.
	 */
	private void showContentViews() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				slideshowView = new BannerView(GameCenterActivity.this);
				slideshowLayout.addView(slideshowView);
				slideshowLayout.setVisibility(View.VISIBLE);

				gameListView = new PagedListView(GameCenterActivity.this,
						gameListLoader);
				listViewLayout.addView(gameListView);
				listViewLayout.setVisibility(View.VISIBLE);

				// The warning image is shown if there are installed-app download items or download
				// tasks; this method never hides it, only onResume does.
				if ((InstalledAppCache.getInstance(GameCenterActivity.this)
						.getDownloadItems(GameCenterActivity.this) != null && InstalledAppCache
						.getInstance(GameCenterActivity.this)
						.getDownloadItems(GameCenterActivity.this).size() > 0)
						|| (DownloadManager.getInstance(GameCenterActivity.this)
								.getAllTasks() != null && DownloadManager
								.getInstance(GameCenterActivity.this)
								.getAllTasks().size() > 0)) {
					gameCenterView.getWarningImage().setVisibility(
							View.VISIBLE);
				}
			}
		});
	}

	private Handler handler = new Handler() {

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 0 is handled; every other message is ignored.
			switch (msg.what) {
			case 0:
				setupViews();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Runs once per activity, from the delayed message, after the views from onCreate exist.
	 */
	private void setupViews() {

		needReportEntry = getIntent().getBooleanExtra(NEED_REPORT_ENTRY_EXTRA,
				false);
		// Reset here so a new activity reports its entry position again after init.
		entryReported = false;

		if (needReportEntry) {
			entryPosition = getIntent().getStringExtra(ENTRY_POSITION_EXTRA);
		}

		rightButton = gameCenterView.getTitleBarView().getRightButton();
		slideshowLayout = gameCenterView.getSlideshowviewlayout();
		listViewLayout = gameCenterView.getListviewlayout();

		gameCenterView.getTitleBarView().getLeftButton()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(GameCenterActivity.this,
						GameManagerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// Reacts only to installed-app download items; like the receiver below, it can show the
		// warning image but never hides it.
		warningNotifier = new CheckUpdateFinishedReceiver(
				GameCenterActivity.this,
				new CheckUpdateFinishedListener() {

					@Override
					public void onCheckFinished() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (InstalledAppCache.getInstance(
										GameCenterActivity.this)
										.getDownloadItems(
												GameCenterActivity.this) != null
										&& InstalledAppCache
												.getInstance(
														GameCenterActivity.this)
												.getDownloadItems(
														GameCenterActivity.this)
												.size() > 0) {
									gameCenterView.getWarningImage()
											.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				});

		// Assigned to the field named downloadManager; it reacts only to the DownloadManager task
		// list, not to installed-app items.
		downloadManager = new DownloadEventReceiver(GameCenterActivity.this,
				new DownloadEventListener() {

					@Override
					public void onDownloadResult(int code,
							DownloadTask downloadItem) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (DownloadManager
										.getInstance(GameCenterActivity.this)
										.getAllTasks() != null
										&& DownloadManager
												.getInstance(
														GameCenterActivity.this)
												.getAllTasks().size() > 0) {
									gameCenterView.getWarningImage()
											.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				});

		// The retry dialog exists only in the non-closing layout; clicking it undoes the error
		// state set in loadData's onError and loads again.
		if (!closeOnError && dialogLayout != null) {
			gameCenterLayout.getTipsDialog().setClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							rightButton.setEnabled(true);
							gameCenterView.getTitleBarView().getLeftButton()
									.setEnabled(true);
							showProgress("努力显示中...");
							dialogLayout.setVisibility(View.GONE);
							loadData();
						}
					});
		}
		// Starts the first load; it runs after both receivers are created, so their unregistering
		// in onDestroy sees non-null fields.
		loadData();
	}

	/**
	 * Turns the combined init and list result into UI: content views on success, or an alert or
	 * retry dialog on error.
	 */
	private void loadData() {
		initAndLoad(new ResponseCallback() {

			@Override
			public void onSuccess(BaseResponse response) {

				Logger.info(TAG, "获取数据成功");
				hideProgress();
				showContentViews();
			}

			@Override
			public void onError(final int errorCode, final String msg) {
				Logger.info(TAG, "errorCode = " + errorCode + "; msg = " + msg);
				hideProgress();

				// In closing mode the alert's button finishes the activity; otherwise the retry
				// dialog is shown and both title buttons are disabled until it is clicked.
				if (closeOnError) {
					showAlert("网络有点问题哦~", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dialogLayout.setVisibility(View.VISIBLE);
							rightButton.setEnabled(false);
							gameCenterView.getTitleBarView().getLeftButton()
									.setEnabled(false);
						}
					});
				}

			}
		});
	}

	/**
	 * Requests init first; list loading starts only after init succeeds, and an init error is
	 * passed on as code 0 whatever the original code was.
	 */
	private void initAndLoad(final ResponseCallback listener) {

		GameApi.fetchInit(this, new ResponseCallback() {

			@Override
			public void onSuccess(BaseResponse response) {
				// 初始化成功，如果需要上报入口则上报了先
				if (needReportEntry) {
					// The position report runs in parallel with list loading and does not delay or
					// affect the listener's result.
					if (!entryReported) {
						Logger.info(TAG, "上报入口数据");
						GameApi.fetchPosition(GameCenterActivity.this,
								entryPosition, new ResponseCallback() {

									@Override
									public void onSuccess(BaseResponse response) {
										entryReported = true;
									}

									@Override
									public void onError(int errorCode,
											String msg) {
									}
								});
					} else {
						Logger.info(TAG, "入口已上报，不需要再上报了!");
					}
				}

				// The update check runs on a new background thread right after list loading
				// starts, for every successful init, retries included.
				ensureGameListLoaded(listener);
				// 初始化成功后，开启一个线程取检查应用是否有更新
				new Thread(new Runnable() {

					@Override
					public void run() {
						DownloadOperate.checkUpdateOnce(GameCenterActivity.this);
					}
				}).start();

			}

			@Override
			public void onError(int errorCode, String msg) {
				listener.onError(0, "初始化失败！");
			}
		});
	}

	/**
	 * Calls listener.onSuccess(null) at once when both banner info and indexes are cached;
	 * otherwise it starts up to two requests and reports once, from whichever finishes second.
	 */
	private void ensureGameListLoaded(final ResponseCallback listener) {
		if (GameCache.getInstance().getBannerInfo(this) != null
				&& GameCache.getInstance().getIndexes(this) != null) {

			listener.onSuccess(null);

		} else {
			// Both states are cleared before any request starts, so results from an earlier load
			// cannot decide this one.
			listLoadState = LoadState.UNKNUOW;
			otherLoadState = LoadState.UNKNUOW;
			// A cached banner counts as an immediate success for listLoadState.
			if (GameCache.getInstance().getBannerInfo(this) == null) {
				GameApi.fetchCategories(this, new ResponseCallback() {

					@Override
					public void onSuccess(BaseResponse response) {
						listLoadState = LoadState.LOAD_SUCCESS;
						if (otherLoadState == LoadState.LOAD_SUCCESS) {
							listener.onSuccess(null);
						} else {
							// If the page request is still pending (UNKNUOW), nothing is reported
							// here; that callback reports when it finishes.
							if (otherLoadState == LoadState.LOAD_FAILED) {
								listener.onError(1, "游戏列表数据获取失败!");
							}
						}
					}

					@Override
					public void onError(int errorCode, String msg) {
						// If both requests fail, the first failure sees UNKNUOW and stays silent,
						// and the second reports the single error.
						listLoadState = LoadState.LOAD_FAILED;
						if (otherLoadState != LoadState.UNKNUOW) {
							listener.onError(0, "初始化数据获取失败!");
						}
					}
				});
			} else {// data has cached
				listLoadState = LoadState.LOAD_SUCCESS;
			}

			// Cached indexes count only if the list has at least one game; for example banner null
			// with a three-game cache sends only fetchCategories.
			if ((GameCache.getInstance().getIndexes(this) != null)
					&& (GameCache.getInstance().getIndexes(this).getGameList() != null)
					&& (GameCache.getInstance().getIndexes(this).getGameList()
							.size() > 0)) {
				otherLoadState = LoadState.LOAD_SUCCESS;
			} else {
				GameApi.fetchPage(this, GameCache.getInstance().getCount(), "",
						new ResponseCallback() {

							@Override
							public void onSuccess(BaseResponse response) {
								otherLoadState = LoadState.LOAD_SUCCESS;
								// Banner cached and indexes missing: listLoadState is already
								// LOAD_SUCCESS, so a successful page reports success right away.
								if (listLoadState == LoadState.LOAD_SUCCESS) {
									listener.onSuccess(null);
								} else {
									if (listLoadState == LoadState.LOAD_FAILED) {
										listener.onError(0, "初始化数据获取失败!");
									}
								}
								// Advanced after the listener is called, so the next page asked
								// for by gameListLoader follows this first page.
								GameCache.getInstance().incrementCount();
							}

							@Override
							public void onError(int errorCode, String msg) {
								otherLoadState = LoadState.LOAD_FAILED;
								// Error codes differ by which request finished second: 1 here, 0
								// when the categories request reports the failure.
								if (listLoadState != LoadState.UNKNUOW) {
									listener.onError(1, "游戏列表数据获取失败!");
								}
							}
						});
			}

		}
	}

	/**
	 * Unlike the receivers, this re-check also hides the warning image when neither list has
	 * entries, for example after returning from the manager screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if ((gameCenterView) != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if ((InstalledAppCache.getInstance(GameCenterActivity.this)
							.getDownloadItems(GameCenterActivity.this) != null && InstalledAppCache
							.getInstance(GameCenterActivity.this)
							.getDownloadItems(GameCenterActivity.this).size() > 0)
							|| (DownloadManager.getInstance(
									GameCenterActivity.this).getAllTasks() != null && DownloadManager
									.getInstance(GameCenterActivity.this)
									.getAllTasks().size() > 0)) {
						gameCenterView.getWarningImage().setVisibility(
								View.VISIBLE);
					} else {
						gameCenterView.getWarningImage().setVisibility(
								View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Undoes what onCreate and setupViews set up, in any order, since each step checks its own
	 * field.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info(TAG, "GameCenterActivity onDestroy!!!!");
		// If destroyed within the 500 ms delay, removing the message keeps setupViews from
		// running, and the null checks below then skip the unregistering.
		handler.removeMessages(0);
		if (gameListView != null) {
			gameListView.resetAdapter();
		}
		if (warningNotifier != null) {
			warningNotifier.unregister(GameCenterActivity.this);
			warningNotifier = null;
		}
		if (downloadManager != null) {
			downloadManager.unregister(GameCenterActivity.this);
			downloadManager = null;
		}
	}
}
