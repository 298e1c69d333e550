package com.cw.bsbdqj.network;

/**
 * Callback receiving a plain string response.
 */
public interface StringCallback {

    /**
     * 服务器返回成功后需要回调的方法，针对非标准型协议头的返回结果 。
     */
    public void onResponse(String response);
}
