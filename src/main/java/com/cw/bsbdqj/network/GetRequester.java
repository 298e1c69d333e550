/*
 * Sends an HTTP request through HttpUtil.execute on a new thread for each call and reports the
 * outcome to a ResponseListener. get fixes the method to GET and the state object to null, then
 * delegates to sendRequest. sendRequest returns immediately, so callbacks run on the worker
 * thread, not on the caller's thread.
 */
package com.cw.bsbdqj.network;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.cw.app.util.DateUtils;
import com.cw.app.util.ErrorCodes;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * 在后台线程中发送GET请求，并通过 {@link ResponseListener} 回调结果。
 */
public class GetRequester {

    public void get(final Context context,
            final String url,
            final Map<String, String> params,
            final String parameters, ResponseListener responseListener,
            final String encoding,
            final boolean encryption) {
        sendRequest(context, url, params, parameters, "GET", responseListener, null,
                encoding, encryption);
    }

    /**
     * An empty response, as judged by DateUtils.isEmpty, is reported as SERVER_BUSY; otherwise the
     * text and state go to onSuccess. FileNotFoundException is caught before IOException because
     * it is a subclass of it; both map to ERROR_SERVER. NetworkErrorException maps to
     * NETWORK_UNAVAILABLE.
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
