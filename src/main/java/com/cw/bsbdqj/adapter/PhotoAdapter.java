/*
 * Shows a LinkedList of Photo thumbnails, each in an infos_list row whose height is scaled from
 * the small image's proportions. Tapping a thumbnail opens a paged full-image screen. setPhotos
 * replaces the list, addPhotos appends and addPhotosToFront prepends, each followed by
 * notifyDataSetChanged. The public clickable flag is cleared on the first tap, so later taps open
 * nothing until other code sets it back to true.
 */
package com.cw.bsbdqj.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.app.model.Photo;
import com.cw.bsbdqj.ui.ShowPagerViewImageActivity;
import com.cw.bsbdqj.ui.ShowPagerViewImageTwoActivity;
import com.cw.app.util.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {

	public boolean clickable = true;
	
	private Context context;

	/**
	 * A value of 2 opens ShowPagerViewImageActivity and 1 opens ShowPagerViewImageTwoActivity.
	 * With any other value, a tap only clears clickable.
	 */
	private int type;

	private LinkedList<Photo> photos = new LinkedList<Photo>();

	private int width;

	DisplayImageOptions imageOptions;

	public PhotoAdapter(Context context, int type) {
		// 160 dp converted to pixels. This is the base width used to scale each thumbnail's
		// height.
		width = DensityUtil.dipToPx(context, 160);
		this.context = context;
		this.type = type;
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(
				R.drawable.photo_default).showImageForEmptyUri(R.drawable.default_fail)
				.showImageOnFail(R.drawable.default_fail).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Photo duitangInfo = photos.get(position);

		final int temp = position;

		ViewHolder viewHolder;

		if (convertView == null) {

			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.infos_list, null);

			viewHolder = new ViewHolder();

			viewHolder.photoView = (ImageView) convertView
					.findViewById(R.id.news_pic);

			viewHolder.newsList = (LinearLayout) convertView
					.findViewById(R.id.news_list);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}
		applyTheme(viewHolder);
		// The height keeps the small image's aspect ratio against width, in integer math. For
		// example, a 300x450 image with width 320 gives 450*320/300 = 480. The guard keeps the
		// divisor above zero.
		if(duitangInfo.getBigImageHeight()>0&&duitangInfo.getBigImageWidth()>0&&duitangInfo.getSmallImageWidth()>0){
			viewHolder.photoView.setVisibility(View.VISIBLE);
			viewHolder.photoView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, duitangInfo.getSmallImageHeight()
							* width / duitangInfo.getSmallImageWidth()));
		}else{
			viewHolder.photoView.setVisibility(ImageView.GONE);
		}

		viewHolder.photoView.setTag(duitangInfo.getPhotoId());

		// The image is requested even when the view is hidden.
		ImageLoader.getInstance().displayImage( duitangInfo.getSmallImage(),
				viewHolder.photoView, imageOptions);

		viewHolder.photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickable) {
					clickable = false;
					if (type == 2) {

						Intent showBigIntent = new Intent(context,
								ShowPagerViewImageActivity.class);
						// The whole list is sent as a Parcelable list, with the tapped index
						// under key_position.
						showBigIntent.putParcelableArrayListExtra("key_photo",
								new ArrayList<Photo>(photos));
						showBigIntent.putExtra("key_page",
								259);
						showBigIntent.putExtra("key_position",
								temp);

						context.startActivity(showBigIntent);
					} else if (type == 1) {
						Intent showBigIntent = new Intent(context,
								ShowPagerViewImageTwoActivity.class);
						showBigIntent.putParcelableArrayListExtra("key_photo",
								new ArrayList<Photo>(photos));
						showBigIntent.putExtra("key_page",
								260);
						showBigIntent.putExtra("key_position",
								temp);

						context.startActivity(showBigIntent);
					}
				}
			}
		});

		return convertView;
	}

	public void applyTheme(ViewHolder viewholder) {
		if (8737 == BSBDQJApplication.nightMode) {
			viewholder.newsList.setBackgroundColor(Color.parseColor("#000000"));
		} else {
			viewholder.newsList.setBackgroundColor(Color.parseColor("#ffffff"));
		}
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return photos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public void setPhotos(List<Photo> datas) {
		// Passing the list itself to removeAll empties it before the new items are added.
		photos.removeAll(photos);
		photos.addAll(datas);
		notifyDataSetChanged();
	}

	public void addPhotos(List<Photo> datas) {
		photos.addAll(datas);
		notifyDataSetChanged();
	}

	public void addPhotosToFront(List<Photo> datas) {
		// Each item goes to the head in turn, which reverses the batch: adding [a, b] in front of
		// [x] gives [b, a, x].
		for (Photo info : datas)
			photos.addFirst(info);

		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView photoView;
		LinearLayout newsList;
	}
}
