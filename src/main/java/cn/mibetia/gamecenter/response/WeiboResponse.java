package cn.mibetia.gamecenter.response;

/**
 * 信息流广告列表
 */
public class WeiboResponse extends ListResponseD {
}
