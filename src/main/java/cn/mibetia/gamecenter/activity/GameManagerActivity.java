/*
 * Screen with two tabs, updates at index 0 and downloads at index 1, that swap their content into
 * one shared container. onCreate builds the page, then initContent starts loading update items and
 * wires the tab bar, back buttons and three broadcast receivers; each receiver refreshes only the
 * list of the tab currently shown. Both lists are cached in fields after the first fetch and shown
 * as a loading view, an empty-state message or the list view. Long-pressing a download offers to
 * delete the task and its files, and onDestroy unregisters the receivers.
 */
package cn.mibetia.gamecenter.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mibetia.gamecenter.adapter.DownloadListAdapter;
import cn.mibetia.gamecenter.api.DownloadHelper;
import cn.mibetia.gamecenter.api.DownloadManager;
import cn.mibetia.gamecenter.api.DownloadOperate;
import cn.mibetia.gamecenter.api.InstalledAppCache;
import cn.mibetia.gamecenter.callback.CheckUpdateFinishedReceiver;
import cn.mibetia.gamecenter.callback.DownloadEventReceiver;
import cn.mibetia.gamecenter.callback.UpdateEventReceiver;
import cn.mibetia.gamecenter.model.AppItem;
import cn.mibetia.gamecenter.model.DownloadTask;
import cn.mibetia.gamecenter.sdk.SdkSettings;
import cn.mibetia.gamecenter.ui.AdListView;
import cn.mibetia.gamecenter.ui.GameListView;
import cn.mibetia.gamecenter.ui.GameManagerPage;
import cn.mibetia.gamecenter.ui.TabBar;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.ResourceUtil;

import java.io.File;
import java.util.List;

/**
 * 游戏管理界面，显示正在下载的游戏，以及升级的游戏。
 */
