/*
 * Carries a list of GameInfo entries beside BaseResponse's status fields; the list is stored and
 * returned as passed.
 */
package cn.mibetia.gamecenter.response;

import cn.mibetia.gamecenter.launcher.GameInfo;

import java.util.List;

public class ListResponseB extends BaseResponse {
	private List<GameInfo> list;

	public void setList(List<GameInfo> list) {
		this.list = list;
	}

	public List<GameInfo> getList() {
		return list;
	}
}
