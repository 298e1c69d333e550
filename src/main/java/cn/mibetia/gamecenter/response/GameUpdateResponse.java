/*
 * Exposes the list inherited from ListResponseJ as the apps that have updates.
 */
package cn.mibetia.gamecenter.response;

import cn.mibetia.gamecenter.model.AppItem;

import java.util.List;

/**
 * 游戏更新检查结果(110005)
 */
public class GameUpdateResponse extends ListResponseJ {

	public List<AppItem> getUpdateList() {
		return getList();
	}
}
