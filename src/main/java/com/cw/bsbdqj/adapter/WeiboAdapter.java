/*
 * Binds a list of WeiBo posts to list rows, recycling each row's views through a ViewHolder stored
 * as the row's tag. getView fills a row, applies the theme picked by nightMode and wires
 * listeners: vote and favorite taps go through bindActionClick, which checks the network, reports
 * status text to the shared Handler, sends the action with ApiClient, and on success updates the
 * post, syncs WeiboManager storage and caches it via cacheWeibo. Long-pressing the content opens a
 * copy/share menu. The Context must be an Activity, because setVoteDrawables casts it to run work
 * on the UI thread.
 */
package com.cw.bsbdqj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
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

import com.cw.resources.R;
import com.cw.bsbdqj.manager.TableWeiboManager;
import com.cw.bsbdqj.manager.WeiboManager;
import com.cw.app.model.BaseResponse;
import com.cw.app.model.ShareBean;
import com.cw.app.model.WeiBo;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.NetworkUtils;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.app.util.DateUtils;
import com.cw.app.util.ErrorCodes;
import com.cw.bsbdqj.wxapi.WXEntryActivity;

import java.util.ArrayList;

public class WeiboAdapter extends BaseAdapter {
	private static final String TAG = "NewsAdapter";

	/**
	 * Starts at -1, so rows use the day theme until updateWithMode passes 8737.
	 */
	private int nightMode = -1;
	/**
	 * One dialog is shared by every row; it is shown only for favorite actions and dismissed in
	 * both request callbacks.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Order matters: the dialog's which index 0 copies and index 1 shares in bindContentTouch.
	 */
	private String[] menuItems = { "复制", "转发" };

	/**
	 * Held by reference, so changes made by the caller to the same list show after the next
	 * notifyDataSetChanged.
	 */
	private ArrayList<WeiBo> weibos;

	private Context context;
	/**
	 * Receives status text as obj under what 514, and an empty 518 message after a successful
	 * action.
	 */
	private Handler handler;

	@Override
	public Object getItem(int position) {
		return getWeibo(position);
	}

	public WeiboAdapter(Context cont, Handler h, ArrayList<WeiBo> posts,
			boolean _showPic) {
		this.context = cont;
		this.handler = h;

		this.weibos = posts;

		// Built up front and made non-cancelable, so the user cannot dismiss it while a favorite
		// request is running.
		progressDialog = new ProgressDialog(context);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("加载中...");
		progressDialog.setCancelable(false);
	}

	/**
	 * A null list keeps the current posts but still stores the mode and refreshes, so a theme
	 * switch alone can pass null.
	 */
	public void updateWithMode(ArrayList<WeiBo> posts, int isNight) {
		if (posts != null) {
			this.weibos = posts;
		}

		this.nightMode = isNight;

		notifyDataSetChanged();
	}

	public void updateWeibos(ArrayList<WeiBo> posts) {
		if (posts != null) {
			this.weibos = posts;
		}
		notifyDataSetChanged();
	}

	/**
	 * A null or empty list gives 0 rows, so the adapter can be attached before any posts are
	 * supplied.
	 */
	public int getCount() {
		return (weibos == null || weibos.isEmpty()) ? 0 : weibos
				.size();
	}

