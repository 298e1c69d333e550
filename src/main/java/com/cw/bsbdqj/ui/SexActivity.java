/*
 * Shows a paged photo feed in a staggered grid and fetches the next page as the user scrolls near
 * the end. loadPhotos requests page currentPage and advances it. A successful response goes
 * through the handler, which appends the photos to the list and the adapter, clears loading and
 * broadcasts the list through RefreshManager. onScroll, onNearEnd and onResume (when pendingReload
 * is set) start loads. Refresh broadcasts and the viewer's change listener replace single photos
 * in place, and mode-change broadcasts repaint the grid background.
 */
package com.cw.bsbdqj.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.bsbdqj.adapter.PhotoAdapter;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.app.model.BaseResponse;
import com.cw.app.model.Photo;
import com.cw.app.model.PhotoListResponse;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.app.util.DensityUtil;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.bsbdqj.view.StaggeredGridView;

import java.util.ArrayList;

public class SexActivity extends BaseActivity implements
		AbsListView.OnScrollListener, RefreshManager.RefreshListener,
		ShowPagerViewImageTwoActivity.PhotoChangeListener {
	private final static String TAG = SexActivity.class.getSimpleName();
	private StaggeredGridView gridView;
	private LinearLayout loadingLayout;
	/**
	 * Index of the next page to request. It is incremented when a request starts and decremented
	 * on error, so a failed page is requested again.
	 */
	private volatile int currentPage = 0;
	/**
	 * Taken from each response. Until the first response it stays 0, so onScroll's currentPage <
	 * totalPages check blocks paging.
	 */
	private int totalPages;
	/**
	 * Set when a request starts and cleared by the handler or the error callback; onScroll will
	 * not start another request while it is true.
	 */
	private volatile boolean loading;
	private static final int MSG_PHOTOS_LOADED = 272;
	public static final int MSG_PHOTO_UPDATED = 273;
	private PhotoAdapter adapter;
	private ArrayList<Photo> photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lovelyc);
		initViews();
		initAdapter();
		ShowPagerViewImageTwoActivity.setPhotoListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null)
			adapter.clickable = true;
		// pendingReload is set in onPause only when the list is still empty, so coming back to the
		// screen retries a first load that produced nothing.
		if (pendingReload) {
			loadPhotos();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("", "----onPause");
		if (photos.size() < 1) {
			pendingReload = true;
		} else
			pendingReload = false;
	}

	private void initViews() {
		gridView = (StaggeredGridView) findViewById(R.id.staggeredGridView1);
		loadingLayout = (LinearLayout) findViewById(R.id.lovely_load_layout);
		applyBackground(BSBDQJApplication.nightMode);
	}

	@SuppressLint("NewApi")
	private void initAdapter() {
		photos = new ArrayList<Photo>();
		adapter = new PhotoAdapter(currentActivity, 1);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		loading = false;
		loadPhotos();
		RefreshManager.addBroadcastListener(this);
		RefreshManager.addFavoriteListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RefreshManager.removeBroadcastListener(this);
		RefreshManager.removeFavoriteListener(this);
		ShowPagerViewImageTwoActivity.clearPhotoListener();
	}

	private boolean pendingReload = false;

	private void loadPhotos() {
		setLoadingVisible(true);
		loading = true;
		// Post-increment: the first call requests page 0 and leaves currentPage at 1.
		ApiClient.fetchPictures(this, 1, currentPage++,
				new ResultCallback() {

					@Override
					public void onSuccess(BaseResponse response) {
						if (response instanceof PhotoListResponse) {
							setLoadingVisible(false);
							PhotoListResponse photoLib = (PhotoListResponse) response;
							// The list and adapter are changed in the handler, not in this
							// callback.
							Message msg = handler.obtainMessage();
							msg.what = MSG_PHOTOS_LOADED;
							msg.obj = photoLib;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onError(int errorCode, String msg) {
						Logger.i(TAG, ErrorCodes.getErrorMessage(errorCode));
						// Rolling back makes the next load ask for the same page.
						currentPage--;
						loading = false;
						setLoadingVisible(false);
					}

				});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PHOTOS_LOADED:
				PhotoListResponse mPhotoLibs = (PhotoListResponse) msg.obj;
				totalPages = mPhotoLibs.getPageTotal();
				photos.addAll(mPhotoLibs.getPhotos());
				adapter.addPhotos(mPhotoLibs.getPhotos());
				loading = false;
				RefreshManager
						.notifyQuaternary(
								RefreshManager.RefreshType.Sex_Girl_Page,
								photos);
				break;
			case MSG_PHOTO_UPDATED:
				if (photos != null && !photos.isEmpty()) {
					Photo p = (Photo) msg.obj;
					Logger.i(TAG, "更新=" + p.toString());
					// The lookup relies on Photo.equals; an unmatched photo changes nothing. Only
					// the list is updated here, not the adapter.
					int index = photos.indexOf(p);
					if (index >= 0) {
						photos.set(index, p);
					}
				}
				break;
			}
		}
	};

	/**
	 * Posts to the UI thread, so it can be called from the network callbacks. When shown, the grid
	 * gets a 30 dp bottom margin to make room for the loading bar; when hidden, the margin returns
	 * to 0.
	 */
	private synchronized void setLoadingVisible(final boolean visible) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView
						.getLayoutParams();
				if (visible) {
					params.bottomMargin = DensityUtil.dipToPx(SexActivity.this, 30.0F);
					loadingLayout.setVisibility(View.VISIBLE);

				} else {
					params.bottomMargin = 0;
					loadingLayout.setVisibility(View.GONE);

				}
				gridView.setLayoutParams(params);
			}
		});

	}

	@Override
	public void onRefresh(final RefreshManager.RefreshType refreshType, final Object obj) {
		switch (refreshType) {
		case PHOTOLIB_SEX_REFRESH:
			if (obj instanceof Photo) {
				Photo photo = (Photo) obj;
				Message msg = handler.obtainMessage();
				msg.obj = photo;
				// 273 is MSG_PHOTO_UPDATED.
				msg.what = 273;
				handler.sendMessage(msg);
			}
			break;
		case MODE_CHANGE_LISTENER:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// For this type, obj must be an Integer; it is passed to applyBackground.
					int isNight = (Integer) obj;
					applyBackground(isNight);
					adapter.notifyDataSetChanged();
				}
			});
			break;
		}

	}

	public void applyBackground(int flags) {
		// 8737 selects a black background; any other value selects white.
		if (flags == 8737) {
			gridView.setBackgroundColor(Color.parseColor("#000000"));
		} else {
			gridView.setBackgroundColor(Color.parseColor("#ffffff"));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Logger.i(TAG, "firstVisibleItem=" + firstVisibleItem
				+ ", visibleItemCount=" + visibleItemCount + ",totalItemCount="
				+ totalItemCount);
		// Example: with 20 items, first visible 15 and 4 visible, 19 >= 19 triggers. A load starts
		// only if none is running, the list is non-empty and pages remain. With totalPages 3,
		// paging stops once pages 0 to 2 have been requested.
		if (firstVisibleItem + visibleItemCount >= totalItemCount - 1
				&& !loading && photos != null && photos.size() > 0) {
			if (currentPage < totalPages) {
				// 加载更过数据
				Logger.i(TAG, "加载更多数据curpage=" + currentPage);
				loadPhotos();
			}

		}
	}

	@Override
	public void onNearEnd() {
		Log.i("", "通知加载数据了");
		// Unlike onScroll, this skips the loading and page-count checks.
		loadPhotos();
	}

	@Override
	public void onPhotoChanged(int pos, Photo photo) {
		// A pos at or beyond the list size is ignored.
		if (photos != null && photos.size() > pos) {
			photos.set(pos, photo);
		}
	}

}
