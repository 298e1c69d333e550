/*
 * Turns a paged list reply into a WeiboListResponse of WeiBo items and reports it to the callback.
 * onSuccess URL-decodes the reply, then, while holding the class lock, copies this parser's
 * content type into the shared static field and calls parseWeiboList, which stamps that type on
 * each item. Because the static field is shared, the lock keeps two parsers from interleaving the
 * set and the parse. Status 200 goes to onSuccess, any other status goes to onError with the
 * reply's error code, and any exception goes to DATA_ERROR.
 */
package com.norbevik;

import android.content.Context;

import com.cw.app.model.WeiBo;
import com.cw.app.model.WeiboListResponse;
import com.cw.bsbdqj.network.ResponseListener;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.app.util.DateUtils;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.JsonUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboListParser implements ResponseListener {

    /**
     * This is static, so all instances share it. The most recent constructor call, or each
     * parser's onSuccess before it parses, sets the type that parseWeiboList stamps on every item.
     */
    private static int contentType;
    /**
     * Kept per instance so onSuccess can restore its own type into the static field, which a later
     * constructor may have overwritten.
     */
    private final int ownContentType;
    protected Context context;
    private ResultCallback callback;

    public WeiboListParser(Context context, int _contenttype, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        contentType = _contenttype;
        this.ownContentType = _contenttype;
    }

    @Override
    public void onSuccess(String ret, Object obj) {
        if (!DateUtils.isEmpty(ret)) {
            try {
                ret = URLDecoder.decode(ret, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        WeiboListResponse news;
        try {
            // The callback runs after the lock is released, so a slow callback does not block
            // other parsers.
            synchronized (WeiboListParser.class) {
                contentType = ownContentType;
                news = parseWeiboList(ret);
            }
            if (news.getStatus() == 200) {
                callback.onSuccess(news);
            } else {
                callback.onError(news.getError(), "");
            }
        } catch (Exception e) {
            // Any exception from parsing, not just JSONException, ends here as DATA_ERROR with its
            // message; unlike the other parsers, nothing is printed.
            callback.onError(ErrorCodes.DATA_ERROR, e.getMessage());
        }
    }


    /**
     * 解析微博列表数据
     */
    public static WeiboListResponse parseWeiboList(String result) throws JSONException {
        // Callers outside onSuccess get whatever type the last constructor or onSuccess left in
        // contentType, because this method does not set it.
        JSONObject jsonObj = new JSONObject(result);
        int status = jsonObj.getInt("status");
        WeiboListResponse news = new WeiboListResponse();
        news.setStatus(status);
        if (200 == status) {
            ArrayList<WeiBo> weiBos = new ArrayList<>();
            news.setPageTotal(JsonUtils.getInt(jsonObj, "pagetotal"));


            String sharURL = JsonUtils.getString(jsonObj, "appdiscriptionurl");
            news.setAppUrl(sharURL);

            // Unlike the length check below, a missing weibo array throws JSONException, so a 200
            // reply without it fails.
            JSONArray array = jsonObj.getJSONArray("weibo");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    WeiBo weibo = new WeiBo();
                    JSONObject photoOjb = array.getJSONObject(i);
                    weibo.setWeiboId(JsonUtils.getLong(photoOjb, "weiboid"));
                    weibo.setPublishId(JsonUtils.getLong(photoOjb, "publishid"));
                    weibo.setHotRandomNum(JsonUtils.getLong(photoOjb, "hotrandomnum"));
                    weibo.setContent(JsonUtils.getString(photoOjb, "content"));
                    weibo.setImage(JsonUtils.getString(photoOjb, "image"));
                    weibo.setDateTime(JsonUtils.getString(photoOjb, "datetime"));
                    weibo.setGoodNum(JsonUtils.getInt(photoOjb, "goodnum"));
                    weibo.setBadNum(JsonUtils.getInt(photoOjb, "badnum"));
                    weibo.setGoodFlag(JsonUtils.getBoolean(photoOjb, "goodflag"));
                    weibo.setDoType(JsonUtils.getInt(photoOjb, "dotype"));
                    weibo.setFavoriteFlag(JsonUtils.getBoolean(photoOjb, "favoriteflage"));
                    weibo.setType(contentType);

                    weibo.setImageSmall(JsonUtils.getString(photoOjb, "smallimagurl"));
                    weibo.setSmallWidth(JsonUtils.getInt(photoOjb, "smallimagewidth"));
                    weibo.setSmallHeight(JsonUtils.getInt(photoOjb, "smallimageheight"));
                    weibo.setShareCount(JsonUtils.getInt(photoOjb,"sharecount"));
                    weiBos.add(weibo);
                }
            }
            news.setWeiBos(weiBos);
            // The decoded reply text is kept on the response alongside the parsed items, but only
            // on the success path.
            news.setResult(result);
        } else {
            news.setError(jsonObj.getInt("error"));
        }
        return news;
    }

    @Override
    public void onFailure(int errorCode, Exception e) {
        if (callback != null) {
            callback.onError( errorCode, e.getMessage());
        }
    }
}
