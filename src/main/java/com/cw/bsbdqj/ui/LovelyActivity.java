/*
 * Displays a two-column staggered grid of photos fetched page by page from ApiClient, and loads
 * the next page when the user scrolls near the end. loadPhotos sends the request and advances
 * page; the success callback passes the response to handler, which appends the photos to the local
 * list and the adapter, clears loading and notifies RefreshManager. Together, the loading flag and
 * the page counter prevent overlapping requests and stop fetching beyond totalPages. Listeners
 * registered with RefreshManager and ShowPagerViewImageActivity bring photo updates and night-mode
 * changes back in; onDestroy removes them.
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

import com.cw.app.model.BaseResponse;
import com.cw.app.model.Photo;
import com.cw.app.model.PhotoListResponse;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.bsbdqj.adapter.PhotoAdapter;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.bsbdqj.manager.RefreshManager.RefreshListener;
import com.cw.bsbdqj.manager.RefreshManager.RefreshType;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.bsbdqj.view.StaggeredGridView;

import java.util.ArrayList;

public class LovelyActivity extends BaseActivity implements
		AbsListView.OnScrollListener,
		RefreshListener,
		ShowPagerViewImageActivity.OnPhotoChangeListener
{
	private static final String TAG = LovelyActivity.class.getSimpleName();
	private LinearLayout loadingLayout;
	/**
	 * True from the start of a request until its page has been appended or has failed; onScroll
	 * checks it so that a second fetch does not start.
	 */
	private volatile boolean loading;
	private StaggeredGridView gridView;
	private static final int MSG_LOAD_DONE = 0x0100;
	public static final int MSG_UPDATE_PHOTO = 0x0101;
	public static final int MSG_SCROLL_TO_END = 0x0102;

	private ArrayList<Photo> photos;
	/**
	 * Next page to request. loadPhotos sends the current value and then increments it, and onError
	 * decrements it so the failed page is requested again. For example, the first call fetches
	 * page 0 and leaves page at 1.
	 */
	private volatile int page = 0;
	/**
	 * Page total from the latest response. It stays 0 until the first page arrives, so onScroll
	 * cannot load more before then.
	 */
	private int totalPages;
	private PhotoAdapter adapter;

	private boolean photosChanged = false;

	/** 需要重新加载数据标志 */
	private boolean needReload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lovelyc);

		initViews();
		initData();

		ShowPagerViewImageActivity.setPhotoChangeListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (adapter != null)
		{
			/** 设置可点击标志 */
			adapter.clickable = true;
		}
		if (needReload)
		{
			loadPhotos();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// If the grid is still empty on leaving, for example because the first load failed, the
		// next onResume tries loading again.
		if (photos.size() < 1)
		{
			needReload = true;
		}
		else
		{
			needReload = false;
		}
	}

	private void initViews()
	{
		this.gridView = (StaggeredGridView) findViewById(R.id.staggeredGridView1);
		this.loadingLayout = (LinearLayout) findViewById(R.id.lovely_load_layout);
		applyNightMode(BSBDQJApplication.nightMode);
	}

	@SuppressLint("NewApi")
	private void initData()
	{
		photos = new ArrayList<Photo>();
		int columnCount = 2;
		adapter = new PhotoAdapter(currentActivity,
				columnCount);

		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);

		loading = false;
		loadPhotos();
		RefreshManager.addBroadcastListener(this);
		RefreshManager.addFavoriteListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		RefreshManager.removeBroadcastListener(this);
		RefreshManager.removeFavoriteListener(this);
		ShowPagerViewImageActivity.clearPhotoChangeListener();
	}

	private void loadPhotos()
	{
		showLoading(true);
		loading = true;
		// page++ sends the current page and advances the counter before the reply arrives.
		ApiClient.fetchPictures(this, 2, page++,
				new ResultCallback()
				{
					@Override
					public void onSuccess(BaseResponse response)
					{
						if (response instanceof PhotoListResponse)
						{
							showLoading(false);
							PhotoListResponse photoLib = (PhotoListResponse) response;
							// The result goes through handler, so the list and the adapter are
							// changed on the thread that built the handler with the activity;
							// loading stays true until that message is handled.
							Message msg = handler.obtainMessage();
							msg.what = MSG_LOAD_DONE;
							msg.obj = photoLib;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onError(int errorCode, String msg)
					{
						Logger.i(TAG,
								ErrorCodes.getErrorMessage(errorCode));
						page--;
						loading = false;
						showLoading(false);
					}
				});
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case MSG_LOAD_DONE:
				PhotoListResponse photoLibs = (PhotoListResponse) msg.obj;
				// totalPages is refreshed from each response, so the end check in onScroll follows
				// the latest count.
				totalPages = photoLibs.getPageTotal();
				photos.addAll(photoLibs.getPhotos());
				adapter.addPhotos(photoLibs.getPhotos());
				loading = false;
				RefreshManager.notifyTertiary(RefreshType.Hot_Girl_Page, photos);
				break;
			case MSG_UPDATE_PHOTO:
				if (photos != null && !photos.isEmpty())
				{
					Photo photo = (Photo) msg.obj;
					Logger.i(TAG, "更新=" + photo.toString());
					// indexOf finds the entry through Photo.equals; a photo that is not in the
					// list (index -1) is ignored.
					int index = photos.indexOf(photo);
					if (index >= 0)
					{
						photos.set(index, photo);
					}
				}
				break;
			case MSG_SCROLL_TO_END:
				// Selecting position photos.size() moves the grid to its end.
				gridView.setSelection(photos.size());
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Posts the visibility change to the UI thread, so the network callbacks can call it as well
	 * as loadPhotos.
	 */
	private synchronized void showLoading(final boolean visible)
	{
		LovelyActivity.this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (visible)
				{
					loadingLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					loadingLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	public void applyNightMode(int mode)
	{
		// Only the value 8737 gives a black background; every other value, including the 4370 that
		// LeadActivity writes as a default, gives white.
		if (mode == 8737)
		{
			gridView.setBackgroundColor(Color.parseColor("#000000"));
		}
		else
		{
			gridView.setBackgroundColor(Color.parseColor("#ffffff"));
		}
	}

	@Override
	public void onRefresh(RefreshType refreshType, final Object obj)
	{
		switch (refreshType)
		{
		case PHOTOLIB_LOVELY_REFRESH:
			if (obj instanceof Photo)
			{
				Photo photo = (Photo) obj;
				Message msg = handler.obtainMessage();
				msg.obj = photo;
				msg.what = MSG_UPDATE_PHOTO;
				handler.sendMessage(msg);
			}
			break;
		case MODE_CHANGE_LISTENER:
			// Here obj must be an Integer; the unboxing cast throws otherwise.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					int mode = (Integer) obj;
					applyNightMode(mode);
					adapter.notifyDataSetChanged();
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount)
	{
		Logger.i(TAG, "firstVisibleItem=" + firstVisibleItem
				+ ", visibleItemCount=" + visibleItemCount + ",totalItemCount="
				+ totalItemCount);
		// 判断组件距离
		if (firstVisibleItem + visibleItemCount >= totalItemCount - 1)
		{
			// Needs no request in flight, at least one loaded photo, and page below totalPages.
			// For example, once page 2 has been requested, page is 3, so with totalPages 3 no
			// further load happens.
			if (!loading && photos != null && photos.size() > 0
					&& page < totalPages)
			{
				Logger.i(TAG, "加载更多数据curpage=" + page);
				loadPhotos();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1)
	{
	}

	/**
	 * Loads the next page without the loading and totalPages checks that onScroll applies.
	 */
	@Override
	public void onNearEnd()
	{
		Log.i("", "通知加载数据了");
		loadPhotos();
	}

	/**
	 * Replaces the photo at the given position only when that position lies inside the list;
	 * indexes out of range are ignored.
	 */
	@Override
	public void onPhotoChanged(int current, Photo photo)
	{
		Log.i("", "通知数据发生改变了");
		if (photos != null && photos.size() > current)
		{
			photos.set(current, photo);
			photosChanged = true;
		}
	}
}
