/*
 * Reports only whether a request succeeded, for endpoints whose reply carries nothing besides a
 * status. The URL-decoded reply is parsed as JSON. Status 200 calls onSuccess with null, and any
 * other status calls onError with ERROR_TIMEOUT. Parse failures report ERROR_NETWORK.
 */
package cn.mibetia.gamecenter.callback;

import android.content.Context;

import cn.mibetia.gamecenter.sdk.ErrorMessages;
import cn.mibetia.gamecenter.util.StringUtil;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单无返回值类参数处理
 */
public class SimpleHandler implements HttpResponseListener {

    private Context context;

    private ResponseCallback callback;

    public SimpleHandler(Context context, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(String ret, Object obj) {

        // An empty reply skips decoding and fails parsing. A decode error is logged only.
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

            if (200 == status) {

                // No response object is built, so callbacks must accept null here.
                callback.onSuccess(null);

            } else {
                // The server's error field is not read. Every non-200 status is reported as
                // ERROR_TIMEOUT with an empty message.
                callback.onError(ErrorMessages.ERROR_TIMEOUT, "");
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
