/*
 * Handles the reply to a download request. It extracts the download id into a DownloadResponse and
 * passes it to the ResponseCallback. The reply is URL-decoded and parsed as JSON. On status 200
 * the id is read, otherwise a fixed code is reported, and parse failures map to ERROR_NETWORK.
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
 * 下载请求结果处理，返回下载id
 */
public class DownloadHandler implements HttpResponseListener {

    private Context context;

    private ResponseCallback callback;

    public DownloadHandler(Context context, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(String ret, Object obj) {

        // An empty reply is not decoded and then fails parsing as ERROR_NETWORK.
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

                // A missing downid throws and is reported as ERROR_NETWORK, not as success.
                download.setId(jsonObj.getInt("downid"));
                callback.onSuccess(download);

            } else {
                // The server's error number travels as the message text, and the code is fixed at
                // -100. For example, error 5 gives onError(-100, "5").
                callback.onError(-100, String.valueOf(jsonObj.getInt("error")));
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
