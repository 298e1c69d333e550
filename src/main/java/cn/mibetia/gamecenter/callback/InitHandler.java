/*
 * Fetches the init content string from the server reply and caches it with GameCache.setInit
 * before handing a ContentResponse to the ResponseCallback. The reply is URL-decoded, parsed as
 * JSON and checked for status 200. Success reads content, a non-200 status forwards the server
 * error code, and JSON failures forward ERROR_NETWORK.
 */
package cn.mibetia.gamecenter.callback;

import android.content.Context;

import cn.mibetia.gamecenter.api.GameCache;
import cn.mibetia.gamecenter.response.ContentResponse;
import cn.mibetia.gamecenter.sdk.ErrorMessages;
import cn.mibetia.gamecenter.util.StringUtil;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取初始化内容
 */
public class InitHandler implements HttpResponseListener {

    private Context context;

    private ResponseCallback callback;

    public InitHandler(Context context, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(String ret, Object obj) {

        // Empty replies are not decoded, and they fail parsing as ERROR_NETWORK. A failed decode
        // is logged and the raw text is kept.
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

            ContentResponse initResponse = new ContentResponse();
            initResponse.setStatus(status);

            if (200 == status) {

                // content must be present. Without it, getString throws and the reply is treated
                // as ERROR_NETWORK with nothing cached.
                initResponse.setContent(jsonObj.getString("content"));
                // The cache is written first so that onSuccess can read the init content from
                // GameCache.
                GameCache.getInstance().setInit(context, initResponse);
                callback.onSuccess(initResponse);

            } else {

                // For example, status 401 with error 4 gives onError(4, "").
                initResponse.setErrorCode(jsonObj.getInt("error"));
                callback.onError(initResponse.getErrorCode(), "");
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