	/**
	 * Callers must pass 0 <= location < getCount(); ArrayList.get throws otherwise.
	 */
	public WeiBo getWeibo(int location) {
		return weibos.get(location);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int itemIndex, View convertView, ViewGroup paramViewGroup) {

		ViewHolder holder = null;

		// Inflates and looks up views only for a new row; recycled rows reuse the holder from the
		// tag and skip findViewById.
		if (convertView == null) {
			Log.i("currentTag", "模式:" + nightMode);

			holder = new ViewHolder();

			LayoutInflater li = LayoutInflater.from(this.context);
			convertView = li.inflate(R.layout.item_news, null, false);

			holder.itemBackground = (RelativeLayout) convertView.findViewById(R.id.Item_Background);
			holder.topLayout = (RelativeLayout) convertView.findViewById(R.id.List_TOP_ID);

			holder.timeTv = (TextView) convertView.findViewById(R.id.item_news_time_tv);
			holder.timeDetailTv = (TextView) convertView.findViewById(R.id.item_news_time_detail_tv);

			holder.contentTv = (TextView) convertView.findViewById(R.id.item_news_content_tv);

			holder.itemImage = (ImageView) convertView.findViewById(R.id.item_news_img_iv);

			holder.goodTipTv = (TextView) convertView.findViewById(R.id.control_good_tip_tv);
			holder.badTipTv = (TextView) convertView.findViewById(R.id.control_bad_tip_tv);

			holder.favoriteIv = (ImageView) convertView.findViewById(R.id.control_favorite_iv);
			holder.shareBtn = (ImageView) convertView.findViewById(R.id.control_share_btn);
			holder.shareCount = (TextView) convertView.findViewById(R.id.share_count);

			holder.bottomInclude = convertView.findViewById(R.id.list_bottom_include);
			holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.share_layout);

			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.gifIcon = (ImageView) convertView.findViewById(R.id.gif_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs on every bind because a recycled row may still carry the other theme's backgrounds.
		applyTheme(holder);

		// 防止重用
		holder.gifIcon.setVisibility(View.INVISIBLE);

		// A recycled row may have had these hidden, so they are made visible again before binding.
		holder.shareBtn.setVisibility(View.VISIBLE);
		holder.shareCount.setVisibility(View.VISIBLE);

		holder.goodTipTv.setVisibility(View.VISIBLE);
		holder.badTipTv.setVisibility(View.VISIBLE);

		holder.favoriteIv.setVisibility(View.VISIBLE);

		final WeiBo weibo = getWeibo(itemIndex);
		if (weibo != null) {
			// Uses the same table name that cacheWeibo passes to TableWeiboManager.
			weibo.setTableName("badthing");
			holder.timeTv.setText(DateUtils.formatDate(weibo.getDateTime()));
			holder.timeDetailTv.setText(DateUtils.formatTime(weibo
					.getDateTime()));

			// A null body becomes an empty string, so a recycled row shows no leftover text.
			if (weibo.getContent() == null) {
				holder.contentTv.setText("");
			} else {
				holder.contentTv.setText(weibo.getContent());
			}

			holder.goodTipTv.setText(String.valueOf(weibo.getGoodNum()));
			holder.badTipTv.setText(String.valueOf(weibo.getBadNum()));

			bindContentTouch(holder.contentTv, weibo.getContent(), weibo);

			// A favorited post gets btn_collect_off and an unfavorited one gets btn_collect_on.
			if (weibo.isFavoriteFlag()) {
				holder.favoriteIv.setImageResource(R.drawable.btn_collect_off);
			} else {
				holder.favoriteIv.setImageResource(R.drawable.btn_collect_on);
			}

			// image
			if (!DateUtils.isEmpty(weibo.getImageSmall())) {
				holder.itemImage.setVisibility(View.VISIBLE);
				weibo.getImageSmall().indexOf(".gif");

				holder.itemImage.setImageDrawable(null);
				holder.progressBar.setVisibility(View.GONE);

				holder.itemImage.setTag(weibo.getWeiboId());
				holder.itemImage.setTag(weibo.getImageSmall());
				holder.itemImage.setVisibility(View.GONE);

				holder.gifIcon.setVisibility(View.GONE);
			} else {
				holder.progressBar.setVisibility(View.GONE);
				holder.itemImage.setVisibility(View.GONE);
			}

			// Action codes: 1 for the good count, 2 for the bad count, 3 for favorite;
			// bindActionClick branches on these values.
			bindActionClick(holder.goodTipTv, weibo, 1);
			bindActionClick(holder.badTipTv, weibo, 2);
			bindActionClick(holder.favoriteIv, weibo, 3);

			// doType picks the pressed icon; it is set in the request callback, so a vote shows as
			// pressed on the next bind.
			setVoteDrawables(weibo.getDoType(), holder.goodTipTv,
					holder.badTipTv);

			holder.shareBtn.setVisibility(View.VISIBLE);
			// Passes the whole post serialized under the key "weibo" to WXEntryActivity, the same
			// way the long-press share item does.
			holder.shareBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, WXEntryActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("weibo", weibo);
					i.putExtras(b);
					context.startActivity(i);
				}
			});

			holder.shareCount.setVisibility(View.VISIBLE);
			holder.shareCount.setText(weibo.getShareCount() + "");

			holder.bottomInclude.setVisibility(View.VISIBLE);
			holder.shareLayout.setVisibility(View.VISIBLE);

