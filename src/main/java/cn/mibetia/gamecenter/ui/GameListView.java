/*
 * Sets up a ListView in code with a 2 dp divider and the ewan_fulltranslate drawable as both
 * divider and selector, and binds it to a DownloadListAdapter2 created from the same context.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.mibetia.gamecenter.adapter.DownloadListAdapter2;
import cn.mibetia.gamecenter.util.DensityUtil;
import cn.mibetia.gamecenter.util.ResourceUtil;

public class GameListView extends ListView {
	private DownloadListAdapter2 adapter;

	public GameListView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Forwards to the adapter created in initView. The constructor always runs initView, so the
	 * adapter is set on any constructed instance, and synchronized makes concurrent callers on
	 * this view wait their turn.
	 */
	public synchronized void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	public void initView(Context context) {
		setDividerHeight(DensityUtil.dip2px(context, 2));
		setDivider(ResourceUtil.getDrawable(context, "ewangamecentersdk/ewan_fulltranslate.png"));
		setSelector(ResourceUtil.getDrawable(context, "ewangamecentersdk/ewan_fulltranslate.png"));
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT));
		adapter = new DownloadListAdapter2(context);
		setAdapter(adapter);
	}
}
