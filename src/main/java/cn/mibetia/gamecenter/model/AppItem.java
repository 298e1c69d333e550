/*
 * Mutable holder for one app entry: identity, install, cache and save paths, download URL, size
 * and progress figures, a state code, a flag and an icon. The only logic is in setTotalSize, which
 * keeps a backup copy of the last positive total. A later zero or negative total therefore does
 * not lose the last known size. The KIND_ constants give five item kind codes, numbered 0 to 4 in
 * order.
 */
package cn.mibetia.gamecenter.model;

import android.graphics.drawable.Drawable;

public class AppItem {
    /**
     * Kind codes as ints, so nothing here stops a caller from storing a value outside 0 to 4 in an
     * int field.
     */
    public static final int KIND_NORMAL = 0;
    public static final int KIND_UPDATE = 1;
    public static final int KIND_NEW = 2;
    public static final int KIND_HOT = 3;
    public static final int KIND_OTHER = 4;

    private long appId;
    private String resourceId;
    private String displayName; // 资源名称
    private String version; // 资源版本
    private String installPath; // 安装目录
    private String cachePath; // 缓存目录
    private String savePath; // 保存路径
    private String downloadUrl; // 下载地址
    private String summary;
    private long totalSize; // 资源总大小
    private long backupTotalSize; // 资源总大小(备份)
    private long downloadedSize; // 当前下载进度
    /**
     * fileSize is a separate double, not derived from totalSize, so the two values are only as
     * consistent as the callers make them.
     */
    private double fileSize; // 资源大小
    private int flag;
    private int state; // 应用状态
    /**
     * Stored exactly as given: nothing in this class computes progress from downloadedSize and
     * totalSize.
     */
    private double progress;
    private String minVersion;
    private Drawable icon;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    public String getInstallPath() {
        return this.installPath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * Example: setTotalSize(5000) then setTotalSize(-1) leaves totalSize at -1 but backupTotalSize
     * at 5000. A total of 0 is not copied to the backup either.
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
        if (totalSize > 0)
            this.backupTotalSize = totalSize;
    }

    /**
     * Returns the last positive total passed to setTotalSize, or 0 if there has never been one.
     */
    public long getBackupTotalSize() {
        return backupTotalSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }


    public void setAppId(long appId) {
        this.appId = appId;
    }

    public long getAppId() {
        return appId;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public double getFileSize() {
        return fileSize;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public double getProgress() {
        return progress;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return this.flag;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getMinVersion() {
        return this.minVersion;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return this.savePath;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return this.icon;
    }
}
