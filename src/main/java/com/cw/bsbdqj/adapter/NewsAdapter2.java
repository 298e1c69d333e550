/*
 * Binds a list of WeiBo posts, optionally interleaved with ad entries, into item_news rows for a
 * list adapter. getCount and getView share one slot layout: when ads exist and AppConfig.sizes[1]
 * is 1, every eleventh slot shows an ad and every other slot is mapped back to a post index. Post
 * rows load their picture through loadImage and wire voting and favoriting through bindVoteClick,
 * which calls ApiClient and then stores the result through WeiboManager and TableWeiboManager.
 * User-facing text is sent to the handler as messages with what 514, so handler must be non-null
 * before any click fires.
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class NewsAdapter2 extends BaseAdapter {
    private static final String TAG = "NewsAdapter";
    private ArrayList<WeiBo> weiboList;
    private Context context;
    private ProgressDialog progressDialog;
    private Handler handler;
    /**
     * The adapter's own list of ad entries, filled only with addAll in the constructor and
     * setData, so it never aliases the caller's list.
     */
    private ArrayList<cn.mibetia.gamecenter.launcher.GameInfo> adItems = new ArrayList<cn.mibetia.gamecenter.launcher.GameInfo>();
    /**
     * Starts at -1; applyTheme picks the night drawables only when this equals 8737, and any other
     * value gives the day look.
     */
    private int nightMode = -1;
    /**
     * Used as a set of small-image URLs whose load has already been started, with the value equal
     * to the key; getView loads these directly instead of showing the placeholder again.
     */
    private Map<String, String> loadedUrls = new HashMap<String, String>();
    /**
     * Shared by every loadImage call. Disk caching matters here because the gif path in loadImage
     * reads the downloaded file back from the loader's disk cache.
     */
    DisplayImageOptions imageOptions;

    /**
     * The context is later cast to Activity in updateVoteIcons, so it must be an Activity; items
     * must be non-null because addAll is called on it directly.
     */
    public NewsAdapter2(Context context, Handler handler, ArrayList<WeiBo> weiboList,
            ArrayList<cn.mibetia.gamecenter.launcher.GameInfo> items) {
        this.context = context;
        this.handler = handler;
        this.weiboList = weiboList;
        this.adItems.addAll(items);

        // One dialog is built here and reused by every favorite action, which resets its message
        // before each show.
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.progressDialog.setMessage("加载中...");
        this.progressDialog.setCancelable(false);

        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_fail)
                .showImageOnFail(R.drawable.default_fail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * A null weiboList keeps the current posts, but items must not be null; the ads are always
     * replaced, then the list is redrawn.
     */
    public void setData(ArrayList<WeiBo> weiboList, ArrayList<cn.mibetia.gamecenter.launcher.GameInfo> items) {
        if (weiboList != null) {
            this.weiboList = weiboList;
        }
        adItems.clear();
        adItems.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces only the posts (unless null) and leaves the ad list as it is.
     */
    public void updateWeibos(ArrayList<WeiBo> weiboList) {
        if (weiboList != null) {
            this.weiboList = weiboList;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Stores the theme value that applyTheme reads on the next bind of each row.
     */
    public void setNightMode(ArrayList<WeiBo> weiboList, int nightMode) {
        if (weiboList != null) {
            this.weiboList = weiboList;
        }
        this.nightMode = nightMode;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With ads on, one extra slot is added per full ten posts; for example, 25 posts give 25 +
        // 25 / 10 = 27 slots, with ads at positions 10 and 21 and posts filling the other 25. An
        // empty or null post list gives 0 even when ads exist.
        return weiboList == null || weiboList.isEmpty() ? 0 : (adItems != null && adItems.size() > 0 && AppConfig.sizes[1] == 1 ? weiboList
                .size() + weiboList.size() / 10 : weiboList.size());
    }

    @Override
    public Object getItem(int position) {
        return getWeibo(position);
    }

    public WeiBo getWeibo(int position) {
        return weiboList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row; it is stored as the
     * convertView tag and read back when a row is recycled.
     */
    private class ViewHolder {
        public RelativeLayout itemBackground;
        public RelativeLayout topLayout;
        public TextView timeTv;
        public TextView timeDetailTv;
        public TextView contentTv;
        public GifImageView newsImage;
        public TextView goodTipTv;
        public TextView badTipTv;
        public ImageView favoriteIv;
        public ImageView saveImage;
        public ImageView shareIv;
        public TextView shareCountTv;
        public View bottomView;
        public LinearLayout shareLayout;
        public ProgressBar progressBar;
        public ImageView gifIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = position;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, null, false);
            holder.itemBackground = (RelativeLayout) convertView.findViewById(R.id.Item_Background);
            holder.topLayout = (RelativeLayout) convertView.findViewById(R.id.List_TOP_ID);
            holder.timeTv = (TextView) convertView.findViewById(R.id.item_news_time_tv);
            holder.timeDetailTv = (TextView) convertView.findViewById(R.id.item_news_time_detail_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.item_news_content_tv);
            holder.newsImage = (GifImageView) convertView.findViewById(R.id.item_news_img_iv);
            holder.goodTipTv = (TextView) convertView.findViewById(R.id.control_good_tip_tv);
            holder.badTipTv = (TextView) convertView.findViewById(R.id.control_bad_tip_tv);
            holder.favoriteIv = (ImageView) convertView.findViewById(R.id.control_favorite_iv);
            holder.saveImage = (ImageView) convertView.findViewById(R.id.Save_Mode_Id);
            holder.shareIv = (ImageView) convertView.findViewById(R.id.control_share_btn);
            holder.shareCountTv = (TextView) convertView.findViewById(R.id.share_count);
            holder.bottomView = convertView.findViewById(R.id.list_bottom_include);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.share_layout);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.gifIcon = (ImageView) convertView.findViewById(R.id.gif_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind because a recycled row may still carry the other theme.
        applyTheme(holder);
        // 每一个item都要初始化，否则由于item复用会导致歧义
        holder.gifIcon.setVisibility(View.INVISIBLE);
        // 每10条微博显示一条广告，从第11个位置开始显示广告
        if (adItems.size() > 0 && AppConfig.sizes[1] == 1) {
            // Positions 10, 21, 32 and so on satisfy (index + 1) % 11 == 0.
            if ((index + 1) % 11 == 0) {
                int adIndex = (index + 1) / 11;// 第11个位置显示第一个广告，第22个位置显示第二个广告，依此类推
                // Ads cycle when there are fewer ads than ad slots; with 2 ads, slot 32 gives
                // adIndex 3 and (3 - 1) % 2 = 0, so the first ad is shown again.
                final cn.mibetia.gamecenter.launcher.GameInfo adItem = adItems.get((adIndex - 1) % adItems.size());
                if (null == adItem.getTitle()) {
                    holder.contentTv.setText("");
                } else {
                    holder.contentTv.setText(adItem.getTitle());
                }
                if (!DateUtils.isEmpty(adItem.getBannerUrl())) {
                    holder.newsImage.setVisibility(View.VISIBLE);
                    int imageWidth = adItem.getWidth();
                    int imageHeight = adItem.getHeight();
                    int[] widthAndHeight = StorageUtil.computeImageSize(imageWidth, imageHeight,
                            context);
                    // 宽度为0时按内容大小水平居中显示
                    if (widthAndHeight != null && widthAndHeight[0] == 0) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                        holder.newsImage.setLayoutParams(params);
                    } else {
                        ViewGroup.LayoutParams params = holder.newsImage.getLayoutParams();
                        params.width = widthAndHeight[0];
                        params.height = widthAndHeight[1];
                        holder.newsImage.setLayoutParams(params);
                    }
                    // Clears the recycled row's old picture so it does not show while the new one
                    // loads.
                    holder.newsImage.setImageDrawable(null);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setTag(adItem.getGameId());
                    holder.progressBar.setProgress(1);
                    loadImage(adItem.getBannerUrl(), holder.newsImage, holder.progressBar,
                            widthAndHeight);
                } else {
                    holder.newsImage.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                }
                holder.newsImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cn.mibetia.gamecenter.launcher.GameCenterLauncher.openGameItem(context, adItem);
                    }
                });

                // The ad row returns early, so it hides the post controls itself; a post bound
                // later into this recycled row shows them again from the lines after this branch.
                holder.shareIv.setVisibility(View.GONE);
                holder.shareCountTv.setVisibility(View.GONE);
                holder.goodTipTv.setVisibility(View.GONE);
                holder.badTipTv.setVisibility(View.GONE);
                holder.favoriteIv.setVisibility(View.GONE);
                holder.saveImage.setVisibility(View.GONE);
                holder.timeTv.setText("");
                holder.timeDetailTv.setText("");
                // Drops the copy and forward long-press that a recycled post row may have left on
                // the text.
                holder.contentTv.setOnLongClickListener(null);
                return convertView;
            } else {
                // 当显示数据时,根据显示的微博或者广告位置显示对应的数据,每11个位置为广告位置，weibo数据位置要相应减掉广告位
                int adIndex = (index + 1) / 11;// 每11个位置为广告位
                int weiboIndex = ((index + 1) % 11);// 当前广告后10个位置为weiboIndex
                // For example, position 12 gives adIndex 13 / 11 = 1 and weiboIndex 13 % 11 = 2,
                // so index = 10 + 2 - 1 = 11; position 0 maps to post 0.
                index = adIndex * 10 + weiboIndex - 1;
            }
        }
        // Re-shows the controls that an ad bind may have hidden on this recycled row.
        holder.shareIv.setVisibility(View.VISIBLE);
        holder.shareCountTv.setVisibility(View.VISIBLE);
        holder.goodTipTv.setVisibility(View.VISIBLE);
        holder.badTipTv.setVisibility(View.VISIBLE);
        holder.favoriteIv.setVisibility(View.VISIBLE);
        final WeiBo weibo = getWeibo(index);
        if (weibo != null) {
            // The same table name is passed to TableWeiboManager in cacheWeibo.
            weibo.setTableName("connonation");
            final WeiBo weiboTemp = weibo;
            holder.timeTv.setText(DateUtils.formatDate(weibo.getDateTime()));
            holder.timeDetailTv.setText(DateUtils.formatTime(weibo.getDateTime()));
            if (null == weibo.getContent()) {
                holder.contentTv.setText("");
            } else {
                holder.contentTv.setText(weibo.getContent());
            }
            holder.goodTipTv.setText(String.valueOf(weibo.getGoodNum()));
            holder.badTipTv.setText(String.valueOf(weibo.getBadNum()));
            bindContentListeners(holder.contentTv, weibo.getContent(), weibo);
            if (weibo.isFavoriteFlag()) {
                holder.favoriteIv.setImageResource(R.drawable.btn_collect_off);
            } else {
                holder.favoriteIv.setImageResource(R.drawable.btn_collect_on);
            }
            if (!DateUtils.isEmpty(weibo.getImageSmall())) {
                holder.newsImage.setVisibility(View.VISIBLE);

                int[] widthAndHeight = StorageUtil.computeImageSize(weibo.getSmallWidth(),
                        weibo.getSmallHeight(), context);
                // The same size is given to saveImage so that the placeholder covers the area the
                // picture will fill.
                ViewGroup.LayoutParams params = holder.newsImage.getLayoutParams();
                params.width = widthAndHeight[0];
                params.height = widthAndHeight[1];
                holder.newsImage.setLayoutParams(params);
                holder.newsImage.setImageDrawable(null);
                holder.saveImage.setLayoutParams(params);
                // Sets a first visibility for placeholder and progress; each of the three branches
                // below then sets its own.
                showLoadingState(holder.saveImage, holder.progressBar);
                holder.progressBar.setTag(weibo.getWeiboId());
                holder.progressBar.setProgress(1);
                final ImageView imageview = holder.newsImage;
                final ProgressBar progress = holder.progressBar;
                final ImageView save = holder.saveImage;
                // Final copies so the click listeners can reach this row's views and size.
                final int[] widthHeight = widthAndHeight;
                // A URL that was loaded or tapped once loads directly on later binds, even in the
                // mode that would otherwise show the placeholder.
                if (loadedUrls.containsKey(weibo.getImageSmall())) {
                    holder.saveImage.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    loadImage(weibo.getImageSmall(), holder.newsImage, holder.progressBar,
                            widthAndHeight);
                } else if (BSBDQJApplication.saveTrafficMode == 293
                        && !BSBDQJApplication.loggingEnabled) {
                    // 省流量模式下先显示占位图，点击后再加载图片
                    holder.saveImage.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.saveImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            save.setVisibility(View.GONE);
                            progress.setVisibility(View.VISIBLE);
                            // Records the URL before loading so that when the row is bound again
                            // after scrolling it loads directly instead of showing the placeholder
                            // again.
                            loadedUrls.put(weibo.getImageSmall(), weibo.getImageSmall());
                            loadImage(weibo.getImageSmall(), imageview, progress, widthHeight);
                        }
                    });
                } else {

                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.newsImage.setVisibility(View.VISIBLE);
                    holder.saveImage.setVisibility(View.GONE);
                    loadedUrls.put(weibo.getImageSmall(), weibo.getImageSmall());
                    loadImage(weibo.getImageSmall(), holder.newsImage, holder.progressBar,
                            widthAndHeight);
                }

                // The icon is tested on getImage(), while the click below tests getImageSmall();
                // gifIcon was reset to invisible at the top, so only matching posts show it.
                if (weibo.getImage().endsWith(".gif")) {
                    holder.gifIcon.setVisibility(View.VISIBLE);
                }
                holder.newsImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The "isFail" tag is set by loadImage's failure callback; clearing it
                            // here means the next tap opens the viewer once the retry has
                            // succeeded.
                            if ((imageview.getTag() != null)
                                    && ((String) imageview.getTag()).equals("isFail")) {
                                // 显示图片失败后，点击重新加载图片
                                imageview.setTag(null);
                                imageview.setImageDrawable(null);
                                loadImage(weibo.getImageSmall(), imageview, progress, widthHeight);
                            } else {
                                // The viewer is chosen by the small URL's extension, and both
                                // viewers receive the URL, the text and the computed size array
                                // under "intent_width".
                                if (weibo.getImageSmall().endsWith(".gif")) {
                                    Intent intent = new Intent(context, GifActivity.class);
                                    intent.putExtra("intent_url", weibo.getImageSmall());
                                    intent.putExtra("content", weibo.getContent());
                                    intent.putExtra("intent_width", widthHeight);
                                    context.startActivity(intent);

                                } else {
                                    Intent intent = new Intent(context, ShowImageActivity.class);
                                    intent.putExtra("intent_url", weibo.getImageSmall());
                                    intent.putExtra("content", weibo.getContent());
                                    intent.putExtra("intent_width", widthHeight);
                                    context.startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in the click is logged and the tap is otherwise
                            // ignored.
                            Logger.e("LoadImageOnClickListener", "error ", e);
                        }
                    }
                });

            } else {
                // Posts without a small image hide the picture, progress bar and placeholder
                // together.
                holder.progressBar.setVisibility(View.GONE);
                holder.newsImage.setVisibility(View.GONE);
                holder.saveImage.setVisibility(View.GONE);
            }

            // Action types are 1 for up-vote, 2 for down-vote and 3 for favorite, as bindVoteClick
            // reads them.
            bindVoteClick(holder.goodTipTv, weiboTemp, 1);

            bindVoteClick(holder.badTipTv, weiboTemp, 2);

            bindVoteClick(holder.favoriteIv, weiboTemp, 3);

            // doType is set by bindVoteClick after a successful vote, so the pressed icon comes
            // back when the row is bound again.
            updateVoteIcons(weiboTemp.getDoType(), holder.goodTipTv, holder.badTipTv);

            holder.shareIv.setVisibility(View.VISIBLE);
            holder.shareIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, WXEntryActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("weibo", weiboTemp);
                    i.putExtras(b);
                    context.startActivity(i);
                }
            });

            holder.shareCountTv.setVisibility(View.VISIBLE);
            holder.shareCountTv.setText(weiboTemp.getShareCount() + "");

            holder.bottomView.setVisibility(View.VISIBLE);
            holder.shareLayout.setVisibility(View.VISIBLE);
            // Clears any click listener left on the recycled row.
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Picks the first state only from saveTrafficMode, without the loggingEnabled check that
     * getView applies afterwards.
     */
    public void showLoadingState(ImageView saveImage, ProgressBar progressBar) {
        if (BSBDQJApplication.saveTrafficMode == 293) {
            saveImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            saveImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts an asynchronous load into imageView through ImageLoader.getInstance() with the shared imageOptions.
     * The listener keeps loadingTips in step: it is shown at 0 when the load starts and hidden on
     * failure or completion.
     */
    public void loadImage(String url, final ImageView imageView, final ProgressBar loadingTips,
            final int[] widthAndHeight) {
        // widthAndHeight is passed through to ImageLoaderUtil. On completion a gif replaces the
        // decoded bitmap with the cached file, so view must be a GifImageView for that cast to
        // succeed.
        ImageLoaderUtil.displayImage(url,
                imageView,
                imageOptions,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        loadingTips.setProgress(0);
                        loadingTips.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        loadingTips.setVisibility(View.GONE);
                        // This tag is what the click listener in getView checks to retry instead
                        // of opening the viewer.
                        view.setTag("isFail");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        view.setVisibility(View.VISIBLE);
                        loadingTips.setVisibility(View.GONE);
                        if (imageUri.endsWith(".gif")) {
                            ((GifImageView) view).setImageURI(Uri.fromFile(ImageLoader.getInstance().getDiskCache().get(imageUri)));
                        }
                    }
                },
                new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Converts bytes to a percentage, for example 512 of 2048 gives 25. If
                        // total is 0 the float division gives Infinity, or NaN when current is
                        // also 0, which Math.round turns into Integer.MAX_VALUE or 0.
                        loadingTips.setProgress(Math.round(100.0f * current / total));
                    }
                },
                widthAndHeight

        );
    }

    /**
     * Encodes the whole bitmap as PNG in memory and wraps the bytes in a stream; PNG is lossless,
     * so the quality value 100 has no effect.
     */
    public InputStream bitmapToStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        return is;
    }

    /**
     * Without a network it only posts an error message. Up- and down-votes are refused once
     * goodFlag is set, while favorite toggles each time. Otherwise it sends the action and applies
     * the server's counts and flags in the callback.
     */
    public void bindVoteClick(final View view, final WeiBo weibo, final int actionType) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Message msg = handler.obtainMessage(514, ErrorCodes
                            .getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
                    handler.sendMessage(msg);
                    return;
                }
                // goodFlag is set by any successful up- or down-vote, so after an up-vote a
                // down-vote is refused too; favorite (3) is never blocked here.
                if (weibo.isGoodFlag() && 3 != actionType) {

                    // 已经顶过或踩过时只弹出提示
                    String tipString = "";
                    if (1 == actionType) {
                        tipString = "亲,不能再顶咯";
                    } else if (2 == actionType) {
                        tipString = "亲,不能再踩咯";
                    }
                    Message msg = handler.obtainMessage(514, tipString);
                    handler.sendMessage(msg);
                    return;
                }

                // 收藏操作时显示进度框，在回调中关闭
                if (progressDialog != null && 3 == actionType) {
                    progressDialog.setMessage(weibo.isFavoriteFlag() ? "正在取消收藏..." : "正在收藏...");
                    progressDialog.show();
                }

                // The success text for a vote is posted before the request is sent, so it appears
                // even if the server call later fails.
                String responset = "";
                if (1 == actionType) {
                    responset = "成功顶了";
                    Message msg = handler.obtainMessage(514, responset);
                    handler.sendMessage(msg);
                } else if (2 == actionType) {
                    responset = "成功踩了";
                    Message msg = handler.obtainMessage(514, responset);
                    handler.sendMessage(msg);
                }
                ApiClient.submitWeiboAction(context, "" + weibo.getWeiboId(),
                        3 == actionType ? weibo.isFavoriteFlag() ? 4 : 3 : actionType,
                        new ResultCallback() {
                            @Override
                            public void onSuccess(BaseResponse response) {
                                // Counts, flags and local storage change only when the response is
                                // a ShareBean; for any other response the dialog is still closed
                                // and the steps below still run.
                                if (response instanceof ShareBean) {
                                    ShareBean control = (ShareBean) response;
                                    weibo.setGoodNum(control.getGoodNum());
                                    weibo.setBadNum(control.getBadNum());
                                    if (3 != actionType) {
                                        weibo.setGoodFlag(true);
                                    } else {
                                        weibo.setFavoriteFlag(!weibo.isFavoriteFlag());
                                    }
                                    // After a vote, a favorited post is updated in storage and any
                                    // other post is deleted by id; after a favorite toggle, the
                                    // post is saved if it is now a favorite and deleted if not.
                                    if (weibo.isFavoriteFlag() && 3 != actionType) {
                                        WeiboManager.getInstance(context).updateWeibo(weibo);
                                    } else if (weibo.isFavoriteFlag() && 3 == actionType) {
                                        WeiboManager.getInstance(context).saveWeibo(weibo);
                                    } else {
                                        WeiboManager.getInstance(context).deleteWeibo(weibo.getWeiboId());
                                    }
                                    handler.sendEmptyMessage(518);
                                }
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // doType is recorded whatever the response type, which
                                // updateVoteIcons later reads when the row is bound again.
                                if (1 == actionType) {
                                    weibo.setDoType(1);
                                } else if (2 == actionType) {
                                    weibo.setDoType(2);
                                } else if (3 == actionType) {
                                    String Responsetip = "";
                                    if (weibo.isFavoriteFlag()) {
                                        Responsetip = "收藏成功";
                                    } else {
                                        Responsetip = "取消收藏";
                                    }
                                    Message msg = handler.obtainMessage(514,
                                            Responsetip);
                                    handler.sendMessage(msg);
                                }
                                // Writes the changed post into the "connonation" table through
                                // TableWeiboManager.
                                cacheWeibo(weibo);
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
    }

    public void cacheWeibo(WeiBo updateWeibo) {
        TableWeiboManager.getInstance(context).updateWeibo(updateWeibo,
                "connonation");
    }

    /**
     * Posts to the UI thread by casting context to Activity, so any other context type throws
     * ClassCastException. Type 1 presses the like icon, type 2 presses the dislike icon, and
     * anything else shows both plain.
     */
    public void updateVoteIcons(final int actionType, final TextView good, final TextView bad) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionType == 1) {
                    Drawable img = context.getResources().getDrawable(R.drawable.like_press);
                    // setCompoundDrawables draws using the drawable's own bounds, so without this
                    // setBounds call the icon would not be drawn.
                    img.setBounds(0, 0, img.getMinimumWidth(),
                            img.getMinimumHeight());
                    good.setCompoundDrawables(img, null, null, null);
                    Drawable img1 = context.getResources().getDrawable(R.drawable.dislike);
                    img1.setBounds(0, 0, img1.getMinimumWidth(),
                            img1.getMinimumHeight());
                    bad.setCompoundDrawables(img1, null, null, null);
                } else if (actionType == 2) {
                    Drawable img = context.getResources().getDrawable(R.drawable.dislike_press);
                    img.setBounds(0, 0, img.getMinimumWidth(),
                            img.getMinimumHeight());
                    bad.setCompoundDrawables(img, null, null, null);

                    Drawable img1 = context.getResources().getDrawable(R.drawable.like);
                    img1.setBounds(0, 0, img1.getMinimumWidth(),
                            img1.getMinimumHeight());
                    good.setCompoundDrawables(img1, null, null, null);
                } else {
                    Drawable img1 = context.getResources().getDrawable(R.drawable.like);
                    img1.setBounds(0, 0, img1.getMinimumWidth(),
                            img1.getMinimumHeight());
                    good.setCompoundDrawables(img1, null, null, null);

                    Drawable img = context.getResources().getDrawable(R.drawable.dislike);
                    img.setBounds(0, 0, img.getMinimumWidth(),
                            img.getMinimumHeight());
                    bad.setCompoundDrawables(img, null, null, null);
                }
            }
        });
    }

    public void bindContentListeners(final TextView contentTv, final String content,
            final WeiBo weibo) {
        // ACTION_UP removes the highlight that the long-press sets; returning false leaves the
        // event to the view's own handling, so the long click still fires.
        contentTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        contentTv.setBackgroundDrawable(null);
                        break;
                }
                return false;
            }
        });

        // Highlights the text, then shows the two-entry menu: entry 0 copies the captured content
        // to the clipboard, and entry 1 opens WXEntryActivity with the post, just like the share
        // button.
        contentTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                contentTv.setBackgroundColor(context.getResources().getColor(
                        R.color.testview_background_color));
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(null)
                        .setIcon(null)
                        .setItems(menuItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    ClipboardManager clip = (ClipboardManager) context
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    clip.setText(content);
                                    Message msg = handler.obtainMessage(
                                            514, "亲，内容已经复制到剪贴板");
                                    handler.sendMessage(msg);
                                } else if (which == 1) {
                                    Intent i = new Intent(context, WXEntryActivity.class);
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
     * Entry order must match the which indexes 0 and 1 handled in bindContentListeners.
     */
    private String[] menuItems = new String[] { "复制", "转发" };

    /**
     * Sets backgrounds, time colors and the placeholder drawable for the night or day look; it is
     * called on every bind because rows are reused.
     */
    public void applyTheme(ViewHolder holder) {
        if (nightMode == 8737) {
            holder.itemBackground.setBackgroundResource(R.drawable.list_bg_night);
            holder.topLayout.setBackgroundResource(R.drawable.list_bg_top_night);
            holder.timeTv.setTextColor(Color.parseColor("#666666"));
            holder.timeDetailTv.setTextColor(Color.parseColor("#666666"));
            holder.saveImage.setImageResource(R.drawable.default_night);
        } else {
            holder.itemBackground.setBackgroundResource(R.drawable.list_bg);
            holder.topLayout.setBackgroundResource(R.drawable.list_bg_top);
            holder.timeTv.setTextColor(Color.parseColor("#FF787878"));
            holder.timeDetailTv.setTextColor(Color.parseColor("#FF787878"));
            holder.saveImage.setImageResource(R.drawable.defaults);
        }
    }
}
