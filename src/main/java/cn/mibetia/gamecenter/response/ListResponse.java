package cn.mibetia.gamecenter.response;

/**
 * banner广告列表
 */
public class ListResponse extends ListResponseB {
}