			convertView.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * Guard order on each tap: no network, then an already-voted post, each sending a 514 message
	 * and stopping before any request is made.
	 */
	public void bindActionClick(View text, final WeiBo weibo,
			final int actionType) {
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvailable(context)) {
					Message msg = handler.obtainMessage(
							514,
							ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
					handler.sendMessage(msg);
					return;
				}
				// 已踩/已顶
				if (weibo.isGoodFlag() && 3 != actionType) {
					String tipString = "";
					if (1 == actionType)
						tipString = "亲,不能再顶咯";
					else if (2 == actionType)
						tipString = "亲,不能再踩咯";
					Message msg = handler.obtainMessage(
							514, tipString);
					handler.sendMessage(msg);
					return;
				}

				if (progressDialog != null && 3 == actionType) {
					progressDialog
							.setMessage(weibo.isFavoriteFlag() ? "正在取消收藏..."
									: "正在收藏...");
					progressDialog.show();
				}

				// For votes the success text is sent before the request is made, so it appears
				// even if the request later fails.
				String responset = "";
				if (1 == actionType) {
					responset = "成功顶了";
					Message msg = handler.obtainMessage(
							514, responset);
					handler.sendMessage(msg);
				} else if (2 == actionType) {
					responset = "成功踩了";
					Message msg = handler.obtainMessage(
							514, responset);
					handler.sendMessage(msg);
				}

				// Votes send 1 or 2 unchanged; a favorite tap sends 4 when the post is already
				// favorited and 3 when it is not.
				ApiClient.submitWeiboAction(context, String.valueOf(weibo
						.getWeiboId()), 3 == actionType ? (weibo
						.isFavoriteFlag() ? 4 : 3) : actionType, new ResultCallback() {

					@Override
					public void onSuccess(BaseResponse response) {
						// Only a ShareBean response updates counts, flags and storage; any other
						// response type still dismisses the dialog and sets doType.
						if (response instanceof ShareBean) {
							ShareBean control = (ShareBean) response;

							// 刷新屏幕
							weibo.setGoodNum(control.getGoodNum());
							weibo.setBadNum(control.getBadNum());

							// The favorite flag is toggled before the storage branch, so that
							// branch sees the new state: favorite on after a favorite tap saves
							// the post, favorite on after a vote updates it, and any other case
							// deletes it by id.
							if (3 != actionType)
								weibo.setGoodFlag(true);
							else
								weibo.setFavoriteFlag(// 更改收藏状态
										!weibo.isFavoriteFlag());

							// 收藏操作
							if (weibo.isFavoriteFlag() && 3 != actionType)
								WeiboManager.getInstance(context)
										.updateWeibo(weibo);
							else if (weibo.isFavoriteFlag() && 3 == actionType)
								WeiboManager.getInstance(context).saveWeibo(
										weibo);
							else
								WeiboManager.getInstance(context).deleteWeibo(
										weibo.getWeiboId());
							handler.sendEmptyMessage(518);
						}

						if (progressDialog != null
								&& progressDialog.isShowing())
							progressDialog.dismiss();

						// doType and the favorite tip are set whatever the response type.
						if (1 == actionType)
							weibo.setDoType(1);
						else if (2 == actionType)
							weibo.setDoType(2);
						else if (3 == actionType) {
							String Responsetip = weibo.isFavoriteFlag() ? "收藏成功"
									: "取消收藏";
							Message msg = handler.obtainMessage(
									514, Responsetip);
							handler.sendMessage(msg);
						}

						// Writes the post to the "badthing" table after every successful response.
						cacheWeibo(weibo);

					}
					@Override
					public void onError(int errorCode,String msg) {
						// The shown text comes from ErrorCodes for errorCode; votes have already
						// shown their success text by this point.
						Message msgerr = handler.obtainMessage(
								514,
								ErrorCodes.getErrorMessage(errorCode));

						handler.sendMessage(msgerr);

						if (progressDialog != null
								&& progressDialog.isShowing())
							progressDialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * The touch listener clears the highlight on ACTION_UP and returns false, so the press still
	 * reaches the long-click listener.
	 */
	public void bindContentTouch(final TextView contentTv, final String str,
			final WeiBo weibo) {
		contentTv.setOnTouchListener(new View.OnTouchListener() {

			@Override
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

			@Override
			public boolean onLongClick(View v) {
				// Highlights the text while the menu is open; the next ACTION_UP clears it.
				contentTv.setBackgroundColor(context.getResources().getColor(
						R.color.testview_background_color));

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(null).setIcon(null)
						.setItems(menuItems, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// Index 0 copies the text given at bind time, and index 1 opens
								// the same share screen as the share button.
								if (which == 0) {
									ClipboardManager clip = (ClipboardManager) context
											.getSystemService(Context.CLIPBOARD_SERVICE);
									clip.setText(str);
									Message msg = handler
											.obtainMessage(
													514,
													"亲，内容已经复制到剪贴板");
									handler.sendMessage(msg);
								} else if (which == 1) {
									Intent i = new Intent(
											context,
											WXEntryActivity.class);
									Bundle b = new Bundle();
									b.putSerializable("weibo", weibo);
									i.putExtras(b);
									context.startActivity(i);
								}
							}
						}).create().show();
				return false;
			}
		});
	}

	/**
	 * Persists the post, including its new counts and flags, under the table name set in getView.
	 */
	public void cacheWeibo(WeiBo weibo) {
		TableWeiboManager.getInstance(context).updateWeibo(weibo , "badthing");
	}

	/**
	 * Casts context to Activity to post work to the UI thread, so a non-Activity context throws
	 * ClassCastException. doType 1 shows like_press with plain dislike, 2 shows dislike_press with
	 * plain like, and any other value, such as 0, shows both plain.
	 */
	public void setVoteDrawables(final int actionType, final TextView good,
			final TextView bad) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (actionType == 1) {// 顶
					Drawable img = context.getResources().getDrawable(
							R.drawable.like_press);
					// setCompoundDrawables draws using the bounds already set on the drawable, so
					// each icon is first sized to its minimum width and height.
					img.setBounds(0, 0, img.getMinimumWidth(),
							img.getMinimumHeight());
					good.setCompoundDrawables(img, null, null, null);

					Drawable img1 = context.getResources().getDrawable(
							R.drawable.dislike);
					img1.setBounds(0, 0, img1.getMinimumWidth(),
							img1.getMinimumHeight());
					bad.setCompoundDrawables(img1, null, null, null);
				} else if (actionType == 2) {// 踩
					Drawable img = context.getResources().getDrawable(
							R.drawable.dislike_press);
					img.setBounds(0, 0, img.getMinimumWidth(),
							img.getMinimumHeight());
					bad.setCompoundDrawables(img, null, null, null);

					Drawable img1 = context.getResources().getDrawable(
							R.drawable.like);
					img1.setBounds(0, 0, img1.getMinimumWidth(),
							img1.getMinimumHeight());
					good.setCompoundDrawables(img1, null, null, null);
				} else {// 默认
					Drawable img1 = context.getResources().getDrawable(
							R.drawable.like);
					img1.setBounds(0, 0, img1.getMinimumWidth(),
							img1.getMinimumHeight());
					good.setCompoundDrawables(img1, null, null, null);

					Drawable img = context.getResources().getDrawable(
							R.drawable.dislike);
					img.setBounds(0, 0, img.getMinimumWidth(),
							img.getMinimumHeight());
					bad.setCompoundDrawables(img, null, null, null);
				}
			}
		});
	}

	/**
	 * When nightMode is 8737 the row gets the night backgrounds and #666666 time text; any other
	 * value gives the day backgrounds and #FF787878 text.
	 */
	public void applyTheme(final ViewHolder holder) {
		// 8737: night mode
		if (nightMode == 8737) {
			holder.itemBackground.setBackgroundResource(R.drawable.list_bg_night);
			holder.topLayout.setBackgroundResource(R.drawable.list_bg_top_night);
			holder.timeTv.setTextColor(Color.parseColor("#666666"));
			holder.timeDetailTv.setTextColor(Color.parseColor("#666666"));
		} else {
			holder.itemBackground.setBackgroundResource(R.drawable.list_bg);
			holder.topLayout.setBackgroundResource(R.drawable.list_bg_top);
			holder.timeTv.setTextColor(Color.parseColor("#FF787878"));
			holder.timeDetailTv.setTextColor(Color.parseColor("#FF787878"));
		}
	}

	/**
	 * Keeps one row's views after its first lookup; getView stores it as the row's tag and reads
	 * it back for recycled rows.
	 */
	private class ViewHolder {
		public RelativeLayout itemBackground;
		public RelativeLayout topLayout;
		public TextView timeTv, timeDetailTv, contentTv;
		public ImageView itemImage, favoriteIv, shareBtn;
		public TextView goodTipTv, badTipTv, shareCount;
		public View bottomInclude;
		public LinearLayout shareLayout;
		public ProgressBar progressBar;
		public ImageView gifIcon;
	}
}
