/*
 * Parses the server's reply to the update query into a GameUpdateResponse. The body is
 * URL-decoded, and status 200 yields a list of AppItem entries that is cached in GameCache and
 * passed to onSuccess. Any other status, or a parse failure, goes to onError.
 */
package cn.mibetia.gamecenter.callback;

import android.content.Context;

import cn.mibetia.gamecenter.api.GameCache;
import cn.mibetia.gamecenter.model.AppItem;
import cn.mibetia.gamecenter.response.GameUpdateResponse;
import cn.mibetia.gamecenter.sdk.ErrorMessages;
import cn.mibetia.gamecenter.util.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求更新结果处理类
 * 
 */
public class UpdateResponseListener implements ResponseCallback2 {
    private Context context;
    private ResponseCallback callback;

    public UpdateResponseListener(Context context, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(String ret, Object obj) {
        if (!StringUtil.isEmpty(ret)) {
            try {
                // If decoding fails, the raw text is parsed as it is.
                ret = URLDecoder.decode(ret, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            JSONObject jsonObj = new JSONObject(ret);
            // A missing status or a malformed body throws JSONException, which is reported as
            // ERROR_NETWORK with the parser's message.
            int status = jsonObj.getInt("status");
            GameUpdateResponse updateresponse = new GameUpdateResponse();
            updateresponse.setStatus(status);
            if (200 == status) {
                JSONArray itemlist = jsonObj.getJSONArray("game");
                List<AppItem> gamelist = new ArrayList<AppItem>();
                for (int i = 0; i < itemlist.length(); i++) {
                    AppItem item = new AppItem();
                    JSONObject itemObj = itemlist.getJSONObject(i);
                    // packagename is stored as the item's summary and oldsize as its progress. A
                    // missing field in any entry aborts the whole list through the JSONException
                    // path.
                    item.setAppId(itemObj.getInt("gameid"));
                    item.setSummary(itemObj.getString("packagename"));
                    item.setDownloadUrl(itemObj.getString("updateurl"));
                    item.setFlag(itemObj.getInt("updateflag"));
                    item.setVersion(itemObj.getString("gameversion"));
                    item.setFileSize(itemObj.getDouble("size"));
                    item.setProgress(itemObj.getDouble("oldsize"));
                    gamelist.add(item);
                }
                updateresponse.setList(gamelist);
                // 缓存更新信息
                GameCache.getInstance().setGameUpdate(context, updateresponse);
                callback.onSuccess(updateresponse);
            } else {
                // A non-200 reply reports the server's error field with an empty message. If that
                // field is missing, the JSONException path reports ERROR_NETWORK instead.
                updateresponse.setErrorCode(jsonObj.getInt("error"));
                callback.onError(updateresponse.getErrorCode(), "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(ErrorMessages.ERROR_NETWORK, e.getMessage());
        }
    }

    @Override
    public void onError(int errorCode, Exception ex) {
        // Transport errors pass on the exception's message. The callback is used without a null
        // check in every path here, so it must be non-null.
        callback.onError(errorCode, ex.getMessage());
    }

}
