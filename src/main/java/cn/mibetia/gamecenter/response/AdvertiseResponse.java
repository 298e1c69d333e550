package cn.mibetia.gamecenter.response;

/**
 * 退出广告列表
 */
public class AdvertiseResponse extends ListResponseC {
}
