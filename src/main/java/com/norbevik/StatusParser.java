/*
 * Reduces a server reply to its status code: 200 hands the callback a BaseResponse carrying only
 * the status, and any other status forwards the reply's error code. The reply is URL-decoded
 * first, and a reply that is not JSON or lacks the needed fields is reported as DATA_ERROR.
 */
package com.norbevik;

import android.content.Context;

import com.cw.app.model.BaseResponse;
import com.cw.bsbdqj.network.ResponseListener;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.app.util.DateUtils;
import com.cw.app.util.ErrorCodes;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusParser implements ResponseListener {

    protected Context context;
    private ResultCallback callback;

    public StatusParser(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String ret, Object obj) {
        if (!DateUtils.isEmpty(ret)) {
            try {
                // If decoding throws, the undecoded text is parsed as is; an empty reply skips
                // decoding and then fails to parse.
                ret = URLDecoder.decode(ret, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject jsonObj = new JSONObject(ret);
            int status = jsonObj.getInt("status");
            BaseResponse response = new BaseResponse();
            response.setStatus(status);
            if (200 == status) {// 通讯成功
                callback.onSuccess(response);
            } else {
                response.setError(jsonObj.getInt("error"));
                callback.onError(response.getError(), "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(ErrorCodes.DATA_ERROR, e.getMessage());
        }
    }

    @Override
    public void onFailure(int errorCode, Exception e) {
        // Transport errors pass straight through with the exception's message; nothing is reported
        // when no callback was given.
        if (callback != null) {
            callback.onError( errorCode, e.getMessage());
        }
    }
}
