/*
 * Shows a game list that loads further pages when the user stops scrolling with the loading footer
 * in view. Scroll callbacks record the last visible row, and when scrolling goes idle at the
 * footer the PageLoader is called. Its callbacks run the adapter's loadGames, and on the
 * end-of-data path they also remove the footer and mark GameCache busy. The loading flag keeps at
 * most one request in flight, and if GameCache is already busy at construction the list gets no
 * footer and never pages.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import cn.mibetia.gamecenter.adapter.GameListAdapter;
import cn.mibetia.gamecenter.api.GameCache;
import cn.mibetia.gamecenter.callback.ActionListener;
import cn.mibetia.gamecenter.callback.PageLoader;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.ResourceUtil;

//分页listview
public class PagedListView extends ListView implements AbsListView.OnScrollListener {

	private final String TAG = PagedListView.class.getSimpleName();

	private GameListAdapter adapter;
	private PageLoader listener = null;
	private LoadingFooter footer;

	/**
	 * True from the start of a page request until a callback clears it, and blocks new requests in
	 * the meantime.
	 */
	private boolean loading = false;
	/**
	 * Position of the last visible row, counting the footer; onScroll keeps it updated.
	 */
	private int lastVisibleItem;

	public PagedListView(Context context, PageLoader listener) {
		super(context);
		this.listener = listener;
		buildLayout(context);
	}

	public synchronized void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	private void buildLayout(Context context) {
		this.setBackgroundColor(Color.WHITE);
		this.setDividerHeight(0);
		this.setSelector(ResourceUtil.getDrawable(context,
				"ewangamecentersdk/ewan_fulltranslate.png"));
		this.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// Once GameCache is marked busy, lists built later get no footer and no scroll listener,
		// so onScrollStateChanged never fires for them.
		if (GameCache.getInstance().isBusy() == false) {
			footer = new LoadingFooter(context);
			this.addFooterView(footer);
			footer.setVisibility(View.VISIBLE);
			this.setOnScrollListener(this);
		}

		adapter = new GameListAdapter(context);
		this.setAdapter(adapter);
	}

	public void resetAdapter() {
		if (adapter != null)
			adapter.notifyChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, a first visible position of 15 with 6 visible rows gives 20.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Adapter rows sit at positions 0 to count-1 and the footer at count, so equality means
		// the footer is the last visible row. For example, with 20 games and rows 15 to 20
		// visible, 20 equals 20 and a load starts once scrolling stops.
		if (lastVisibleItem == adapter.getCount()
				&& scrollState == SCROLL_STATE_IDLE) {
			if (listener != null) {
				if (!loading) {
					loading = true;
					loadMore();
				}
			}
		}
	}

	private void loadMore() {
		listener.load(new ActionListener() {
			// 成功
			@Override
			public void onSuccess() {
				Logger.info(TAG, "load more list success");
				adapter.loadGames();
				adapter.notifyDataSetChanged();
				// If the footer is still the last visible row after the refresh, load again at
				// once, since no further scroll event would trigger it. The check runs once the
				// new rows are laid out, as that layout updates lastVisibleItem.
				post(new Runnable() {
					@Override
					public void run() {
						if (lastVisibleItem == adapter.getCount()) {
							loadMore();
						} else {
							loading = false;
						}
					}
				});
			}

			@Override
			public void onStart() {
				// 没有更多
				Logger.info(TAG, "load more list success---nor more");
				// On this path the final rows are loaded, the footer is removed, and GameCache is
				// marked busy, so lists created afterwards skip paging.
				adapter.loadGames();
				adapter.notifyDataSetChanged();
				removeFooterView(footer);
				loading = false;
				GameCache.getInstance().markBusy();
			}

			// 失败
			@Override
			public void onFinish() {
				Logger.info(TAG, "load more list failed");
				// Only the flag is reset, so the footer stays and the next idle scroll at the
				// footer tries again.
				loading = false;
			}
		});
	}
}
