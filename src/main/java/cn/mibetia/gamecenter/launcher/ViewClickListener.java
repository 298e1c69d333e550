/*
 * Receives checkGameCenterState's result: a new banner view, or null on failure.
 */
package cn.mibetia.gamecenter.launcher;

import android.view.View;

public interface ViewClickListener {
	public void onViewClick(View viewCreated);
}
