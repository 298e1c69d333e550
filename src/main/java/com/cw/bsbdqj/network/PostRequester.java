/*
 * Sends an HTTP request through HttpUtil.execute on a new thread for each call and reports the
 * outcome to a ResponseListener. post logs the target URL, fixes the method to POST and the state
 * object to null, then delegates to sendRequest. sendRequest returns immediately, so the
 * listener's callbacks run on the worker thread.
 */
package com.cw.bsbdqj.network;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.cw.app.util.DateUtils;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * 在后台线程中发送POST请求，并通过 {@link ResponseListener} 回调结果。
 */
public class PostRequester {

    public void post(Context context,
            String url,
            Map<String, String> params,
            String parameters, ResponseListener responseListener,
            String encoding, boolean encryption) {
        Logger.i("", "请求的url"+url);
        sendRequest(context, url, params, parameters, "POST", responseListener, null,
                encoding, encryption);
    }

    /**
     * A response that DateUtils.isEmpty reports as empty becomes SERVER_BUSY; any other text goes
     * to onSuccess with the state. The FileNotFoundException handler must stay ahead of the
     * IOException handler because it is a subclass; both yield ERROR_SERVER. NetworkErrorException
     * yields NETWORK_UNAVAILABLE.
     */
    public void sendRequest(final Context context, final String url,
            final Map<String, String> params, final String parameters,
            final String httpMethod, final ResponseListener listener,
            final Object state, final String encoding, final boolean encryption) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String responseStr = HttpUtil.execute(context, url, httpMethod, params,
                            parameters, encoding, encryption);
                    if (DateUtils.isEmpty(responseStr)) {
                        listener.onFailure(ErrorCodes.SERVER_BUSY,
                                new NullPointerException("服务器没有返回数据."));
                    } else {
                        listener.onSuccess(responseStr, state);
                    }
                } catch (FileNotFoundException e) {
                    listener.onFailure(ErrorCodes.ERROR_SERVER, e);
                } catch (IOException e) {
                    listener.onFailure(ErrorCodes.ERROR_SERVER, e);
                } catch (NetworkErrorException e) {
                    listener.onFailure(ErrorCodes.NETWORK_UNAVAILABLE, e);
                }
            }
        }.start();
    }

}
