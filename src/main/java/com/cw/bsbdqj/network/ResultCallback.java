package com.cw.bsbdqj.network;

import com.cw.app.model.BaseResponse;

/**
 * Callback receiving the result of an API request.
 */
public interface ResultCallback {

    /**
     * 服务器返回成功后需要回调的方法。
     */
    public void onSuccess(BaseResponse result);

    /**
     * 发生异常时需要回调的方法。
     */
    public void onError(int errorCode, String msg);
}
