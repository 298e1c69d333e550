package com.cw.bsbdqj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.cw.resources.R;
import com.cw.app.util.DensityUtil;

/**
 * ListView with a pull-down refresh header and a pull-up load-more footer. It is its own scroll
 * listener and forwards events to the one given to setOnScrollListener.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private float lastY = -1; // save event y
	private Context context;
	private Scroller scroller; // used for scroll back
	private OnScrollListener scrollListener; // user's scroll listener

	// the interface to trigger refresh and load more.
	private XListViewListener xListViewListener;

	// -- header view
	private XListViewHeader headerView;
	// header view content, use it to calculate the Header's height. And hide it
	// when disable pull refresh.
	private RelativeLayout headerContentLayout;
	private TextView headerTimeView;
	private int headerHeight; // header view's height
	private boolean pullRefreshEnabled = true; // enable or disable pull down
												// refresh feature.
	private boolean headerRefreshing = false;
	private boolean footerAdded = false;

	// -- footer view
	private XListViewFooter footerView;
	private boolean pullLoadEnabled; // enable or disable pull up load more
										// feature.
	private boolean footerLoading;
	private int totalItemCount; // total count of ListView's items.

	// for scroller, scroll back from header or footer.
	private static final int HEADER_MODE = 0;
	private static final int FOOTER_MODE = 1;
	private int scrollMode;

	private static final int SCROLL_DURATION = 400; // scroll back duration
	private static final int FOOTER_TRIGGER_HEIGHT = 50; // 上拉刷新触发加载更多的高度
	/**
	 * Finger movement is divided by this; a 90px drag changes the header or footer by 50px.
	 */
	private static final float OFFSET_RATIO = 1.8f; // support iOS like pull
													// feature.

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Uses super because the override below only stores the caller's listener.
		super.setOnScrollListener(this);

		// init header view
		headerView = new XListViewHeader(context);
		headerContentLayout = (RelativeLayout) headerView
				.findViewById(R.id.xlistview_header_content);
		headerTimeView = (TextView) headerView
				.findViewById(R.id.xlistview_header_time);
		addHeaderView(headerView);

		// init footer view
		footerView = new XListViewFooter(context);

		// init header height
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// headerHeight stays 0 until this first layout, and the listener is
						// removed afterwards, so later size changes are not picked up.
						headerHeight = headerContentLayout.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// make sure the footer view is only added once.
		if (footerAdded == false) {
			// The footer is added before super.setAdapter, and the flag stops repeated setAdapter
			// calls from adding it twice.
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * enable or disable pull down refresh feature.
	 *
	 * @param enable
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (!pullRefreshEnabled) { // disable, hide the content
			headerContentLayout.setVisibility(View.INVISIBLE);
		} else {
			headerContentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * show the header and put it into refreshing state.
	 */
	public void triggerHeaderRefresh() {
		// Shows 60dp of header. resetHeader scrolls it to headerHeight only if 60dp is taller;
		// otherwise it leaves it as is.
		int offsetY=DensityUtil.dipToPx(context, 60);
		headerView.setVisiableHeight(offsetY);
		headerRefreshing = true;
		headerView.setState(2); // refreshing
		resetHeader();
	}

	/**
	 * enable or disable pull up load more feature.
	 *
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footerView.hide();
			footerView.setOnClickListener(null);
		} else {
			footerLoading = false;
			footerView.show();
			footerView.setState(0);
			// both "pull up" and "click" will invoke load more.
			footerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * stop refresh, reset header view.
	 */
	public void stopRefresh() {
		if (headerRefreshing == true) {
			headerRefreshing = false;
			resetHeader();
		}
	}

	/**
	 * stop load more, reset footer view.
	 */
	public void stopLoadMore() {
		if (footerLoading == true) {
			footerLoading = false;
			footerView.setState(0);
		}
	}

	/**
	 * set last refresh time
	 *
	 * @param time
	 */
	public void setRefreshTime(String time) {
		headerTimeView.setText(time);
	}

	private void notifyScrollUpdate() {
		if (scrollListener instanceof OnScrollUpdateListener) {
			OnScrollUpdateListener listener = (OnScrollUpdateListener) scrollListener;
			listener.onScrollUpdate(this);
		}
	}

	/**
	 * delta adds to the visible height. While not refreshing, state becomes 1 past headerHeight
	 * and 0 below it.
	 */
	private void updateHeader(float delta) {
		headerView.setVisiableHeight((int) delta
				+ headerView.getVisiableHeight());
		if (pullRefreshEnabled && !headerRefreshing) { // 未处于刷新状态，更新头部状态
			if (headerView.getVisiableHeight() > headerHeight) {
				headerView.setState(1);
			} else {
				headerView.setState(0);
			}
		}
		// Keeps the list pinned at the top while the header grows.
		setSelection(0); // scroll to top each time
	}

	/**
	 * reset header view's height.
	 */
	private void resetHeader() {
		// Animates to headerHeight when refreshing and pulled past it, and to 0 otherwise. For
		// example, refreshing at 180px with headerHeight 120 scrolls by -60.
		int height = headerView.getVisiableHeight();
		if (height == 0) // not visible.
			return;
		// refreshing and header isn't shown fully. do nothing.
		if (headerRefreshing && height <= headerHeight) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (headerRefreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}
		scrollMode = HEADER_MODE;
		scroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);
		invalidate();
	}

	private void updateFooter(float delta) {
		// The footer pull is kept as its bottom margin; state becomes 1 above 50px and 0
		// otherwise.
		int height = footerView.getBottomMargin() + (int) delta;
		if (pullLoadEnabled && !footerLoading) {
			if (height > FOOTER_TRIGGER_HEIGHT) {
				footerView.setState(1);
			} else {
				footerView.setState(0);
			}
		}
		footerView.setBottomMargin(height);
	}

	private void resetFooter() {
		int bottomMargin = footerView.getBottomMargin();
		// Only a positive margin is animated back to 0.
		if (bottomMargin > 0) {
			scrollMode = FOOTER_MODE;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		footerLoading = true;
		footerView.setState(2); // loading
		if (xListViewListener != null) {
			xListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 means no gesture is tracked. Seeding it here makes a MOVE without a DOWN give delta
		// 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header branch wins when both the first and last items are visible.
			// totalItemCount comes from onScroll and counts header and footer too.
			if (getFirstVisiblePosition() == 0
					&& (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
				// the first item is showing, header has shown or pull down.
				updateHeader(deltaY / OFFSET_RATIO);
				notifyScrollUpdate();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footerView.getBottomMargin() > 0 || deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				updateFooter(-deltaY / OFFSET_RATIO);
			}
			break;
		default:
			// UP, CANCEL and every other action end the gesture.
			lastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (pullRefreshEnabled
						&& headerView.getVisiableHeight() > headerHeight) {
					headerRefreshing = true;
					headerView.setState(2); // refreshing
					if (xListViewListener != null) {
						xListViewListener.onRefresh();
					}
				}
				resetHeader();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				// invoke load more.
				if (pullLoadEnabled
						&& footerView.getBottomMargin() > FOOTER_TRIGGER_HEIGHT) {
					startLoadMore();
				}
				resetFooter();
			}
			break;
		}
		// super still gets every event, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * Sets the same flag as setPullRefreshEnable but leaves header visibility unchanged.
	 */
	public void setHeadPauseRefresh(boolean mEnablePauseRefresh) {
		pullRefreshEnabled = mEnablePauseRefresh;
	}

	@Override
	public void computeScroll() {
		// Drives whichever view scrollMode names. A new startScroll in the other mode replaces the
		// running animation.
		if (scroller.computeScrollOffset()) {
			if (scrollMode == HEADER_MODE) {
				headerView.setVisiableHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyScrollUpdate();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stores the listener; the real scroll listener stays this view.
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public void setXListViewListener(XListViewListener l) {
		xListViewListener = l;
	}

	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onScrollUpdate when the header or footer scrolls.
	 */
	public interface OnScrollUpdateListener extends OnScrollListener {
		public void onScrollUpdate(View view);
	}

	/**
	 * implements this interface to get refresh/load more event.
	 */
	public interface XListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** Other names the callers give to XListViewListener. */
	public interface OnRefreshListener extends XListViewListener {}

	public interface IXListViewListener extends XListViewListener {}
}
