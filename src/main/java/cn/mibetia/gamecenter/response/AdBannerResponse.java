package cn.mibetia.gamecenter.response;

/**
 * banner广告列表(110007)
 */
public class AdBannerResponse extends ListResponse {
}
