/*
 * Process-wide coordinator that starts APK downloads, lets callers pause, resume or cancel them by
 * reference, and turns task events into status-bar progress notifications. enqueue registers a
 * request in maps keyed by URL and by reference and starts a DownloadTask with itself as listener.
 * onEvent looks the request up by the event's reference, creates or updates its notification, and
 * on ERROR or COMPLETE removes it from every map so the same URL can be enqueued again; on
 * COMPLETE it also opens the finished file.
 */
package com.cw.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.RemoteViews;

import com.cw.app.util.CryptoUtils;
import com.cw.app.util.Logger;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadManager implements DownloadListener {

    /**
     * Application context from getInstance, so the singleton does not hold on to an Activity.
     */
    private Context context;
    private NotificationManager notificationManager;
    /**
     * Resource ids looked up by name in the platform's android package; getIdentifier yields 0
     * when a name is absent, and a 0 layout id makes onEvent skip notifications entirely.
     */
    private int progressLayoutId;
    private int progressBarId;
    private int progressPercentId;
    /**
     * Concurrent maps because onEvent runs on the task's background thread for START and on the
     * main thread for later events.
     */
    private Map<String, DownloadRequest> requestsByUrl;
    private Map<Integer, DownloadRequest> requestsByReference;
    private Map<Integer, DownloadTask> tasks;
    private Map<Integer, Notification> notifications;

    /**
     * Created once under the lock; later getInstance calls return it whatever context they pass.
     */
    private static DownloadManager instance;

    private static final Lock lock = new ReentrantLock();
    private static final String TAG = "DownloadManager";

    private DownloadManager(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.progressLayoutId = context.getResources().getIdentifier("alert_dialog_progress", "layout", "android");
        this.progressBarId = context.getResources().getIdentifier("progress", "id", "android");
        this.progressPercentId = context.getResources().getIdentifier("progress_percent", "id", "android");

        this.requestsByUrl = new ConcurrentHashMap<String, DownloadRequest>();
        this.requestsByReference = new ConcurrentHashMap<Integer, DownloadRequest>();
        this.notifications = new ConcurrentHashMap<Integer, Notification>();
        this.tasks = new ConcurrentHashMap<Integer, DownloadTask>();
    }

    public static DownloadManager getInstance(Context context) {
        try {
            lock.lock();
            if (instance == null) {
                instance = new DownloadManager(context.getApplicationContext());
            }
        } finally {
            lock.unlock();
        }
        return instance;
    }

    /**
     * Returns the new reference, the existing reference when the URL is already queued, 0 for a
     * null request, or -1 if anything throws while registering or starting the task.
     */
    public int enqueue(DownloadRequest request) {
        if (request == null) {
            return 0;
        }

        Logger.i(TAG, "开始下载：" + request.getUrl());

        try {
            // The lookup and registration run under the static lock so two calls for one URL
            // cannot both start a task.
            lock.lock();

            DownloadRequest dr = requestsByUrl.get(request.getUrl());
            if (dr == null) {
                // Random reference from 0 to Integer.MAX_VALUE - 1; it also serves as the
                // notification id.
                int reference = (int) (Math.random() * Integer.MAX_VALUE);
                request.setReference(reference);
                if (request.getTargetFile() == null) {
                    // Default path is the apk_download folder on external storage plus
                    // CryptoUtils.getFileName of the URL and an .apk suffix.
                    File targetDir = new File(Environment.getExternalStorageDirectory(), "/apk_download/");
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                    String targetFile = targetDir.getAbsolutePath() + File.separator + CryptoUtils.getFileName(request.getUrl()) + ".apk";
                    request.setTargetFile(targetFile);
                }
                // Maps are filled before execute so the START event from the background thread
                // finds the request in requestsByReference.
                requestsByUrl.put(request.getUrl(), request);
                requestsByReference.put(request.getReference(), request);

                DownloadTask task = new DownloadTask(this);
                tasks.put(reference, task);
                task.execute(request);

                return reference;
            } else {
                return dr.getReference();
            }

        } catch (Exception e) {
            return -1;
        } finally {
            lock.unlock();
        }
    }

    public int enqueueUrl(String name, String url) {
        return enqueue(new DownloadRequest(name, url));
    }

    public int enqueueUrlTo(String name, String url, String path) {
        return enqueue(new DownloadRequest(name, url, path));
    }

    /**
     * pause, resume and cancel only flip flags on the task; an unknown or already finished
     * reference does nothing.
     */
    public void pause(int reference) {
        DownloadTask task = tasks.get(reference);
        if (task != null) {
            task.pause();
        }
    }

    public void resume(int reference) {
        DownloadTask task = tasks.get(reference);
        if (task != null) {
            task.resume();
        }
    }

    /**
     * A cancelled task ends with state ERROR, so onEvent's ERROR branch then clears its maps and
     * notification.
     */
    public void cancel(int reference) {
        DownloadTask task = tasks.get(reference);
        if (task != null) {
            task.stop();
        }
    }

    @Override
    public void onEvent(DownloadEvent event) {
        // Events for references no longer registered, such as after ERROR or COMPLETE cleanup, are
        // ignored.
        DownloadRequest request = requestsByReference.get(event.getReference());
        if (request == null) {
            return;
        }

        switch (event.getState()) {
            case START:
                // START builds a notification from the platform progress layout only when that
                // layout id was found, and stores it so DOWNLOADING can update the same object.
                if (progressLayoutId != 0) {
                    Notification notification = new Notification(android.R.drawable.stat_sys_download, "开始下载" + request.getName(), System.currentTimeMillis());
                    notification.contentView = new RemoteViews(context.getPackageName(), progressLayoutId);
                    notification.contentView.setTextViewText(progressPercentId, request.getName() + "开始下载...");
                    notification.contentView.setProgressBar(progressBarId, 100, 0, false);

                    Intent notificationIntent = new Intent(context, context.getClass());
                    notification.contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

                    notificationManager.notify(request.getReference(), notification);
                    notifications.put(request.getReference(), notification);
                }
                break;
            case DOWNLOADING:
                // Absent when START skipped the notification, in which case progress is simply not
                // shown.
                Notification notification = notifications.get(request.getReference());
                if (notification != null) {
                    notification.contentView.setTextViewText(progressPercentId, request.getName() + "下载中..." + event.getProgress() + "%");
                    notification.contentView.setProgressBar(progressBarId, 100, event.getProgress(), false);

                    notificationManager.notify(request.getReference(), notification);
                }
                break;
            case ERROR:
                requestsByUrl.remove(request.getUrl());
                tasks.remove(request.getReference());
                requestsByReference.remove(request.getReference());

                // This reuses the notification variable declared in the DOWNLOADING case, since
                // all cases of a switch share one scope.
                notification = notifications.remove(request.getReference());
                if (notification != null) {
                    notification.contentView.setTextViewText(progressPercentId, "下载" + request.getName() + "发生错误！");
                    // Auto-cancel lets the user dismiss the error notification by tapping it.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(request.getReference(), notification);
                }
                break;
            case COMPLETE:
                requestsByUrl.remove(request.getUrl());
                requestsByReference.remove(request.getReference());
                tasks.remove(request.getReference());
                notifications.remove(request.getReference());

                notificationManager.cancel(request.getReference());

                Intent intent = new Intent();
                // NEW_TASK is required because context is the application context, not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // Asks the system to open the finished file as an Android package archive, which
                // starts the installer.
                intent.setDataAndType(Uri.fromFile(new File(request.getTargetFile())), "application/vnd.android.package-archive");
                context.startActivity(intent);

                break;
            default:
                break;
        }
    }
}
