/*
 * Shows one photo full-screen with zoom and lets the user vote it up or down, add or remove it as
 * a favorite, and save it to the album. onCreate reads the Photo and its source page from the
 * intent, then runs initViews, initData and applyTheme in that order, because the later steps use
 * the views that initViews finds. Each server action goes through ApiClient.submitPicAction, and
 * each success copies the new counts and flags into the shared photo object. It then syncs the
 * local favorite store through PhotoManager, asks other pages to refresh through RefreshManager,
 * and posts MSG_VOTE_UPDATED so the handler redraws the counts and icons on the main thread.
 */
package com.cw.bsbdqj.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.bsbdqj.manager.PhotoManager;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.app.model.BaseResponse;
import com.cw.app.model.Photo;
import com.cw.app.model.ShareBean;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.NetworkUtils;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.bsbdqj.storage.SaveSdTool;
import com.cw.app.util.DateUtils;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.bsbdqj.view.TouchImageView;

public class ShowBigPhotoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ShowBigPhotoActivity.class.getSimpleName();
    private TextView titleText;
    private ImageButton titleLeftButton;
    private ImageButton titleRightButton;
    private RelativeLayout titleLayout;
    private ProgressDialog loadingDialog;
    private TextView goodTipText, badTipText;
    private ImageView favoriteIcon;
    private Photo photo;
    /**
     * Source page codes passed in under KEY_PAGE; they pick which list notifyFavoriteRefresh asks
     * to refresh, and the LOVELY and SEX codes also fix the photo's picType in initData.
     */
    public static final int SOURCE_LIST = 258;
    public static final int SOURCE_LOVELY = 259;
    public static final int SOURCE_SEX = 260;
    public static final int SOURCE_MIXED = 261;
    public static final String KEY_PHOTO = "key_photo";
    public static final String KEY_PAGE = "key_page";
    public static final String KEY_POSITION = "key_position";
    /**
     * Stays 0 when the intent lacks KEY_PAGE, and onCreate treats 0 as invalid and finishes.
     */
    private int sourceType = 0;
    private TouchImageView zoomImageView;
    private RelativeLayout backgroundLayout;
    private AlertDialog saveDialog;
    /**
     * Message codes handled by the handler below; MSG_ERROR is also the code a save result must
     * carry for the handler to dismiss saveDialog.
     */
    public static final int MSG_ERROR = 1282;

    public static final int MSG_VOTE_UPDATED = 0X120;
    public static final int MSG_PROGRESS = 0X121;
    public static final int MSG_DOWNLOAD_DONE = 0X122;
    /**
     * Set only when the big image finishes loading; the save button hands this bitmap to
     * SaveSdTool.
     */
    private Bitmap loadedBitmap;
    /**
     * Always refreshes the favorites page, then broadcasts to the page the photo came from. For
     * SOURCE_MIXED the target follows picType instead, where 1 maps to the SEX refresh and 2 to
     * the LOVELY refresh, the same mapping initData applies. Any other source or picType sends
     * only the favorites refresh.
     */
    private void notifyFavoriteRefresh() {
        RefreshManager.notifyPrimary(RefreshManager.RefreshType.PHOTOLIB_FAV_REFRESH, null);
        if (SOURCE_LOVELY == sourceType) {
            RefreshManager.notifyBroadcast(RefreshManager.RefreshType.PHOTOLIB_LOVELY_REFRESH, photo);
        } else if (SOURCE_SEX == sourceType) {
            RefreshManager.notifyBroadcast(RefreshManager.RefreshType.PHOTOLIB_SEX_REFRESH, photo);
        } else if (SOURCE_MIXED == sourceType) {
            if (photo.getPicType() == 1) {
                RefreshManager.notifyBroadcast(RefreshManager.RefreshType.PHOTOLIB_SEX_REFRESH, photo);
            } else if (photo.getPicType() == 2) {
                RefreshManager.notifyBroadcast(RefreshManager.RefreshType.PHOTOLIB_LOVELY_REFRESH, photo);
            }
        }
    }

    /**
     * Built once in onCreate and reused for the single image this screen loads.
     */
    DisplayImageOptions displayOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_photo);
        // The three checks finish the screen before any view is touched, since every later step
        // reads photo and sourceType.
        if (getIntent() == null) {
            finish();
            return;
        }
        photo = getIntent().getParcelableExtra(KEY_PHOTO);
        sourceType = getIntent().getIntExtra(KEY_PAGE, 0);
        if (sourceType == 0) {
            finish();
            return;
        }
        if (photo == null) {
            finish();
            return;
        }
        // Shows default_fail for an empty URI or a failed load, caches in memory and on disk, and
        // decodes as RGB_565, which stores 2 bytes per pixel instead of the 4 of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_fail)
                .showImageOnFail(R.drawable.default_fail).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        Logger.info(TAG, photo.toString());
        initViews();
        initData();
        // Runs last because it colors views that initViews looks up.
        applyTheme();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title_content_tv);
        titleText.setText(R.string.main_text_image);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_iv);
        titleLayout = (RelativeLayout) findViewById(R.id.showbigIDlayout);
        backgroundLayout = (RelativeLayout) findViewById(R.id.BigPhoto_Background);

        titleLeftButton.setVisibility(View.VISIBLE);
        titleRightButton = (ImageButton) findViewById(R.id.title_right_iv);

        zoomImageView = (TouchImageView) findViewById(R.id.show_big_photo_zoom_miv);

        goodTipText = (TextView) findViewById(R.id.control_good_tip_tv);
        badTipText = (TextView) findViewById(R.id.control_bad_tip_tv);
        favoriteIcon = (ImageView) findViewById(R.id.control_favorite_iv);

        imageLayout = (RelativeLayout) findViewById(R.id.show_big_photo_img_layout);
        progressLayout = (FrameLayout) findViewById(R.id.show_big_photo_progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.show_big_photo_pb);
        progressText = (TextView) findViewById(R.id.show_big_photo_bar_tv);
        // Stays hidden while the progress layout shows; onLoadingComplete swaps the two.
        imageLayout.setVisibility(View.INVISIBLE);

        Logger.info("Dotype", "Dotype  " + photo.getDoType());
        // update votes status ...
        updateVoteIcons(photo.getDoType(), goodTipText, badTipText);
    }


    /**
     * Image area, progress area and their bar and text, found in initViews and switched or updated
     * by the load listener and the handler.
     */
    private RelativeLayout imageLayout;
    private FrameLayout progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;

    private void initData() {
        titleLeftButton.setOnClickListener(this);
        titleRightButton.setOnClickListener(this);
        goodTipText.setOnClickListener(this);
        badTipText.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
        goodTipText.setText(String.valueOf(photo.getGoodNum()));
        badTipText.setText(String.valueOf(photo.getBadNum()));
        // A favorited photo shows btn_collect_off; the handler uses the same mapping after a
        // toggle.
        if (photo.isFavoriteFlag()) {
            favoriteIcon.setImageResource(R.drawable.btn_collect_off);
        }
        if (sourceType == SOURCE_LOVELY) {
            photo.setPicType(2);
        } else if (sourceType == SOURCE_SEX) {
            photo.setPicType(1);
        }
        // The photo arrives marked as favorite but has no local record, so it is stored and the
        // lists are told to refresh, which keeps the local favorites in step with the server flag.
        if (photo.isFavoriteFlag() && !PhotoManager.getInstance(this).exists(photo.getPhotoId())) {
            Logger.info(TAG, "已收藏 ，但数据不存在。");
            PhotoManager.getInstance(this).savePhoto(photo);
            notifyFavoriteRefresh();
        }
        // No load starts for an empty big-image URL, so loadedBitmap stays null and the image area
        // stays invisible.
        if (!DateUtils.isEmpty(photo.getBigImage())) {
            // Tags the view with the photo id so the view is linked to this photo.
            zoomImageView.setTag(photo.getPhotoId());
            ImageLoader.getInstance().displayImage(photo.getBigImage(), zoomImageView, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setProgress(0);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadedBitmap = loadedImage;
                    // The save button becomes visible here, once there is a bitmap to save.
                    titleRightButton.setVisibility(View.VISIBLE);
                    imageLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Converts bytes to a percent, for example 512 of 2048 gives round(25.0) = 25.
                    progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });
        }
        // Built after the listeners are set but before any click can run, since the favorite click
        // shows it and every callback dismisses it. It cannot be cancelled, so only a callback
        // closes it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setMessage("加载中...");
        loadingDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // Vote codes sent to the server are 1 for good and 2 for bad; favorite uses 3 to add and 4
        // to remove.
        switch (v.getId()) {
            case R.id.control_good_tip_tv:
                // Both vote buttons check goodFlag, and both successes set it, so one vote of
                // either kind blocks any further vote. With no network the user sees the network
                // error instead of the already-voted message.
                if (photo.isGoodFlag()) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        showToast("亲,不能再顶咯");
                        return;
                    } else {
                        showToast(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
                        return;
                    }
                } else {
                    // This request starts without a network check and without showing
                    // loadingDialog, so the dismiss calls below run only if the dialog is showing.
                    ApiClient.submitPicAction(ShowBigPhotoActivity.this, String.valueOf(photo.getPhotoId()), 1, new ResultCallback() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            if (response instanceof ShareBean) {
                                ShareBean control = (ShareBean) response;
                                // The server's counts replace the local ones instead of adding
                                // one, so the display matches the server.
                                photo.setGoodNum(control.getGoodNum());
                                photo.setBadNum(control.getBadNum());
                                photo.setGoodFlag(true);
                                photo.setDoType(1);
                                // Only favorites have a local record, so only they need updating.
                                if (photo.isFavoriteFlag()) {
                                    PhotoManager.getInstance(ShowBigPhotoActivity.this).updatePhoto(photo);
                                }
                                notifyFavoriteRefresh();
                                // The callback may run off the main thread, so view updates go
                                // through the handler.
                                handler.sendEmptyMessage(MSG_VOTE_UPDATED);
                            }
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            showToast2("成功顶了");
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            showToast2(ErrorCodes.getErrorMessage(errorCode));
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
                break;
            case R.id.control_bad_tip_tv:
                // Checks goodFlag, the same flag the good vote sets, so a good vote also blocks a
                // bad one.
                if (photo.isGoodFlag()) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        showToast("亲,不能再踩咯");
                        return;
                    } else {
                        showToast(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
                        return;
                    }
                } else {
                    ApiClient.submitPicAction(ShowBigPhotoActivity.this, String.valueOf(photo.getPhotoId()), 2, new ResultCallback() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            if (response instanceof ShareBean) {
                                ShareBean control = (ShareBean) response;
                                photo.setGoodNum(control.getGoodNum());
                                photo.setBadNum(control.getBadNum());
                                // Sets goodFlag even for a bad vote, marking that this photo has
                                // been voted on.
                                photo.setGoodFlag(true);
                                photo.setDoType(2);
                                if (photo.isFavoriteFlag()) {
                                    PhotoManager.getInstance(ShowBigPhotoActivity.this).updatePhoto(photo);
                                }
                                notifyFavoriteRefresh();
                                handler.sendEmptyMessage(MSG_VOTE_UPDATED);
                            }
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            showToast2("成功踩了");
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            showToast2(ErrorCodes.getErrorMessage(errorCode));
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
                break;
            case R.id.title_left_iv:
                finish();
                break;
            case R.id.title_right_iv:
                // Indeterminate progress dialog kept in saveDialog; the handler's MSG_ERROR case
                // dismisses it.
                saveDialog  = ProgressDialog.show(this,"保存图片","图片正在保存中，请稍等...",true);
                SaveSdTool.saveImageToAlbum(ShowBigPhotoActivity.this, loadedBitmap, photo.getBigImage(),new SaveSdTool.SaveCallback() {
                    @Override
                    public void onSaveResult(Message m) {
                        // Forwards the save result to the handler so its reaction runs on the main
                        // thread.
                        handler.sendMessage(m);
                    }
                });
                break;
            case R.id.control_favorite_iv:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // The message is chosen from the flag before it toggles, for example
                    // "正在取消收藏..." when the photo is already a favorite.
                    if (loadingDialog != null) {
                        loadingDialog.setMessage(photo.isFavoriteFlag() ? "正在取消收藏..." : "正在收藏...");
                        loadingDialog.show();
                    }
                    // Action 4 when the photo is a favorite and 3 when it is not, read before
                    // onSuccess flips the flag.
                    ApiClient.submitPicAction(ShowBigPhotoActivity.this, String.valueOf(photo.getPhotoId()), (photo.isFavoriteFlag() ? 4 : 3), new ResultCallback() {

                        @Override
                        public void onSuccess(BaseResponse response) {
                            if (response instanceof ShareBean) {
                                ShareBean control = (ShareBean) response;
                                photo.setGoodNum(control.getGoodNum());
                                photo.setBadNum(control.getBadNum());
                                // The flag is flipped only after the server accepts, so a failed
                                // request leaves it as it was.
                                photo.setFavoriteFlag(!photo.isFavoriteFlag());
                                if (photo.isFavoriteFlag()) {
                                    // The exists checks keep the local store free of duplicate
                                    // records and skip deleting records that are absent.
                                    if (!PhotoManager.getInstance(ShowBigPhotoActivity.this).exists(photo.getPhotoId())) {
                                        Logger.info(TAG, "增加收藏");
                                        PhotoManager.getInstance(ShowBigPhotoActivity.this).savePhoto(photo);
                                    }
                                } else {
                                    if (PhotoManager.getInstance(ShowBigPhotoActivity.this).exists(photo.getPhotoId())) {
                                        Logger.info(TAG, "删除收藏");
                                        PhotoManager.getInstance(ShowBigPhotoActivity.this).deletePhoto(photo.getPhotoId());
                                    }
                                }
                                // Broadcasts after the store change so refreshed pages read the
                                // new state.
                                notifyFavoriteRefresh();
                                handler.sendEmptyMessage(MSG_VOTE_UPDATED);
                                if (photo.isFavoriteFlag()) {
                                    showToast2("收藏成功");
                                } else
                                    showToast2("取消收藏");
                            }
                            // Runs whether or not the response is a ShareBean, so the dialog
                            // closes either way.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            showToast2(ErrorCodes.getErrorMessage(errorCode));
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                } else {
                    showToast(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
                }
                break;
            default:
                break;
        }
    }


    //解决toast在非ui线程调用的问题
    public void showToast2(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });

    }

    public void updateVoteIcons(final int actionType, final TextView good, final TextView bad) {
        // Runs on the UI thread of currentActivity, a field inherited from the base class, so it
        // can be called from network callbacks. actionType 1 presses like, 2 presses dislike, and
        // any other value resets both.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionType == 1) {
                    Drawable drawable = currentActivity.getResources().getDrawable(R.drawable.like_press);
                    // setCompoundDrawables draws using the drawable's own bounds, so the bounds
                    // are set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    //  /// 这一步必须要做,否则不会显示.
                    good.setCompoundDrawables(drawable, null, null, null);
                    Drawable drawable1 = currentActivity.getResources().getDrawable(R.drawable.dislike);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    //  /// 这一步必须要做,否则不会显示.
                    bad.setCompoundDrawables(drawable1, null, null, null);
                } else if (actionType == 2) {
                    Drawable drawable = currentActivity.getResources().getDrawable(R.drawable.dislike_press);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    //  /// 这一步必须要做,否则不会显示.
                    bad.setCompoundDrawables(drawable, null, null, null);
                    Drawable drawable1 = currentActivity.getResources().getDrawable(R.drawable.like);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    //  /// 这一步必须要做,否则不会显示.
                    good.setCompoundDrawables(drawable1, null, null, null);
                } else {
                    Drawable drawable1 = currentActivity.getResources().getDrawable(R.drawable.like);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    //  /// 这一步必须要做,否则不会显示.
                    good.setCompoundDrawables(drawable1, null, null, null);
                    Drawable drawable = currentActivity.getResources().getDrawable(R.drawable.dislike);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    //  /// 这一步必须要做,否则不会显示.
                    bad.setCompoundDrawables(drawable, null, null, null);
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main thread, and every case below can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_VOTE_UPDATED:
                    // Redraws from the photo object, which the network callbacks have already
                    // updated, so this message carries no data.
                    goodTipText.setText(String.valueOf(photo.getGoodNum()));
                    badTipText.setText(String.valueOf(photo.getBadNum()));
                    // 投票状态更新
                    updateVoteIcons(photo.getDoType(), goodTipText, badTipText);
                    if (photo.isFavoriteFlag()) {
                        favoriteIcon.setImageResource(R.drawable.btn_collect_off);
                    } else {
                        favoriteIcon.setImageResource(R.drawable.btn_collect_on);
                    }
                    break;
                case MSG_PROGRESS:
                    int total = msg.arg1;
                    int position = msg.arg2;
                    // arg1 is the total and arg2 the position. For example 200 and 50 give 0.25:
                    // the bar gets max 200 and progress 50, and the text gets round(250) / 10.0 =
                    // 25.0, shown as "25.0%".
                    float curPercent = (float) position / total;
                    progressBar.setMax(total);
                    progressBar.setProgress((int) (progressBar.getMax() * curPercent));
                    progressText.setText(String.valueOf(Math.round(1000 * curPercent) / 10.0f) + "%");
                    break;
                case MSG_DOWNLOAD_DONE:
                    Logger.info(TAG, "图片下载完");
                    // Fills the bar to whatever max it has, and the text becomes "100.0%".
                    progressBar.setProgress(1 * progressBar.getMax());
                    progressText.setText(String.valueOf(Math.round(1000) / 10.0f) + "%");
                    break;
                case MSG_ERROR:
                    // saveDialog is set only by the save button, so this case expects a save to
                    // have run first; msg.obj must hold the text to show.
                    saveDialog.dismiss();
                    showToast((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };


    public void applyTheme() {
        // Picks the night drawables and dark colors when the application's nightMode equals 8737;
        // any other value gives the day drawables, white backgrounds and the title color resource.
        if (BSBDQJApplication.nightMode == 8737) {
            titleLeftButton.setImageResource(R.drawable.back_night_btn);
            titleRightButton.setImageResource(R.drawable.save_night_btn);
            backgroundLayout.setBackgroundColor(Color.parseColor("#000000"));
            progressLayout.setBackgroundColor(Color.parseColor("#000000"));
            imageLayout.setBackgroundColor(Color.parseColor("#000000"));
            titleText.setTextColor(Color.parseColor("#292929"));
            titleLayout.setBackgroundColor(Color.parseColor("#292929"));
        } else {
            titleLeftButton.setImageResource(R.drawable.back_btn);
            titleRightButton.setImageResource(R.drawable.save_btn);
            backgroundLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            progressLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            imageLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            titleText.setTextColor(Color.parseColor("#ffffff"));
            titleLayout.setBackgroundColor(getResources().getColor(R.color.titile_background_color));
        }
    }
}
