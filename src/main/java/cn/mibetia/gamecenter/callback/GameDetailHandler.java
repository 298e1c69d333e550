/*
 * Parses a game's detail reply into a GameDetailResponse, caches it under the game id given at
 * construction and then reports to the ResponseCallback. The URL-decoded JSON must carry status
 * 200 plus every detail field and an imglist array. Otherwise the server error code or
 * ERROR_NETWORK is reported instead. Each instance serves one game id, because the id is not taken
 * from the reply.
 */
package cn.mibetia.gamecenter.callback;

import android.content.Context;

import cn.mibetia.gamecenter.api.GameCache;
import cn.mibetia.gamecenter.response.GameDetailResponse;
import cn.mibetia.gamecenter.sdk.ErrorMessages;
import cn.mibetia.gamecenter.util.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取游戏详情/下载信息
 */
public class GameDetailHandler implements HttpResponseListener {

    private Context context;

    private ResponseCallback callback;

    /**
     * Cache key for putGameDetail. It comes from the caller, not from the reply, so one handler
     * must be created per game request.
     */
    private int gameId;

    public GameDetailHandler(Context context, int gameId, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
        this.gameId = gameId;
    }

    @Override
    public void onResponse(String ret, Object obj) {

        // An empty reply is not decoded and later fails parsing. A failed decode is logged and
        // ignored.
        if(!StringUtil.isEmpty(ret))
        {
            try {
                ret = URLDecoder.decode(ret, "UTF-8");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        try {

            JSONObject jsonObj = new JSONObject(ret);
            int status = jsonObj.getInt("status");

            GameDetailResponse getgamedetail = new GameDetailResponse();
            getgamedetail.setStatus(status);

            // Every read below is a throwing getter. A reply missing even one key, such as score,
            // is reported as ERROR_NETWORK and nothing is cached.
            if (200 == status) {

                getgamedetail.setUrl(jsonObj.getString("iconurl"));
                getgamedetail.setDownloadUrl(jsonObj.getString("downloadurl"));
                getgamedetail.setVersion(jsonObj.getString("version"));
                getgamedetail.setLabel(jsonObj.getString("details"));
                getgamedetail.setName(jsonObj.getString("name"));
                // size goes through getInt, so a number such as 12.7 is truncated to 12. count
                // stays a string.
                getgamedetail.setSize(jsonObj.getInt("size"));
                getgamedetail.setCount(jsonObj.getString("count"));
                getgamedetail.setScore(jsonObj.getDouble("score"));
                getgamedetail.setPacketName(jsonObj.getString("packetname"));

                JSONArray itemlist = jsonObj.getJSONArray("imglist");
                List<String> imglist = new ArrayList<>();

                // Only imgurl is kept from each image entry, in array order. An empty imglist
                // gives an empty list, not an error.
                for (int i = 0; i < itemlist.length(); ++i) {

                    JSONObject itemObj = itemlist.getJSONObject(i);
                    String url = itemObj.getString("imgurl");

                    imglist.add(url);
                }

                // The screenshot URLs are stored through setTags, which is where consumers must
                // read them.
                getgamedetail.setTags(imglist);
                // Stored before onSuccess, so the callback can already read this detail from
                // GameCache by gameId.
                GameCache.getInstance().putGameDetail(context, gameId, getgamedetail);
                callback.onSuccess(getgamedetail);

            } else {

                // For example, status 400 with error 9 gives onError(9, "") and leaves the cache
                // unchanged.
                getgamedetail.setErrorCode(jsonObj.getInt("error"));
                callback.onError(getgamedetail.getErrorCode(), "");
            }

        } catch (JSONException e) {

            e.printStackTrace();
            callback.onError(ErrorMessages.ERROR_NETWORK, e.getMessage());

        }

    }

    @Override
    public void onError(int errorCode, Exception ex) {
        callback.onError(errorCode, ex.getMessage());
    }
}
