/*
 * Binds a list of posts, with ad entries mixed in, to list rows, and wires up each row's buttons
 * and image. getCount and getView share one position rule. When there are ad items and
 * AppConfig.sizes[1] is 1, every eleventh row is an ad, and the other rows map back to post
 * indices. Images go through loadImage, which drives a progress bar and tags failed views for a
 * retry on tap. loadedUrls remembers which urls may load without waiting for a tap. Vote and
 * favorite taps go through setupActionClick, which reports status texts to the supplied Handler,
 * calls ApiClient, then updates the post object and local storage. The post list and ads are
 * replaced through the setters, each of which calls notifyDataSetChanged.
 */
package com.cw.bsbdqj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cw.app.util.ImageLoaderUtil;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.bsbdqj.manager.TableWeiboManager;
import com.cw.bsbdqj.manager.WeiboManager;
import com.cw.app.model.BaseResponse;
import com.cw.app.model.ShareBean;
import com.cw.app.model.WeiBo;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.NetworkUtils;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.bsbdqj.ui.GifActivity;
import com.cw.bsbdqj.ui.ShowImageActivity;
import com.cw.app.util.AppConfig;
import com.cw.app.util.DateUtils;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.app.util.StorageUtil;
import com.cw.bsbdqj.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class WeiboListAdapter extends BaseAdapter {

	private static final String TAG = "NewsAdapter";
	/**
	 * Used for inflating rows, building dialogs and starting activities, and cast to Activity in
	 * updateVoteIcons, so it must be an Activity.
	 */
	private Context context;
	/**
	 * Receives every user-facing status: message 514 carrying a text for tips and errors, and
	 * empty message 518 after a successful ShareBean action.
	 */
	private Handler handler;
	/**
	 * Held by reference rather than copied; the setters only ever replace it with a non-null list,
	 * so a null argument keeps the previous posts.
	 */
	private ArrayList<WeiBo> weibos;
	/**
	 * The adapter's own list, filled by addAll in the constructor and setDataWithAds; an empty
	 * list turns off ad rows entirely, and ads are picked from it in rotation.
	 */
	private ArrayList<cn.mibetia.gamecenter.launcher.GameInfo> adItems=new ArrayList<cn.mibetia.gamecenter.launcher.GameInfo>();
	/**
	 * One modal dialog shared by all rows; it is shown only for favorite actions and dismissed in
	 * both the success and error callbacks.
	 */
	private ProgressDialog progressDialog;
	// -1 until set; 8737 selects the night theme
	private int nightMode = -1;
	
	// image urls that are already allowed to load
	private Map<String,String> loadedUrls = new HashMap<String,String>();

	/**
	 * The options for each image
	 */
	DisplayImageOptions imageOptions;
	/**
	 * Items of the long-press menu.
	 */
	private String[] menuItems = {"复制","转发"};
	/**
	 * Delegates to getWeibo, using the position exactly as given.
	 */
	public Object getItem(int position) {
		return getWeibo(position);
	}
	/**
	 * Copies the given ads into adItems, so the ad argument must not be null. Builds the shared
	 * non-cancelable dialog and the image options once for all rows.
	 */
	public WeiboListAdapter(Context context, Handler handler,
			ArrayList<WeiBo> weibos,ArrayList<cn.mibetia.gamecenter.launcher.GameInfo> adItem) {
		this.context = context;
		this.handler = handler;
		this.weibos = weibos;
		this.adItems.addAll(adItem);
		
		progressDialog = new ProgressDialog(context);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("加载中...");
		progressDialog.setCancelable(false);
		
		
		// Memory and disk caching are both on; the disk copy is what onLoadingComplete reads back
		// for gif urls. RGB_565 stores two bytes per pixel instead of four.
		imageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_fail) // 设置图片在下载期间显示的图片
			.showImageOnFail(R.drawable.default_fail)// 设置图片Uri为空或是错误的时候显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片以如何的编码方式显示
			.build(); // 构建完成

	}
	/**
	 * Ads are always replaced, and posts only when the new list is non-null. A single
	 * notifyDataSetChanged covers both changes, so the list never sees a new count with old ads.
	 */
	public void setDataWithAds(ArrayList<WeiBo> weibos,ArrayList<cn.mibetia.gamecenter.launcher.GameInfo> adItem){
		if (weibos != null) {
			this.weibos = weibos;
		}
		adItems.clear();
		this.adItems.addAll(adItem);
		notifyDataSetChanged();
	}

	public void setWeibos(ArrayList<WeiBo> weibos) {
		if (weibos != null) {
			this.weibos = weibos;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * The mode is stored unchecked; only 8737 makes applyTheme pick the night resources, and any
	 * other value, including the initial -1, gives the day theme.
	 */
	public void setWeibosAndNightMode(ArrayList<WeiBo> weibos, int nightMode) {
		if (weibos != null) {
			this.weibos = weibos;
		}
		this.nightMode = nightMode;
		notifyDataSetChanged();
	}


	/**
	 * Worked example with ads on: 25 posts give 25 + 25/10 = 27 rows, and 9 posts give 9 rows.
	 * Integer division adds one ad only for each complete group of ten posts.
	 */
	public int getCount() {
		if (weibos ==null || weibos.isEmpty()) {
			return 0;
		}
		
		// one ad row after every ten items when ads are enabled
		if(adItems!=null && adItems.size()>0 && AppConfig.sizes[1]==1)
			return weibos.size()+weibos.size()/10;
		return weibos.size();
	}

	/**
	 * Takes a post index. With ads on, getView converts a row position into this index before
	 * calling it.
	 */
	public WeiBo getWeibo(int position) {
		return weibos.get(position); 
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the view lookups of one inflated item_news row. It is stored as the row's tag, so
	 * recycled rows skip findViewById.
	 */
	private class ViewHolder {
		
		public RelativeLayout itemBackground;
		public RelativeLayout topLayout;
		public TextView timeTv;
		public TextView timeDetailTv;
		public TextView contentTv;
		public TextView goodTipTv;
		public TextView badTipTv;
		public ImageView favoriteIv;
		public ImageView shareBtn;
		public TextView shareCountTv;
		
		
		public View bottomInclude;

		public GifImageView photoImage;
		public LinearLayout shareLayout;
		public ProgressBar progressBar;
		
		public ImageView saveModeIv;
		
		public ImageView gifIcon;
	}




	/**
	 * Each bind resets everything a recycled row may carry over: theme, gif badge, control
	 * visibility and listeners. The row may have shown an ad or a different post before.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news, null,
					false);
			holder.itemBackground = (RelativeLayout)convertView.findViewById(R.id.Item_Background);
			holder.topLayout = (RelativeLayout)convertView.findViewById(R.id.List_TOP_ID);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.item_news_time_tv);
			holder.timeDetailTv = (TextView) convertView
					.findViewById(R.id.item_news_time_detail_tv);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.item_news_content_tv);
			holder.photoImage = (GifImageView) convertView
					.findViewById(R.id.item_news_img_iv);
	
			holder.goodTipTv = (TextView) convertView
					.findViewById(R.id.control_good_tip_tv);
			holder.badTipTv = (TextView) convertView
					.findViewById(R.id.control_bad_tip_tv);
			holder.favoriteIv = (ImageView) convertView
					.findViewById(R.id.control_favorite_iv);
			holder.saveModeIv = (ImageView) convertView
					.findViewById(R.id.Save_Mode_Id);
			holder.shareBtn = (ImageView) convertView
					.findViewById(R.id.control_share_btn);
			holder.shareCountTv = (TextView) convertView
					.findViewById(R.id.share_count);
	
			
			holder.bottomInclude = convertView
					.findViewById(R.id.list_bottom_include);
			holder.shareLayout = (LinearLayout) convertView
					.findViewById(R.id.share_layout);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar);
			holder.gifIcon = (ImageView)convertView.findViewById(R.id.gif_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs before the ad branch, so ad rows also get the current day or night background.
		applyTheme(holder);

		// Hidden first and only shown again for posts whose full image url ends in .gif.
		holder.gifIcon.setVisibility(View.INVISIBLE);
		
		int itemIndex = position;
		// This must match the condition in getCount, otherwise the row count and the ad positions
		// disagree.
		if(adItems.size()>0 && AppConfig.sizes[1]==1){
			// every eleventh row shows an ad
			if((position+1) % 11 == 0){
				// Row 10 gives index 1 and adItems[0]. Row 21 gives index 2 and adItems[1 % size],
				// so with a single ad item the same ad repeats.
				int index = (position+1) / 11;
				final cn.mibetia.gamecenter.launcher.GameInfo adItem = adItems.get((index-1)%(adItems.size()));
				
				if(adItem.getTitle() == null){
					holder.contentTv.setText("");
				}else
					holder.contentTv.setText(adItem.getTitle());
				
				
				if (!DateUtils.isEmpty(adItem.getBannerUrl())) {
					
					holder.photoImage.setVisibility(View.VISIBLE);
					// A returned width of 0 falls back to a centered wrap-content view; otherwise
					// the view gets the computed pixel size.
					int[] adsImageSize = StorageUtil.computeImageSize(adItem.getWidth(),adItem.getHeight(), context);
					if (adsImageSize != null && adsImageSize[0] == 0) {
						android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
								android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
								android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(android.widget.RelativeLayout.CENTER_HORIZONTAL,android.widget.RelativeLayout.TRUE);
						holder.photoImage.setLayoutParams(params);
					} else {
						android.view.ViewGroup.LayoutParams params = holder.photoImage.getLayoutParams();
						params.width = adsImageSize[0];
						params.height = adsImageSize[1];
						holder.photoImage.setLayoutParams(params);
						
					}
					// Clearing the drawable keeps a recycled row from showing its previous picture
					// while the new one loads.
					holder.photoImage.setImageDrawable(null);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setTag(adItem.getGameId());
					holder.progressBar.setProgress(1);
					loadImage(adItem.getBannerUrl(), holder.photoImage, holder.progressBar, adsImageSize);
					
				} else {
					holder.photoImage.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
				}
				
				holder.photoImage.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						cn.mibetia.gamecenter.launcher.GameCenterLauncher.openGameItem(context, adItem);
					}
				});
				
				
				// Ad rows hide every action control and return early, so none of the post
				// listeners below are attached to them.
				holder.shareBtn.setVisibility(View.GONE);
				holder.shareCountTv.setVisibility(View.GONE);
				holder.goodTipTv.setVisibility(View.GONE);
				holder.badTipTv.setVisibility(View.GONE);
				holder.favoriteIv.setVisibility(View.GONE);
				holder.saveModeIv.setVisibility(View.GONE);
				return convertView;
			}else{
				// map the row position to the item index, skipping ad rows
				int i = (position+1)/11;
				int j = (position+1)%11;
				// Trace: row 9 gives i = 0, j = 10, index 9. Row 11 gives i = 1, j = 1, index 10.
				// Row 22 gives i = 2, j = 1, index 20.
				itemIndex = i*10+j-1;
			}
		}
		// Made visible again because this recycled row may have been an ad row that hid them.
		holder.shareBtn.setVisibility(View.VISIBLE);
		holder.shareCountTv.setVisibility(View.VISIBLE);
		holder.goodTipTv.setVisibility(View.VISIBLE);
		holder.badTipTv.setVisibility(View.VISIBLE);
		holder.favoriteIv.setVisibility(View.VISIBLE);
		

		final WeiBo weibo0 = getWeibo(itemIndex);
				if (weibo0 != null) {
					// The same table name is passed to TableWeiboManager in recordBrowse.
					weibo0.setTableName("hotcomment");
					final WeiBo weibo = weibo0;
					holder.timeTv.setText(DateUtils.formatDate(weibo
							.getDateTime()));
					holder.timeDetailTv.setText(DateUtils.formatTime(weibo
							.getDateTime()));
					if(weibo.getContent() == null){
						holder.contentTv.setText("");
					}else
					holder.contentTv.setText(weibo.getContent());
					holder.goodTipTv
							.setText(String.valueOf(weibo.getGoodNum()));
					holder.badTipTv.setText(String.valueOf(weibo.getBadNum()));
	
	
					// Reattached on every bind, so the long-press menu copies or shares this row's
					// current post, not a recycled one.
					setupContentTouch(holder.contentTv,weibo.getContent(),weibo);
					if (weibo.isFavoriteFlag()) {
						holder.favoriteIv.setImageResource(R.drawable.btn_collect_off);
					} else {
						holder.favoriteIv.setImageResource(R.drawable.btn_collect_on);
					}
	
					if (!DateUtils.isEmpty(weibo.getImageSmall())) {
						holder.photoImage.setVisibility(View.VISIBLE);
	
						// The same size array sizes the image and the placeholder, and is passed
						// to the loader and to both viewer activities.
						int[] photoWH = StorageUtil.computeImageSize(weibo.getSmallWidth(), weibo.getSmallHeight(),
								context);
						android.view.ViewGroup.LayoutParams params = holder.photoImage.getLayoutParams();
						params.width = photoWH[0];
						params.height = photoWH[1];
						holder.photoImage.setLayoutParams(params);
						
						holder.photoImage.setImageDrawable(null);
						holder.saveModeIv.setLayoutParams(params);
						showPlaceholder(holder.saveModeIv,holder.progressBar);
						
						holder.progressBar.setTag(weibo.getWeiboId());
						holder.progressBar.setProgress(1);
						final ImageView imageview = holder.photoImage;
						final ProgressBar progress = holder.progressBar;
						final ImageView save = holder.saveModeIv;
						final int[] widthHeight = photoWH;
						// A url already in loadedUrls loads at once, even in traffic-saving mode.
						// Entries are added when a load starts from this adapter and are never
						// removed.
						if(loadedUrls.containsKey(weibo.getImageSmall())){
							holder.saveModeIv.setVisibility(View.GONE);
							holder.progressBar.setVisibility(View.VISIBLE);
							loadImage(weibo.getImageSmall(), holder.photoImage,holder.progressBar, widthHeight);
						}else{
							// The row waits for a tap only when saveTrafficMode is 293 and the
							// logging flag is off. Otherwise the url is recorded and loaded
							// immediately.
							if(BSBDQJApplication.saveTrafficMode == 293 && !BSBDQJApplication.loggingEnabled){
								// traffic saving: load only after the placeholder is tapped
								holder.saveModeIv.setVisibility(View.VISIBLE);
								holder.progressBar.setVisibility(View.GONE);
								// The listener captures final copies of the views and size array,
								// so the tap loads into the views of the bind that created it.
								holder.saveModeIv.setOnClickListener(new View.OnClickListener() {
									
									public void onClick(View v) {
										save.setVisibility(View.GONE);
										progress.setVisibility(View.VISIBLE);
										loadedUrls.put(weibo.getImageSmall(), weibo.getImageSmall());
										loadImage(weibo.getImageSmall(), imageview,progress, widthHeight);
									}
								});
							}else{
								holder.progressBar.setVisibility(View.VISIBLE);
								holder.photoImage.setVisibility(View.VISIBLE);
								
								holder.saveModeIv.setVisibility(View.GONE);
								loadedUrls.put(weibo.getImageSmall(), weibo.getImageSmall());
								loadImage(weibo.getImageSmall(), holder.photoImage,holder.progressBar, widthHeight);
							}
						}
						// The badge depends on the full image url, while the loader and the tap
						// handler use the small image url.
						if(weibo.getImage().endsWith(".gif")){
							holder.gifIcon.setVisibility(View.VISIBLE);
						}
						
						// A tap either retries a failed load or opens a viewer: GifActivity for
						// small urls ending in .gif, otherwise ShowImageActivity. Both receive the
						// url, the text, and the size array under intent_width.
						holder.photoImage.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								try {
		
									// a failed load is retried on tap
									if(imageview.getTag()!=null && ((String) imageview.getTag()).equals("isFail")){
										// The tag is cleared before reloading, so the next tap
										// opens the viewer unless this load fails again and
										// onLoadingFailed sets the tag back.
										imageview.setTag(null);
										imageview.setImageDrawable(null);
										loadImage(weibo.getImageSmall(), imageview,progress, widthHeight);
										return;
									}
									
									if (weibo.getImageSmall().endsWith(".gif")) {
										Intent intent = new Intent(context,
												GifActivity.class);
										intent.putExtra("intent_url",
												weibo.getImageSmall());
										intent.putExtra("content",
												weibo.getContent());
										intent.putExtra("intent_width",
												widthHeight);
										context.startActivity(intent);
									} else {
										Intent intent = new Intent(context,
												ShowImageActivity.class);
										intent.putExtra("intent_url",
												weibo.getImageSmall());
										intent.putExtra("content",
												weibo.getContent());
										intent.putExtra("intent_width",
												widthHeight);
										context.startActivity(intent);
									}
								} catch (Exception e) {
									Logger.e("LoadImageOnClickListener",	"error ", e);
								}
							}
						});
					} else {
						// Posts without a small image hide the image, placeholder and progress
						// bar, so a recycled row shows no stale picture.
						holder.progressBar.setVisibility(View.GONE);
						holder.photoImage.setVisibility(View.GONE);
						holder.saveModeIv.setVisibility(View.GONE);
					}
					
	
					
					// Action codes used throughout are 1 for up-vote, 2 for down-vote and 3 for
					// favorite, matching the tip texts in setupActionClick.
					setupActionClick(holder.goodTipTv, weibo, 1);
					setupActionClick(holder.badTipTv, weibo, 2);
					setupActionClick(holder.favoriteIv, weibo, 3);
					// The icons follow the post's doType, which the success callback sets to 1 or
					// 2. The change shows up the next time the row is bound.
					updateVoteIcons(weibo.getDoType(),holder.goodTipTv,holder.badTipTv);
	
					holder.shareBtn.setVisibility(View.VISIBLE);
	
					// Passes the whole post, serialized under the key weibo, to WXEntryActivity,
					// the same way the long-press share item does.
					holder.shareBtn.setOnClickListener(new View.OnClickListener() {
	
						public void onClick(View v) {
							Intent i = new Intent(context,WXEntryActivity.class);  
						    Bundle b1 = new Bundle();
						    b1.putSerializable("weibo",weibo);
						    i.putExtras(b1);
						    context.startActivity(i);
						}
					});
	
					holder.shareCountTv.setVisibility(View.VISIBLE);
					holder.shareCountTv.setText(new StringBuilder().append(
							weibo.getShareCount()).toString());
					
					holder.bottomInclude.setVisibility(View.VISIBLE);
					holder.shareLayout.setVisibility(View.VISIBLE);
					
					convertView.setOnClickListener(null);
	
				} 
		return convertView;
	}



	/**
	 * Traffic saving (293) shows the placeholder and hides progress; any other value does the
	 * reverse. getView then adjusts both views again in each image branch.
	 */
	public void showPlaceholder (ImageView defaultimage,ProgressBar proBar){
		if(BSBDQJApplication.saveTrafficMode == 293){
			defaultimage.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.GONE);
		}else{
			defaultimage.setVisibility(View.GONE);
			proBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * widthHeight is passed straight to ImageLoaderUtil.displayImage. The listeners only touch the
	 * given progress bar and the view the loader reports.
	 */
	public void loadImage(String url,ImageView imageView,final ProgressBar loading_tips,int[] widthHeight){
		// Loads the image into the view and reports progress on loading_tips.
		ImageLoaderUtil.displayImage(url,imageView , imageOptions, new SimpleImageLoadingListener(){
			// loading started
			public void onLoadingStarted(String imageUri, View view) {
				loading_tips.setProgress(0);
				loading_tips.setVisibility(View.VISIBLE);
			}

			// loading failed; the tag lets a tap retry the load
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				loading_tips.setVisibility(View.GONE);
				// The tag is set on the image view, because that is the view the photo click
				// handler inspects.
				view.setTag("isFail");
			}

			// loading finished
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				view.setVisibility(View.VISIBLE);
				loading_tips.setVisibility(View.GONE);
				// For gif urls, the decoded still bitmap is replaced by the disk-cached file so
				// GifImageView can animate it. This relies on cacheOnDisk in imageOptions and on
				// the view being a GifImageView.
				if(imageUri.endsWith(".gif")){
					GifImageView gifView = (GifImageView)view;
					gifView.setImageURI(Uri.fromFile(ImageLoader.getInstance().getDiskCache().get(imageUri)));
				}
			}
		},new ImageLoadingProgressListener(){
			// loading progress
			public void onProgressUpdate(String imageUri, View view, int current,
					int total) {
				// Example: 512 of 2048 bytes gives round(25.0) = 25 percent.
				loading_tips.setProgress(Math.round(100.0f * current
						/ total));
			}
		}, widthHeight);
	}
	
	/**
	 * The checks run in a fixed order: network first, then the already-voted flag for votes, then
	 * the optimistic tip, and only then the request.
	 */
	public void setupActionClick(View view,final WeiBo weibo,final int actionType){
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!NetworkUtils.isNetworkAvailable(context)){
					Message msg = handler.obtainMessage(514,ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
					handler.sendMessage(msg);
					return;
				}
				// Favorites skip this test, so they can be toggled again and again. Once goodFlag
				// is set, both up-votes and down-votes are refused.
				if(weibo.isGoodFlag()&&3!=actionType){//已经顶过
					String tipString ="";
					if(1==actionType){
						tipString= "亲,不能再顶咯";
					}else if(2==actionType){
						tipString= "亲,不能再踩咯";
					}
					Message msg = handler.obtainMessage(514,tipString);
					handler.sendMessage(msg);
					return;
				}
				//提交用户行为
				if (progressDialog != null && 3==actionType) {
					progressDialog.setMessage(weibo.isFavoriteFlag()?"正在取消收藏...":"正在收藏...");
					progressDialog.show();
				}
				
				// The success tip for a vote is sent before the request returns; if the request
				// fails, a second message with the error text follows.
				if(1==actionType){
					String responset ="成功顶了";
					Message msg = handler.obtainMessage(514,responset);
					handler.sendMessage(msg);
				}else if(2==actionType){
					String responset = "成功踩了";
					Message msg = handler.obtainMessage(514,responset);
					handler.sendMessage(msg);
				}
				// For favorites the request code is 4 when the post is already a favorite and 3
				// when it is not. Votes send their type, 1 or 2, unchanged.
				ApiClient.submitWeiboAction(
						context, 
						String.valueOf(weibo.getWeiboId()), 
						3 == actionType?(weibo.isFavoriteFlag()?4:3):actionType,
						new ResultCallback() {
							
							public void onSuccess(BaseResponse response) {
								
								// Counts and flags change only for a ShareBean response. The
								// dialog dismissal, doType and recordBrowse below run on any
								// success.
								if (response instanceof ShareBean) {
									ShareBean control = (ShareBean) response;
									weibo.setGoodNum(control.getGoodNum());
									weibo.setBadNum(control.getBadNum());
									if(3!=actionType){//如果不是收藏
										weibo.setGoodFlag(true);
									}else{
										weibo.setFavoriteFlag(!weibo.isFavoriteFlag());
									}
									//更新收藏数据或删除
									if(weibo.isFavoriteFlag()&&3!=actionType){
										// A vote on a favorite updates its stored copy, adding a
										// favorite saves it, and every other case deletes the post
										// by id, including a vote on a non-favorite.
										WeiboManager.getInstance(context)
										.updateWeibo(weibo);
									}else if(weibo.isFavoriteFlag() && 3==actionType){
										WeiboManager.getInstance(context)
										.saveWeibo(weibo);
									}else{
										WeiboManager.getInstance(context)
										.deleteWeibo(
												weibo.getWeiboId());
									}
									
									handler.sendEmptyMessage(518);
								}
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								if(1==actionType){
									weibo.setDoType(1);//1成功顶
								}else if(2==actionType){
									weibo.setDoType(2);//2成功踩
								}else if(3==actionType){
									// For a ShareBean response the flag was already flipped above,
									// so true here means the post has just become a favorite.
									String Responsetip = weibo.isFavoriteFlag()?"收藏成功":"取消收藏";
									Message msg = handler.obtainMessage(514,Responsetip);
									handler.sendMessage(msg);
								}
								recordBrowse(weibo);
							}

							// On error the post object and storage stay untouched; only the mapped
							// error text is posted and the dialog is closed.
							public void onError(int errorCode, String msg) {
								Message msgerr = handler.obtainMessage(514,ErrorCodes.getErrorMessage(errorCode));
								handler.sendMessage(msgerr);
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						});
				
			}

		});

	}

	/**
	 * Writes the post's current counts and flags to the hotcomment table through
	 * TableWeiboManager.
	 */
	public void recordBrowse(WeiBo weibo) {
		TableWeiboManager.getInstance(context).updateWeibo(weibo,"hotcomment");
	}
	
	/**
	 * Any value other than 1 or 2 shows both neutral icons. Each drawable is bounded to its
	 * minimum size, because setCompoundDrawables, unlike the intrinsic-bounds variant, does not
	 * size drawables itself.
	 */
	public void updateVoteIcons(final int actionType, final TextView good,final TextView bad) {
		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				if(actionType==1){ //1成功顶
					Drawable img = context.getResources().getDrawable(R.drawable.like_press);
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					good.setCompoundDrawables(img, null, null, null);
					Drawable img1 = context.getResources().getDrawable(R.drawable.dislike);
					img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
					bad.setCompoundDrawables(img1, null, null, null);
				}else if(actionType==2){//2成功踩
					Drawable img = context.getResources().getDrawable(R.drawable.dislike_press);
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					bad.setCompoundDrawables(img, null, null, null);
					Drawable img1 = context.getResources().getDrawable(R.drawable.like);
					img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
					good.setCompoundDrawables(img1, null, null, null);
				}else{
					Drawable img = context.getResources().getDrawable(R.drawable.like);
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					good.setCompoundDrawables(img, null, null, null);
					Drawable img1 = context.getResources().getDrawable(R.drawable.dislike);
					img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
					bad.setCompoundDrawables(img1, null, null, null);
				}
			}
		});
	}
	
	public void setupContentTouch(final TextView contentTv,final String content,final WeiBo weibo){
		// clears the long-press highlight when the finger is lifted
		contentTv.setOnTouchListener(new View.OnTouchListener() {
			// Clears the highlight on ACTION_UP and returns false, so the event keeps going and
			// the long-click listener still fires.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					contentTv.setBackgroundDrawable(null);
					break;
				default:
					break;
				}
				return false;
			}
		});

		contentTv.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// The highlight stays until the touch listener sees the finger lift.
				contentTv.setBackgroundColor(context.getResources().getColor(R.color.testview_background_color));
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				
				builder.setTitle(null)
	            //设置对话框的图标
				 .setIcon(null)
	            //设置对话框的按钮
				 .setItems(menuItems, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   // Item 0 copies the text to the clipboard and posts a tip; item 1 opens
	            	   // WXEntryActivity with the post, like the share button.
	            	   if(which == 0){
	            		   ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
	            		   clip.setText(content);
	            		   Message msg = handler.obtainMessage(514,"亲，内容已经复制到剪贴板");
							handler.sendMessage(msg);
	            	   }else if(which == 1){
	            		   Intent i = new Intent(context,WXEntryActivity.class);  
	          		    Bundle b1 = new Bundle();
	          		    b1.putSerializable("weibo",weibo);
	          		    i.putExtras(b1);
	          		    context.startActivity(i);
	            	   }
	                  
	               }
	           });
	            
				builder.create().show();

				return false;
			}
		});
	}
	
	// Apply the day or night theme to the row on every bind.
	public void applyTheme(ViewHolder holder) {
		// Both branches set the same five properties, so a recycled row never keeps the other
		// theme's background, colors or placeholder.
		if (nightMode == 8737) {
			// 1. RelativeLayout itemBackground
			holder.itemBackground.setBackgroundResource(R.drawable.list_bg_night);
			// 2. RelativeLayout List_TOP_ID
			holder.topLayout.setBackgroundResource(R.drawable.list_bg_top_night);
			// 3. TextView timeTv
			holder.timeTv.setTextColor(Color.parseColor("#666666"));
			// 4. TextView timeDetailTv
			holder.timeDetailTv.setTextColor(Color.parseColor("#666666"));
			// 5. ImageView saveModeIv
			holder.saveModeIv.setImageResource(R.drawable.default_night);
		} else {
			// 1. RelativeLayout itemBackground
			holder.itemBackground.setBackgroundResource(R.drawable.list_bg);
			// 2. RelativeLayout List_TOP_ID
			holder.topLayout.setBackgroundResource(R.drawable.list_bg_top);
			// 3. TextView timeTv
			holder.timeTv.setTextColor(Color.parseColor("#FF787878"));
			// 4. TextView timeDetailTv
			holder.timeDetailTv.setTextColor(Color.parseColor("#FF787878"));
			// 5. ImageView saveModeIv
			holder.saveModeIv.setImageResource(R.drawable.defaults);
		}
	}
}
