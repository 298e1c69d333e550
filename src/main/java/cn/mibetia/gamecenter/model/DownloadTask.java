/*
 * Describes one download: the app and cover ids, the download id, URL and display info, the total
 * and downloaded byte counts, a state code, the save path and the parsed package info of the
 * archive. The two Context constructors register the new task with the DownloadManager singleton
 * when taskFlag is true. The copy constructor duplicates the fields without registering. The
 * string constructor rebuilds a task from the comma-joined text that toConfigString writes. equals
 * and hashCode use only appId and name, so two tasks with the same app id and name count as one
 * task whatever their progress or state.
 */
package cn.mibetia.gamecenter.model;

import android.content.Context;

import cn.mibetia.gamecenter.api.DownloadManager;
import cn.mibetia.gamecenter.util.AppUtils;

import java.io.Serializable;

/**
 * 下载任务
 */
public class DownloadTask implements Serializable {
    /**
     * State codes 0 to 3 kept in state. state is not part of the config string, and the string
     * constructor always sets STATE_RUNNING.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_DONE = 3;

    private long appId; // 资源Id
    private long imageId; // 封面Id
    private long downloadId; // 下载id

    private String iconUrl; //资源图标
    private String name; // 资源名称
    private String version; // 资源版本
    private String downUrl; // 下载地址

    private long totalSize; // 资源总大小
    private long backupTotalSize; // 资源总大小(备份)
    private int state; // 资源状态
    private long curDown; // 当前下载进度

    private String savePath;
    /**
     * taskFlag decides whether the Context constructors register the task and is what isTask
     * reports. The string constructor always sets it to true.
     */
    private boolean taskFlag;

    /**
     * Not written by toConfigString and set to null by the copy constructor, so after copying or
     * reloading it has to be set again through setApkInfo.
     */
    private AppUtils.PackageArchiveInfo apkInfo;

    /**
     * Only the string constructor ever sets this to false. Tasks built any other way always report
     * valid.
     */
    private boolean valid = true;

    /**
     * Field values must not contain a comma. toConfigString joins the fields with this separator,
     * and the string constructor needs exactly 11 pieces after splitting. As an instance
     * initializer it is assigned before any constructor body runs.
     */
    public final String separator = ",";

    public DownloadTask(Context context, long appId, long imageId, long downloadId, String iconUrl,
                        String name, String version, String downUrl, String savePath,
                        long totalSize, int state, long curDown, boolean taskFlag) {
        this.appId = appId;
        this.imageId = imageId;
        this.downloadId = downloadId;
        this.iconUrl = iconUrl;
        this.name = name;
        this.version = version;
        this.downUrl = downUrl;
        this.totalSize = totalSize;
        this.state = state;
        this.curDown = curDown;
        this.savePath = savePath;
        this.taskFlag = taskFlag;
        // The backup is copied here even when totalSize is zero or negative, unlike setTotalSize,
        // which copies only positive totals.
        this.backupTotalSize = totalSize;

        // Registration comes after every field is assigned, so the manager receives a fully filled
        // task.
        if (taskFlag)
            DownloadManager.getInstance(context).addTask(context, this, true);

    }

    /**
     * Leaves ids at 0, strings null and state at STATE_IDLE (0). If taskFlag is set, the task is
     * registered at once, and its fields can only be filled through the setters afterwards.
     */
    public DownloadTask(Context context, boolean taskFlag) {
        this.taskFlag = taskFlag;
        if (this.taskFlag)
            DownloadManager.getInstance(context).addTask(context, this, true);
    }

    // 复制
    public DownloadTask(DownloadTask downLoad) {
        this.appId = downLoad.getAppId();
        this.imageId = downLoad.getImageId();
        this.downloadId = downLoad.getDownloadId();
        this.iconUrl = downLoad.getIconUrl();
        this.name = downLoad.getName();
        this.version = downLoad.getVersion();
        this.downUrl = downLoad.getDownUrl();
        this.totalSize = downLoad.getTotalSize();
        this.state = downLoad.getState();
        this.curDown = downLoad.getCurDown();
        this.savePath = downLoad.getSavePath();
        this.taskFlag = downLoad.isTask();
        this.backupTotalSize = downLoad.backupTotalSize;
        // The copy does not register with DownloadManager, even when the source's taskFlag is
        // true.
        this.apkInfo = null;

    }

