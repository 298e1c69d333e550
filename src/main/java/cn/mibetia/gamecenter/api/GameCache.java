/*
 * Keeps the latest server responses in one lazily created singleton: init, game list pages,
 * per-game details, updates, category banners and ad data. It also holds a busy flag, a counter
 * and the packet ids read from installed APKs. Callers check a getter for null and store what the
 * server returns, and game list pages are appended rather than replaced. Packet ids are loaded on
 * first demand by opening each installed APK as a zip and reading its packet id file. The
 * resulting array follows the installed-apps map's iteration order, which GameApi relies on.
 */
package cn.mibetia.gamecenter.api;

import android.content.Context;

import cn.mibetia.gamecenter.response.AdBannerResponse;
import cn.mibetia.gamecenter.response.AdExitResponse;
import cn.mibetia.gamecenter.response.AdWeiboResponse;
import cn.mibetia.gamecenter.response.AppInfo;
import cn.mibetia.gamecenter.response.BannerResponse;
import cn.mibetia.gamecenter.response.ContentResponse;
import cn.mibetia.gamecenter.response.GameListResponse;
import cn.mibetia.gamecenter.response.GameUpdateResponse;
import cn.mibetia.gamecenter.util.AppUtils.PackageArchiveInfo;
import cn.mibetia.gamecenter.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 缓存帮助类
 */
public class GameCache {
    private static final String TAG = GameCache.class.getSimpleName();

    private static GameCache instance = null;

    private ContentResponse init = null;
    private GameListResponse indexes = null;
    private Map<Integer, AppInfo> gameDetails = null;
    private GameUpdateResponse gameUpdate = null;
    private BannerResponse bannerInfo = null;

    private AdBannerResponse banner = null;
    private AdWeiboResponse weibo = null;
    private AdExitResponse exit = null;

    private String[] packetIds = null;

    /**
     * busy and count are read and changed only through the synchronized methods below, and reset
     * returns both to their starting values.
     */
    private boolean busy; // 表示该缓存是否可用
    private int count; // 计数

    private GameCache() {
        packetIds = null;
        // The count starts at 1, not 0, and reset restores 1, so after n increments getCount
        // returns n + 1.
        count = 1;
        busy = false;
    }

    /**
     * 表示该缓存已经开始被使用
     */
    public synchronized void markBusy() {
        busy = true;
    }

    /**
     * 判断该缓存是否可用
     */
    public synchronized boolean isBusy() {
        return busy;
    }

    /**
     * 对缓存的次数进行计数
     */
    public synchronized void incrementCount() {
        count++;
    }

    /**
     * 返回当前计数
     */
    public synchronized int getCount() {
        return count;
    }

    /**
     * 对计数进行重置
     */
    public synchronized void reset() {
        busy = false;
        count = 1;
    }

    public synchronized AdBannerResponse getBanner() {
        return banner;
    }

    public synchronized AdWeiboResponse getWeibo() {
        return weibo;
    }

    public synchronized AdExitResponse getExit() {
        return exit;
    }

    public synchronized void setBanner(Context context, AdBannerResponse banner) {
        this.banner = banner;
    }

    public synchronized void setWeibo(Context context, AdWeiboResponse weibo) {
        this.weibo = weibo;
    }

