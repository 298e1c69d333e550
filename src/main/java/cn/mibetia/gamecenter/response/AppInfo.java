/*
 * Gives the detail fields of AppInfoResponse the names the screens read; each getter returns the
 * matching inherited value unchanged, for example getImageUrls returns getTags and getStar returns
 * getScore.
 */
package cn.mibetia.gamecenter.response;

import java.util.List;

/**
 * 游戏详情，AppInfoResponse 的字段按界面使用的名字读取
 */
public class AppInfo extends AppInfoResponse {

	public String getPackageName() {
		return getPacketName();
	}

	public String getIconUrl() {
		return getUrl();
	}

	public double getStar() {
		return getScore();
	}

	public String getDownloadCount() {
		return getCount();
	}

	public String getBrief() {
		return getLabel();
	}

	public List<String> getImageUrls() {
		return getTags();
	}
}