public class GameManagerActivity extends BaseActivity2 {
	private final String TAG = GameManagerActivity.class.getSimpleName();
	private GameManagerPage managerLayout;
	private LinearLayout listContainer;
	/**
	 * Null means not fetched yet; showDownloadList fills it on first display and reuses it
	 * afterwards.
	 */
	private List<DownloadTask> downloadTasks = null;
	/**
	 * Null means the cache had nothing yet, which shows the loading view and starts a background
	 * update check; an empty list means every game is current.
	 */
	private List<AppItem> updateTasks = null;
	/**
	 * Created on first display of a non-empty list and reused on later tab switches.
	 */
	private AdListView downloadAdapter;
	private GameListView updateAdapter;
	private DownloadEventReceiver downloadMonitor = null;
	private UpdateEventReceiver packageMonitor = null;
	private TabBar tabView;
	private CheckUpdateFinishedReceiver updateWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		managerLayout = new GameManagerPage(this);
		listContainer = managerLayout.getListviewLayout();
		setContentView(managerLayout);
		initContent();
	}

	private void initContent() {
		Logger.info(TAG, "initContent");
		// Runs before the tab bar is set up, so the cache lookup and any background check start
		// before showUpdateList reads updateTasks.
		loadUpdateTasks();
		tabView = managerLayout.getCustomHorizontalTab();
		tabView.setTabSelectBackground(ResourceUtil.getAssetDrawable(this,
				"ewangamecentersdk/ewan_game_manager_type_bg_sel.9.png"));
		tabView.setTabUnselectBackground(ResourceUtil.getAssetDrawable(this,
				"ewangamecentersdk/ewan_game_manager_type_bg_nor.9.png"));
		tabView.setSplitLineColor(Color.BLACK);
		tabView.setTipsColors(Color.WHITE, 0xFF9BC9FB);
		tabView.setTabTips(new String[] { "更新管理", "下载管理" });
		tabView.setTablTipsSize(18.0F);
		tabView.setCallback(new TabBar.OnTabSelectListener() {
			@Override
			public void onTabSelected(int index) {
				if (index == 0) {
					showUpdateList();
				} else {
					showDownloadList();
				}
			}
		});
		tabView.selectTab(0, true);
		View.OnClickListener backListener = new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		};
		managerLayout.getTitleBarView().getLeftButton()
				.setOnClickListener(backListener);
		managerLayout.getTitleBarView().getTitleTv()
				.setOnClickListener(backListener);
		downloadMonitor = new DownloadEventReceiver(this,
				new DownloadEventReceiver.DownloadEventListener() {
					@Override
					public void onDownloadResult(int code, DownloadTask download) {
						// Redraws only while the download tab is shown and its view exists; events
						// that arrive on the other tab are dropped.
						if (tabView.getCurrentSelectIndex() == 1 && downloadAdapter != null) {
							downloadAdapter.notifyDataSetChanged();
						}
					}
				});
		packageMonitor = new UpdateEventReceiver(this,
				new UpdateEventReceiver.UpdateEventListener() {
					@Override
					public void onUpdateResult(int code, String packageName) {
						// Same rule for the update tab at index 0.
						if (tabView.getCurrentSelectIndex() == 0 && updateAdapter != null) {
							updateAdapter.notifyDataSetChanged();
						}
					}
				});
		// 升级检查完成监听，对界面进行刷新
		updateWatcher = new CheckUpdateFinishedReceiver(this,
				new CheckUpdateFinishedReceiver.CheckUpdateFinishedListener() {
					@Override
					public void onCheckFinished() {
						// Posted to the UI thread before reading the tab index and rebuilding
						// views.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Rebuilds only when the update tab is visible; otherwise the next
								// switch to tab 0 reads the list then.
								if (tabView.getCurrentSelectIndex() == 0) {
									showUpdateList();
								}
							}
						});
					}
				});
	}

	/** 显示升级页 */
	private void showUpdateList() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listContainer.removeAllViews();
				// While nothing has loaded, each display of the tab retries the cache.
				if (updateTasks == null) {
					updateTasks = InstalledAppCache.getInstance(
							GameManagerActivity.this).getDownloadItems(
							GameManagerActivity.this);
				}
				if (updateTasks == null) {
					Logger.info(TAG, "没有数据");
					LinearLayout loadingLayout = new LinearLayout(
							GameManagerActivity.this);
					loadingLayout.setGravity(Gravity.CENTER);
					loadingLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams loadingLayoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					loadingLayout.setLayoutParams(loadingLayoutParams);
					ProgressBar progress = new ProgressBar(
							GameManagerActivity.this);
					progress.setLayoutParams(loadingLayoutParams);
					loadingLayout.addView(progress);
					TextView tips = new TextView(GameManagerActivity.this);
					tips.setLayoutParams(loadingLayoutParams);
					tips.setText("努力显示中...");
					tips.setTextColor(Color.BLACK);
					loadingLayout.addView(tips);
					listContainer.addView(loadingLayout);
					// With updateTasks still null this re-reads the cache and, if it is still
					// empty, starts another background check; the view stays on loading until
					// onCheckFinished rebuilds the tab.
					loadUpdateTasks();
				} else if (updateTasks.size() <= 0) {
					Logger.info(TAG, "没有升级任务");
					TextView tips = new TextView(GameManagerActivity.this);
					tips.setText("你的游戏都是最新版，继续保持哦！");
					tips.setTextColor(Color.BLACK);
					listContainer.addView(tips);
				} else {
					if (updateAdapter == null) {
						updateAdapter = new GameListView(
								GameManagerActivity.this);
					}
					listContainer.addView(updateAdapter);
				}
			}
		});

	}

	/** 显示下载页 */
	private void showDownloadList() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listContainer.removeAllViews();
				if (downloadTasks == null) {
					downloadTasks = DownloadManager.getInstance(
							GameManagerActivity.this).getAllTasks();
				}
				// A null and an empty task list both lead to the same empty-state message.
				if (downloadTasks == null || downloadTasks.size() <= 0) {
					Logger.info(TAG, "没有任务");
					TextView tips = new TextView(GameManagerActivity.this);
					tips.setText("马上下载，享受游戏快感！");
					tips.setTextColor(Color.BLACK);
					listContainer.addView(tips);
				} else {
					if (downloadAdapter == null) {
						downloadAdapter = new AdListView(
								GameManagerActivity.this);
					}
					listContainer.addView(downloadAdapter);
					// Listeners are set again on each display of the tab, replacing the previous
					// ones on the reused view.
					downloadAdapter
							.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(
										AdapterView<?> arg0, View arg1,
										final int arg2, long arg3) {
									Logger.info(TAG, "long");
									Logger.info(TAG, "arg2 = " + arg2);
									Logger.info(TAG, "arg3 = " + arg3);
									AlertDialog.Builder builder = new AlertDialog.Builder(
											GameManagerActivity.this);
									builder.setTitle("温馨提示");
									builder.setMessage("您确定删除该项吗?");
									builder.setCancelable(false);
									builder.setPositiveButton("确定",
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// arg2 indexes both the adapter and the manager's
													// task list, so removal relies on the two keeping
													// the same order.
													DownloadTask download = downloadAdapter
															.getItemAt(arg2);
													// Active tasks are paused before their files are
													// deleted, and both the partial file (save path plus
													// FILE_SUFFIX) and the finished apk are removed;
													// other tasks only lose the file at the save path.
													if (download.isTask()) {
														DownloadHelper.pauseDownload(
																GameManagerActivity.this,
																download);
														DownloadManager
																.getInstance(
																		GameManagerActivity.this)
																.removeTaskAt(
																		arg2);
														File apkFile = new File(
																download.getSavePath());
														File downloadFile = new File(
																download.getSavePath()
																		+ SdkSettings.FILE_SUFFIX);
														if (downloadFile
																.exists()) {
															downloadFile
																	.delete();
														}
														if (apkFile.exists()) {
															apkFile.delete();
														}
													} else {
														DownloadManager
																.getInstance(
																		GameManagerActivity.this)
																.removeTaskAt(
																		arg2);
														File file = new File(
																download.getSavePath());
														if (file.exists()) {
															file.delete();
														}
													}
													// Refreshes the list after removal so the deleted
													// row disappears.
													downloadAdapter
															.resetAndRefresh();
													// When the last task is gone, the list is fetched
													// again and the view is swapped to the same empty
													// message that showDownloadList uses.
													if (DownloadManager
															.getInstance(
																	GameManagerActivity.this)
															.getAllTasks()
															.size() <= 0) {
														downloadTasks = DownloadManager
																.getInstance(
																		GameManagerActivity.this)
																.getAllTasks();
														listContainer
																.removeAllViews();
														Logger.info(TAG, "没有任务");
														TextView tips = new TextView(
																GameManagerActivity.this);
														tips.setText("马上下载，享受游戏快感！");
														tips.setTextColor(Color.BLACK);
														listContainer
																.addView(tips);
													}
												}
											});
									builder.setNegativeButton(
											"取消",
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (dialog != null) {
														dialog.dismiss();
													}
												}
											});
									Dialog dialog = builder.create();
									dialog.show();
									// Returns false, so the long press is not marked as consumed.
									return false;
								}
							});

					downloadAdapter
							.setEventListener(new DownloadListAdapter.OnItemActionListener() {
								@Override
								public void onItemAction(int code, final int index,
										final DownloadTask download) {
									// 256：打开游戏失败
									if (code == DownloadListAdapter.ACTION_OPEN) {
										showAlert(
												"游戏打开失败！",
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														File apkfile = new File(
																download.getSavePath());
														// With the apk still on disk the task goes back to
														// state 2 (downloaded); without it, the task at that
														// index is dropped.
														if (apkfile.exists()) {
															download.setState(2);
														} else {
															DownloadManager
																	.getInstance(
																			GameManagerActivity.this)
																	.removeTaskAt(
																			index);
														}
														downloadAdapter
																.resetAndRefresh();
													}
												});
									}
								}
							});
				}
			}
		});
	}

	/** 加载升级任务，缓存中没有时在后台线程检查升级 */
	private void loadUpdateTasks() {
		// Reads the cache only while nothing is loaded, so later calls after a successful load do
		// nothing.
		if (updateTasks == null) {
			updateTasks = InstalledAppCache.getInstance(this).getDownloadItems(
					this);
			if (updateTasks == null) {
				// Nothing waits on this thread; the update tab is rebuilt when updateWatcher's
				// onCheckFinished fires.
				new Thread(new Runnable() {
					@Override
					public void run() {
						DownloadOperate.checkUpdateOnce(GameManagerActivity.this);
					}
				}).start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The base class first removes this screen from ActivityStack; each receiver here is then
		// unregistered once and nulled.
		super.onDestroy();
		if (downloadMonitor != null) {
			downloadMonitor.unregister(this);
			downloadMonitor = null;
		}
		if (packageMonitor != null) {
			packageMonitor.unregister(this);
			packageMonitor = null;
		}
		if (updateWatcher != null) {
			updateWatcher.unregister(this);
			updateWatcher = null;
		}
	}

}
