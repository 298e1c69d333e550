/*
 * Shows favourite photos in a grid, loading one page at a time on a background thread and handing
 * each page to a main-thread Handler, which appends it to the list the adapter reads. Scrolling
 * near the end requests the next page until a short page sets noMoreData. A refresh notification
 * empties the list and resets paging and the end flag, and the reload waits until onResume.
 * Loading state is shown by a bar under the grid, toggled on the UI thread from both threads.
 */
package com.cw.bsbdqj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cw.bsbdqj.R;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.app.util.DateUtils;
import com.cw.app.util.DensityUtil;
import com.cw.app.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cw.bsbdqj.manager.PhotoManager;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.bsbdqj.manager.RefreshManager.RefreshListener;
import com.cw.bsbdqj.manager.RefreshManager.RefreshType;
import com.cw.app.model.Photo;
import com.cw.bsbdqj.view.PhotoItemView;

import java.util.ArrayList;

/**
 * Grid of favourite photos read page by page from PhotoManager. It is the primary RefreshManager
 * listener, so a refresh elsewhere resets paging and the reload happens on the next resume.
 */
public class PhotoLibFavActivity extends BaseActivity implements
		AbsListView.OnScrollListener, RefreshListener {

	private static final String TAG = PhotoLibFavActivity.class.getSimpleName();
	/**
	 * Message code the loader thread uses to hand a finished page to the handler; any other code
	 * is ignored.
	 */
	private static final int MSG_PHOTOS_LOADED = 256;

	/**
	 * Zero-based page number passed to PhotoManager.loadPage; the loader thread post-increments
	 * it, and onRefresh puts it back to 0.
	 */
	private volatile int pageIndex = 0;
	/**
	 * Set while a page request is in flight so onScroll does not start a second one.
	 */
	private volatile boolean loading;
	private ArrayList<Photo> photos;
	private PhotoAdapter adapter;
	private GridView gridView;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(10)).build();
	private LinearLayout loadLayout;
	/**
	 * Set by onRefresh and consumed by onResume, which then loads the first page again.
	 */
	private boolean needsRefresh;
	/**
	 * Becomes true once a page comes back short; onScroll then stops asking for pages until
	 * onRefresh clears it.
	 */
	private boolean noMoreData;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PHOTOS_LOADED:
				@SuppressWarnings("unchecked")
				ArrayList<Photo> tempPhotos = (ArrayList<Photo>) msg.obj;
				// Runs on the main thread, so the list the adapter reads is only extended here,
				// never from the loader thread.
				photos.addAll(tempPhotos);
				if (adapter == null) {
					adapter = new PhotoAdapter();
					gridView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				loading = false;
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lovely);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needsRefresh) {
			needsRefresh = false;
			// pageIndex was reset to 0 by onRefresh, so this reloads from the first page.
			loadNextPage();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the primary listener so refresh notifications stop reaching this finished
		// activity.
		RefreshManager.clearPrimaryListener();
	}

	private void initViews() {
		gridView = (GridView) findViewById(R.id.lovely_show_gv);
		loadLayout = (LinearLayout) findViewById(R.id.lovely_load_layout);
	}

	private void initData() {
		photos = new ArrayList<Photo>();
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		imageLoader = ImageLoader.getInstance();
		loading = false;
		RefreshManager.setPrimaryListener(this);

		loadNextPage();
	}

	private void loadNextPage() {
		setLoadingVisible(true);
		loading = true;
		new Thread() {
			public void run() {
				super.run();
				PhotoManager photoManager = PhotoManager.getInstance(PhotoLibFavActivity.this);
				// pageIndex++ reads the current page and moves on, e.g. the first call reads page
				// 0 and leaves pageIndex at 1.
				ArrayList<Photo> tempphotos = photoManager.loadPage(pageIndex++);
				// 一页不足8条时说明已经没有更多数据
				if(tempphotos.isEmpty() || tempphotos.size() != 8){
					Logger.i(TAG, "收藏中没有数据了");
					noMoreData = true;
				}
				Message msg = handler.obtainMessage();
				msg.what = MSG_PHOTOS_LOADED;
				msg.obj = tempphotos;
				// The page is only added to the shared list once the handler receives this
				// message.
				handler.sendMessage(msg);
				loading = false;
				setLoadingVisible(false);
			};
		}.start();
	}

	private synchronized void setLoadingVisible(final boolean visible) {
		// Posted to the UI thread because the loader thread also calls this method when it
		// finishes.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView
						.getLayoutParams();
				if (visible) {
					// The 30 dp bottom margin makes room for the loading bar below the grid; it
					// goes back to 0 when the bar is hidden.
					params.bottomMargin = DensityUtil.dipToPx(
							PhotoLibFavActivity.this, 30.0F);
					loadLayout.setVisibility(View.VISIBLE);
				} else {
					params.bottomMargin = 0;
					loadLayout.setVisibility(View.GONE);
				}
				gridView.setLayoutParams(params);
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible cell reaches the second-to-last item, e.g. first 0, 8
		// visible, 8 total gives 8 >= 7. With an empty grid 0 + 0 >= -1 would also hold, so the
		// size check keeps an empty grid from requesting pages by itself.
		if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && !loading
						&& photos != null && photos.size() > 0) {
			if(!noMoreData){
				loadNextPage();
			}
		}
	}

	private final class PhotoAdapter extends BaseAdapter {

		@Override
		public Object getItem(int i) {
			return getPhoto(i);
		}

		@Override
		public int getCount() {
			return (photos != null && !photos.isEmpty()) ? photos.size() : 0;
		}

		public Photo getPhoto(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				PhotoItemView itemLayout = new PhotoItemView(PhotoLibFavActivity.this);
				holder.imageView = itemLayout.getItemIv();
				rowView = itemLayout;
				rowView.setTag(holder);
			} else {
				rowView = convertView;
				holder = (ViewHolder) rowView.getTag();
			}

			final Photo onePhoto = getPhoto(position);
			// The default image goes in first so a recycled cell does not show the previous photo
			// while the new one loads.
			holder.imageView.setImageResource(R.drawable.photo_default);
			// The image loader itself drops a late bitmap for a recycled view that has since been
			// bound to another photo.
			holder.imageView.setTag(Long.valueOf(onePhoto.getPhotoId()));
			// 如果获取到的图片地址不为空，则使用异步加载类为其加载图片
			if (!DateUtils.isEmpty(onePhoto.getSmallImage())) {
				// 有缓存时从缓存取，图片加 10 px 圆角
				imageLoader.displayImage(onePhoto.getSmallImage(), holder.imageView, displayOptions);
				
				// Only photos with a small image URL get a click handler that opens the full-size
				// view.
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent showBigIntent = new Intent(PhotoLibFavActivity.this,
								ShowBigPhotoActivity.class);
						// putExtra only accepts this object because Photo is Parcelable or
						// Serializable.
						showBigIntent.putExtra("key_photo", onePhoto);
						showBigIntent.putExtra("key_page", 261);
						startActivity(showBigIntent);
					}
				});
			}
			return rowView;
		}

		final class ViewHolder {
			ImageView imageView;
		}
	}

	@Override
	public void onRefresh(RefreshType refreshType, Object obj) {
		// RefreshManager calls this on a thread of its own, so the grid is told on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				photos.clear();
				adapter.notifyDataSetChanged();
			}
		});
		// These resets run on the caller's thread, while the clearing of the list is posted to the
		// UI thread.
		pageIndex = 0;
		needsRefresh = true;
		noMoreData = false;
	}
}
