/*
 * Shows the details of one game and drives its download, install and open actions from two buttons
 * that mirror each other. onCreate builds the view and wires listeners, then initAndLoad runs the
 * init request and loads game info from the cache or the network. loadGameState then finds or
 * builds a DownloadTask for the game, fills the page, and starts a one-off update check on a
 * worker thread. The shared downloadTask field decides what both buttons show: updateBigButton and
 * updateSmallButton read it after the page loads, on each matching download event and on resume.
 * Both receivers are registered in initViews and unregistered in onDestroy.
 */
package cn.mibetia.gamecenter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.adapter.GameImageAdapter;
import cn.mibetia.gamecenter.api.DownloadHelper;
import cn.mibetia.gamecenter.api.DownloadManager;
import cn.mibetia.gamecenter.api.DownloadOperate;
import cn.mibetia.gamecenter.api.GameApi;
import cn.mibetia.gamecenter.api.GameCache;
import cn.mibetia.gamecenter.api.ImageCache;
import cn.mibetia.gamecenter.api.InstalledAppCache;
import cn.mibetia.gamecenter.api.StoragePaths;
import cn.mibetia.gamecenter.callback.CheckUpdateFinishedReceiver;
import cn.mibetia.gamecenter.callback.DownloadEventReceiver;
import cn.mibetia.gamecenter.callback.ResponseCallback;
import cn.mibetia.gamecenter.model.DownloadTask;
import cn.mibetia.gamecenter.response.AppInfo;
import cn.mibetia.gamecenter.response.BaseResponse;
import cn.mibetia.gamecenter.response.DownloadResponse;
import cn.mibetia.gamecenter.ui.GameDetailView;
import cn.mibetia.gamecenter.ui.HorizontalImageScroller;
import cn.mibetia.gamecenter.ui.ProgressButton;
import cn.mibetia.gamecenter.ui.RatingStarView;
import cn.mibetia.gamecenter.ui.ViewFactory;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.util.FileUtils;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.ResourceUtil;

import java.io.File;

// 游戏详情activity
public class GameDetailsActivity extends BaseActivity2 {

	/**
	 * Log tag that onError uses for the failure message.
	 */
	private final String TAG = GameDetailsActivity.class.getSimpleName();

	// 进入游戏详情页的参数
	public static final String EXTRA_GAME_ID = "ewan_game_id";
	public static final String EXTRA_IMAGE_ID = "ewan_image_id";
	public static final String EXTRA_PACKET_ID = "ewan_packet_id";
	/**
	 * When true, closing the page through back, the left title button or the title text first
	 * reopens GameCenterActivity with its back-button extra set.
	 */
	public static final String EXTRA_FROM_AD = "is_details_from_ad_activity"; // ad进入游戏详情的标示符

	// 游戏详情页的view
	private GameDetailView detailsView;
	private RelativeLayout contentLayout;
	private ImageView icon;
	private TextView nameView;
	private TextView infoView;
	private Button smallDownloadButton;
	private ProgressBar smallProgressBar;
	private RatingStarView levelView;
	private TextView levelInfoView;
	private ProgressButton bigProgressButton;
	private HorizontalImageScroller screenshotList;
	private TextView briefView;
	private Button titleRightButton;
	private ImageButton titleLeftButton;
	private View.OnClickListener placeholderClickListener;
	/**
	 * Receives the end of the update check that the load success callback starts, and then may
	 * show the warning image.
	 */
	private CheckUpdateFinishedReceiver warningMonitor;

	// ad进入详情页标示符
	public boolean fromAd = false;

