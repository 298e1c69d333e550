/*
 * Binds a list of WeiBo records to rows of R.layout.item_news and wires each row's vote,
 * favourite, share and copy controls. Rows are reused through a ViewHolder kept as the row's tag.
 * getView fills the text and theme colours and loads an optional image through ImageLoaderUtil
 * with a progress bar. The vote and favourite handlers report to the shared Handler as message 514
 * carrying a String, and call ApiClient.submitWeiboAction. On success they update the WeiBo
 * object, the favourites store in WeiboManager and the per-table copy through cacheWeiBo. One
 * ProgressDialog built in the constructor serves every row: only the favourite handler shows it,
 * and every network callback dismisses it if it is showing.
 */
package com.cw.bsbdqj.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.bsbdqj.manager.TableWeiboManager;
import com.cw.bsbdqj.manager.WeiboManager;
import com.cw.app.model.BaseResponse;
import com.cw.app.model.ShareBean;
import com.cw.app.model.WeiBo;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.NetworkUtils;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.bsbdqj.ui.ImageClickListener;
import com.cw.app.util.DateUtils;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.app.util.StorageUtil;
import com.cw.bsbdqj.wxapi.WXEntryActivity;

import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class NewsAdapter3 extends BaseAdapter {
    private String TAG = NewsAdapter3.class.getSimpleName();
    private Context context;
    /**
     * Receives every status message the rows post: what 514 with a String obj, or the empty what
     * 518. Its owner decides how these are shown.
     */
    private Handler handler;
    /**
     * The constructor and updateWeiBos store the caller's list reference as given. A null list is
     * treated as empty by getCount.
     */
    private ArrayList<WeiBo> weiBos;
    /**
     * Shared by all rows. It is created once in the constructor and is only dismissed from network
     * callbacks.
     */
    private ProgressDialog  progressDialog;

    /**
     * 改变主题背景色
     *
     * @param holder
     */
    public void applyTheme(ViewHolder holder) {
        // Night mode is chosen by comparing the application-wide field with 8737; any other value
        // gives the day look. Both branches set all four views, so a recycled row never keeps
        // colours from the other theme.
        if (BSBDQJApplication.nightMode == 8737) {
            holder.itemBackground.setBackgroundResource(R.drawable.list_bg_night);
            holder.topLayout.setBackgroundResource(R.drawable.list_bg_top_night);
            holder.timeText.setTextColor(Color.parseColor("#666666"));
            holder.timeDetailText.setTextColor(Color.parseColor("#666666"));

        } else {
            holder.itemBackground.setBackgroundResource(R.drawable.list_bg);
            holder.topLayout.setBackgroundResource(R.drawable.list_bg_top);
            holder.timeText.setTextColor(Color.parseColor("#FF787878"));
            holder.timeDetailText.setTextColor(Color.parseColor("#FF787878"));
        }
    }

    /**
     * 默认显示的图片
     */
    DisplayImageOptions imageOptions;

    @Override
    public Object getItem(int position) {
        // Delegates to getWeiBo, so an out-of-range position throws from ArrayList.get instead of
        // returning null.
        return getWeiBo(position);
    }

    /**
     * The context must be able to host a ProgressDialog, and updateVoteIcons casts it to Activity.
     * A non-Activity context therefore fails with a ClassCastException on the first bind.
     */
    public NewsAdapter3(Context context, Handler handler, ArrayList<WeiBo> weiBos) {
        this.context = context;
        this.handler = handler;
        this.weiBos = weiBos;
        // 初始化
        progressDialog = new ProgressDialog(context);
        // Must be requested before the dialog is first shown, because window features cannot be
        // changed after the window's content is set up.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("加载中...");
        // Back cannot dismiss the dialog, so only the network callbacks close it once it has been
        // shown.
        progressDialog.setCancelable(false);

        // Both an empty URI and a failed load show default_fail. Disk caching must stay on,
        // because the GIF branch in getView reads the cached file back from the disk cache.
        // RGB_565 uses two bytes per pixel instead of four.
        imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_fail)
                .showImageOnFail(R.drawable.default_fail).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * A null argument keeps the current list, but the list view is still told to refresh.
     */
    public void updateWeiBos(ArrayList<WeiBo> weiBos) {
        if (weiBos != null) {
            this.weiBos = weiBos;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 for both a null list and an empty one, so getView is never asked for a row in
        // those cases.
        return weiBos != null && !weiBos.isEmpty() ? weiBos.size() : 0;
    }

    public WeiBo getWeiBo(int position) {
        return weiBos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item when the list is replaced
        // or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its views are looked up only when there is no recycled view.
        // Otherwise the holder stored as the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, null, false);
            holder.itemBackground = (RelativeLayout) convertView.findViewById(R.id.Item_Background);
            holder.topLayout = (RelativeLayout) convertView.findViewById(R.id.List_TOP_ID);
            holder.timeText = (TextView) convertView.findViewById(R.id.item_news_time_tv);
            holder.timeDetailText = (TextView) convertView.findViewById(R.id.item_news_time_detail_tv);
            holder.contentText = (TextView) convertView.findViewById(R.id.item_news_content_tv);
            holder.photoView = (GifImageView) convertView.findViewById(R.id.item_news_img_iv);
            holder.goodTipText = (TextView) convertView.findViewById(R.id.control_good_tip_tv);
            holder.badTipText = (TextView) convertView.findViewById(R.id.control_bad_tip_tv);
            holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.control_favorite_iv);
            holder.shareButton = (ImageView) convertView.findViewById(R.id.control_share_btn);
            holder.shareCountText = (TextView) convertView.findViewById(R.id.share_count);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.share_layout);
            holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.gifIcon = (ImageView) convertView.findViewById(R.id.gif_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 改变主题背景
        applyTheme(holder);
        // The badge is hidden first and shown again only for GIF images further down, so a
        // recycled row never keeps a stale badge.
        holder.gifIcon.setVisibility(View.INVISIBLE);
        final WeiBo weibo = getWeiBo(position);
        // For a null entry the row keeps only the theme and whatever it showed before.
        if (weibo != null) {
            holder.timeText.setText(DateUtils.formatDate(weibo.getDateTime()));

            holder.timeDetailText.setText(DateUtils.formatTime(weibo.getDateTime()));
            // A null content is written as an empty string, so a recycled row does not keep the
            // previous item's text.
            if (weibo.getContent() == null) {
                holder.contentText.setText("");
            } else {
                holder.contentText.setText(weibo.getContent());
            }

            holder.goodTipText.setText(String.valueOf(weibo.getGoodNum()));

            holder.badTipText.setText(String.valueOf(weibo.getBadNum()));
            if (weibo.isFavoriteFlag()) {
                holder.favoriteIcon.setImageResource(R.drawable.btn_collect_off);
            } else {
                holder.favoriteIcon.setImageResource(R.drawable.btn_collect_on);
            }

            // The image branch runs only when the small-image URL is non-empty according to
            // DateUtils.isEmpty. Otherwise both the image and the bar are hidden.
            if (!DateUtils.isEmpty(weibo.getImageSmall())) {
                holder.photoView.setVisibility(View.VISIBLE);
                holder.loadingBar.setVisibility(View.VISIBLE);

                // Returns {width, height} in pixels from the item's small-image size. The same
                // array sizes the view, is passed to the loader as the target size, and is passed
                // to the click listener.
                final int[] photoWH = StorageUtil.computeImageSize(weibo.getSmallWidth(), weibo.getSmallHeight(), context);
                ViewGroup.LayoutParams params = holder.photoView.getLayoutParams();
                params.width = photoWH[0];
                params.height = photoWH[1];
                holder.photoView.setLayoutParams(params);
                // This Long tag is replaced a few lines below by the image URL, so the URL is what
                // the view finally carries.
                holder.photoView.setTag(Long.valueOf(weibo.getWeiboId()));
                holder.loadingBar.setVisibility(View.VISIBLE);

                // Clears the drawable left by a recycled row, so the old picture does not show
                // while the new one loads.
                holder.photoView.setImageDrawable(null);

                holder.photoView.setTag(weibo.getImageSmall());
                holder.loadingBar.setTag(weibo.getWeiboId());
                holder.loadingBar.setProgress(1);

                // Copied to a final local so the anonymous listeners can reach this row's bar.
                final ProgressBar par = holder.loadingBar;

                ImageLoaderUtil.displayImage(weibo.getImageSmall(), holder.photoView, imageOptions, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        par.setProgress(1);
                        par.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                  FailReason failReason) {
                        par.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
                        par.setVisibility(View.GONE);

                        // For a URI ending in ".gif", the decoded bitmap is replaced by the
                        // GIF file that the disk cache holds for that URI.
                        if (imageUri.endsWith(".gif")) {
                            // The cast holds because the view handed back is the GifImageView
                            // passed to displayImage. If no cached file exists, the decoded bitmap
                            // stays in place.
                            GifImageView giv = (GifImageView) view;
                            File gifFile = ImageLoader.getInstance().getDiskCache().get(imageUri);
                            if (gifFile != null) {
                                giv.setImageURI(Uri.fromFile(gifFile));
                            }
                        }

                    }
                }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view,
                                  int current, int total) {
                        // The 100.0f forces float division, so 300 of 1200 bytes gives 25 instead
                        // of integer division's 0.
                        par.setProgress(Math.round(100.0f * current / total));
                    }
                }, photoWH);
                // The badge is decided by the full-size image URL, while the load above uses the
                // small-image URL.
                if(weibo.getImage().endsWith(".gif")){
                	holder.gifIcon.setVisibility(View.VISIBLE);
                }

                // A tap on the picture goes to ImageClickListener with the full image URL, the
                // text and the computed size.
                holder.photoView.setOnClickListener(new ImageClickListener(context, weibo.getImage(), weibo.getContent(), photoWH));
            } else {
                holder.photoView.setVisibility(View.GONE);
                holder.loadingBar.setVisibility(View.GONE);
            }

            // Removes any row-level click listener a recycled view may carry, so only the child
            // controls react to taps.
            convertView.setOnClickListener(null);

            holder.goodTipText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Without a network, a message is posted and nothing is sent to the server.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Message msg = handler.obtainMessage(514,
                                ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
                        handler.sendMessage(msg);
                        return;
                    } else if (weibo.isGoodFlag()) {
                        Message msg = handler.obtainMessage(514, "亲,不能再顶咯");
                        handler.sendMessage(msg);
                    } else {
                        // The success text is posted before the request is sent. If the request
                        // fails, an error message follows it.
                        Message msg = handler.obtainMessage(514, "成功顶了");
                        handler.sendMessage(msg);
                        // Action code 1 is this vote. The response is expected to be a ShareBean
                        // carrying the new good and bad counts.
                        ApiClient.submitWeiboAction(context, String.valueOf(weibo.getWeiboId()), 1,
                                new ResultCallback() {

                                    @Override
                                    public void onSuccess(BaseResponse response) {
                                        // A response of any other type skips the local update. The
                                        // dialog is still dismissed and doType is still cached.
                                        if (response instanceof ShareBean) {
                                            ShareBean control = (ShareBean) response;
                                            weibo.setGoodNum(control.getGoodNum());
                                            weibo.setBadNum(control.getBadNum());
                                            weibo.setGoodFlag(true);

                                            // The stored favourite copy is updated only for
                                            // favourited items, so its counts match the server's.
                                            if (weibo.isFavoriteFlag()) {
                                                WeiboManager.getInstance(context).updateWeibo(weibo);
                                            }
                                            // Broadcasts the changed item so other screens showing
                                            // it can refresh.
                                            RefreshManager.notifyBroadcast(RefreshManager.RefreshType.WEIBO_REFRESH, weibo);
                                        }

                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // 保存每条微博的操作状态到数据库
                                        weibo.setDoType(1);
                                        // doType 1 is what updateVoteIcons reads on the next bind
                                        // to highlight the like icon.
                                        cacheWeiBo(weibo);
                                    }

                                    @Override
                                    public void onError(int errorCode, String msg) {
                                        Message msgerr = handler.obtainMessage(514,
                                                ErrorCodes.getErrorMessage(errorCode));
                                        handler.sendMessage(msgerr);
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                    }
                }
            });

            // Follows the up-vote flow with action code 2 and doType 2, and also sends empty
            // message 518 after a ShareBean response. Its guard and update use the same goodFlag
            // as the up-vote, so one vote of either kind blocks both.
            holder.badTipText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Message msg = handler.obtainMessage(514,
                                ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
                        handler.sendMessage(msg);
                        return;
                    } else if (weibo.isGoodFlag()) {
                        Message msg = handler.obtainMessage(514, "亲,不能再踩咯");
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(514, "成功踩了");
                        handler.sendMessage(msg);
                        ApiClient.submitWeiboAction(context, String.valueOf(weibo.getWeiboId()), 2,
                                new ResultCallback() {

                                    @Override
                                    public void onSuccess(BaseResponse response) {
                                        if (response instanceof ShareBean) {
                                            ShareBean control = (ShareBean) response;
                                            weibo.setGoodNum(control.getGoodNum());
                                            weibo.setBadNum(control.getBadNum());
                                            weibo.setGoodFlag(true);

                                            if (weibo.isFavoriteFlag()) {
                                                WeiboManager.getInstance(context).updateWeibo(weibo);
                                            }

                                            handler.sendEmptyMessage(518);

                                            RefreshManager.notifyBroadcast(RefreshManager.RefreshType.WEIBO_REFRESH, weibo);
                                        }

                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // 保存每条微博的操作状态到数据库
                                        weibo.setDoType(2);
                                        cacheWeiBo(weibo);
                                    }

                                    @Override
                                    public void onError(int errorCode, String msg) {
                                        Message msgerr = handler.obtainMessage(514,
                                                ErrorCodes.getErrorMessage(errorCode));
                                        handler.sendMessage(msgerr);
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                    }
                }
            });

            // Unlike the votes, there is no already-done guard: each tap toggles the favourite
            // state on the server.
            holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Message msg = handler.obtainMessage(514,
                                ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
                        handler.sendMessage(msg);
                        return;
                    }

                    // Shows the shared modal dialog with a text chosen by the current state. Since
                    // the dialog cannot be cancelled, it stays up until a callback dismisses it.
                    if (progressDialog != null) {
                        progressDialog.setMessage(weibo.isFavoriteFlag() ? "正在取消收藏..." : "正在收藏...");
                        progressDialog.show();
                    }
                    // Sends action code 4 when the item is currently a favourite (remove) and 3
                    // when it is not (add).
                    ApiClient.submitWeiboAction(context, String.valueOf(weibo.getWeiboId()), weibo.isFavoriteFlag() ? 4 : 3,
                            new ResultCallback() {

                                @Override
                                public void onSuccess(BaseResponse response) {
                                    if (response instanceof ShareBean) {
                                        ShareBean control = (ShareBean) response;
                                        weibo.setGoodNum(control.getGoodNum());
                                        weibo.setBadNum(control.getBadNum());
                                        // The flag flips only after the server answers. The new
                                        // value then decides whether the item is saved to or
                                        // deleted from WeiboManager.
                                        weibo.setFavoriteFlag(!weibo.isFavoriteFlag());

                                        if (weibo.isFavoriteFlag()) {
                                            Logger.i("newsadapter", "增加收藏");
                                            WeiboManager.getInstance(context).saveWeibo(weibo);

                                        } else {
                                            WeiboManager.getInstance(context).deleteWeibo(weibo.getWeiboId());
                                        }

                                        handler.sendEmptyMessage(518);

                                        RefreshManager.notifyBroadcast(RefreshManager.RefreshType.WEIBO_REFRESH, weibo);
                                    }

                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    // 保存每条微博的操作状态到数据库
                                    cacheWeiBo(weibo);

                                    // The text is chosen after the flip, so after a successful add
                                    // the flag is true and the add text is shown.
                                    Message msg = handler.obtainMessage(514,
                                            weibo.isFavoriteFlag() ? "收藏成功" : "取消收藏");
                                    handler.sendMessage(msg);
                                }

                                @Override
                                public void onError(int errorCode, String msg) {
                                    Message msgerr = handler.obtainMessage(514,
                                            ErrorCodes.getErrorMessage(errorCode));
                                    handler.sendMessage(msgerr);
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                }
            });

            // Icons are chosen from the stored doType on every bind, so a recycled row shows this
            // item's vote.
            updateVoteIcons(weibo.getDoType(), holder.goodTipText, holder.badTipText);

            holder.shareButton.setVisibility(View.VISIBLE);
            holder.shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The whole WeiBo goes to WXEntryActivity as a Serializable under the key
                    // "weibo".
                    Intent i = new Intent(context, WXEntryActivity.class);

                    Bundle b = new Bundle();
                    b.putSerializable("weibo", weibo);
                    i.putExtras(b);
                    context.startActivity(i);
                }
            });

            holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Uses the android.text ClipboardManager, whose setText replaces the clipboard
                    // with plain text.
                    ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(weibo.getContent());

                    Message msg = handler.obtainMessage(514, "亲，内容已经复制到剪贴板");
                    handler.sendMessage(msg);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });

            holder.shareCountText.setText(String.valueOf(weibo.getShareCount()));
            holder.shareCountText.setVisibility(View.VISIBLE);
            holder.shareLayout.setVisibility(View.VISIBLE);

            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Only the four listed table names write the item back to TableWeiboManager; any other name
     * does nothing. A null table name throws from equals.
     */
    public void cacheWeiBo(WeiBo weibo) {
        if (weibo.getTableName().equals("badthing")) {
            TableWeiboManager.getInstance(context).updateWeibo(weibo, "badthing");
        } else if (weibo.getTableName().equals("cartoon")) {
            TableWeiboManager.getInstance(context).updateWeibo(weibo, "cartoon");
        } else if (weibo.getTableName().equals("connonation")) {
            TableWeiboManager.getInstance(context).updateWeibo(weibo, "connonation");
        } else if (weibo.getTableName().equals("hotcomment")) {
            TableWeiboManager.getInstance(context).updateWeibo(weibo, "hotcomment");
        }
    }

    /**
     * Runs on the UI thread through the Activity cast. When called from the UI thread,
     * runOnUiThread runs the block at once. actionType 1 highlights like, 2 highlights dislike,
     * and any other value shows both plain. setBounds is required because setCompoundDrawables
     * draws using the drawable's own bounds, which are empty until set.
     */
    public void updateVoteIcons(final int actionType, final TextView good, final TextView bad) {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (actionType == 1) {
                    Drawable img = context.getResources().getDrawable(R.drawable.like_press);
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
     * Holds the views looked up once per inflated row, so rebinding needs no findViewById calls.
     */
    private final class ViewHolder {
        ImageView gifIcon;
        public RelativeLayout itemBackground;
        public RelativeLayout topLayout;
        public TextView timeText;
        public TextView timeDetailText;
        public TextView contentText;
        public GifImageView photoView;
        public TextView goodTipText;
        public TextView badTipText;
        public ImageView favoriteIcon;
        public ImageView shareButton;
        public TextView shareCountText;
        public LinearLayout shareLayout;
        public ProgressBar loadingBar;
    }
}
