/*
 * Handles the same vote reply shape as VoteParser but also reads sharenum, so the ShareBean passed
 * to the callback carries good, bad and share counts. A status of 200 is success; any other status
 * forwards the reply's error code, and unparsable JSON becomes DATA_ERROR.
 */
package com.norbevik;

import android.content.Context;

import com.cw.app.model.ShareBean;
import com.cw.bsbdqj.network.ResponseListener;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.app.util.DateUtils;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.JsonUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteShareParser implements ResponseListener {

    protected Context context;
    private ResultCallback callback;

    public VoteShareParser(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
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
        try {
            JSONObject jsonObj = new JSONObject(ret);
            int status = jsonObj.getInt("status");
            ShareBean share = new ShareBean();
            share.setStatus(status);
            if (200 == status) {// 通讯成功
                share.setGoodNum(JsonUtils.getInt(jsonObj, "goodnum"));
                share.setBadNum(JsonUtils.getInt(jsonObj, "badnum"));
                // The server field is sharenum while the setter is setShare; a rename on either
                // side must keep this mapping.
                share.setShare(JsonUtils.getInt(jsonObj, "sharenum"));
                callback.onSuccess(share);
            } else {
                share.setError(jsonObj.getInt("error"));
                callback.onError(share.getError(), "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(ErrorCodes.DATA_ERROR, e.getMessage());
        }
    }

    @Override
    public void onFailure(int errorCode, Exception e) {
        // Network-level errors skip parsing entirely and forward the caller's code with the
        // exception's message, unless no callback was supplied.
        if (callback != null) {
            callback.onError( errorCode, e.getMessage());
        }
    }
}
