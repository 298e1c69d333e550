/*
 * Lays out adapter items in columnCount equal-width columns, each new item going under the column
 * whose bottom is currently highest, and scrolls them by touch drag and fling. Placement is lazy:
 * placeNext measures one item at a time and records its column, top and height in placed, while
 * columnBottoms holds the next free top of each column. Both are reset together on a width change,
 * a new adapter, invalidated data or a shrunk data set. layoutItems is the one place that clamps
 * scrollY, places items down to the screen bottom, recycles off-screen views and lays out the
 * rest; drags, flings, selection and data changes all end in it. Views pass between shown, the
 * scrap pool keyed by view type and the adapter's convertView.
 */
package com.cw.bsbdqj.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.cw.resources.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Vertically scrolling grid whose items keep their own heights: each item goes under the column
 * that is the shortest so far. Only the items on screen hold views; the others' views are reused.
 * The scroll listener gets null as its view.
 */
public class StaggeredGridView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int columnCount = 2;
	private int itemMargin;
	/** Column, top and height of each placed item, in content coordinates. */
	private final ArrayList<int[]> placed = new ArrayList<int[]>();
	/**
	 * Next free top per column in content coordinates, including the trailing itemMargin after
	 * each item; resetPlacement sizes it to columnCount, so it is empty until the first reset.
	 */
	private int[] columnBottoms = new int[0];
	/**
	 * Width the current placement was made for; onLayout compares it with getWidth and throws the
	 * placement away on a change.
	 */
	private int placedWidth = -1;
	/** Views on screen, by position. */
	private final SparseArray<View> shown = new SparseArray<View>();
	/** Views out of use, by item view type. */
	private final SparseArray<ArrayList<View>> scrap = new SparseArray<ArrayList<View>>();
	/**
	 * Content offset of the viewport's top; layoutItems keeps it at 0 or more, and at most the
	 * content end once every item is placed.
	 */
	private int scrollY;
	/**
	 * Position to bring to the top at the next layout, or -1 for none.
	 */
	private int pendingSelection = -1;

	private AbsListView.OnScrollListener scrollListener;
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop, minFlingVelocity, maxFlingVelocity;
	private float lastY;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Appended items keep the places of the ones before; the views on screen are bound
			// again.
			if (adapter.getCount() < placed.size()) {
				resetPlacement();
			}
			// Recycling before requestLayout makes layoutItems call getView again for every
			// visible position, so changed item data is shown.
			recycleShown();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Views are recycled before the places are cleared; views at positions now past
			// getCount are dropped instead of scrapped.
			recycleShown();
			resetPlacement();
			requestLayout();
		}
	};

	/**
	 * One animation frame of a fling: moves the content to the scroller's current offset through
	 * layoutItems, which clamps scrollY at either end of the content.
	 */
	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				moveContent(scroller.getCurrY() - scrollY);
				// If layoutItems clamped scrollY it no longer equals the scroller's value, meaning
				// the content hit its top or end, so the fling stops there; otherwise the next
				// frame is posted.
				if (scrollY == scroller.getCurrY()) {
					postOnAnimation(this);
					return;
				}
				scroller.abortAnimation(); // reached an end
			}
			// Reached when the scroller finished on its own or was aborted, for example by a
			// touch-down that stopped the fling.
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	};

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
			// column_count wins over numColumns, and a count given for the current orientation
			// overrides both.
			columnCount = a.getInteger(R.styleable.StaggeredGridView_column_count,
					a.getInteger(R.styleable.StaggeredGridView_numColumns, columnCount));
			boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			columnCount = a.getInteger(landscape ? R.styleable.StaggeredGridView_column_count_landscape
					: R.styleable.StaggeredGridView_column_count_portrait, columnCount);
			itemMargin = a.getDimensionPixelSize(R.styleable.StaggeredGridView_item_margin, 0);
			setPadding(a.getDimensionPixelSize(R.styleable.StaggeredGridView_grid_paddingLeft, getPaddingLeft()),
					a.getDimensionPixelSize(R.styleable.StaggeredGridView_grid_paddingTop, getPaddingTop()),
					a.getDimensionPixelSize(R.styleable.StaggeredGridView_grid_paddingRight, getPaddingRight()),
					a.getDimensionPixelSize(R.styleable.StaggeredGridView_grid_paddingBottom, getPaddingBottom()));
			a.recycle();
		}
		// At least one column, since columnWidth divides by columnCount and placeNext reads
		// columnBottoms[0].
		columnCount = Math.max(1, columnCount);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		scroller = new Scroller(context);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		// Views of the old adapter go to scrap before it is unregistered, and the whole scrap is
		// then cleared, so no view bound by the old adapter reaches the new one as a convertView.
		if (adapter != null) {
			recycleShown();
			adapter.unregisterDataSetObserver(observer);
		}
		scrap.clear();
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		resetPlacement();
		scrollY = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls the item to the top; a position past the last item scrolls to the end. */
	@Override
	public void setSelection(int position) {
		// Negative positions become 0; layoutItems clamps the rest against getCount and clears the
		// request.
		pendingSelection = Math.max(0, position);
		requestLayout();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A new width changes the column width and so every measured height; shown views and
		// places are thrown away and redone.
		if (getWidth() != placedWidth) {
			recycleShown();
			resetPlacement();
		}
		layoutItems();
	}

	/**
	 * Integer width shared by all columns: width 1000, paddings 20 each, itemMargin 10 and 3
	 * columns give (1000 - 40 - 20) / 3 = 313, and the leftover pixel stays unused at the right.
	 */
	private int columnWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight() - itemMargin * (columnCount - 1)) / columnCount;
	}

	/**
	 * Starts every column at the top padding and records the width the new placement is for.
	 */
	private void resetPlacement() {
		placed.clear();
		columnBottoms = new int[columnCount];
		Arrays.fill(columnBottoms, getPaddingTop());
		placedWidth = getWidth();
	}

	/**
	 * Overlap of the item's span with the viewport [scrollY, scrollY + height): with scrollY 300
	 * and height 800, an item with top 1100 is off screen, while one with top 250 and height 60 is
	 * on it.
	 */
	private boolean onScreen(int[] item) {
		return item[1] < scrollY + getHeight() && item[1] + item[2] > scrollY;
	}

	/** Places items down to the bottom of the screen, keeps the scroll in range, shows the items on screen. */
	private void layoutItems() {
		if (adapter == null || getWidth() == 0) {
			return;
		}
		int count = adapter.getCount();
		// A selection places items up to its position so its top is known, and that top goes to
		// the top padding. A position past the last item sets scrollY to Integer.MAX_VALUE / 2,
		// which makes the next loop place every item and the clamp below pull scrollY back to the
		// content end.
		if (pendingSelection >= 0 && count > 0) {
			int target = Math.min(pendingSelection, count - 1);
			while (placed.size() <= target) {
				placeNext();
			}
			scrollY = pendingSelection < count ? placed.get(target)[1] - getPaddingTop() : Integer.MAX_VALUE / 2;
		}
		pendingSelection = -1;
		scrollY = Math.max(0, scrollY);
		// Places items until every column reaches the bottom of the viewport, so a gap under any
		// column gets filled, or until all items are placed.
		while (placed.size() < count && min(columnBottoms) < scrollY + getHeight()) {
			placeNext();
		}
		// Only with every item placed is the content end known: the tallest column bottom, minus
		// the margin added after its last item, plus the bottom padding. Column bottoms 530 and
		// 610, margin 10, bottom padding 20 and height 400 cap scrollY at 610 - 10 + 20 - 400 =
		// 220.
		if (placed.size() == count) {
			int maxBottom = 0;
			for (int bottom : columnBottoms) {
				maxBottom = Math.max(maxBottom, bottom);
			}
			scrollY = Math.min(scrollY, Math.max(0, maxBottom - itemMargin + getPaddingBottom() - getHeight()));
		}
		// Walks backwards because removeAt shifts the later indices; positions beyond placed come
		// from a data set that shrank.
		for (int i = shown.size() - 1; i >= 0; i--) {
			int position = shown.keyAt(i);
			if (position >= placed.size() || !onScreen(placed.get(position))) {
				recycle(position, shown.valueAt(i));
				shown.removeAt(i);
			}
		}
		int first = -1, last = -1;
		int width = columnWidth();
		// Scans all placed items from the top for the on-screen ones; views already shown are only
		// moved, and missing ones are bound and added without requesting another layout.
		for (int position = 0; position < placed.size(); position++) {
			int[] item = placed.get(position);
			if (!onScreen(item)) {
				continue;
			}
			if (first < 0) {
				first = position;
			}
			last = position;
			View child = shown.get(position);
			if (child == null) {
				child = obtainView(position);
				addViewInLayout(child, -1, child.getLayoutParams(), true);
				shown.put(position, child);
			}
			// Column 2 with width 313 and margin 10 starts at paddingLeft + 2 * 323.
			int left = getPaddingLeft() + item[0] * (width + itemMargin);
			child.layout(left, item[1] - scrollY, left + width, item[1] - scrollY + item[2]);
		}
		invalidate();
		if (scrollListener != null) {
			// The view argument is null; with nothing on screen the first visible item is reported
			// as 0 and the visible count as 0.
			scrollListener.onScroll(null, Math.max(first, 0), first < 0 ? 0 : last - first + 1, count);
		}
	}

	/**
	 * Smallest value; needs a non-empty array, which a columnCount of at least 1 gives after
	 * resetPlacement.
	 */
	private static int min(int[] values) {
		int min = values[0];
		for (int value : values) {
			min = Math.min(min, value);
		}
		return min;
	}

	/** Measures the next item and puts it under the shortest column. */
	private void placeNext() {
		int position = placed.size();
		// Picks the leftmost of the shortest columns, as only a strictly smaller bottom replaces
		// the candidate: bottoms {120, 80, 80} choose column 1.
		int column = 0;
		for (int c = 1; c < columnCount; c++) {
			if (columnBottoms[c] < columnBottoms[column]) {
				column = c;
			}
		}
		// The view is measured only for its height and goes straight back to scrap, where the next
		// obtainView can reuse it.
		View child = obtainView(position);
		int[] item = { column, columnBottoms[column], child.getMeasuredHeight() };
		placed.add(item);
		columnBottoms[column] += item[2] + itemMargin;
		recycle(position, child);
	}

	/** Binds a view for the position, reusing one of its type, and measures it to the column width. */
	private View obtainView(int position) {
		// Takes the most recently scrapped view of this position's type, if any, as the adapter's
		// convertView.
		ArrayList<View> views = scrap.get(adapter.getItemViewType(position));
		View convertView = views == null || views.isEmpty() ? null : views.remove(views.size() - 1);
		View child = adapter.getView(position, convertView, this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// Views without layout params get MATCH_PARENT by WRAP_CONTENT so the measure below and
		// addViewInLayout have params to read.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			child.setLayoutParams(lp);
		}
		// Width is always exactly the column width; a fixed lp.height is kept, otherwise the view
		// picks its own height with no limit.
		child.measure(MeasureSpec.makeMeasureSpec(columnWidth(), MeasureSpec.EXACTLY), lp.height >= 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return child;
	}

	/**
	 * Detaches the view and keeps it for reuse under its position's view type; a position no
	 * longer in the adapter, or a negative type, drops the view.
	 */
	private void recycle(int position, View child) {
		removeViewInLayout(child);
		int type = position < adapter.getCount() ? adapter.getItemViewType(position) : -1;
		if (type < 0) {
			return;
		}
		ArrayList<View> views = scrap.get(type);
		if (views == null) {
			views = new ArrayList<View>();
			scrap.put(type, views);
		}
		views.add(child);
	}

	private void recycleShown() {
		for (int i = 0; i < shown.size(); i++) {
			recycle(shown.keyAt(i), shown.valueAt(i));
		}
		shown.clear();
	}

	/**
	 * Positive dy moves the content up (scrollY grows); layoutItems may clamp the result.
	 */
	private void moveContent(int dy) {
		scrollY += dy;
		layoutItems();
	}

	/**
	 * Notifies the listener only on a real change, with null as the view.
	 */
	private void setScrollState(int state) {
		if (state != scrollState) {
			scrollState = state;
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(null, state);
			}
		}
	}

	/**
	 * Obtained lazily; onTouchEvent recycles it at up or cancel.
	 */
	private void track(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	/** Starts a drag once the finger has moved further than the touch slop. */
	private void checkDragStart(float y) {
		if (!dragging && Math.abs(y - lastY) > touchSlop) {
			dragging = true;
			lastY = y;
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
	}

	/**
	 * Returns true, taking the gesture from the children, only once a drag has started, so taps
	 * still reach the item views.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// A touch during a fling stops it and starts a drag at once.
			dragging = !scroller.isFinished();
			scroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			scroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(ev.getY());
			if (dragging) {
				// dy is truncated to whole pixels and lastY moves by just that much, so the
				// fraction carries into the next move: from lastY 100 to 97.6, dy is 2 and lastY
				// becomes 98.
				int dy = (int) (lastY - ev.getY());
				lastY -= dy;
				moveContent(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Pixels per second, capped at maxFlingVelocity; negated because an upward finger,
			// with negative y velocity, must increase scrollY.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) -velocityTracker.getYVelocity();
			if (dragging && Math.abs(velocity) > minFlingVelocity) {
				// The fling's upper bound is only a large number; flingStep stops at the real end
				// through the clamp in layoutItems.
				scroller.fling(0, scrollY, 0, velocity, 0, 0, 0, Integer.MAX_VALUE / 2);
				setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				postOnAnimation(flingStep);
			} else {
				setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// Both up and cancel end the drag and release the tracker.
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}
}
