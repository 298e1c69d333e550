/*
 * Carries a list of AppInfo entries from the server beside the status fields inherited from
 * BaseResponse.
 */
package cn.mibetia.gamecenter.response;

import cn.mibetia.gamecenter.model.AppInfo;

import java.util.List;

public class GameListResponse extends BaseResponse {

	private List<AppInfo> gameList;

	public List<AppInfo> getGameList() {
		return gameList;
	}

	public void setGameList(List<AppInfo> gameList) {
		this.gameList = gameList;
	}
}
