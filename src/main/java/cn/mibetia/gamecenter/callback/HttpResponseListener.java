package cn.mibetia.gamecenter.callback;

/**
 * 各协议返回结果的处理类，作为 ResponseCallback2 交给网络请求
 */
public interface HttpResponseListener extends ResponseCallback2 {
}
