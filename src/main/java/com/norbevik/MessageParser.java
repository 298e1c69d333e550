/*
 * Turns a server reply for a single push message into a PushBean and hands it, or an error code,
 * to the ResultCallback given at construction. The reply is URL-decoded, parsed as JSON, and its
 * status decides the path: 200 fills the bean from top-level fields, while any other status
 * forwards the reply's error code. Transport failures come through onFailure instead.
 */
package com.norbevik;

import android.content.Context;

import com.cw.app.model.PushBean;
import com.cw.bsbdqj.network.ResponseListener;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.app.util.DateUtils;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.JsonUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser implements ResponseListener {

    protected Context context;
    private ResultCallback callback;

    public MessageParser(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String ret, Object obj) {
        // When DateUtils.isEmpty reports the reply empty, nothing is parsed and neither callback
        // method runs, so a caller waiting on the result hears nothing.
        if (!DateUtils.isEmpty(ret)) {
            try {
                // Decoding turns %XX escapes into characters and each '+' into a space; if it
                // throws, the raw text is parsed unchanged.
                ret = URLDecoder.decode(ret, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsOB = new JSONObject(ret);
                int status = jsOB.getInt("status");
                PushBean bean = new PushBean();
                if (200 == status) {
                    bean.setMsgId(JsonUtils.getLong(jsOB, "msgid"));
                    bean.setTitle(JsonUtils.getString(jsOB, "title"));
                    bean.setContent(JsonUtils.getString(jsOB, "content"));
                    bean.setContentTypeId(JsonUtils.getInt(jsOB, "contenttypeid"));
                    bean.setPushTime(JsonUtils.getString(jsOB, "pushtime"));
                    bean.setImageUrl(JsonUtils.getString(jsOB, "imageurl"));
                    bean.setImageHeight(JsonUtils.getInt(jsOB, "imageheight"));
                    bean.setImageWidth(JsonUtils.getInt(jsOB, "imagewidth"));

                    callback.onSuccess(bean);
                } else {
                    // A non-200 reply without an error field makes getInt throw, which lands in
                    // the catch below and is reported as DATA_ERROR.
                    callback.onError(jsOB.getInt("error"), "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(ErrorCodes.DATA_ERROR, e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(int errorCode, Exception e) {
        if (callback != null) {
            callback.onError( errorCode, e.getMessage());
        }
    }
}
