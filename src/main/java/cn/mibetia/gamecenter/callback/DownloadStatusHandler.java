/*
 * Handles a download request reply like the download handler, but reports failures with the
 * server's own error code. The URL-decoded reply is parsed as JSON. Status 200 sends a
 * DownloadResponse carrying downid, other statuses send the error field as the code, and JSON
 * failures send ERROR_NETWORK. Nothing is cached.
 */
package cn.mibetia.gamecenter.callback;

import android.content.Context;

import cn.mibetia.gamecenter.response.DownloadResponse;
import cn.mibetia.gamecenter.sdk.ErrorMessages;
import cn.mibetia.gamecenter.util.StringUtil;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载请求结果处理，失败时返回服务端错误码
 */
public class DownloadStatusHandler implements HttpResponseListener {

    private Context context;

    private ResponseCallback callback;

    public DownloadStatusHandler(Context context, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(String ret, Object obj) {

        // Blank input skips decoding. A decode exception is logged and the raw text is parsed.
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

            DownloadResponse download = new DownloadResponse();
            download.setStatus(status);

            if (200 == status) {

                // Only the id is filled in. Callers should read nothing else from the response on
                // success.
                download.setId(jsonObj.getInt("downid"));
                callback.onSuccess(download);

            } else {

                // Unlike the download handler, the error field becomes the callback code here. For
                // example, error 5 gives onError(5, "").
                download.setErrorCode(jsonObj.getInt("error"));
                callback.onError(download.getErrorCode(), "");
            }

        } catch (JSONException e1) {

            e1.printStackTrace();
            // A missing status, downid or error key all end up here as ERROR_NETWORK.
            callback.onError(ErrorMessages.ERROR_NETWORK, e1.getMessage());
        }

    }

    @Override
    public void onError(int errorCode, Exception ex) {
        callback.onError(errorCode, ex.getMessage());
    }
}
