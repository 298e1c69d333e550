/*
 * Keeps one process-wide instance that starts game downloads, tracks each by a random reference,
 * shows a progress notification and, when a file finishes, opens the system installer and later
 * launches the installed app. enqueue records a request in several maps and starts a DownloadTask
 * with this manager as its listener. The task's events come back through onDownloadEvent, which
 * updates the notification and drops the map entries on ERROR or COMPLETE. packageToItem outlives
 * those entries so InstallReceiver can match the package-added broadcast to the downloaded game.
 * pause, resume and cancel only set flags on the live task.
 */
package cn.mibetia.gamecenter.addownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.RemoteViews;

import cn.mibetia.gamecenter.api.GameApi;
import cn.mibetia.gamecenter.launcher.GameInfo;
import cn.mibetia.gamecenter.sdk.SdkSettings;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.StorageUtil;
import cn.mibetia.gamecenter.util.UrlUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @description       下载管理类
 */

public class DownloadManager implements DownloadListener {
    private static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * Static lock guarding singleton creation and enqueue's check-then-insert on urlToRequest, so
     * two enqueues of one URL cannot both start a task.
     */
    private static final Lock lock = new ReentrantLock();
    private static DownloadManager instance;
    /**
     * Static, and replaced by every later getInstance call, so notifications, file paths and
     * startActivity use the most recent caller's context.
     */
    private static Context appContext;
    private NotificationManager notificationManager;
    /**
     * Resolved at runtime from framework resources; it is 0 when the layout is absent, which turns
     * progress notifications off in onDownloadEvent.
     */
    private int progressLayoutId;
    private int progressBarId;
    private int progressPercentId;
    /**
     * Entries here and in the three reference maps live from enqueue until the ERROR or COMPLETE
     * event for that reference.
     */
    private Map<String, DownloadRequest> urlToRequest;
    /**
     * Static map from package name to game, filled in enqueue and emptied only by InstallReceiver,
     * so it keeps entries after the download ends; each new instance's constructor replaces it.
     */
    private static Map<String, GameInfo> packageToItem;
    private Map<Integer, DownloadRequest> referenceToRequest;
    private Map<Integer, Notification> referenceToNotification;
    private Map<Integer, DownloadTask> referenceToTask;
    private InstallReceiver installReceiver;

    private DownloadManager(Context context) {
        appContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Resources res = context.getResources();
        progressLayoutId = res.getIdentifier("alert_dialog_progress", "layout", "android");
        progressBarId = res.getIdentifier("progress", "id", "android");
        progressPercentId = res.getIdentifier("progress_percent", "id", "android");
        urlToRequest = new ConcurrentHashMap<String, DownloadRequest>();
        packageToItem = new ConcurrentHashMap<String, GameInfo>();
        referenceToRequest = new ConcurrentHashMap<Integer, DownloadRequest>();
        referenceToNotification = new ConcurrentHashMap<Integer, Notification>();
        referenceToTask = new ConcurrentHashMap<Integer, DownloadTask>();
        installReceiver = new InstallReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // The filter matches ACTION_PACKAGE_ADDED with the package scheme, so the broadcast data
        // is a package: URI naming the installed app.
        appContext.getApplicationContext().registerReceiver(installReceiver, filter);
    }

    public static void destroy() {
        // Only drops the singleton reference: the registered receiver and running tasks are left
        // as they are, and the next getInstance builds a new manager with empty maps and registers
        // another receiver.
        instance = null;
    }

