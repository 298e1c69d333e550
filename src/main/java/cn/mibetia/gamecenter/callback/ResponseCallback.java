/*
 * Receives a request's outcome: a parsed response on success, or an error code and message.
 * onSuccess may receive null from SimpleHandler.
 */
package cn.mibetia.gamecenter.callback;

import cn.mibetia.gamecenter.response.BaseResponse;

/**
 * 请求结果返回监听
 */
public interface ResponseCallback {

    void onSuccess(BaseResponse response);
    void onError(int errorCode, String errorMessage);
}
