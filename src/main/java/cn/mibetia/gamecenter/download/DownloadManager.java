/*
 * Tracks each regular download record and each AppItem update in its own static map, paired with
 * the DownloadTask currently working on it, and submits those tasks to a bounded thread pool.
 * Callers obtain the instance through getInstance, then start, pause, remove or stop tasks. Every
 * one of those methods is synchronized on the instance, so map changes and pool replacement don't
 * interleave. Pausing and removing both drop the map entry, clear the task's running flag and pull
 * it from the pool queue if it hasn't begun. Static helpers derive the local apk file name, create
 * storage directories and query a remote file size.
 */
package cn.mibetia.gamecenter.download;

import android.content.Context;

import cn.mibetia.gamecenter.api.StoragePaths;
import cn.mibetia.gamecenter.model.AppItem;
import cn.mibetia.gamecenter.net.HttpRequest;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.StorageUtil;
import cn.mibetia.gamecenter.util.StringUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that runs both downloads and update downloads on one pool. It keeps at most one task
 * per model.DownloadTask and per AppItem, compared with equals and hashCode.
 */
public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();
    public static final int BUFFER_SIZE = 1024 * 8;
    public static final String APK_SUFFIX = ".apk";
    protected ThreadPoolExecutor executor;
    private static DownloadManager instance;
    /**
     * Static, yet created in the private constructor, so they are null until getInstance has run
     * once; the static helper methods don't touch them.
     */
    private static Map<cn.mibetia.gamecenter.model.DownloadTask, DownloadTask> downLoadTasks;
    private static Map<AppItem, DownloadTask> updateTasks;

    private DownloadManager() {
        // Threads scale with cores: with 4 processors this gives 4*3+2 = 14 threads and a queue of
        // 14*5 = 70; core and maximum sizes are equal, so the pool never grows past 14.
        int bestpoolsize = Runtime.getRuntime().availableProcessors() * 3 + 2;
        executor = new ThreadPoolExecutor(bestpoolsize, bestpoolsize, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(bestpoolsize*5));
        // When all threads are busy and the queue is full, or the pool is shut down, execute drops
        // the task with no exception reaching the caller.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        downLoadTasks = new HashMap<cn.mibetia.gamecenter.model.DownloadTask, DownloadTask>();
        updateTasks = new HashMap<AppItem, DownloadTask>();
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized void startTask(cn.mibetia.gamecenter.model.DownloadTask downLoad, Context context) {
        Logger.info(TAG, "开启新任务");
        DownloadTask task = downLoadTasks.get(downLoad);
        // A task that is still alive for the same record means the download is already under way,
        // so the call returns; a finished one is replaced.
        if (task != null) {
            if (task.isAlive()) {
                return;
            }
            downLoadTasks.remove(downLoad);
        }
        // stopAllTasks leaves the pool shut down; without a fresh pool, the new task would be
        // silently discarded by the rejection handler.
        if (executor.isShutdown()) {
            Logger.info(TAG, "上一次终止任务，重新开启线程池");
            final int bestpoolsize = Runtime.getRuntime().availableProcessors() * 3 + 2;
            executor = new ThreadPoolExecutor(bestpoolsize, bestpoolsize, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(bestpoolsize*5));
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        }
        final DownloadTask newTask = new DownloadTask(downLoad, context, true);
        downLoadTasks.put(downLoad, newTask);
        executor.execute(newTask);
    }
    
    /**
     * Same steps as startTask, keyed by AppItem in updateTasks; both kinds share the pool, so a
     * pool rebuilt here also serves later regular downloads.
     */
    public synchronized void startUpdateTask(AppItem updateitem, Context context) {
        Logger.info(TAG, "开启新任务");
        DownloadTask task = updateTasks.get(updateitem);
        if (task != null) {
            if (task.isAlive()) {
                return;
            }
            updateTasks.remove(updateitem);
        }
        if (executor.isShutdown()) {
            Logger.info(TAG, "上一次终止任务，重新开启线程池");
            final int bestpoolsize = Runtime.getRuntime().availableProcessors() * 3 + 2;
            executor = new ThreadPoolExecutor(bestpoolsize, bestpoolsize, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(bestpoolsize*5));
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        }
        final DownloadTask newTask = new DownloadTask(updateitem, context, true);
        updateTasks.put(updateitem, newTask);
        executor.execute(newTask);
    }


    public synchronized void removeUpdateTask(AppItem updateitem){
        if(!updateTasks.isEmpty()){
            DownloadTask taskRun = updateTasks.remove(updateitem);
            if (taskRun != null){
                Logger.error(TAG, "任务已移除:" + "appName" + updateitem.getDisplayName() + "任务数：" + updateTasks.size());
                // Clearing the running flag is what stops a task that is already executing;
                // executor.remove only takes out a task still waiting in the queue.
                taskRun.setRunning(false);
                updateTasks.remove(taskRun);
                executor.remove(taskRun);
            }
        }
    }

    public synchronized void removeTask(cn.mibetia.gamecenter.model.DownloadTask downLoad){
        if(!downLoadTasks.isEmpty()){
            DownloadTask taskRun = downLoadTasks.remove(downLoad);
            if (taskRun != null){
                Logger.error(TAG, "任务已移除:" + "appName" + downLoad.getName() + "任务数：" + downLoadTasks.size());
                taskRun.setRunning(false);
                downLoadTasks.remove(taskRun);
                executor.remove(taskRun);
            }
        }
    }

    public synchronized void pauseUpdateTask(AppItem updateitem) {
        if(updateitem == null){
            Logger.info(TAG, "pauseTask 任务为空");
        }else {
            final DownloadTask taskRun = updateTasks.remove(updateitem);
            if (taskRun != null) {
                Logger.info(TAG, "pauseTask 进入");
                taskRun.setRunning(false); //此处的下载会被中断
                executor.remove(taskRun);
            }
        }
    }

    /**
     * Behaves like removeTask apart from logging and the explicit null check; because the entry is
     * dropped, a later startTask for the same record builds a new DownloadTask.
     */
    public synchronized void pauseTask(cn.mibetia.gamecenter.model.DownloadTask downLoad) {
        if(downLoad == null){
            Logger.info(TAG, "pauseTask 任务为空");
        }else {
            final DownloadTask taskRun = downLoadTasks.remove(downLoad);
            if (taskRun != null) {
                Logger.info(TAG, "pauseTask 进入");
                taskRun.setRunning(false); //此处的下载会被中断
                executor.remove(taskRun);
            }
        }
    }

    /**
     * Pauses the given record (null is allowed and only logged), then clears the running flag of
     * every remaining regular task; update tasks get no flag change but are still hit by the pool
     * shutdown.
     */
    public synchronized List<Runnable> stopAllTasks(cn.mibetia.gamecenter.model.DownloadTask downLoad) {
        pauseTask(downLoad);
        final Collection<DownloadTask> tasks = downLoadTasks.values();
        for (Iterator<DownloadTask> it = tasks.iterator(); it.hasNext(); ) {
            DownloadTask task = it.next();
            Logger.info(TAG, "stopTask 遍历" + task.isRunning());
            task.setRunning(false);
        }
        // shutdown refuses new work and waits up to one second for running tasks; the closing
        // shutdownNow interrupts whatever still runs and returns queued runnables that never
        // started, update tasks included.
        executor.shutdown();
        try {
            executor.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // If the wait is interrupted, the queue is drained here, so the list returned at the
            // end is empty.
            executor.shutdownNow();
            e.printStackTrace();
        }
        if (downLoadTasks != null) {
            downLoadTasks.clear();
        }
        // The pool stays shut down; the next startTask or startUpdateTask builds a new one.
        return executor.shutdownNow();
    }

    public static String getFileName(cn.mibetia.gamecenter.model.DownloadTask downLoad) {
        String s;
        String url = downLoad.getDownUrl();
        if (StringUtil.isEmpty(url)) {
            Logger.warn(TAG, "下载地址为空");
            s = null;
        } else {
            s = parseFileName(url);
        }
        return s;
    }
    
    public static String parseFileName(String url){
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (fileName.endsWith(APK_SUFFIX)) {
            fileName = fileName.substring(0, fileName.length() - APK_SUFFIX.length());
            Logger.info(TAG, "截取名字=" + fileName);
        }
        fileName = fileName + APK_SUFFIX;
        Logger.info(TAG, "最终文件名=" + fileName);
        return fileName;
    }

    /**
     * 创建App下载目录, true=成功或者已存在; false=不成功
     */
    public static boolean createApkDownloadDir(Context context) {
        boolean created = false;
        // Returns false without touching the file system when external storage isn't mounted.
        if (StorageUtil.isExternalStorageMounted()) {
            File downloadDir = new File(StoragePaths.getApkDirPath(context));
            if (!downloadDir.exists()) {
            	created = downloadDir.mkdirs();
            }else{
            	created = true;
            }
        }
        return created;
    }
    
    /**
     * 创建App更新包下载目录, true=成功或者已存在; false=不成功
     */
    public static boolean createApkUpdateDir(Context context) {
        boolean created = false;
        if (StorageUtil.isExternalStorageMounted()) {
            File downloadDir = new File(StoragePaths.getPatchDirPath(context));
            if (!downloadDir.exists()) {
            	created = downloadDir.mkdirs();
            }else{
            	created = true;
            }
        }
        return created;
    }

    /**
     * 获取网络文件内容大小
     */
    public static long getFileSize(String url) {
        // Stays -2 when the URL can't be parsed; otherwise the result is whatever
        // HttpRequest.getContentLength reports.
        long length = -2;
        try {
			length = HttpRequest.getContentLength(new URL(url));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
        return length;
    }

}
