/*
 * Takes a one-time snapshot of installed non-system packages accepted by ChannelFilter, keyed by
 * package name, on the first getInstance. getDownloadItems fills the cached update list from that
 * snapshot once and keeps the result. Packages installed or removed later are not seen, because
 * the scan runs only in the constructor.
 */
package cn.mibetia.gamecenter.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.mibetia.gamecenter.download.DownloadManager;
import cn.mibetia.gamecenter.model.AppItem;
import cn.mibetia.gamecenter.sdk.ChannelFilter;
import cn.mibetia.gamecenter.util.AppUtils.PackageArchiveInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstalledAppCache {
    private final String TAG = InstalledAppCache.class.getSimpleName();
    private static InstalledAppCache instance = null;
    /**
     * Each key is a package name; each value holds the source apk path, label, version name and
     * icon.
     */
    private Map<String, PackageArchiveInfo> installedApps = null;
    private List<AppItem> downloadItems = null;

    private InstalledAppCache(Context context) {
        loadInstalledPackages(context);
    }

    public static synchronized InstalledAppCache getInstance(Context context) {
        if (instance == null) {
            instance = new InstalledAppCache(context);
        }
        return instance;
    }

    private void loadInstalledPackages(Context context) {
        installedApps = new HashMap<String, PackageArchiveInfo>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for(int i=0; i<packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // The label and icon are loaded for every package, including those the filters below
            // then drop.
            PackageArchiveInfo tmpInfo = new PackageArchiveInfo(packageInfo.applicationInfo.sourceDir, appInfo.packageName, pm.getApplicationLabel(appInfo).toString(), packageInfo.versionName, appInfo.loadIcon(pm));

            // Only packages whose FLAG_SYSTEM bit is clear are considered.
            if( (packageInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM) == 0 ) {
                // 非系统应用程序
                if(ChannelFilter.isPlatformPackage(packageInfo.packageName))  {
                    installedApps.put(tmpInfo.packageName, tmpInfo);
                }
            }
        }
    }

    public Map<String, PackageArchiveInfo> getInstalledApps() {
        return installedApps;
    }

    /*
     *  获取可更新列表
     */
    public List<AppItem> getDownloadItems(Context context) {
        // Built only once; while no update result is cached this returns null, and a later call
        // tries again.
        if(downloadItems == null) {
            if(GameCache.getInstance().getGameUpdate(context) != null) {
                downloadItems = GameCache.getInstance().getGameUpdate(context).getUpdateList();
                if( downloadItems != null ) {
                    for (int i = 0; i < downloadItems.size(); i++) {
                        // The item's summary is the package-name key into the snapshot.
                        PackageArchiveInfo tmpInfo = installedApps.get(downloadItems.get(i).getSummary());
                        // The installed version name becomes the item's minimum version, and the
                        // installed apk path becomes its save path.
                        downloadItems.get(i).setMinVersion(tmpInfo.appVersion);
                        downloadItems.get(i).setSavePath(tmpInfo.path);
                        downloadItems.get(i).setDisplayName(tmpInfo.appName);
                        downloadItems.get(i).setIcon(tmpInfo.appIcon);
                        downloadItems.get(i).setState(4);
                        String fileName= DownloadManager.parseFileName(downloadItems.get(i).getDownloadUrl());
                        // E.g. a URL file name of "g.apk" gives "<patch dir>/g.apk" as the install
                        // path and "<patch dir>/g.apk.patch" as the cache path.
                        downloadItems.get(i).setInstallPath(StoragePaths.getPatchDirPath(context) + System.getProperty("file.separator") + fileName);
                        downloadItems.get(i).setCachePath(StoragePaths.getPatchDirPath(context) + System.getProperty("file.separator")
                                                                + fileName + ".patch");
                    }
                }
            }
        }

        return downloadItems;
    }
}
