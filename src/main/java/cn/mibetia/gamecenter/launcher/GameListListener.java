/*
 * Receives loadGameList's result, where a null list signals any failure.
 */
package cn.mibetia.gamecenter.launcher;

import java.util.List;

public interface GameListListener {
	public void onGameListLoaded(List<GameInfo> gameInfos);
}
