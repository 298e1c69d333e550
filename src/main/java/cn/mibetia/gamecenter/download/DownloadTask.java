/*
 * Runs one APK download or update in whichever thread executes it, resuming from the bytes already
 * on disk with an HTTP Range request and starting over when the server answers 200. The
 * constructor fixes the task type, which decides whether downloadItem or updateItem is the shared
 * record whose state, sizes and progress are written during the transfer. Each state change is
 * announced through sendStateBroadcast. While bytes stream in, a second thread running
 * progressMonitor repeats a broadcast every second until running turns false or the thread is
 * interrupted. A finished transfer goes on to installApk or DownloadOperate.installUpdate, and
 * setRunning(false) from another thread is what ends the read loop.
 */
package cn.mibetia.gamecenter.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.mibetia.gamecenter.api.DownloadHelper;
import cn.mibetia.gamecenter.api.DownloadOperate;
import cn.mibetia.gamecenter.api.GameApi;
import cn.mibetia.gamecenter.callback.ResponseCallback;
import cn.mibetia.gamecenter.model.AppItem;
import cn.mibetia.gamecenter.response.BaseResponse;
import cn.mibetia.gamecenter.response.DownloadResponse;
import cn.mibetia.gamecenter.sdk.SdkSettings;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable {

	private static final String TAG = DownloadTask.class.getSimpleName();
	/**
	 * 连接超时
	 */
	public static final int CONNECT_TIMEOUT = 10 * 1000;
	/**
	 * 读取超时
	 */
	public static final int READ_TIMEOUT = 25 * 1000;
	/**
	 * Set to true once the transfer path is reached. setRunning uses it to tell a task stopped
	 * before starting, which setRunning reports itself, from one stopped mid-transfer, which the
	 * read loop reports.
	 */
	private boolean started = false;
	/**
	 * True only while run is executing; it is cleared after either download method returns,
	 * including through their early returns.
	 */
	private boolean alive = false;
	/**
	 * Thread running progressMonitor, created anew for each transfer; the exit paths interrupt it
	 * if it is still alive so that its sleeping loop returns.
	 */
	private Thread workerThread;

	/**
	 * 是否准备开始下载
	 */
	private boolean running;
	/**
	 * Bytes present in the file so far: it starts at the existing file length, is reset to 0 when
	 * the server ignores the range, and then grows with each read.
	 */
	private long downloadedBytes;

	private DownloadTask.TaskType taskType;
	private cn.mibetia.gamecenter.model.DownloadTask downloadItem;
	private AppItem updateItem;
	private Context context;
	/**
	 * Loops once a second while running is true, holding the item's monitor during the sleep, and
	 * re-sends code 49 with the current item. An interrupt makes it return at once; clearing
	 * running ends it after the current sleep.
	 */
	private Runnable progressMonitor = new Runnable() {

		@Override
		public void run() {
			while (running) {
				if (taskType == DownloadTask.TaskType.downloadTask) {
					synchronized (downloadItem) {
						try {
							Thread.sleep(1000);
							sendStateBroadcast(49);
						} catch (InterruptedException e) {
							Logger.debug(TAG, "InterruptedException");
							return;
						}
					}
				} else {
					synchronized (updateItem) {
						try {
							Thread.sleep(1000);
							sendStateBroadcast(49);
						} catch (InterruptedException e) {
							Logger.debug(TAG, "InterruptedException");
							return;
						}
					}
				}
			}
		}
	};

	/**
	 * Creates a download task. Passing running as false makes downloadApk only record state 1 and
	 * broadcast code 54 instead of transferring anything.
	 */
	public DownloadTask(cn.mibetia.gamecenter.model.DownloadTask downloadItem,
			Context context, boolean running) {
		this.downloadItem = downloadItem;
		this.context = context;
		this.running = running;
		taskType = DownloadTask.TaskType.downloadTask;
	}

	/**
	 * Creates an update task. Unlike downloadApk, updateApk does not check running before the
	 * transfer and stops only through the check inside the read loop.
	 */
	public DownloadTask(AppItem updateItem, Context context, boolean running) {
		this.updateItem = updateItem;
		this.context = context;
		this.running = running;
		taskType = DownloadTask.TaskType.updateTask;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * @param running
	 *            改变下载任务的运行状态
	 */
	public void setRunning(boolean running) {
		this.running = running;
		// Only a stop that comes before started is set is reported here, with state 1 and code 54.
		// After that point the read loop sees running false, breaks, and the download method
		// writes the same pair.
		if (!this.running && !started) {
			// 下载还未开始时停止任务，则改写下载状态并通知
			if (taskType == DownloadTask.TaskType.downloadTask) {
				downloadItem.setState(1);
			} else {
				updateItem.setState(1);
			}

			sendStateBroadcast(54);

		}
	}

	public boolean isAlive() {
		return alive;
	}

	@Override
	public void run() {
		// One call makes one attempt, with no loop or retry, and the type fixed in the constructor
		// picks the method.
		alive = true;
		if (taskType == TaskType.downloadTask)
			downloadApk();
		else
			updateApk();

		alive = false;
	}

	/**
	 * Synchronized on the task, so two threads calling it on the same instance run one after the
	 * other. It checks the save path and directory, queries the remote size, and treats an
	 * existing final file of exactly that size as done and installs it. Otherwise it resumes into
	 * the suffixed temp file and renames that file to the final path once downloadedBytes equals
	 * the total. For example, 3000 bytes already in the temp file of a 10000-byte APK sends
	 * "bytes=3000-" and writes from offset 3000.
	 */
	public synchronized void downloadApk() {

		InputStream is = null;
		RandomAccessFile savedFile = null;

		try {
					// 首先设置状态位下载中
					downloadItem.setState(0);
					sendStateBroadcast(49);
					String url = downloadItem.getDownUrl();
					if (StringUtil.isEmpty(downloadItem.getSavePath()))
						return;

					if (!DownloadManager.createApkDownloadDir(context)) {
						Logger.warn(TAG, "获取下载目录出错,请检查是否存在SD卡,或是否有读写权限");
						return;
					}
					// 实际的文件，下载完成后由临时文件改名而来
					File file = new File(downloadItem.getSavePath());
					
					// 将文件的位置再存一下
					downloadItem.setSavePath(file.getPath());
					// 带后缀的临时文件，便于判断是否下载完成
					File tempFile = new File(
							downloadItem.getSavePath()
									+ SdkSettings.FILE_SUFFIX);

					// The comparison below runs only when this size is positive, so an unknown
					// size never deletes an existing final file.
					long netSize = DownloadManager.getFileSize(url);
					Logger.info(TAG, "netSize=" + netSize);
					if (file.exists() && netSize > 0) {
						if (file.length() == netSize) {

							Logger.info(TAG, "文件已下载完.");
							downloadedBytes = file.length();
							downloadItem.setCurDown(downloadedBytes);
							downloadItem.setTotalSize(file.length());
							downloadItem
									.setState(2);
							sendStateBroadcast(50);
							installApk();
							return;
						} else{
							// 已有文件大小与服务器不一致,删除这个文件
							file.delete();
						}
					}
					// The temp file's length is the resume offset; a newly created empty file
					// starts at 0.
					if (tempFile.exists() || tempFile.createNewFile()) {
						long localSize = tempFile.length();
						downloadedBytes = localSize;
						long totalSize = downloadItem.getTotalSize();
						// The server size replaces any stored total, so the bytes on disk are
						// always measured against the current remote length.
						if (netSize != totalSize) {
							totalSize = netSize;
						}

						downloadItem.setTotalSize(totalSize);

						// With running false the task records state 1 and falls through to the end
						// of the try without touching the network.
						if (!running) {
							downloadItem.setState(1);
							sendStateBroadcast(54);
						}
						if (running) {
							started = true;
							// Three cases compare the bytes on disk with totalSize. Fewer means
							// fetching the rest, equal means the temp file only needs renaming,
							// and more goes to the last branch with state 1.
							if (downloadedBytes < totalSize) {
								downloadItem.setCurDown(downloadedBytes);
								downloadItem
										.setState(0);
								sendStateBroadcast(49);
								Logger.debug(TAG, "本地文件大小" + downloadedBytes);
								URL downUrl;
								downUrl = new URL(url);

								HttpURLConnection conn = (HttpURLConnection) downUrl
										.openConnection();
								conn.setDoInput(true);
								conn.setConnectTimeout(CONNECT_TIMEOUT);
								conn.setReadTimeout(READ_TIMEOUT);
								conn.setRequestProperty(
										"Connection", "Keep-Alive"); 
								conn.setRequestProperty(
										"RANGE",
										"bytes="
												+ localSize
												+ "-");
								conn.connect();
								// A 200 reply to a ranged request means the whole file is coming,
								// so the offset returns to 0; setLength below then empties the
								// temp file before writing.
								if (localSize > 0
										&& conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
									// 服务器不支持断点续传，从头下载
									localSize = 0;
									downloadedBytes = 0;
									downloadItem.setCurDown(downloadedBytes);
								}
								is = conn.getInputStream();
								if (is != null) {
									savedFile = new RandomAccessFile(tempFile, "rw");
									// setLength drops any bytes past localSize, and seek then
									// places writing right after the kept bytes.
									savedFile.setLength(localSize);
									savedFile.seek(localSize);
									byte[] buf = new byte[8192];
									int numread;
									// The monitor starts only after the stream is open, so a
									// failed connection never leaves it running.
									workerThread = new Thread(progressMonitor);
									workerThread.start();

									while (true) {
										if ((numread = is.read(buf)) == -1) {
											break;
										}
										savedFile.write(buf, 0, numread);
										downloadedBytes += numread;
										downloadItem
												.setCurDown(downloadedBytes);
										// running is checked after each buffer of up to 8192 bytes
										// is written, so a stop takes effect within one read.
										if (!running) {
											Logger.debug(TAG, "下载停止="
													+ downloadItem.getName());
											break;
										}

									}
									try {
										if (workerThread != null
												&& workerThread.isAlive()) {
											workerThread.interrupt();
										}
										// Only an exact match counts as complete. A stop or a
										// short stream leaves downloadedBytes below the total,
										// keeps the temp file for a later resume and records state
										// 1.
										if (downloadedBytes == totalSize) {
											downloadItem
													.setCurDown(downloadedBytes);
											downloadItem
													.setState(2);
											// The rename comes before the install because
											// installApk reads the final path stored in
											// downloadItem.
											tempFile.renameTo(file);
											reportStatistics();
											sendStateBroadcast(50);
											// 下载完立即安装
											installApk();
											Logger.info(TAG, "下载完成===");
										} else if (downloadedBytes < totalSize) {
											Logger.info(TAG, "下载停止了");
											downloadItem
													.setCurDown(downloadedBytes);
											downloadItem
													.setState(1);
											sendStateBroadcast(54);
										}
									} catch (Exception e) {
										e.printStackTrace();
										if (workerThread != null
												&& workerThread.isAlive()) {
											workerThread.interrupt();
										}
										Logger.info(TAG, "下载出错了" + e.getMessage());
										// totalSize is set to -1 on these error paths; the next
										// attempt overwrites it with the size read from the
										// server.
										downloadItem.setTotalSize(-1);
										downloadItem.setCurDown(downloadedBytes);
										downloadItem
												.setState(1);
										sendStateBroadcast(54);
									}
								} else {
									Logger.warn(TAG, "无法与服务器创建输入流,下载失败");
								}
							} else if (downloadedBytes == totalSize) {
								Logger.info(TAG, "文件已下载完.");
								downloadItem.setCurDown(downloadedBytes);
								downloadItem
										.setState(2);
								// Any existing final file is removed first so the rename has a
								// free target.
								if (file.exists()) {
									file.delete();
								}
								tempFile.renameTo(file);
								sendStateBroadcast(50);
								// 下载完立即安装
								installApk();
							} else {
								if (workerThread != null
										&& workerThread.isAlive()) {
									workerThread.interrupt();
								}
								Logger.info(TAG, "下载出错了,文件大小出错");
								downloadItem.setCurDown(downloadedBytes);
								downloadItem
										.setState(1);
								sendStateBroadcast(54);
							}
						}

					}

				
		} catch (Exception e) {
			e.printStackTrace();
			if (workerThread != null && workerThread.isAlive()) {
				workerThread.interrupt();
			}
			// If the item had already reached state 2 before the exception, for example during the
			// install, its state and size are left as they are.
			if (downloadItem.getState() != 2) {
				downloadItem.setTotalSize(-1);
				Logger.info(TAG, "下载出错了" + e.getMessage());
				downloadItem.setCurDown(downloadedBytes);
				downloadItem
						.setState(1);
				sendStateBroadcast(54);
			}
		} finally {
			// The stream and the file are closed on every exit, including the early returns inside
			// the try.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (savedFile != null) {
				try {
					savedFile.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uses the same resume steps as downloadApk but writes straight into the target file with no
	 * temp file or rename. It picks installPath when flag is 1 and cachePath otherwise, and hands
	 * completion to DownloadOperate.installUpdate.
	 */
	public synchronized void updateApk() {

		InputStream is = null;
		RandomAccessFile savedFile = null;

		try {
					updateItem.setState(0);
					sendStateBroadcast(49);
					if (!DownloadManager.createApkUpdateDir(context)) {
						Logger.warn(TAG, "获取下载目录出错,请检查是否存在SD卡,或是否有读写权限");
						return;
					}
					String url = updateItem.getDownloadUrl();
					String savePath = updateItem.getFlag() == 1 ? updateItem.getInstallPath() : updateItem.getCachePath();
					if(StringUtil.isEmpty(savePath))
						return;

					File file = new File(savePath);
					if (file.exists() || file.createNewFile()) {
						long localSize = file.length();
						downloadedBytes = localSize;
						long totalSize = updateItem.getTotalSize();
						// Unlike downloadApk, an existing file is never deleted when its size
						// differs; a file longer than the total falls into the last branch with
						// state 1.
						long netSize = DownloadManager
								.getFileSize(url);
						Logger.info(TAG, "netSize=" + netSize);
						if (netSize != totalSize) {
							totalSize = netSize;
						}
						updateItem.setTotalSize(totalSize);

						// started is set before any transfer, so a later setRunning(false) is left
						// for the read loop to report.
						started = true;
						if (downloadedBytes < totalSize) {
							updateItem.setDownloadedSize(downloadedBytes);
							updateItem
									.setState(0);
							sendStateBroadcast(49);
							Logger.debug(TAG, "本地文件大小" + downloadedBytes);
							URL downUrl;
							downUrl = new URL(url);

							HttpURLConnection conn = (HttpURLConnection) downUrl
									.openConnection();
							conn.setDoInput(true);
							conn.setConnectTimeout(CONNECT_TIMEOUT);
							conn.setReadTimeout(READ_TIMEOUT);
							conn.setRequestProperty("Connection", "Keep-Alive");
							conn.setRequestProperty(
									"RANGE",
									"bytes="
											+ localSize + "-");
							conn.connect();
							// Same fallback as in downloadApk: a 200 reply to a ranged request
							// restarts the write at offset 0.
							if (localSize > 0
									&& conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								// 服务器不支持断点续传，从头下载
								localSize = 0;
								downloadedBytes = 0;
								updateItem.setDownloadedSize(downloadedBytes);
							}
							is = conn.getInputStream();
							if (is != null) {
								savedFile = new RandomAccessFile(file, "rw");
								savedFile.setLength(localSize);
								savedFile.seek(localSize);
								byte[] buf = new byte[8192];
								int numread;
								workerThread = new Thread(progressMonitor);
								workerThread.start();
								while (true) {
									if ((numread = is.read(buf)) == -1) {
										break;
									}
									savedFile.write(buf, 0, numread);
									downloadedBytes += numread;
									updateItem
											.setDownloadedSize(downloadedBytes);
									if (!running) {
										Logger.debug(
												TAG,
												"下载停止="
														+ updateItem
																.getDisplayName());
										break;
									}

								}
								try {
									if (workerThread != null
											&& workerThread.isAlive()) {
										workerThread.interrupt();
									}

									// No download report is sent for updates; completion goes
									// straight to installUpdate.
									if (downloadedBytes == totalSize) {
										updateItem
												.setDownloadedSize(downloadedBytes);
										updateItem
												.setState(2);
										sendStateBroadcast(50);
										Logger.info(TAG,"下载完成===");
										// 下载完立即安装
										DownloadOperate.installUpdate(context,updateItem);
									} else if (downloadedBytes < totalSize) {
										Logger.info(TAG, "下载停止了");
										updateItem
												.setDownloadedSize(downloadedBytes);
										updateItem
												.setState(1);
										sendStateBroadcast(54);
									}
								} catch (Exception e) {
									e.printStackTrace();
									if (workerThread != null
											&& workerThread.isAlive()) {
										workerThread.interrupt();
									}
									Logger.info(TAG, "下载出错了" + e.getMessage());
									updateItem
											.setDownloadedSize(downloadedBytes);
									updateItem
											.setState(1);
									sendStateBroadcast(54);
								}

							} else {
								Logger.warn(TAG, "无法与服务器创建输入流,下载失败");
							}
						} else if (downloadedBytes == totalSize) {
							Logger.info(TAG, "文件已下载完.");
							updateItem.setDownloadedSize(downloadedBytes);
							updateItem.setState(2);
							sendStateBroadcast(50);
							DownloadOperate.installUpdate(context, updateItem);
						} else {
							if (workerThread != null
									&& workerThread.isAlive()) {
								workerThread.interrupt();
							}
							Logger.info(TAG, "下载出错了,文件大小出错");
							updateItem.setDownloadedSize(downloadedBytes);
							updateItem.setState(1);
							sendStateBroadcast(54);
						}

					}
		} catch (Exception e) {
			e.printStackTrace();
			if (workerThread != null && workerThread.isAlive()) {
				workerThread.interrupt();
			}
			// Unlike downloadApk, this catch always writes state 1 and leaves totalSize untouched.
			Logger.info(TAG, "下载出错了" + e.getMessage());
			updateItem
					.setDownloadedSize(downloadedBytes);
			updateItem.setState(1);
			sendStateBroadcast(54);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (savedFile != null) {
				try {
					savedFile.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 发广播通知更新进度
	 */
	private void sendStateBroadcast(int state) {
		// Download broadcasts carry the whole downloadItem under "downloadobj", while update
		// broadcasts carry only updateItem.getSummary() under "updateobj_packagename".
		if (taskType == TaskType.downloadTask) {
			Intent intent = new Intent();
			intent.setAction("ewan_gamecenter_apk_download_receiver_intent_filter");
			intent.putExtra("code", state);
			intent.putExtra("downloadobj", downloadItem);
			context.sendBroadcast(intent);
		} else {
			Intent intent = new Intent();
			intent.setAction("ewan_gamecenter_apk_update_receiver_intent_filter");
			intent.putExtra("code", state);
			intent.putExtra("updateobj_packagename", updateItem.getSummary());
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 汇报当前下载信息
	 */
	private void reportStatistics() {
		// Reports the finished download through GameApi with its app, image and download ids. Both
		// callbacks do nothing, so the report's outcome never changes the task's state.
		GameApi.reportDownload(context, downloadItem.getAppId(), downloadItem.getImageId(), 1, downloadItem.getDownloadId(), "", new ResponseCallback() {

			@Override
			public void onSuccess(BaseResponse response) {
				if (response instanceof DownloadResponse) {
				}
			}

			@Override
			public void onError(int errorCode, String msg) {
			}
		});
	}

	/**
	 * 安装Apk
	 */
	private void installApk() {

		// Reads the package name and version from the saved APK. When that fails nothing is
		// installed, and the state stays as the caller set it.
		AppUtils.PackageArchiveInfo apkinfo = AppUtils.getArchiveInfo(
				context, downloadItem.getSavePath());
		if (apkinfo != null) {
			try {
				PackageInfo packageinfo = context.getApplicationContext()
						.getPackageManager()
						.getPackageInfo(apkinfo.packageName, 0);
				if (packageinfo != null) {
					// Installs when the version name differs from the installed one or when the
					// package is not installed (NameNotFoundException). A matching version instead
					// sets state 3 and sends code 57.
					if (!apkinfo.appVersion.equals(packageinfo.versionName)) {
						DownloadHelper.install(context, downloadItem);
						Logger.info(TAG, "当前已安装的应用和下载的应用不一致，需再安装");
					} else {
						downloadItem.setState(3);
						DownloadTask.this
								.sendStateBroadcast(57);
						Logger.info(TAG, "应用已安装，无需再安装");
					}


				} else {
					DownloadHelper.install(context, downloadItem);
					Logger.info(TAG, "应用未安装，无需再安装1");
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				DownloadHelper.install(context, downloadItem);
				Logger.info(TAG, "应用未安装，无需再安装2");
			}
		} else {
			Logger.info(TAG, "获取不到当期下载的应用信息");
			
		}		
	}

	/**
	 * Fixed at construction; it selects which item field is used and which broadcast action is
	 * sent.
	 */
	private enum TaskType {
		downloadTask, updateTask
	}
}
