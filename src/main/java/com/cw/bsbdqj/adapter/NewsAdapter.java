/*
 * Binds a list of posts to list rows and inserts one game ad row after every ten posts when ads
 * are present and AppConfig.sizes[1] equals 1. getCount and getView share that layout rule:
 * getView maps each row position either to an ad, chosen round-robin from adItems, or to a post
 * index. It then fills a recycled ViewHolder with text, counts, an image loaded through loadImage,
 * and click handlers. Vote and favourite taps go through setupActionButton, which calls ApiClient,
 * updates the WeiBo in place, stores it and reports through the Handler with message codes 514 and
 * 518. The context must be an Activity, because updateVoteIcons casts it to one.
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

public class NewsAdapter extends BaseAdapter {

	private static final String TAG = "NewsAdapter";

	/**
	 * Used for inflating rows, starting activities, reading resources and reaching the clipboard.
	 * updateVoteIcons casts it to Activity, so passing any other Context fails there.
	 */
	private Context context; // 运行上下文
	/**
	 * Shared with the caller, not copied. The update methods replace it only when they are given a
	 * non-null list.
	 */
	private ArrayList<WeiBo> weibos; // 信息对象集合
	/**
	 * Used as a set of image URLs that have already been requested, with each key mapped to
	 * itself. A URL in it loads at once on rebind, even in save-traffic mode, so a placeholder the
	 * user tapped does not come back when the row is recycled.
	 */
	private Map<String, String> loadedImageUrls = new HashMap<String, String>();
	/**
	 * The adapter's own copy of the ad entries. Its size drives both the extra rows in getCount
	 * and the round-robin choice in getView.
	 */
	private ArrayList<cn.mibetia.gamecenter.launcher.GameInfo> adItems = new ArrayList<cn.mibetia.gamecenter.launcher.GameInfo>();

	// 线程通信句柄对象，负责把消息传递到主线程
	private Handler handler;
	/**
	 * Stays at -1 until updateWeibosAndNightMode is called. applyTheme compares it against 8737 on
	 * every bind.
	 */
	private int nightMode = -1;

	/**
	 * Index 0 copies the post text and index 1 opens the share screen. The dialog in
	 * bindContentLongClick switches on these positions, so reordering this array changes what each
	 * entry does.
	 */
	private String[] menuItems = { "复制", "转发" };
	/** 进度Dialog */
	private ProgressDialog progressDialog;
	/**
	 * Shows the default_fail drawable for an empty or failed URI, caches in memory and on disk,
	 * and decodes as RGB_565 to halve the bitmap memory compared with ARGB_8888.
	 */
	DisplayImageOptions imageOptions;

	/**
	 * Indexes straight into the post list, so the index is a post index and not a row position
	 * that has been shifted by ad rows.
	 */
	public Object getItem(int item) {
		return getWeibo(item);
	}

	public NewsAdapter(Context context, Handler handler, ArrayList<WeiBo> lists,
			ArrayList<cn.mibetia.gamecenter.launcher.GameInfo> adItem, boolean _showPic) {
		this.context = context;
		this.handler = handler;
		this.weibos = lists;
		// The ads are copied here, as in updateWeibosAndAds. A null adItem throws at this point.
		this.adItems.addAll(adItem);

		// A single dialog is shared by every row. It is non-cancelable and only shown for
		// favourite actions, so it stays up until the request callback dismisses it.
		progressDialog = new ProgressDialog(context);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("加载中...");
		progressDialog.setCancelable(false);

		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_fail)
				.showImageOnFail(R.drawable.default_fail)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * The item list is replaced when weibo_lists is non-null. The ads are always copied into
	 * the adapter's own list, so later changes to the caller's ad list are not seen.
	 */
	public void updateWeibosAndAds(ArrayList<WeiBo> weibo_lists, ArrayList<cn.mibetia.gamecenter.launcher.GameInfo> adItem) {
		if (weibo_lists != null) {
			this.weibos = weibo_lists;
		}
		this.adItems.clear();
		this.adItems.addAll(adItem);
		notifyDataSetChanged();
	}

	/**
	 * A null list keeps the current posts, and only the night-mode value changes. The value takes
	 * effect on the next bind through applyTheme, which notifyDataSetChanged triggers.
	 */
	public void updateWeibosAndNightMode(ArrayList<WeiBo> weibo_lists, int isNight) {
		if (weibo_lists != null) {
			this.weibos = weibo_lists;
		}
		nightMode = isNight;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		// A null or empty post list gives zero rows even when ads exist, so ads never show on
		// their own.
		if (this.weibos == null || this.weibos.isEmpty()) {
			return 0;
		}
		// 每10条内容后插入一条广告
		if (adItems != null && adItems.size() > 0 && AppConfig.sizes[1] == 1) {
			// One ad row is added for every full ten posts. With 25 posts this gives 25 + 25 / 10
			// = 27 rows; with 20 posts it gives 22 rows, and the last row is an ad.
			return weibos.size() + weibos.size() / 10;
		} else {
			return weibos.size();
		}
	}

	public WeiBo getWeibo(int position) {
		return weibos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parents) {

		final int itemIndex;
		final ViewHolder holder;
		final WeiBo weibo;

		// New rows are inflated without a parent and cache their child views in a ViewHolder
		// stored as the view tag. Recycled rows reuse that holder, so every visibility and
		// listener set below must be reset on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (LayoutInflater.from(context)).inflate(R.layout.item_news, null, false);
			holder.itemBackground = (RelativeLayout) convertView.findViewById(R.id.Item_Background);
			holder.listTopBackground = (RelativeLayout) convertView.findViewById(R.id.List_TOP_ID);
			holder.timeTv = (TextView) convertView.findViewById(R.id.item_news_time_tv);
			holder.timeDetailTv = (TextView) convertView.findViewById(R.id.item_news_time_detail_tv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.item_news_content_tv);
			holder.imageIv = (GifImageView) convertView.findViewById(R.id.item_news_img_iv);
			holder.goodTipTv = (TextView) convertView.findViewById(R.id.control_good_tip_tv);
			holder.badTipTv = (TextView) convertView.findViewById(R.id.control_bad_tip_tv);
			holder.favoriteIv = (ImageView) convertView.findViewById(R.id.control_favorite_iv);
			holder.saveModeIv = (ImageView) convertView.findViewById(R.id.Save_Mode_Id);
			holder.shareBtn = (ImageView) convertView.findViewById(R.id.control_share_btn);
			holder.shareCountTv = (TextView) convertView.findViewById(R.id.share_count);
			holder.bottomInclude = convertView.findViewById(R.id.list_bottom_include);
			holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.share_layout);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.gifIcon = (ImageView) convertView.findViewById(R.id.gif_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reapplied on each bind because a recycled row keeps the colours of its last theme.
		applyTheme(holder);
		// Cleared first because a recycled row may still show the icon from an earlier GIF post.
		// The post branch makes it visible again only for .gif images.
		holder.gifIcon.setVisibility(View.INVISIBLE);

		// This condition must match the one in getCount. If they differed, the row count and the
		// position mapping would disagree and post indexes would be out of range.
		if (adItems.size() > 0 && AppConfig.sizes[1] == 1) {
			// Every eleventh row, at positions 10, 21, 32 and so on, is an ad. For position 21 the
			// group is 22 / 11 = 2, so the ad at index (2 - 1) % adItems.size() is shown, and the
			// list wraps around when there are fewer ads than groups.
			if ((position + 1) % 11 == 0) {
				int group = (position + 1) / 11;
				final cn.mibetia.gamecenter.launcher.GameInfo adItem = adItems.get((group - 1) % adItems.size());
				if (adItem.getTitle() == null) {
					holder.contentTv.setText("");
				} else {
					holder.contentTv.setText(adItem.getTitle());
				}

				if (!DateUtils.isEmpty(adItem.getBannerUrl())) {
					holder.imageIv.setVisibility(View.VISIBLE);
					final int[] adsImageSize = StorageUtil.computeImageSize(adItem.getWidth(), adItem.getHeight(), context);
					// A width of 0 from computeImageSize means no fixed size is known. The image
					// then wraps its content and is centred; otherwise it takes the computed width
					// and height.
					if (adsImageSize != null && adsImageSize[0] == 0) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
						holder.imageIv.setLayoutParams(params);
					} else {
						ViewGroup.LayoutParams params = holder.imageIv.getLayoutParams();
						params.width = adsImageSize[0];
						params.height = adsImageSize[1];
						holder.imageIv.setLayoutParams(params);
					}
					// 把之前的图片搞掉
					holder.imageIv.setImageDrawable(null);
					holder.progressBar.setVisibility(View.VISIBLE);
					// The progress bar is tagged with the game id here, while post rows tag it
					// with the post id.
					holder.progressBar.setTag(adItem.getGameId());
					holder.progressBar.setProgress(1);
					holder.saveModeIv.setVisibility(View.GONE);
					loadImage(adItem.getBannerUrl(), holder.imageIv, holder.progressBar, adsImageSize);
				} else {
					holder.imageIv.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
				}
				// In an ad row a tap on the image opens the game item and not the image viewer.
				holder.imageIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cn.mibetia.gamecenter.launcher.GameCenterLauncher.openGameItem(context, adItem);
					}
				});
				// The post controls are hidden for ad rows and returned early. The post path below
				// makes them visible again, because recycled views move between the two kinds of
				// row.
				holder.shareBtn.setVisibility(View.GONE);
				holder.shareCountTv.setVisibility(View.GONE);
				holder.goodTipTv.setVisibility(View.GONE);
				holder.badTipTv.setVisibility(View.GONE);
				holder.favoriteIv.setVisibility(View.GONE);

				Logger.i("", "图片控件是否显示:" + holder.imageIv.getVisibility());
				return convertView;
			} else {
				// Each post position is turned into a post index by removing the ad rows before
				// it. For position 12, adsCount = 13 / 11 = 1 and lastCount = 13 % 11 = 2, so
				// itemIndex = 1 * 10 + 2 - 1 = 11; rows 0 to 9 are posts 0 to 9, row 10 is an ad
				// and row 11 is post 10.
				int adsCount = (position + 1) / 11;
				int lastCount = (position + 1) % 11;
				itemIndex = adsCount * 10 + lastCount - 1;
			}
		} else {
			itemIndex = position;
		}

		holder.shareBtn.setVisibility(View.VISIBLE);
		holder.shareCountTv.setVisibility(View.VISIBLE);
		holder.goodTipTv.setVisibility(View.VISIBLE);
		holder.badTipTv.setVisibility(View.VISIBLE);
		holder.favoriteIv.setVisibility(View.VISIBLE);

		weibo = getWeibo(itemIndex);
		if (weibo != null) {
			// Each bound post is tagged with the "cartoon" table, the same table name that
			// saveWeibo writes to.
			weibo.setTableName("cartoon");
			holder.timeTv.setText(DateUtils.formatDate(weibo.getDateTime()));
			holder.timeDetailTv.setText(DateUtils.formatTime(weibo.getDateTime()));
			if (weibo.getContent() == null) {
				holder.contentTv.setText("");
			} else {
				holder.contentTv.setText(weibo.getContent());
			}
			holder.goodTipTv.setText(String.valueOf(weibo.getGoodNum()));
			holder.badTipTv.setText(String.valueOf(weibo.getBadNum()));
			bindContentLongClick(holder.contentTv, weibo.getContent(), weibo);

			// A favourited post shows btn_collect_off and any other post shows btn_collect_on.
			if (weibo.isFavoriteFlag()) {
				holder.favoriteIv.setImageResource(R.drawable.btn_collect_off);
			} else {
				holder.favoriteIv.setImageResource(R.drawable.btn_collect_on);
			}

			if (!DateUtils.isEmpty(weibo.getImageSmall())) {
				holder.imageIv.setVisibility(View.VISIBLE);
				final int[] photoWH = StorageUtil.computeImageSize(weibo.getSmallWidth(), weibo.getSmallHeight(),
						context);
				final ImageView imageView = holder.imageIv;
				final ImageView save = holder.saveModeIv;
				final ProgressBar progress = holder.progressBar;

				// The image view, and the placeholder that shares its params, are sized to the
				// computed thumbnail size before loading, so the row height is set before the
				// bitmap arrives.
				ViewGroup.LayoutParams params = holder.imageIv.getLayoutParams();
				params.width = photoWH[0];
				params.height = photoWH[1];
				holder.imageIv.setLayoutParams(params);
				holder.imageIv.setImageDrawable(null);
				holder.saveModeIv.setLayoutParams(params);
				// Sets a first placeholder or progress state from the traffic-mode flag alone. The
				// branches below then set both views again for each case.
				toggleImageOrProgress(holder.saveModeIv, holder.progressBar);
				// The progress bar is tagged with the item id, or with the ad's game id in ad
				// rows.
				holder.progressBar.setTag(weibo.getWeiboId());
				holder.progressBar.setProgress(1);
				// A URL that was already requested loads right away, whatever mode is active.
				if (loadedImageUrls.containsKey(weibo.getImageSmall())) {
					holder.saveModeIv.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.VISIBLE);
					loadImage(weibo.getImageSmall(), holder.imageIv, holder.progressBar, photoWH);
				} else {
					/** 省流量模式下，点击占位图后才加载图片 */
					if (BSBDQJApplication.saveTrafficMode == 293 && !BSBDQJApplication.loggingEnabled) {
						holder.saveModeIv.setVisibility(View.VISIBLE);
						holder.progressBar.setVisibility(View.GONE);
						holder.saveModeIv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								save.setVisibility(View.GONE);
								progress.setVisibility(View.VISIBLE);
								loadedImageUrls.put(weibo.getImageSmall(), weibo.getImageSmall());
								loadImage(weibo.getImageSmall(), imageView, progress, photoWH);
							}
						});
					} else {
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.saveModeIv.setVisibility(View.GONE);
						loadedImageUrls.put(weibo.getImageSmall(), weibo.getImageSmall());
						holder.imageIv.setVisibility(View.VISIBLE);
						loadImage(weibo.getImageSmall(), holder.imageIv, holder.progressBar, photoWH);
					}
				}
				// The GIF badge depends on the full image URL, while loading and the click target
				// use the small image URL.
				if (weibo.getImage().endsWith(".gif")) {
					holder.gifIcon.setVisibility(View.VISIBLE);
				}

				holder.imageIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// onLoadingFailed tags the image view with "isFail". A tap then clears
							// the tag and retries the load instead of opening a viewer.
							if (imageView.getTag() != null && ((String) imageView.getTag()).equals("isFail")) {
								imageView.setTag(null);
								imageView.setImageDrawable(null);
								loadImage(weibo.getImageSmall(), imageView, progress, photoWH);
							} else {
								// A .gif thumbnail opens GifActivity and anything else opens
								// ShowImageActivity. Both receive the URL, the text and the
								// computed size array under the same extra keys.
								if (weibo.getImageSmall().endsWith(".gif")) {
									Intent intent = new Intent(context, GifActivity.class);
									intent.putExtra("intent_url", weibo.getImageSmall());
									intent.putExtra("content", weibo.getContent());
									intent.putExtra("intent_width", photoWH);
									context.startActivity(intent);
								} else {
									Intent intent = new Intent(context, ShowImageActivity.class);
									intent.putExtra("intent_url", weibo.getImageSmall());
									intent.putExtra("content", weibo.getContent());
									intent.putExtra("intent_width", photoWH);
									context.startActivity(intent);
								}
							}
						} catch (Exception e) {
							// A failed launch or cast is only logged, so a bad tap does nothing
							// visible.
							Logger.e("LoadImageOnClickListener", "error ", e);
						}
					}
				});
			} else {
				holder.progressBar.setVisibility(View.GONE);
				holder.imageIv.setVisibility(View.GONE);
			}

			// 1 顶，2 踩，3 收藏
			setupActionButton(holder.goodTipTv, weibo, 1, position);
			setupActionButton(holder.badTipTv, weibo, 2, position);
			setupActionButton(holder.favoriteIv, weibo, 3, position);

			// The icons are chosen from the post's stored doType, so a recycled row shows the vote
			// state of the post it now holds.
			updateVoteIcons(weibo.getDoType(), holder.goodTipTv, holder.badTipTv);

			holder.shareBtn.setVisibility(View.VISIBLE);
			holder.shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WXEntryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("weibo", weibo);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});

			holder.shareCountTv.setVisibility(View.VISIBLE);
			holder.shareCountTv.setText(new StringBuilder(String.valueOf(weibo.getShareCount())).toString());
			holder.bottomInclude.setVisibility(View.VISIBLE);
			holder.shareLayout.setVisibility(View.VISIBLE);
			// Clears any click listener left on the row view, so tapping the row itself does
			// nothing in this adapter.
			convertView.setOnClickListener(null);
			Logger.i("NewsAdapter", "图片控件是否显示:" + holder.imageIv.getVisibility());
		}
		return convertView;
	}

	/**
	 * Writes the whole post back to the "cartoon" table. setupActionButton calls it after every
	 * successful action.
	 */
	public void saveWeibo(WeiBo weibo) {
		// 更新微博信息
		TableWeiboManager.getInstance(context).updateWeibo(weibo, "cartoon");
	}

	/**
	 * 设置动作按钮事件
	 * 
	 * @param view
	 * @param weibo
	 * @param actionType
	 * @param position
	 */
	public void setupActionButton(final View view, final WeiBo weibo, final int actionType, final int position) {
		// A tap runs these checks in order: network available, then whether a vote is still
		// allowed, then the request. Each user-facing text goes to the handler as message 514 with
		// the string as obj.
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (!NetworkUtils.isNetworkAvailable(context)) {
					Message msg = handler.obtainMessage(514,
							ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
					handler.sendMessage(msg);
					return;
				}

				// After a post has been voted once, any further up or down vote only shows a tip
				// and sends no request. Favourite taps skip this check.
				if (weibo.isGoodFlag() && 3 != actionType) {
					String tipString = "";
					if (1 == actionType) {
						tipString = "亲,不能再顶咯";
					} else if (2 == actionType) {
						tipString = "亲,不能再踩咯";
					}
					Message msg = handler.obtainMessage(514, tipString);
					handler.sendMessage(msg);
				} else {
					// Only favourite actions show the blocking dialog. The vote tips below are
					// sent before the server answers.
					if (null != progressDialog && 3 == actionType) {
						progressDialog.setMessage(weibo.isFavoriteFlag() ? "正在取消收藏..." : "正在收藏...");
						progressDialog.show();
					}

					if (1 == actionType) {
						String responseTip = "成功顶了";
						Message msg = handler.obtainMessage(514, responseTip);
						handler.sendMessage(msg);
					} else if (2 == actionType) {
						String responseTip = "成功踩了";
						Message msg = handler.obtainMessage(514, responseTip);
						handler.sendMessage(msg);
					}
					// 收藏操作：已收藏时提交 4（取消收藏），否则提交 3
					ApiClient.submitWeiboAction(context, String.valueOf(weibo.getWeiboId()),
							3 == actionType
									? (weibo.isFavoriteFlag() ? 4 : 3)
									: actionType,
							new ResultCallback() {

								// Counts and flags are updated only when the response is a
								// ShareBean. The dialog dismissal, doType and saveWeibo below run
								// for any success.
								@Override
								public void onSuccess(BaseResponse t) {

									if (t instanceof ShareBean) {
										ShareBean control = (ShareBean) t;
										weibo.setGoodNum(control.getGoodNum());
										weibo.setBadNum(control.getBadNum());

										// A vote sets goodFlag, which blocks both further up and
										// down votes. A favourite action flips favoriteFlag.
										if (3 != actionType) {
											weibo.setGoodFlag(true);
										} else {
											weibo.setFavoriteFlag(!weibo.isFavoriteFlag());
										}

										// Uses the flag after the change above: a vote on a
										// favourited post updates its stored copy, a new favourite
										// is saved, and any other case deletes the post from that
										// store by id.
										if (weibo.isFavoriteFlag() && 3 != actionType) {
											WeiboManager.getInstance(context).updateWeibo(weibo);
										} else if (weibo.isFavoriteFlag() && 3 == actionType) {
											WeiboManager.getInstance(context).saveWeibo(weibo);
										} else {
											WeiboManager.getInstance(context).deleteWeibo(weibo.getWeiboId());
										}
										// Message 518 is sent with no payload once counts and
										// flags have changed.
										handler.sendEmptyMessage(518);
									}

									if (null != progressDialog && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}

									if (1 == actionType) {
										weibo.setDoType(1);
									} else if (2 == actionType) {
										weibo.setDoType(2);
									} else if (3 == actionType) {
										String responseTip = weibo.isFavoriteFlag() ? "收藏成功" : "取消收藏";
										Message msg = handler.obtainMessage(514, responseTip);
										handler.sendMessage(msg);
									}
									saveWeibo(weibo);
								}

								@Override
								public void onError(int error, String message) {
									Message msgerr = handler.obtainMessage(514, ErrorCodes.getErrorMessage(error));
									handler.sendMessage(msgerr);
									if (null != progressDialog && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							});
				}
			}
		});
	}

	/**
	 * The icon swap runs through runOnUiThread, so it can be called from the network callback
	 * thread as well as from getView. doType 1 shows a pressed like icon, 2 a pressed dislike
	 * icon, and any other value shows both unpressed.
	 */
	public void updateVoteIcons(final int actionType, final TextView good, final TextView bad) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (actionType == 1) {
					Drawable img = context.getResources().getDrawable(R.drawable.like_press);
					// Compound drawables set with setCompoundDrawables need explicit bounds, so
					// each drawable is sized to its own minimum size first.
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					good.setCompoundDrawables(img, null, null, null);

					Drawable img1 = context.getResources().getDrawable(R.drawable.dislike);
					img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
					bad.setCompoundDrawables(img1, null, null, null);
				} else if (actionType == 2) {
					Drawable img = context.getResources().getDrawable(R.drawable.dislike_press);
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					bad.setCompoundDrawables(img, null, null, null);

					Drawable img1 = context.getResources().getDrawable(R.drawable.like);
					img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
					good.setCompoundDrawables(img1, null, null, null);
				} else {
					Drawable img1 = context.getResources().getDrawable(R.drawable.like);
					img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
					good.setCompoundDrawables(img1, null, null, null);

					Drawable img = context.getResources().getDrawable(R.drawable.dislike);
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					bad.setCompoundDrawables(img, null, null, null);
				}
			}
		});
	}

	/**
	 * Decides only from saveTrafficMode, without the logging check that getView also applies.
	 */
	public void toggleImageOrProgress(ImageView defaultimage, ProgressBar proBar) {
		if (BSBDQJApplication.saveTrafficMode == 293) {
			defaultimage.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.GONE);
		} else {
			defaultimage.setVisibility(View.GONE);
			proBar.setVisibility(View.VISIBLE);
		}
	}

	public void loadImage(String url, final ImageView imageView, final ProgressBar loadingTips,
			final int[] widthAndHeight) {
		// The size array is passed through to ImageLoaderUtil together with the shared display
		// options. The progress bar is hidden on completion or failure.
		ImageLoaderUtil.displayImage(url, imageView, imageOptions, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				loadingTips.setProgress(0);
				loadingTips.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loadingTips.setVisibility(View.GONE);
				// The failure tag is set on the image view, and the click handler in getView reads
				// it to decide whether to retry.
				view.setTag("isFail");
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				view.setVisibility(View.VISIBLE);
				loadingTips.setVisibility(View.GONE);
				// For a .gif URI the bitmap the loader set is replaced with setImageURI on
				// the GifImageView, so the view must be a GifImageView.
				if (imageUri.endsWith(".gif")) {
					((GifImageView) view).setImageURI(Uri.fromFile(ImageLoader.getInstance().getDiskCache().get(imageUri)));
				}

			}
		}, new ImageLoadingProgressListener() {

			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				// Progress is scaled to 0 to 100, so 512 of 2048 bytes gives Math.round(25.0) =
				// 25.
				loadingTips.setProgress(Math.round(100.0f * current / total));
			}
		}, widthAndHeight);
	}

	public void bindContentLongClick(final TextView contentTv, final String str, final WeiBo weibo) {
		// The background set by a long press is cleared when the finger lifts. Returning false
		// lets the normal click and long-click handling still run.
		contentTv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					contentTv.setBackgroundDrawable(null);
					break;
				}
				return false;
			}
		});
		contentTv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The text is highlighted while the menu opens, and the touch listener above
				// removes the highlight.
				contentTv.setBackgroundColor(context.getResources().getColor(R.color.testview_background_color));
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(null).setIcon(null).setItems(menuItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							ClipboardManager clip = (ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							// Copies the text captured when the row was bound, which may be null
							// when the post has no content.
							clip.setText(str);
							Message msg = handler.obtainMessage(514, "亲，内容已经复制到剪贴板");
							handler.sendMessage(msg);
						} else if (which == 1) {
							Intent intent = new Intent(context, WXEntryActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("weibo", weibo);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				}).create().show();
				return false;
			}
		});
	}

	/**
	 * Sets both theme branches in full, including the save-mode placeholder image, so switching
	 * modes fully repaints a recycled row.
	 */
	public void applyTheme(ViewHolder holder) {
		// 8737 为夜间模式
		if (nightMode == 8737) {
			holder.itemBackground.setBackgroundResource(R.drawable.list_bg_night);
			holder.listTopBackground.setBackgroundResource(R.drawable.list_bg_top_night);
			holder.timeTv.setTextColor(Color.parseColor("#666666"));
			holder.timeDetailTv.setTextColor(Color.parseColor("#666666"));
			holder.saveModeIv.setImageResource(R.drawable.default_night);
		} else {
			holder.itemBackground.setBackgroundResource(R.drawable.list_bg);
			holder.listTopBackground.setBackgroundResource(R.drawable.list_bg_top);
			holder.timeTv.setTextColor(Color.parseColor("#FF787878"));
			holder.timeDetailTv.setTextColor(Color.parseColor("#FF787878"));
			holder.saveModeIv.setImageResource(R.drawable.defaults);
		}
	}

	// Views缓存
	private final class ViewHolder {

		/**
		 * 时间
		 */
		public TextView timeTv;
		public TextView timeDetailTv;

		/**
		 * 微博内容
		 */
		public TextView contentTv;

		/**
		 * 图片控件
		 */
		public GifImageView imageIv;
		/**
		 * Placeholder shown in save-traffic mode in place of the image. It shares the image's
		 * layout params, so both take the same size.
		 */
		public ImageView saveModeIv;

		/**
		 * 顶
		 */
		public TextView goodTipTv;

		/**
		 * 踩
		 */
		public TextView badTipTv;

		/**
		 * 分享按钮
		 */
		public ImageView shareBtn;
		/**
		 * 收藏按钮
		 */
		public ImageView favoriteIv;

		/**
		 * Shows the post's share count. It is hidden in ad rows.
		 */
		public TextView shareCountTv;

		public LinearLayout shareLayout;

		/**
		 * 底部布局
		 */
		public View bottomInclude;

		public RelativeLayout itemBackground;
		public RelativeLayout listTopBackground;

		/**
		 * Tagged with the post id or the ad's game id, and driven from 0 to 100 by loadImage.
		 */
		public ProgressBar progressBar;
		/**
		 * GIF badge, hidden at the start of every bind and shown only for posts whose full image
		 * URL ends in .gif.
		 */
		public ImageView gifIcon;

	}

}
