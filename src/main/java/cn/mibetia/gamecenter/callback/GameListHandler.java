/*
 * Turns the game list reply into a GameListResponse of AppInfo items, passes it to
 * GameCache.addIndexes and then reports it to the ResponseCallback. The reply is URL-decoded,
 * parsed as JSON and checked for status 200. Success walks the game array, another status forwards
 * the server error code, and any JSON failure forwards ERROR_NETWORK. Transport errors arrive
 * through onError.
 */
package cn.mibetia.gamecenter.callback;

import android.content.Context;

import cn.mibetia.gamecenter.api.GameCache;
import cn.mibetia.gamecenter.model.AppInfo;
import cn.mibetia.gamecenter.response.GameListResponse;
import cn.mibetia.gamecenter.sdk.ErrorMessages;
import cn.mibetia.gamecenter.util.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取游戏列表
 */
public class GameListHandler implements HttpResponseListener {

    private Context context;

    private ResponseCallback callback;

    public GameListHandler(Context context, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(String ret, Object obj) {

        // An empty reply skips decoding and ends as ERROR_NETWORK at parsing. A decode failure
        // leaves the raw text.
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

            GameListResponse getgamelist = new GameListResponse();
            getgamelist.setStatus(status);


            if (200 == status) {

                // The array key is game. If it is absent the whole reply fails with ERROR_NETWORK.
                JSONArray itemlist = jsonObj.getJSONArray("game");

                List<AppInfo> gamelist = new ArrayList<>();

                // One entry missing a field, or having a non-numeric score, aborts the list. The
                // cache is not updated and the caller gets ERROR_NETWORK.
                for (int i = 0; i < itemlist.length(); ++i) {

                    AppInfo item = new AppInfo();
                    JSONObject itemObj = itemlist.getJSONObject(i);

                    // gameid becomes the resource type, imgurl the URL, imgid the flag and
                    // packetid the resource id. The remaining keys fill the name, type,
                    // description and score.
                    item.setResourceType(itemObj.getInt("gameid"));
                    item.setResourceUrl(itemObj.getString("imgurl"));
                    item.setResourceFlag(itemObj.getInt("imgid"));
                    item.setName(itemObj.getString("name"));
                    item.setType(itemObj.getString("type"));
                    item.setDescription(itemObj.getString("description"));
                    item.setScore(itemObj.getDouble("score"));
                    item.setResourceId(itemObj.getString("packetid"));

                    gamelist.add(item);
                }

                getgamelist.setGameList(gamelist);
                // The whole response goes to the cache before the callback, so onSuccess code sees
                // it indexed already.
                GameCache.getInstance().addIndexes(context, getgamelist);
                callback.onSuccess(getgamelist);

            } else {

                // For example, status 500 with error 2 gives onError(2, "").
                getgamelist.setErrorCode(jsonObj.getInt("error"));
                callback.onError(getgamelist.getErrorCode(), "");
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
