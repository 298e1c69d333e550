/*
 * Carries a list of AppItem entries beside BaseResponse's status fields; the list is stored and
 * returned as passed.
 */
package cn.mibetia.gamecenter.response;

import cn.mibetia.gamecenter.model.AppItem;

import java.util.List;

public class ListResponseJ extends BaseResponse {
	private List<AppItem> list;

	public void setList(List<AppItem> list) {
		this.list = list;
	}

	public List<AppItem> getList() {
		return list;
	}
}