    /**
     * 返回DownloadManager实例
     *
     * @param context 上下文
     * @return 返回DownloadManager实例
     */
    public static DownloadManager getInstance(Context context) {
        try {
            lock.lock();
            if (instance == null) {
                Logger.info(TAG, "=====>DownloadManager new instance!...");
                instance = new DownloadManager(context);
            } else {
                appContext = context;
            }
            return instance;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 将后台下载请求进行管理
     *
     * @param request 下载请求
     * @return 下载任务ID，出错时返回-1
     */
    public int enqueue(DownloadRequest request) {
        // Returns the existing reference for a URL already queued, a new random reference in [0,
        // Integer.MAX_VALUE) for a new URL, 0 for a null request, and -1 if anything throws while
        // the lock is held.
        int token = 0;
        if (request != null) {
            try {
                lock.lock();
                DownloadRequest existsRequest = urlToRequest.get(request.getUrl());
                if (existsRequest == null) {
                    // Random rather than sequential: for example 0.25 gives 536870911. Collisions
                    // with a live reference are not checked, and the same value is used as the
                    // notification id.
                    token = (int) (Math.random() * Integer.MAX_VALUE);
                    request.setReference(token);
                    // The default target is the storage dir, then ADAPK_DIR, then toFileName(url)
                    // plus .apk. Because the name comes from the URL, a repeat download of the
                    // same URL reuses the file, and DownloadTask resumes from its length or
                    // finishes at once.
                    if (request.getTargetFile() == null) {
                        File dir = new File(StorageUtil.getStorageDir(appContext), SdkSettings.ADAPK_DIR);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // A failed mkdirs is only logged; the path is still set, and the failure
                        // shows up later when DownloadTask opens the file.
                        if (dir.exists()) {
                            Logger.info(TAG, "===>apk dir success ===> dir = " + dir.getPath());
                        } else {
                            Logger.info(TAG, "===>apk dir failed");
                        }
                        String targetFile = dir.getAbsolutePath() + File.separator + UrlUtil.toFileName(request.getUrl()) + ".apk";
                        request.setTargetFile(targetFile);
                    }
                    urlToRequest.put(request.getUrl(), request);
                    packageToItem.put(request.getItem().getPackageName(), request.getItem());
                    referenceToRequest.put(request.getReference(), request);
                    // The task is stored before execute so that pause, resume and cancel can find
                    // it as soon as the reference is returned.
                    DownloadTask task = new DownloadTask(this);
                    referenceToTask.put(token, task);
                    task.execute(request);
                } else {
                    token = existsRequest.getReference();
                }
            } catch (Exception e) {
                token = -1;
            } finally {
                lock.unlock();
            }
        }
        return token;
    }

    private boolean launchIfInstalled(GameInfo item) {
        // When the package is already installed, its launch intent is started and nothing is
        // downloaded; startDownload then returns 0.
        boolean result = AppUtils.isAppInstalled(appContext, item.getPackageName());
        if (result) {
            PackageManager packageManager = appContext.getPackageManager();
            new Intent();
            Intent OpenApkIntent = packageManager.getLaunchIntentForPackage(item.getPackageName());
            appContext.startActivity(OpenApkIntent);
        }
        return result;
    }

    /**
     * 已安装则直接启动，否则开始下载
     *
     * @param item 游戏信息
     * @return 返回下载任务ID
     */
    public int startDownload(GameInfo item) {
        int token = 0;
        if (!launchIfInstalled(item)) {
            DownloadRequest request = new DownloadRequest(item);
            token = enqueue(request);
        }
        return token;
    }

    /**
     * 暂停下载任务
     *
     * @param reference 任务ID
     */
    public void pause(int reference) {
        // Unknown or finished references are ignored, because ERROR and COMPLETE remove the task
        // from referenceToTask.
        DownloadTask task = referenceToTask.get(reference);
        if (task != null) {
            task.pause();
        }
    }

    /**
     * 恢复下载任务
     *
     * @param reference 任务ID
     */
    public void resume(int reference) {
        DownloadTask task = referenceToTask.get(reference);
        if (task != null) {
            task.resume();
        }
    }

    /**
     * 停止下载任务
     *
     * @param reference 任务ID
     */
    public void cancel(int reference) {
        // stop makes the task return ERROR, so a cancelled download ends with the same cleanup and
        // error notification as a failed one.
        DownloadTask task = referenceToTask.get(reference);
        if (task != null) {
            task.stop();
        }
    }

    /**
     * 接收下载事件,根据request及下载状态和事件来采取相应的操作
     *
     * @param event 下载事件消息体
     */
    @Override
    public void onDownloadEvent(DownloadEvent event) {
        // START arrives on the worker thread from inside doInBackground, while DOWNLOADING, ERROR
        // and COMPLETE arrive through the task's Handler. Events for references no longer mapped
        // are dropped.
        DownloadRequest request = referenceToRequest.get(event.getReference());
        if (request != null) {
            switch (event.getState()) {
                case START:
                    Logger.info(TAG, "=====================>开始下载....");
                    if (progressLayoutId != 0) {
                        // The notification id is the reference, so each download has its own entry
                        // and later notify calls replace it in place.
                        Notification noti = new Notification(android.R.drawable.stat_sys_download, "开始下载" + request.getName(), System.currentTimeMillis());
                        noti.contentView = new RemoteViews(appContext.getPackageName(), progressLayoutId);
                        noti.contentView.setTextViewText(progressPercentId, request.getName() + "开始下载...");
                        noti.contentView.setProgressBar(progressBarId, 100, 0, false);
                        notificationManager.notify(request.getReference(), noti);
                        referenceToNotification.put(request.getReference(), noti);
                    }
                    break;
                case DOWNLOADING:
                    Logger.info(TAG, "=====================>下载中....");
                    // Updates only when START created a notification; with no progress layout,
                    // DOWNLOADING events are just logged.
                    Notification noti = referenceToNotification.get(request.getReference());
                    if (noti != null) {
                        noti.contentView.setTextViewText(progressPercentId, request.getName() + "下载中..." + event.getProgress() + "%");
                        noti.contentView.setProgressBar(progressBarId, 100, event.getProgress(), false);
                        notificationManager.notify(request.getReference(), noti);
                    }
                    break;
                // DownloadTask emits only START, DOWNLOADING, ERROR and COMPLETE, so this branch
                // and STOP only log when some other sender uses them.
                case PAUSE:
                    Logger.info(TAG, "=====================>暂停下载....");
                    break;
                case ERROR:
                    Logger.info(TAG, "=====================>下载出错....");
                    // Removing the URL lets a later enqueue of the same game start a new task with
                    // a new reference; packageToItem keeps its entry.
                    urlToRequest.remove(request.getUrl());
                    referenceToTask.remove(request.getReference());
                    referenceToRequest.remove(request.getReference());
                    Notification notification = referenceToNotification.remove(request.getReference());
                    if (notification != null) {
                        notification.contentView.setTextViewText(progressPercentId, "下载" + request.getName() + "发生错误！");
                        // The error notification stays visible until it is tapped, which dismisses
                        // it.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(request.getReference(), notification);
                    }
                    break;
                case STOP:
                    Logger.info(TAG, "=====================>停止下载....");
                    break;
                case COMPLETE:
                    Logger.info(TAG, "=====================>下载完成....");
                    // Clears the same maps as ERROR but cancels the notification, then opens the
                    // downloaded APK in the installer. packageToItem still holds the game so the
                    // later install broadcast can be matched.
                    GameApi.reportClick(appContext, request.getItem(), 2);
                    urlToRequest.remove(request.getUrl());
                    referenceToRequest.remove(request.getReference());
                    referenceToTask.remove(request.getReference());
                    referenceToNotification.remove(request.getReference());
                    notificationManager.cancel(request.getReference());

                    Intent intent = new Intent();
                    // NEW_TASK is required because appContext may not be an Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    Logger.info(TAG, "===>install apk ........  targetFile = " + request.getTargetFile());
                    intent.setDataAndType(Uri.fromFile(new File(request.getTargetFile())),
                            "application/vnd.android.package-archive");
                    appContext.startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    protected void finalize() throws Throwable {
        appContext.unregisterReceiver(installReceiver);
        super.finalize();
    }

    /**
     * 应用安装完后的广播接收者
     */
    private class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri data = intent.getData();
            // For a package: URI the encoded scheme-specific part is the bare package name.
            String pkgName = data.getEncodedSchemeSpecificPart();
            Logger.info(TAG, "===============>Install receiver---pkgname = " + pkgName);
            // remove makes the report and the launch happen once per downloaded package; installs
            // of apps that were not enqueued find nothing and are ignored.
            GameInfo item = packageToItem.remove(pkgName);
            if (item != null) {
                GameApi.reportClick(context, item, 3);
                if (intent != null)
                    AppUtils.launchApp(context, pkgName);
            }
        }
    }
}
