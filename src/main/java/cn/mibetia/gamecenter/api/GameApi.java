/*
 * Builds and sends the game center's server requests. Each public method fills a map with string
 * parameters under the KEY_ names and tags it with a protocol number, which also picks the URL
 * through ProtocolUrls. It then posts the map with a handler that parses the reply and passes it
 * to the caller's ResponseCallback. Init, banner, Weibo and exit data are read from the GameCache
 * singleton first and are only requested when that cache returns null. The update check reads
 * installed apps and their packet ids, and answers locally when none qualify.
 */
package cn.mibetia.gamecenter.api;

import android.content.Context;

import cn.mibetia.gamecenter.callback.AdBannerHandler;
import cn.mibetia.gamecenter.callback.AdExitHandler;
import cn.mibetia.gamecenter.callback.AdWeiboHandler;
import cn.mibetia.gamecenter.callback.BannerHandler;
import cn.mibetia.gamecenter.callback.DownloadHandler;
import cn.mibetia.gamecenter.callback.DownloadStatusHandler;
import cn.mibetia.gamecenter.callback.GameDetailHandler;
import cn.mibetia.gamecenter.callback.GameListHandler;
import cn.mibetia.gamecenter.callback.InitHandler;
import cn.mibetia.gamecenter.callback.ResponseCallback;
import cn.mibetia.gamecenter.callback.ResponseCallback2;
import cn.mibetia.gamecenter.callback.SimpleHandler;
import cn.mibetia.gamecenter.callback.UpdateResponseListener;
import cn.mibetia.gamecenter.launcher.GameInfo;
import cn.mibetia.gamecenter.model.AppItem;
import cn.mibetia.gamecenter.net.AsyncHttpPost;
import cn.mibetia.gamecenter.response.BaseResponse;
import cn.mibetia.gamecenter.response.DownloadResponse;
import cn.mibetia.gamecenter.response.GameUpdateResponse;
import cn.mibetia.gamecenter.sdk.ProtocolUrls;
import cn.mibetia.gamecenter.sdk.SdkSettings;
import cn.mibetia.gamecenter.util.AppUtils.PackageArchiveInfo;
import cn.mibetia.gamecenter.util.DeviceInfo;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.StringUtil;
import cn.mibetia.gamecenter.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 主要API处理程序，通过此可以对游戏的基础功能进行操作
 *
 */
public class GameApi {
    /**
     * Parameter names as the server receives them. Every request below carries protocol, appid,
     * devicecode and plat; the other keys appear only in the requests that use them, and sign only
     * in the init request.
     */
    public static final String KEY_APP_ID = "appid";
    public static final String KEY_PROTOCOL = "protocol";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_PLAT = "plat";
    public static final String KEY_GAME_ID = "gameid";
    public static final String KEY_DEVICE_CODE = "devicecode";
    public static final String KEY_CUSTOM_INFO = "custominfo";
    public static final String KEY_IMG_ID = "imgid";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DOWN_ID = "downid";
    public static final String KEY_SDK_VERSION = "sdkversion";
    public static final String KEY_SDK_VERSION_ID = "sdkversionid";
    public static final String KEY_MODEL = "model";
    public static final String KEY_SYS_VERSION = "sysversion";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_IMSI = "imsi";
    public static final String KEY_MAC = "mac";
    public static final String KEY_IOS_FLAG = "iosflag";
    public static final String KEY_PACKAGE_NAME = "packagename";
    public static final String KEY_TO_TYPE = "totype";
    public static final String KEY_DATA_TYPE = "datatype";
    public static final String KEY_MID = "mid";
    public static final String KEY_APP_VERSION = "appversion";
    public static final String KEY_GAME_VERSION = "gameversion";
    public static final String KEY_PACKET_ID = "packetid";
    public static final String KEY_POSITION = "position";
    public static final String KEY_ADVERTISE_ID = "advertiseid";
    public static final String KEY_PAGE = "page";

