/*
 * Sends an HTTP request, normally POST with an optional raw body, on a new background thread
 * through HttpRequest.request and reports to a ResponseCallback2 on that thread. Errors map to
 * 2001 for I/O failures, 2000 for no network and 1000 for an empty reply. A non-empty reply goes
 * to onResponse together with the state object.
 */
package cn.mibetia.gamecenter.net;

import android.accounts.NetworkErrorException;
import android.content.Context;

import cn.mibetia.gamecenter.callback.ResponseCallback2;
import cn.mibetia.gamecenter.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class AsyncHttpPost{

    public void post(final Context context, String url, final Map<String, String> params, final String parameter, final byte[] data,
                     final ResponseCallback2 listener, final String enc ,final boolean encryption, final boolean isBase64encode) {
        // post always passes the method "POST" and a null state. data, when non-null, becomes the
        // body and takes precedence over params and parameter.
        requestAsync(context, url, params, parameter, data,"POST", listener, null, enc, encryption, isBase64encode);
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
                             final byte[] data, final String httpMethod, final ResponseCallback2 listener,
                             final Object state, final String enc ,final boolean encryption, final boolean isBase64encode ) {
        // One new thread per call, so callbacks always arrive off the calling thread.
        new Thread() {
            public void run() {
                String resp = null;
                try {
                    resp = HttpRequest.request(context, url, httpMethod, params, parameter, data, enc, encryption, isBase64encode);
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
                // StringUtil.isEmpty decides the 1000 error here, so a reply made only of the
                // empty string never reaches onResponse.
                if (StringUtil.isEmpty(resp)) {
                    listener.onError(1000, new NullPointerException("服务器没有返回数据"));
                } else {
                    listener.onResponse(resp, state);
                }
            }
        }.start();
    }
}
