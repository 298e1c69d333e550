/*
 * Lists the saved favourite photos in a grid, loading them page by page. loadNextPage reads a page
 * from PhotoManager on a new thread and posts it to the handler. The handler appends the page to
 * photos on the main thread and refreshes the adapter. onScroll asks for the next page as the grid
 * nears its end. As a RefreshManager listener, the activity clears the list on any refresh,
 * reloads from page 0 at the next onResume, and repaints the grid background when the event is a
 * mode change.
 */
package com.cw.bsbdqj.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.bsbdqj.manager.PhotoManager;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.app.model.Photo;
import com.cw.app.util.DateUtils;
import com.cw.app.util.DensityUtil;
import com.cw.app.util.Logger;
import com.cw.bsbdqj.view.PhotoItemView;

import java.util.ArrayList;

public class WomanCollectActivity extends BaseActivity implements
		AbsListView.OnScrollListener, RefreshManager.RefreshListener {

	private static final String TAG = WomanCollectActivity.class
			.getSimpleName();

	private static final int MSG_PHOTOS_LOADED = 0x100;

	private TextView emptyText;
	private GridView gridView;
	private LinearLayout loadingLayout;
	private PhotoAdapter adapter;
	private ArrayList<Photo> photos;
	DisplayImageOptions displayOptions;

	/**
	 * Page number for the next load. It is incremented on the worker thread and reset to 0 by
	 * onRefresh.
	 */
	private volatile int pageIndex = 0;
	/**
	 * Set by onRefresh so that the reload is deferred to the next onResume.
	 */
	private boolean needsReload;
	/**
	 * True from the start of a load until its page is delivered. onScroll checks it so that
	 * scrolling does not start overlapping loads.
	 */
	private volatile boolean loading;
	/**
	 * Set once a short page arrives and cleared by onRefresh. While it is set, scrolling loads
	 * nothing more.
	 */
	private boolean reachedEnd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);// 美女图列表界面
		setContentView(R.layout.activity_lovely);
			
		initViews();
		initData();
		
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo_default)
				.showImageForEmptyUri(R.drawable.default_fail)
				.showImageOnFail(R.drawable.default_fail).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needsReload) {
			needsReload = false;
			loadNextPage();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the two registrations made in initData.
		RefreshManager.clearPrimaryListener();
		RefreshManager.removeFavoriteListener(this);
	}

	
	private void initViews() {
		emptyText = (TextView) findViewById(R.id.empty_tv);
		gridView = (GridView) findViewById(R.id.lovely_show_gv);
		loadingLayout = (LinearLayout) findViewById(R.id.lovely_load_layout);
		applyNightMode(BSBDQJApplication.nightMode);// 应用日夜模式
	}

	private void initData() {
		photos = new ArrayList<Photo>();
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		loading = false;
		// 注册监听
		RefreshManager.setPrimaryListener(this);
		RefreshManager.addFavoriteListener(this);
		// Starts the first page load as soon as the grid and adapter are in place.
		loadNextPage();
	}

	private void loadNextPage() {
		showLoading(true);
		loading = true;
		// 开启线程
		new Thread() {
			public void run() {
				super.run();
				PhotoManager b1 = PhotoManager.getInstance(WomanCollectActivity.this);
				// Post-increment: this load reads the current page, and the next call reads the
				// following one.
				ArrayList<Photo> temp = b1.loadPage(pageIndex++);
				// Any page not holding exactly 8 photos counts as the last. With 20 favourites the
				// pages hold 8, 8 and 4, and the third sets reachedEnd. With 16 favourites a
				// third, empty page is needed to stop.
				if (temp.isEmpty() || temp.size() != 8) {
					Logger.i(TAG, "收藏中没有数据了");
					reachedEnd = true;
				}
				Message msg = handler.obtainMessage();
				msg.what = MSG_PHOTOS_LOADED;
				msg.obj = temp;
				loading = false;
				handler.sendMessage(msg);
			};
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message hides the loading bar, whatever its code.
			showLoading(false);
			switch (msg.what) {
			case MSG_PHOTOS_LOADED:
				ArrayList<Photo> tempPhotos = (ArrayList<Photo>) msg.obj;
				// An empty page adds nothing but still runs the empty-state check below.
				photos.addAll(tempPhotos);
				// initData creates the adapter, so normally only notifyDataSetChanged runs here.
				if (adapter == null) {
					adapter = new PhotoAdapter();
					gridView.setAdapter(adapter);
				} else
					adapter.notifyDataSetChanged();
				if(photos.size()>0){
					emptyText.setVisibility(View.GONE);
				}else{
					emptyText.setVisibility(View.VISIBLE);//显示空
				}
				loading = false;
				break;
			}
		}
	};

	/**
	 * Wraps its work in runOnUiThread so that it can be called from any thread. The 30dp bottom
	 * margin makes room for the loading bar under the grid. The grid's layout params are cast to
	 * RelativeLayout params, so the grid must sit in a RelativeLayout.
	 */
	private synchronized void showLoading(boolean visible) {
		runOnUiThread(new Runnable() {
			public void run() {
				android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) gridView
						.getLayoutParams();
				if (visible) {
					layoutParams.bottomMargin = DensityUtil.dip2px(WomanCollectActivity.this, 30.0F);
					loadingLayout.setVisibility(View.VISIBLE);
				} else {
					layoutParams.bottomMargin = 0;
					loadingLayout.setVisibility(View.GONE);
				}
				gridView.setLayoutParams(layoutParams);
			}
		});
	}

	private final class PhotoAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getPhoto(position);
		}

		@Override
		public int getCount() {
			// Returns zero when the list is null or empty.
			return (wrong() ? 0 : photos.size());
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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				PhotoItemView photoLayout = new PhotoItemView(WomanCollectActivity.this);
				holder.imageView = photoLayout.getItemIv();
				convertView = photoLayout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Photo onePhoto = getPhoto(position);
			// A recycled cell is reset to the placeholder and re-tagged before loading, so it does
			// not keep showing the previous photo while the new one loads.
			holder.imageView.setImageResource(R.drawable.photo_default);
			holder.imageView.setTag(onePhoto.getPhotoId()); // 设置tag为photoId

			// Photos without a small image URL keep the placeholder and get no click listener
			// here.
			if (!DateUtils.isEmpty(onePhoto.getSmallImage())) {
				ImageLoader.getInstance()
						.displayImage(onePhoto.getSmallImage(), holder.imageView);

				holder.imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent showBigIntent = new Intent(
								WomanCollectActivity.this,
								ShowBigPhotoActivity.class);
						// The photo object itself travels in the intent, together with the fixed
						// page code 261.
						showBigIntent.putExtra("key_photo", onePhoto);
						showBigIntent.putExtra("key_page",
								261);
						startActivity(showBigIntent);
					}
				});
			}

			return convertView;
		}

		private boolean wrong() {
			return (photos == null || photos.isEmpty());
		}

		final class ViewHolder {
			ImageView imageView;
		}
	}

	/**
	 * A value of 8737 paints the grid black; any other value paints it white.
	 */
	public void applyNightMode(int isNight) {
		if (isNight == 8737) {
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
		// Loads when the last visible cell is within one of the end: first 4, visible 12 and total
		// 17 give 16 >= 16. An empty list never triggers a load from scrolling.
		if (firstVisibleItem + visibleItemCount >= totalItemCount - 1
				&& !loading && photos != null && photos.size() > 0 && !reachedEnd) {
			loadNextPage();
		}
	}

	@Override
	public void onRefresh(RefreshManager.RefreshType refreshType, final Object obj) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				photos.clear(); // 消除列表缓存
				adapter.notifyDataSetChanged();
			}
		});
		pageIndex = 0;
		needsReload = true;
		reachedEnd = false;
		switch (refreshType) {
		case MODE_CHANGE_LISTENER:// 模式切换
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// For a mode change, obj must be an Integer, which applyNightMode compares
					// with 8737 to pick a black or white background.
					int isNight = (Integer) obj;
					applyNightMode(isNight);
				}
			});
			break;
		default:
			break;
		}

	}

	

	

}
