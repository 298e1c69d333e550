/*
 * Runs an HTTP GET on a new background thread through HttpRequest.request and reports the result
 * to a ResponseCallback2 on that same thread. Failures map to numeric codes: 2001 for I/O errors,
 * 2000 when HttpRequest finds no network, and 1000 when the reply text is empty. Otherwise the
 * reply and the state object go to onResponse.
 */
package cn.mibetia.gamecenter.net;

import android.accounts.NetworkErrorException;
import android.content.Context;

import cn.mibetia.gamecenter.callback.ResponseCallback2;
import cn.mibetia.gamecenter.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class AsyncHttpGet {

    public void get(final Context context, String url, final Map<String, String> params, final String parameter,
                    final ResponseCallback2 listener, final String enc, final boolean encryption, final boolean isBase64encode ) {
        // get sends no body and passes a null state, so onResponse receives null as its second
        // argument for calls made this way.
        requestAsync(context, url, params, parameter, "GET", listener, null, enc, encryption, isBase64encode);
    }

    /**
     * 启动线程执行HTTP请求，将HTTP的返回字符串，传给指定的监听器
     * @param context     Context
     * @param httpMethod 只支持 GET/POST
     * @param url        请求地址
     * @param params     请求参数
     * @param state      执行状态，也会交给监听器onResponse
     */
    public void requestAsync(final Context context, final String url, final Map<String, String> params, final String parameter,
                             final String httpMethod, final ResponseCallback2 listener, final Object state, final String enc,
                             final boolean encryption, final boolean isBase64encode ) {
        // Each call starts its own new thread, so listener callbacks never run on the caller's
        // thread.
        new Thread() {
            public void run() {
                String resp = null;
                try {
                    resp = HttpRequest.request(context, url, httpMethod, params, parameter, null, enc, encryption, isBase64encode);
                } catch (FileNotFoundException e) {
                    listener.onError(2001, e);
                    return;
                } catch (IOException e) {
                    listener.onError(2001, e);
                    return;
                } catch (NetworkErrorException e) {
                    listener.onError(2000, e);
                    return;
                }
                if (StringUtil.isEmpty(resp)) {
                    listener.onError(1000, new NullPointerException("服务器没有返回数据"));
                } else {
                    listener.onResponse(resp, state);
                }
            }
        }.start();
    }
}