    public synchronized void setExit(Context context, AdExitResponse exit) {
        this.exit = exit;
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized GameCache getInstance() {
        if (instance == null) {
            instance = new GameCache();
        }
        return instance;
    }

    public synchronized BannerResponse getBannerInfo(Context context) {
        return bannerInfo;
    }

    public synchronized void setBannerInfo(Context context, BannerResponse banner) {
        bannerInfo = banner;
    }

    public synchronized ContentResponse getInit(Context context) {
        return init;
    }

    public synchronized void setInit(Context context, ContentResponse init) {
        this.init = init;
    }

    public synchronized GameListResponse getIndexes(Context context) {
        return indexes;
    }

    /**
     * The first page is kept as the response object itself, and later pages have their items
     * appended to its list. Page 1 with 10 items plus page 2 with 8 leaves 18 in indexes.
     */
    public synchronized void addIndexes(Context context, GameListResponse gl) {
        // 已有缓存时追加到原列表中
        if (indexes == null) {
            indexes = gl;
        } else {
            for (cn.mibetia.gamecenter.model.AppInfo item : gl.getGameList()) {
                indexes.getGameList().add(item);
            }
        }
    }

    // 返回gameid的游戏详情
    public synchronized AppInfo getGameDetail(Context context, int gameid) {
        // Returns null both when no details are cached yet and when this gameid was never stored.
        return gameDetails == null ? null : gameDetails.get(Integer.valueOf(gameid));
    }

    public synchronized void putGameDetail(Context context, int gameid, AppInfo detail) {
        if (gameDetails == null) {
            gameDetails = new HashMap<Integer, AppInfo>();
        }
        gameDetails.put(gameid, detail);
    }

    public synchronized GameUpdateResponse getGameUpdate(Context context) {
        return gameUpdate;
    }

    public synchronized void setGameUpdate(Context context, GameUpdateResponse gameupdate) {
        gameUpdate = gameupdate;
    }

    /**
     * Loads packet ids only when none are loaded. A previous load that met a null installed-apps
     * map leaves the field null, so the next call tries again.
     */
    public void ensurePacketIds(Context context) {
        if (packetIds == null) {
            loadLocalPacketIds(context);
        }
    }

    /* 获取本地安装的游戏的packetid */
    private void loadLocalPacketIds(Context context) {
        Map<String, PackageArchiveInfo> localAppMap = InstalledAppCache.getInstance(context).getInstalledApps();

        // On a null map the field stays null, so getPacketIds returns null in that case.
        if (localAppMap == null) {
            Logger.info(TAG, "initLocalAppPacketid===>\tlocalAppMap=null");
            return;
        }
        // One slot per installed app, filled in the map's iteration order. An app whose APK has no
        // packet file gets a null slot.
        packetIds = new String[localAppMap.size()];
        int i = 0;
        for (Map.Entry<String, PackageArchiveInfo> entry : localAppMap.entrySet()) {
            String key = entry.getKey();
            PackageArchiveInfo apkinfo = entry.getValue();
            packetIds[i++] = readPacketId(apkinfo.path);
        }
        for (String s : packetIds) {
            Logger.info(TAG, "packetid = " + s);
        }

        // The update check is triggered after each completed load of packet ids.
        DownloadOperate.checkUpdateOnce(context);
    }

    private String readPacketId(String apkPath) {
        Logger.info(TAG, "path " + apkPath);

        ZipFile zipfile;
        try {
            zipfile = new ZipFile(apkPath);
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }

        Enumeration<?> enu = zipfile.entries();
        while (enu.hasMoreElements()) {
            ZipEntry zipElement = (ZipEntry) enu.nextElement();
            InputStream read;
            try {
                String fileName = zipElement.getName();
                // The first entry whose path starts with "assets" and ends with "cw_packetid.txt"
                // wins, and only its first line is returned. Null is returned for a missing entry,
                // an unopenable zip or an empty file, since readLine gives null at end of stream.
                if (fileName.startsWith("assets") && fileName.endsWith("cw_packetid.txt")) {
                    read = zipfile.getInputStream(zipElement);
                    BufferedReader br = new BufferedReader(new InputStreamReader(read));
                    // read packetid
                    String s = br.readLine();
                    zipfile.close();
                    return s;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A read error stops the scan; the zip is closed below and null is returned.
                break;
            }
        }

        try {
            zipfile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String[] getPacketIds(Context context) {
        if (packetIds == null) {
            loadLocalPacketIds(context);
        }
        return packetIds;
    }

}
