package cn.mibetia.gamecenter.response;

/**
 * 信息流广告列表(110008)
 */
public class AdWeiboResponse extends WeiboResponse {
}
