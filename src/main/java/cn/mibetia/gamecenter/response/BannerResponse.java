/*
 * Carries a list of banner resource references beside the status fields inherited from
 * BaseResponse.
 */
package cn.mibetia.gamecenter.response;

import cn.mibetia.gamecenter.model.ResourceRef;

import java.util.List;

public class BannerResponse extends BaseResponse {
	private List<ResourceRef> bannerList;

	public List<ResourceRef> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<ResourceRef> bannerList) {
		this.bannerList = bannerList;
	}
}
