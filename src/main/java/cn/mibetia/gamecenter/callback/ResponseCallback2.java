/*
 * Receives one request's outcome: either the raw server text together with a state object, or an
 * error code with its exception.
 */
package cn.mibetia.gamecenter.callback;

/**
 * HTTP请求的原始返回监听：onResponse 收到服务器返回的字符串，onError 收到错误码和异常
 */
public interface ResponseCallback2 {

    void onResponse(String ret, Object state);

    void onError(int errorCode, Exception ex);
}