    /**
     * Reads the toConfigString layout in order: appId, downloadId, iconUrl, name, version,
     * downUrl, totalSize, curDown, savePath, imageId, backupTotalSize. A different piece count, or
     * a number that fails to parse, marks the task invalid. Fields parsed before the failure keep
     * their values.
     */
    public DownloadTask(String downTaskString) {
        valid = true;
        // String.split drops trailing empty strings, so text whose last piece is empty splits into
        // fewer than 11 pieces and is rejected.
        String[] values = downTaskString.split(separator);
        if (values.length == 11) {
            try {
                this.appId = Long.parseLong(values[0]);
                this.downloadId = Long.parseLong(values[1]);
                this.iconUrl = values[2];
                this.name = values[3];
                this.version = values[4];
                this.downUrl = values[5];
                this.totalSize = Long.parseLong(values[6]);
                this.curDown = Long.parseLong(values[7]);
                this.savePath = values[8];
                this.imageId = Long.parseLong(values[9]);
                this.backupTotalSize = Long.parseLong(values[10]);
            } catch (Exception e) {
                valid = false;
            }
        } else
            valid = false;
        // state and taskFlag are set whether or not parsing succeeded, so an invalid task still
        // reads as running.
        state = STATE_RUNNING;
        taskFlag = true;
        // Example: a saved totalSize of -1 with backupTotalSize 5000 reloads with totalSize 5000.
        // A saved total of 0 is not negative and stays 0.
        if (totalSize < 0)
            totalSize = backupTotalSize;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Writes the 11 fields in the order the string constructor reads them. state, taskFlag, valid
     * and apkInfo are left out.
     */
    public String toConfigString() {
        StringBuilder config = new StringBuilder();
        config.append (appId);
        config.append (separator).append(downloadId);
        // A null string field is appended as the text "null", and it reads back as that text
        // rather than as null.
        config.append (separator).append(iconUrl);
        config.append (separator).append(name);
        config.append (separator).append(version);
        config.append (separator).append(downUrl);
        config.append (separator).append(totalSize);
        config.append (separator).append(curDown);
        config.append (separator).append(savePath);
        config.append (separator).append(imageId);
        config.append (separator).append(backupTotalSize);

        return config.toString();
    }

    public long getBackupTotalSize() {
        return backupTotalSize;
    }


    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setApkInfo(AppUtils.PackageArchiveInfo apkInfo) {
        this.apkInfo = apkInfo;
    }

    public AppUtils.PackageArchiveInfo getApkInfo() {
        return apkInfo;
    }

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public boolean isTask() {
        return taskFlag;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long id) {
        this.downloadId = id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Same rule as the backup in AppItem: only a positive total replaces backupTotalSize.
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
        if (totalSize > 0)
            this.backupTotalSize = totalSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCurDown() {
        return curDown;
    }

    public void setCurDown(long curDown) {
        this.curDown = curDown;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the high and low 32 bits of appId into one int, then mixes in the name's hash (0
        // for null). These are the same two fields equals compares, so equal tasks get equal
        // hashes.
        result = prime * result
                + (int) (appId ^ (appId >>> 32));
        result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match: a subclass instance never equals a DownloadTask, even with the same
        // appId and name.
        if (getClass() != obj.getClass())
            return false;
        final DownloadTask other = (DownloadTask) obj;
        if (appId != other.appId)
            return false;
        // Names are compared with a null-safe check, so two null names count as equal.
        if (this.name == null) {
            if (other.name != null)
                return false;
        } else if (!this.name.equals(other.name))
            return false;

        return true;
    }

    @Override
    public String toString() {
        // Debug text only. It leaves out imageId and savePath and is not the format the string
        // constructor parses.
        return "DownLoad [id=" + downloadId + ", iconUrl=" + iconUrl
                + ", name=" + name + ", version=" + version
                + ", downUrl=" + downUrl + ", totalSize=" + totalSize
                + ", state=" + state + ", curDown=" + curDown
                + ", appId=" + appId + ",bakTotalSize="+ backupTotalSize + "]";
    }

}