    private static final String TAG = GameApi.class.getSimpleName();

    /*
     * 获取初始化数据，优先使用缓存
     */
    public static void fetchInit(Context context, final ResponseCallback callback) {
        // A cached init response skips the request, and the callback then receives it directly on
        // the calling thread.
        if (GameCache.getInstance().getInit(context) == null) {
            // The wrapper forwards results only when the caller gave a callback, so postInit and
            // InitHandler get a non-null callback even when the caller passed null.
            postInit(context, new ResponseCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    if (callback != null) {
                        callback.onError(errorCode, msg);
                    }
                }
            });
        } else if (callback != null) {
            callback.onSuccess(GameCache.getInstance().getInit(context));
        }
    }

    /* 发送初始化请求 */
    private static synchronized void postInit(Context context, ResponseCallback callback) {
        // The class-level lock makes init requests build and hand off one at a time. The cache
        // check in fetchInit runs outside this lock, so two callers that both see an empty cache
        // each send a request.
        Map<String, String> params = new HashMap<String, String>();
        // 110001 is used three times here: as the protocol parameter, to pick the URL and as the
        // prefix of the signed string. Changing the protocol means changing all three.
        params.put(KEY_PROTOCOL, String.valueOf(110001));
        params.put(KEY_PLAT, SdkSettings.sdkType);
        params.put(KEY_DEVICE_CODE, DeviceInfo.getAndroidId(context));
        // The SDK version is sent both as a dotted name and as a numeric id.
        params.put(KEY_SDK_VERSION, "1.1.0");
        params.put(KEY_SDK_VERSION_ID, "110");
        params.put(KEY_MODEL, DeviceInfo.getModel());
        params.put(KEY_SYS_VERSION, DeviceInfo.getOsVersion());
        params.put(KEY_APP_ID, SdkSettings.appId);
        params.put(KEY_IMEI, DeviceInfo.getImei(context));
        params.put(KEY_IMSI, DeviceInfo.getImsi(context));
        params.put(KEY_MAC, DeviceInfo.getMacAddress(context));
        // Sent as 0 by this client.
        params.put(KEY_IOS_FLAG, "0");
        params.put(KEY_APP_VERSION, DeviceInfo.getVersionName(context));
        // The signature covers only the protocol number and the app id joined by a pipe, that is
        // "110001|" followed by the app id. No other parameter is part of it.
        params.put(KEY_SIGN, UrlUtil.sign("110001|" + SdkSettings.appId));

        // Init is posted unencrypted but Base64 encoded, unlike the default that most other
        // requests use.
        sendRequest(context, ProtocolUrls.getUrl(110001), params, false, true, new InitHandler(context,
                callback));
    }

    /*
     * 按页获取游戏列表
     */
    public static void fetchPage(Context context, int pageindex, String custominfo, ResponseCallback callback) {
        // Page lists are parsed by GameListHandler. The page index and custominfo go out as plain
        // strings.
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_PROTOCOL, String.valueOf(110002));
        params.put(KEY_APP_ID, SdkSettings.appId);
        params.put(KEY_DEVICE_CODE, DeviceInfo.getAndroidId(context));
        params.put(KEY_CUSTOM_INFO, custominfo);

        // Gives the same text as String.valueOf(pageindex); page 3 is sent as "3". The other
        // StringBuilder wrappers in this class work the same way.
        params.put(KEY_PAGE, new StringBuilder(String.valueOf(pageindex)).toString());
        params.put(KEY_PLAT, SdkSettings.sdkType);

        sendRequest(context, ProtocolUrls.getUrl(110002), params, new GameListHandler(context, callback));
    }

    /*
     * 获取所选游戏的详细资料
     */
    public static void fetchGameImage(Context context, int gameid, int imgid, String packetid, String custominfo, ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_PROTOCOL, String.valueOf(110003));
        params.put(KEY_APP_ID, SdkSettings.appId);
        params.put(KEY_GAME_ID, new StringBuilder(String.valueOf(gameid)).toString());
        params.put(KEY_DEVICE_CODE, DeviceInfo.getAndroidId(context));
        params.put(KEY_CUSTOM_INFO, custominfo);

        params.put(KEY_IMG_ID, new StringBuilder(String.valueOf(imgid)).toString());
        params.put(KEY_PLAT, SdkSettings.sdkType);
        // packetid and custominfo are put as given. A null value is stored in the HashMap as null,
        // and how it is sent is left to AsyncHttpPost.
        params.put(KEY_PACKET_ID, packetid);

        sendRequest(context, ProtocolUrls.getUrl(110003), params, new GameDetailHandler(context, gameid,
                callback));
    }

    /*
     * 提交下载状态
     */
    public static void reportDownload(Context context, long gameid, long imgid, int type, long downid, String custominfo,
            ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_PROTOCOL, String.valueOf(110004));
        // The long ids become decimal strings, so a downid of 0 is sent as "0".
        params.put(KEY_GAME_ID, new StringBuilder(String.valueOf(gameid)).toString());
        params.put(KEY_APP_ID, SdkSettings.appId);
        params.put(KEY_DEVICE_CODE, DeviceInfo.getAndroidId(context));
        params.put(KEY_CUSTOM_INFO, custominfo);

        params.put(KEY_IMG_ID, new StringBuilder(String.valueOf(imgid)).toString());
        params.put(KEY_TYPE, new StringBuilder(String.valueOf(type)).toString());
        params.put(KEY_DOWN_ID, new StringBuilder(String.valueOf(downid)).toString());
        params.put(KEY_PLAT, SdkSettings.sdkType);

        sendRequest(context, ProtocolUrls.getUrl(110004), params, new DownloadStatusHandler(context, callback));
    }

    /*
     * 通过本地游戏的包名、版本和packetid获取更新信息
     */
    public static void fetchUpdates(Context context, ResponseCallback callback) {
        // 获取本地安装好的游戏的packetId和versionId
        String[] packetids = GameCache.getInstance().getPacketIds(context);
        // The three lists grow in step, one comma-terminated entry per installed app that has a
        // packet id. Position n in each list therefore describes the same app.
        StringBuilder localAppPackageNames = new StringBuilder();
        StringBuilder localAppVersionNames = new StringBuilder();
        StringBuilder localAppPacketids = new StringBuilder();
        Map<String, PackageArchiveInfo> localAppMap = InstalledAppCache.getInstance(context).getInstalledApps();
        // packetids[i] is paired with the i-th map entry purely by position. GameCache fills that
        // array by iterating getInstalledApps() the same way, so the pairing relies on both walks
        // seeing the same entries in the same order.
        int i = 0;
        for (Map.Entry<String, PackageArchiveInfo> entry : localAppMap.entrySet()) {
            // Apps whose packet id StringUtil counts as empty are skipped in all three lists. For
            // example, app X with packet "7" and app Y without one give "x.pkg,", "1.0," and "7,".
            if (!StringUtil.isEmpty(packetids[i])) { // 是否有该游戏的Packetid
                localAppPackageNames.append(entry.getValue().packageName).append(",");
                localAppVersionNames.append(entry.getValue().appVersion).append(",");
                localAppPacketids.append(packetids[i]).append(",");
            }
            i++;
        }
        // Each joined list keeps its trailing comma, as in "a.pkg,b.pkg,".
        String allPackages = localAppPackageNames.toString();
        String allVersions = localAppVersionNames.toString();
        String allPackets = localAppPacketids.toString();
        // All three lists are empty together when no installed app has a packet id. That case is
        // answered locally with status 200 and an empty list, cached like a server reply, and no
        // request is sent.
        if (StringUtil.isEmpty(allPackages) || StringUtil.isEmpty(allVersions) || StringUtil.isEmpty(allPackets)) {
            Logger.info(TAG, "本地没有安装益玩游戏，没有需要更新的游戏！");
            // With a null callback, nothing is cached or reported and no request is made.
            if (callback != null) {
                GameUpdateResponse updateresponse = new GameUpdateResponse();
                updateresponse.setStatus(200);
                updateresponse.setList(new ArrayList<AppItem>());
                GameCache.getInstance().setGameUpdate(context, updateresponse);
                callback.onSuccess(updateresponse);
            }
        } else {
            postUpdates(context, allPackages, allVersions, allPackets, callback);
        }
    }

    /* 提交本地游戏信息以查询更新 */
    private static void postUpdates(Context context, String packagenames, String versions, String packetids, ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_PROTOCOL, String.valueOf(110005));
        params.put(KEY_APP_ID, SdkSettings.appId);
        params.put(KEY_DEVICE_CODE, DeviceInfo.getAndroidId(context));
        params.put(KEY_PLAT, SdkSettings.sdkType);
        params.put(KEY_PACKAGE_NAME, packagenames);
        params.put(KEY_GAME_VERSION, versions);
        params.put(KEY_PACKET_ID, packetids);

        // The update query is encrypted but not Base64 encoded. Its reply is parsed by
        // UpdateResponseListener, which caches the result in GameCache.
        sendRequest(context, ProtocolUrls.getUrl(110005), params, true, false, new UpdateResponseListener(
                context, callback));
    }

    /*
     * 按位置获取信息
     */
    public static void fetchPosition(Context context, String positon, ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_PROTOCOL, String.valueOf(110006));
        params.put(KEY_APP_ID, SdkSettings.appId);
        params.put(KEY_DEVICE_CODE, DeviceInfo.getAndroidId(context));
        params.put(KEY_PLAT, SdkSettings.sdkType);
        // The position string is passed through unchanged.
        params.put(KEY_POSITION, positon);

        sendRequest(context, ProtocolUrls.getUrl(110006), params, new SimpleHandler(context, callback));
    }

    /*
     * 获取分类数据
     */
    public static void fetchCategories(Context context, ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_PROTOCOL, String.valueOf(110011));
        params.put(KEY_APP_ID, SdkSettings.appId);
        params.put(KEY_DEVICE_CODE, DeviceInfo.getAndroidId(context));
        params.put(KEY_PLAT, SdkSettings.sdkType);

        // Category data is handed to BannerHandler for parsing.
        sendRequest(context, ProtocolUrls.getUrl(110011), params, new BannerHandler(context, callback));
    }

    /*
     * 获取横幅资料，优先使用缓存
     */
    public static void fetchBanner(Context context, ResponseCallback callback) {
        // Banner, Weibo and exit data follow the same pattern. A non-null cached value goes
        // straight to the callback; otherwise a request is posted and the callback is passed on as
        // given, possibly null.
        if (GameCache.getInstance().getBanner() == null) {
            postBanner(context, callback);
        } else if (callback != null) {
            callback.onSuccess(GameCache.getInstance().getBanner());
        }
    }

    private static void postBanner(Context context, ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // 110007, 110008 and 110009 select the banner, Weibo and exit endpoints, and each has its
        // own handler type.
        params.put(KEY_PROTOCOL, String.valueOf(110007));
        params.put(KEY_APP_ID, SdkSettings.appId);
        params.put(KEY_DEVICE_CODE, DeviceInfo.getAndroidId(context));
        params.put(KEY_PLAT, SdkSettings.sdkType);

        sendRequest(context, ProtocolUrls.getUrl(110007), params, new AdBannerHandler(context, callback));
    }

    /*
     * 获取微博资料，优先使用缓存
     */
    public static void fetchWeibo(Context context, ResponseCallback callback) {
        if (GameCache.getInstance().getWeibo() == null) {
            postWeibo(context, callback);
        } else if (callback != null) {
            callback.onSuccess(GameCache.getInstance().getWeibo());
        }
    }

    private static void postWeibo(Context context, ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_PROTOCOL, String.valueOf(110008));
        params.put(KEY_APP_ID, SdkSettings.appId);
        params.put(KEY_DEVICE_CODE, DeviceInfo.getAndroidId(context));
        params.put(KEY_PLAT, SdkSettings.sdkType);

        sendRequest(context, ProtocolUrls.getUrl(110008), params, new AdWeiboHandler(context, callback));
    }

    /*
     * 获取退出资料，优先使用缓存
     */
    public static void fetchExit(Context context, ResponseCallback callback) {
        if (GameCache.getInstance().getExit() == null) {
            postExit(context, callback);
        } else if (callback != null) {
            callback.onSuccess(GameCache.getInstance().getExit());
        }
    }

    private static void postExit(Context context, ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_PROTOCOL, String.valueOf(110009));
        params.put(KEY_APP_ID, SdkSettings.appId);
        params.put(KEY_DEVICE_CODE, DeviceInfo.getAndroidId(context));
        params.put(KEY_PLAT, SdkSettings.sdkType);

        sendRequest(context, ProtocolUrls.getUrl(110009), params, new AdExitHandler(context, callback));
    }

    /*
     * 上报点击，没有下载id时记录返回的id
     */
    public static void reportClick(Context context, GameInfo item, int datatype) {
        // Arguments map as follows: gameId goes to advertiseid, platform to gameid, type to
        // totype, id to mid, and the current download id to downid.
        postReport(context, item.getGameId(), String.valueOf(item.getPlatform()), item.getType(), datatype, String.valueOf(item
                .getId()), item.getDownloadId(), new ResponseCallback() {
            // The callback captures item, so the id is written into the same GameInfo object the
            // caller passed.
            @Override
            public void onSuccess(BaseResponse response) {
                // Only a click made while the download id is 0 records the id from the reply;
                // later clicks keep the existing id, and errors are ignored. The reply is cast to
                // DownloadResponse, so DownloadHandler must deliver that type.
                if (item.getDownloadId() == 0) {
                    item.setDownloadId(((DownloadResponse) response).getId());
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
            }
        });
    }

    private static void postReport(Context context, String advertiseid, String gameid, int totype, int datatype, String mid, int downid,
            ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_PROTOCOL, String.valueOf(110010));
        params.put(KEY_APP_ID, SdkSettings.appId);
        params.put(KEY_DEVICE_CODE, DeviceInfo.getAndroidId(context));
        params.put(KEY_PLAT, SdkSettings.sdkType);
        params.put(KEY_ADVERTISE_ID, advertiseid);
        params.put(KEY_TO_TYPE, new StringBuilder(String.valueOf(totype)).toString());
        params.put(KEY_DATA_TYPE, new StringBuilder(String.valueOf(datatype)).toString());
        params.put(KEY_MID, mid);
        params.put(KEY_GAME_ID, gameid);
        params.put(KEY_DOWN_ID, new StringBuilder(String.valueOf(downid)).toString());

        sendRequest(context, ProtocolUrls.getUrl(110010), params, new DownloadHandler(context, callback));
    }

    /**
     * Default used by most requests: encrypted and Base64 encoded.
     */
    private static void sendRequest(Context context, String url, Map<String, String> params, ResponseCallback2 listener) {
        sendRequest(context, url, params, true, true, listener);
    }

    private static void sendRequest(Context context, String url, Map<String, String> params, boolean encryption,
            boolean isBase64encode, ResponseCallback2 listener) {
        // Each call creates a new AsyncHttpPost, posts the map as UTF-8 with the two flags and
        // leaves the reply to the listener. The two nulls are passed through as given.
        new AsyncHttpPost().post(context, url, params, null, null, listener, "UTF-8", encryption, isBase64encode);
    }
}
