/*
 * Builds an AdWeiboResponse from the Weibo image-ad reply, caches it through GameCache.setWeibo
 * and reports it to the ResponseCallback. The raw string is URL-decoded, parsed as JSON and
 * checked for status 200. Success maps each record to a GameInfo, including an ad title that the
 * other ad handlers do not read. A non-200 status forwards the server's error code, and a JSON
 * failure forwards ERROR_NETWORK with the exception text.
 */
package cn.mibetia.gamecenter.callback;

import android.content.Context;

import cn.mibetia.gamecenter.api.GameCache;
import cn.mibetia.gamecenter.launcher.GameInfo;
import cn.mibetia.gamecenter.response.AdWeiboResponse;
import cn.mibetia.gamecenter.sdk.ErrorMessages;
import cn.mibetia.gamecenter.util.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取微博图片广告列表
 */
public class AdWeiboHandler implements HttpResponseListener {

    /**
     * Used only for the cache write on success.
     */
    private Context context;

    private ResponseCallback callback;

    public AdWeiboHandler(Context context, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(String ret, Object obj) {

        // Empty input is left undecoded and then fails parsing, ending as ERROR_NETWORK. A decode
        // exception is swallowed after logging.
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

            AdWeiboResponse adweiboResponse = new AdWeiboResponse();
            adweiboResponse.setStatus(status);

            // Any status other than 200, even another 2xx value, goes to the error branch.
            if (200 == status) {

                JSONArray itemlist = jsonObj.getJSONArray("record");

                List<GameInfo> adweiboList = new ArrayList<>();

                // One record lacking a key, for example adstitle, fails the entire response rather
                // than skipping that record.
                for (int i = 0; i < itemlist.length(); ++i) {

                    GameInfo item = new GameInfo();
                    JSONObject itemObj = itemlist.getJSONObject(i);

                    item.setGameId(itemObj.getString("adsid"));
                    item.setBannerUrl(itemObj.getString("imageurl"));
                    item.setIconUrl(itemObj.getString("downloadurl"));
                    item.setType(itemObj.getInt("totype"));
                    item.setPlatform(itemObj.getInt("gameid"));
                    item.setAppId(itemObj.getString("packetid"));
                    item.setPackageName(itemObj.getString("packetname"));
                    item.setId(itemObj.getInt("mid"));
                    // adstitle is required here. A record without it throws, even though the other
                    // ad endpoints never read it.
                    item.setTitle(itemObj.getString("adstitle"));
                    item.setName(itemObj.getString("gamename"));

                    item.setWidth(itemObj.getInt("imgw"));
                    item.setHeight(itemObj.getInt("imgh"));

                    adweiboList.add(item);
                }

                adweiboResponse.setList(adweiboList);
                // The list is stored before the caller is told, so a read from GameCache inside
                // onSuccess returns this response.
                GameCache.getInstance().setWeibo(context, adweiboResponse);
                callback.onSuccess(adweiboResponse);

            } else {

                // The server's error value becomes the callback code, and the message is left
                // empty.
                adweiboResponse.setErrorCode(jsonObj.getInt("error"));
                callback.onError(adweiboResponse.getErrorCode(), "");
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
