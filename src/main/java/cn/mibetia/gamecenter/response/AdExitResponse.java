package cn.mibetia.gamecenter.response;

/**
 * 退出广告列表(110009)
 */
public class AdExitResponse extends AdvertiseResponse {
}