	// 需要的变量
	private AppInfo gameInfo = null;
	/**
	 * Current task for this game, or null when nothing is queued or installed. It is read by both
	 * button updaters and by every click listener, and it is replaced or cleared by loadGameState,
	 * onResume, downloadClickListener and the open-failure dialog.
	 */
	private DownloadTask downloadTask = null;
	/**
	 * Kept only so that onDestroy can unregister it.
	 */
	private DownloadEventReceiver downloadObserver = null;
	private int gameId; // 游戏id
	private int imageId; // 图像id
	private String packetId; // 包id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The whole page is built in code by GameDetailView, and initViews takes every child view
		// from it.
		detailsView = new GameDetailView(this);
		setContentView(detailsView);
		initViews();
	}

	// 加载游戏下载状态
	private void loadGameState() {
		// 尝试通过游戏Url来查找下载任务
		downloadTask = DownloadManager.getInstance(GameDetailsActivity.this)
				.findApkTask(this, gameInfo.getDownloadUrl());
		// No task was found by its APK URL, so the code checks whether the game is installed
		// before it searches the queues.
		if (downloadTask == null) { // 若没有
			if (AppUtils.hasPackage(this, gameInfo.getPackageName())) { // 应用程序已在手机中
				// 伪造一个已安装状态的任务。
				String fileName = cn.mibetia.gamecenter.download.DownloadManager
						.parseFileName(gameInfo.getDownloadUrl());
				// The path is the APK directory plus the file name parsed from the download URL,
				// the same path that downloadClickListener gives a new download.
				String savePath = StoragePaths.getApkDirPath(this)
						+ System.getProperty("file.separator") + fileName;
				// Apart from the context, the only constructor arguments that differ from
				// downloadClickListener's call are 3 where that call passes 0, and false where it
				// passes true.
				downloadTask = new DownloadTask(this, gameId, imageId, 0,
						gameInfo.getIconUrl(), gameInfo.getName(),
						gameInfo.getVersion(), gameInfo.getDownloadUrl(), savePath, 0,
						3, 0, false);
				PackageManager pm = this.getPackageManager();
				try {
					// Reads the installed package's sourceDir so that the task's APK info comes
					// from the installed archive and not from a download.
					ApplicationInfo ai = pm.getApplicationInfo(
							gameInfo.getPackageName(),
							PackageManager.GET_UNINSTALLED_PACKAGES);
					// 得到APK文件路径
					String sourcePath = ai.sourceDir;
					AppUtils.PackageArchiveInfo backInfo = AppUtils.getArchiveInfo(this, sourcePath);
					downloadTask.setApkInfo(backInfo);
				} catch (PackageManager.NameNotFoundException e) {
					// If the package vanished after hasPackage returned true, the task is kept
					// without APK info.
					e.printStackTrace();
				}
			} else {
				// 查找同一个URL 是否在队列或者完成队列中
				downloadTask = DownloadManager.getInstance(
						GameDetailsActivity.this).findTaskByUrl(
						gameInfo.getDownloadUrl());
				// Falls back from a URL match to a game id match, so a task whose URL has changed
				// is still found. If both lookups fail, downloadTask stays null and the buttons
				// offer a fresh download.
				if (downloadTask == null) {
					downloadTask = DownloadManager
							.getInstance(GameDetailsActivity.this)
							.findTaskByGameId(gameId);
				}
			}
		} else {
			// A task found by its APK URL is moved to the open state when the package is already
			// installed, so it doesn't offer to install again.
			if (AppUtils.hasPackage(this, gameInfo.getPackageName())) { // 应用程序已在手机中
				downloadTask.setState(3);
			}
		}
		// loadGameState runs from a network callback, so all view changes are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contentLayout.setVisibility(View.VISIBLE);
				// The icon is set on its own once the image cache returns it. The game id, turned
				// into a string, is the cache key.
				ImageCache.getInstance().loadImage(GameDetailsActivity.this,
						gameId + "", gameInfo.getIconUrl(), new ImageCache.OnImageLoadListener() {

							@Override
							public void onImageLoaded(String uid, String url,
									Bitmap bitmap) {
								icon.setImageBitmap(bitmap);
							}
						});
				nameView.setText(gameInfo.getName());
				levelView.setStar(gameInfo.getStar());
				levelInfoView.setText(" | V" + gameInfo.getVersion());
				// Example: size 12 and 3400 downloads give the text "12M | 3400次下载".
				infoView.setText(gameInfo.getSize() + "M | "
						+ gameInfo.getDownloadCount() + "次下载");
				GameImageAdapter adapter = new GameImageAdapter(
						GameDetailsActivity.this, gameId);
				screenshotList.setAdapter(adapter);
				// The brief comes back as HTML and is shown as styled text.
				Spanned spannedText = Html.fromHtml(gameInfo.getBrief());
				briefView.setText(spannedText);
				updateBigButton();
				updateSmallButton();

				// Shows the warning image if the installed app cache has items or the download
				// manager has any task. This only ever shows it, and onResume is what hides it
				// again.
				if ((InstalledAppCache.getInstance(GameDetailsActivity.this)
						.getDownloadItems(GameDetailsActivity.this) != null && InstalledAppCache
						.getInstance(GameDetailsActivity.this)
						.getDownloadItems(GameDetailsActivity.this).size() > 0)
						|| (DownloadManager
								.getInstance(GameDetailsActivity.this)
								.getAllTasks() != null && DownloadManager
								.getInstance(GameDetailsActivity.this)
								.getAllTasks().size() > 0)) {
					detailsView.getWarningImage().setVisibility(View.VISIBLE);

				}
			}
		});
	}

	// 注册下载监听器
	private void registerDownloadObserver() {
		// The listener refreshes the page only for events about the task shown here, which it
		// matches by app id against the field's current value.
		downloadObserver = new DownloadEventReceiver(this,
				new DownloadEventReceiver.DownloadEventListener() {

					@Override
					public void onDownloadResult(final int errorCode,
							final DownloadTask downloadTask) {
						// The field is read again on each event, because it may have been replaced
						// or cleared since registration.
						if (downloadTask != null
								&& GameDetailsActivity.this.downloadTask != null
								&& downloadTask.getAppId() == GameDetailsActivity.this.downloadTask
										.getAppId()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateBigButton();
									updateSmallButton();
									// A finished or removed task can still leave other tasks, so
									// only a non-empty task list makes the warning image visible
									// here.
									if (DownloadManager.getInstance(
											GameDetailsActivity.this)
											.getAllTasks() != null
											&& DownloadManager.getInstance(
													GameDetailsActivity.this)
													.getAllTasks().size() > 0) {
										detailsView.getWarningImage()
												.setVisibility(View.VISIBLE);

									}
								}
							});
						}
					}
				});
	}

	// 初始化View
	private void initViews() {
		// Read first, because the back handlers below need it even if loading fails.
		fromAd = getIntent().getBooleanExtra(EXTRA_FROM_AD, false);

		contentLayout = detailsView.getContentView();
		icon = detailsView.getIcon();
		nameView = detailsView.getName();
		infoView = detailsView.getInfo();
		smallDownloadButton = detailsView.getSmallDownloadBtn();
		smallProgressBar = detailsView.getSmallProgressBar();
		levelView = detailsView.getLevel();

		levelInfoView = detailsView.getLevelInfo();
		bigProgressButton = detailsView.getBigProgressButton();
		screenshotList = detailsView.getHorizontalScrollLayoutView2();
		briefView = detailsView.getBriefTextView();

		titleRightButton = detailsView.getTitleBarView().getRightButton();
		titleLeftButton = detailsView.getTitleBarView().getLeftButton();

		// The observer is registered before loading starts, so events that arrive during the load
		// update the buttons once a task exists.
		registerDownloadObserver();
		// Opens GameManagerActivity from the right title button.
		titleRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameDetailsActivity.this,
						GameManagerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// The left title button and the title text act like the back key.
		titleLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (fromAd) {
					Intent intent = new Intent(GameDetailsActivity.this,
							GameCenterActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(
							"GameCenterActivity_isShowBackBtn_Tag",
							true);
					startActivity(intent);
				}
				finish();
			}
		});
		detailsView.getTitleBarView().getTitleTv()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (fromAd) {
							Intent intent = new Intent(GameDetailsActivity.this,
									GameCenterActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra(
									"GameCenterActivity_isShowBackBtn_Tag",
									true);
							startActivity(intent);
						}
						finish();
					}
				});

		// The listener runs on the receiver's thread, so it posts the visibility change to the UI
		// thread. It only shows the warning image and never hides it.
		warningMonitor = new CheckUpdateFinishedReceiver(this,
				new CheckUpdateFinishedReceiver.CheckUpdateFinishedListener() {
					@Override
					public void onCheckFinished() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (InstalledAppCache.getInstance(
										GameDetailsActivity.this)
										.getDownloadItems(
												GameDetailsActivity.this) != null
										&& InstalledAppCache
												.getInstance(
														GameDetailsActivity.this)
												.getDownloadItems(
														GameDetailsActivity.this)
												.size() > 0) {
									detailsView.getWarningImage().setVisibility(
											View.VISIBLE);
								}

							}
						});

					}
				});
		// Success leads to loadGameState and then a one-off update check on a new thread. Its end
		// is seen through warningMonitor.
		initAndLoad(new ResponseCallback() {
			@Override
			public void onSuccess(BaseResponse result) {

				loadGameState();
				// checkUpdateOnce runs off the main thread, so it cannot block the UI.
				new Thread(new Runnable() {
					@Override
					public void run() {
						DownloadOperate.checkUpdateOnce(GameDetailsActivity.this);
					}
				}).start();
			}

			@Override
			public void onError(int errorcode, String msg) {
				// Any load failure, whether bad extras, init failure or details failure, ends in
				// this alert, and pressing its button closes the page.
				Logger.info(TAG, "errorCode = " + errorcode + "; msg = " + msg);
				showAlert("网络有点问题哦~", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}
		});
	}

	// 更新The Big Button
	private void updateBigButton() {
		// Picks the label, background and click action from the task state. Null offers a
		// download, 2 offers install, 3 offers open, 1 offers resume and 0 offers pause. Any other
		// state leaves the button as it was.
		if (downloadTask == null) {
			bigProgressButton.getProgressBar().setVisibility(View.GONE);
			bigProgressButton.getButton().setVisibility(View.VISIBLE);
			bigProgressButton.getButton().setText(
					"免费下载(" + gameInfo.getSize() + "M)");
			bigProgressButton.getButton().setTextColor(Color.WHITE);
			bigProgressButton.getButton().setTextSize(19);
			bigProgressButton.getButton().setBackgroundDrawable(
					ViewFactory.createStateDrawable(
							ResourceUtil.getAssetDrawable(this,
									"ewangamecentersdk/ewan_button_bg_nor.9.png"),
							ResourceUtil.getAssetDrawable(this,
									"ewangamecentersdk/ewan_button_bg_sel.9.png")));
			bigProgressButton.getButton().setOnClickListener(
					downloadClickListener);
		} else if (downloadTask.getState() == 2) {
			// 下载完成
			bigProgressButton.getProgressBar().setVisibility(View.GONE);
			bigProgressButton.getButton().setVisibility(View.VISIBLE);
			bigProgressButton.getButton().setText("安  装");
			bigProgressButton.getButton().setTextColor(Color.WHITE);
			bigProgressButton.getButton().setTextSize(19);
			bigProgressButton.getButton().setBackgroundDrawable(
					ViewFactory.createStateDrawable(
							ResourceUtil.getAssetDrawable(this,
									"ewangamecentersdk/ewan_button_bg_nor.9.png"),
							ResourceUtil.getAssetDrawable(this,
									"ewangamecentersdk/ewan_button_bg_sel.9.png")));
			bigProgressButton.getButton().setOnClickListener(
					installClickListener);
		} else if (downloadTask.getState() == 3) {
			bigProgressButton.getProgressBar().setVisibility(View.GONE);
			bigProgressButton.getButton().setVisibility(View.VISIBLE);
			bigProgressButton.getButton().setText("打  开");
			bigProgressButton.getButton().setTextColor(Color.WHITE);
			bigProgressButton.getButton().setTextSize(19);
			bigProgressButton.getButton().setBackgroundDrawable(
					ViewFactory.createStateDrawable(
							ResourceUtil.getAssetDrawable(this,
									"ewangamecentersdk/ewan_button_bg_nor.9.png"),
							ResourceUtil.getAssetDrawable(this,
									"ewangamecentersdk/ewan_button_bg_sel.9.png")));
			bigProgressButton.getButton()
					.setOnClickListener(openClickListener);
		} else if (downloadTask.getState() == 1) {
			// 下载暂停中...
			bigProgressButton.getProgressBar().setVisibility(View.VISIBLE);
			bigProgressButton.getButton().setVisibility(View.VISIBLE);
			bigProgressButton.getButton().setText("暂停中");
			bigProgressButton.getButton().setTextColor(Color.WHITE);
			bigProgressButton.getButton().setTextSize(19);
			bigProgressButton.getButton().setBackgroundDrawable(
					ViewFactory
							.createStateDrawable(
									ResourceUtil.getAssetDrawable(this,
											"ewangamecentersdk/ewan_fulltranslate.9.png"),
									ResourceUtil.getAssetDrawable(this,
											"ewangamecentersdk/ewan_halftranslate_blue.9.png")));
			// Fraction downloaded, scaled to the bar's maximum. Example: 512 of 2048 bytes with a
			// maximum of 100 gives 0.25 × 100 = 25.
			float progress = downloadTask.getCurDown()
					/ (float) downloadTask.getBackupTotalSize();
			bigProgressButton.getProgressBar().setProgress(
					(int) (bigProgressButton.getProgressBar().getMax() * progress));
			bigProgressButton.getButton().setOnClickListener(
					pausedClickListener);
		} else if (downloadTask.getState() == 0) {
			// 下载中
			bigProgressButton.getProgressBar().setVisibility(View.VISIBLE);
			bigProgressButton.getButton().setVisibility(View.VISIBLE);
			bigProgressButton.getButton().setText(
					"下载中("
							+ FileUtils.formatSize(downloadTask.getCurDown())
							+ "/"
							+ FileUtils.formatSize(downloadTask
									.getBackupTotalSize()) + ")");
			bigProgressButton.getButton().setTextColor(Color.WHITE);
			bigProgressButton.getButton().setTextSize(19);
			bigProgressButton.getButton().setBackgroundDrawable(
					ViewFactory
							.createStateDrawable(
									ResourceUtil.getAssetDrawable(this,
											"ewangamecentersdk/ewan_fulltranslate.9.png"),
									ResourceUtil.getAssetDrawable(this,
											"ewangamecentersdk/ewan_halftranslate_blue.9.png")));
			// Same fraction as in the paused branch. The label above also shows both sizes through
			// FileUtils.formatSize.
			final float progress = downloadTask.getCurDown()
					/ (float) downloadTask.getBackupTotalSize();

			bigProgressButton.getProgressBar().setProgress(
					(int) (bigProgressButton.getProgressBar().getMax() * progress));
			bigProgressButton.getButton().setOnClickListener(
					downloadingClickListener);
		}
	}

	// 更新small button
	private void updateSmallButton() {
		// Follows the same state mapping as updateBigButton with shorter labels. It shows no size
		// text and keeps the default background.
		if (downloadTask == null) {
			smallProgressBar.setVisibility(View.GONE);
			smallDownloadButton.setText("下 载");
			smallDownloadButton.setOnClickListener(downloadClickListener);
		} else if (downloadTask.getState() == 2) {
			// 下载完成
			smallProgressBar.setVisibility(View.GONE);
			smallDownloadButton.setText("安 装");
			smallDownloadButton.setOnClickListener(installClickListener);
		} else if (downloadTask.getState() == 3) {
			smallProgressBar.setVisibility(View.GONE);
			smallDownloadButton.setText("打 开");
			smallDownloadButton.setOnClickListener(openClickListener);
		} else if (downloadTask.getState() == 1) {
			// 下载中,暂停状态
			smallProgressBar.setVisibility(View.VISIBLE);
			smallDownloadButton.setText("暂停中");
			// Example: 300 of 1200 bytes with a maximum of 100 sets the bar to 25.
			float progress = downloadTask.getCurDown()
					/ (float) downloadTask.getBackupTotalSize();
			smallProgressBar
					.setProgress((int) (smallProgressBar.getMax() * progress));
			smallDownloadButton.setOnClickListener(pausedClickListener);
		} else if (downloadTask.getState() == 0) {
			// 下载中
			smallProgressBar.setVisibility(View.VISIBLE);
			smallDownloadButton.setText("下载中");
			float progress = downloadTask.getCurDown()
					/ (float) downloadTask.getBackupTotalSize();
			smallProgressBar
					.setProgress((int) (smallProgressBar.getMax() * progress));
			smallDownloadButton.setOnClickListener(downloadingClickListener);
		}
	}

	// 得到详情数据，listener就是回调监听器
	private void initAndLoad(final ResponseCallback listener) {
		// Game details are requested only after the init call succeeds. The order matters because
		// loadGameInfo runs only from this success callback.
		GameApi.fetchInit(this, new ResponseCallback() {
			@Override
			public void onSuccess(BaseResponse result) {
				loadGameInfo(listener);
			}

			@Override
			public void onError(int errorcode, String msg) {
				// Any init failure is passed on as code 0, and its original code and message are
				// dropped.
				listener.onError(0, "初始化失败！");
			}
		});
	}

	private void loadGameInfo(final ResponseCallback listener) {
		final Intent intent = getIntent();
		// Missing extras default to -1, which the next check rejects.
		gameId = intent.getIntExtra(EXTRA_GAME_ID, -1);
		imageId = intent.getIntExtra(EXTRA_IMAGE_ID, -1);
		packetId = intent.getStringExtra(EXTRA_PACKET_ID);
		// Code 0 means bad parameters, 1 means the request failed, and 2 means the reply was not
		// an AppInfo.
		if (gameId < 0 || imageId < 0) {
			// 参数传入有误
			listener.onError(0, "传入参数有误");
			return;
		}

		// 尝试从cache取出游戏详情数据
		gameInfo = GameCache.getInstance().getGameDetail(this, gameId);
		// On a cache miss, the page shows a progress dialog and fetches the details. Both
		// callbacks hide the dialog before they report.
		if (gameInfo == null) {
			showProgress("努力显示中...");
			GameApi.fetchGameImage(this, gameId, imageId, packetId, "",
					new ResponseCallback() {
						@Override
						public void onSuccess(BaseResponse result) {
							hideProgress();
							// instanceof is false for null, so the inner null check can't be
							// reached. A reply that is null or not an AppInfo gives code 2.
							if (result instanceof AppInfo) {
								gameInfo = (AppInfo) result;
								if (gameInfo == null) {
									listener.onError(2, "获取游戏详情数据失败!");
								} else {
									listener.onSuccess(null);
								}
							} else {
								listener.onError(2, "获取游戏详情数据失败!");
							}
						}

						@Override
						public void onError(int errorcode, String msg) {
							hideProgress();
							listener.onError(1, "获取游戏详情数据失败!");
						}
					});
		} else {
			// A cache hit succeeds at once, with no progress dialog and no network call.
			listener.onSuccess(null);
		}
	}

	// 销毁操作
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are unregistered and cleared so they can't call into the destroyed
		// activity.
		if (downloadObserver != null) {
			downloadObserver.unregister(this);
			downloadObserver = null;
		}
		if (warningMonitor != null) {
			warningMonitor.unregister(this);
			warningMonitor = null;
		}
	}

	// 恢复时刷新状态
	@Override
	protected void onResume() {
		// 检查状态是否需要更新
		super.onResume();
		// A real queue task that the manager no longer holds, for example one deleted on another
		// page, is dropped so that both buttons offer a fresh download.
		if (downloadTask != null
				&& downloadTask.isTask()
				&& DownloadManager.getInstance(this).containsTask(downloadTask) == false) {
			downloadTask = null;
			updateBigButton();
			updateSmallButton();
		}

		// Unlike loadGameState and the receivers, this both shows and hides the warning image from
		// the current caches.
		if (detailsView != null) {

			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if ((InstalledAppCache.getInstance(GameDetailsActivity.this)
							.getDownloadItems(GameDetailsActivity.this) != null && InstalledAppCache
							.getInstance(GameDetailsActivity.this)
							.getDownloadItems(GameDetailsActivity.this).size() > 0)
							|| (DownloadManager
									.getInstance(GameDetailsActivity.this)
									.getAllTasks() != null && DownloadManager
									.getInstance(GameDetailsActivity.this)
									.getAllTasks().size() > 0)) {
						detailsView.getWarningImage().setVisibility(View.VISIBLE);
					} else {
						detailsView.getWarningImage().setVisibility(View.GONE);

					}

				}
			});
		}
	}

	// 返回键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same path as the left title button and returns true, so the default
		// back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromAd) {
				Intent intent = new Intent(GameDetailsActivity.this,
						GameCenterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(
						"GameCenterActivity_isShowBackBtn_Tag", true);
				startActivity(intent);
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 向download manager添加下载任务
	private View.OnClickListener downloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does nothing if a task already exists, so repeated taps can't queue the same game
			// twice.
			if (downloadTask == null) {
				String fileName = cn.mibetia.gamecenter.download.DownloadManager
						.parseFileName(gameInfo.getDownloadUrl());
				// The same save path rule is used for an installed game in loadGameState.
				String savePath = StoragePaths.getApkDirPath(GameDetailsActivity.this)
						+ System.getProperty("file.separator") + fileName;
				downloadTask = new DownloadTask(GameDetailsActivity.this,
						gameId, imageId, 0,
						gameInfo.getIconUrl(), gameInfo.getName(),
						gameInfo.getVersion(), gameInfo.getDownloadUrl(), savePath, 0,
						0, 0, true);
				// Starts the download, then reports it. The report's callback stores the server's
				// download id on the task, and report errors are ignored.
				DownloadHelper.startDownload(GameDetailsActivity.this,
						downloadTask);
				GameApi.reportDownload(GameDetailsActivity.this,
						downloadTask.getAppId(), downloadTask.getImageId(), 0,
						downloadTask.getDownloadId(), "", new ResponseCallback() {
							@Override
							public void onSuccess(BaseResponse result) {
								if (result instanceof DownloadResponse) {
									DownloadResponse downloadResponse = (DownloadResponse) result;
									// Writes to the field's current task, which by then may not be
									// the task that was reported.
									downloadTask.setDownloadId(downloadResponse.getId());
								}
							}

							@Override
							public void onError(int errorcode, String msg) {
							}
						});
			}
		}
	};

	// 安装监听器
	private View.OnClickListener installClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Installs from the task's saved APK. This listener is set only in state 2.
			DownloadHelper.install(GameDetailsActivity.this, downloadTask);
		}
	};

	// 打开游戏监听器
	private View.OnClickListener openClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// If the game fails to open, an alert lets the user go back to install or download.
			boolean ret = DownloadHelper.openGame(GameDetailsActivity.this,
					downloadTask);
			if (ret == false) {
				showAlert("打开游戏失败!", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// If the saved APK still exists, the task goes back to the install state.
						// If not, the task is cleared so the buttons offer a download again.
						if (downloadTask != null) {
							File file = new File(downloadTask.getSavePath());
							if (file.exists()) {
								downloadTask.setState(2);
							} else {
								downloadTask = null;
							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									updateBigButton();
									updateSmallButton();
								}
							});
						}
					}
				});
			}
		}
	};

	// 下载监听器
	private View.OnClickListener downloadingClickListener = new View.OnClickListener() {

		// Pauses the running download. Both buttons change when the download event arrives, not
		// here.
		@Override
		public void onClick(View v) {
			// 下载中
			DownloadHelper.pauseDownload(GameDetailsActivity.this, downloadTask);
		}
	};

	// 暂停监听器
	private View.OnClickListener pausedClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Resumes a paused task through the same call that starts a new download.
			DownloadHelper.startDownload(GameDetailsActivity.this,
					downloadTask);
		}
	};
}
