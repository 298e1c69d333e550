/*
 * Shows a swipeable, full-screen pager over a list of photos passed in the intent, and lets the
 * user vote on, favorite or save the photo on screen. Four TouchImageView2 instances are reused as
 * pages; a tag of -1 marks one as free and 1 as in use. The adapter takes a free view in
 * instantiateItem and frees it in destroyItem. setPrimaryItem is gated by pageReady, which
 * onPageSelected and MSG_REFRESH_DATA set back to true; it records the current page, redraws its
 * counters and loads the large image. Vote and favorite requests go through ApiClient, update the
 * Photo and PhotoManager, notify RefreshManager and the static photoListener, then post
 * MSG_UPDATE_VOTES so the handler redraws.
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
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.cw.app.util.ImageLoaderUtil;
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
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.app.util.Preferences;
import com.cw.bsbdqj.view.TouchImageView2;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the title and control bar. Acts as a RefreshManager listener,
 * registered in onCreate and cleared in onDestroy, so it can receive a replacement photo list.
 */
public class ShowPagerViewImageTwoActivity extends BaseActivity implements OnClickListener, RefreshManager.RefreshListener {
    private static final String TAG = ShowPagerViewImageTwoActivity.class.getSimpleName();

    /**
     * Page sources read from EXTRA_PAGE; 0 means the extra is missing and the activity finishes.
     * LOVELY and SEX stamp picType 2 and 1 on the current photo, and FAVORITE routes refresh
     * broadcasts by that picType.
     */
    public static final int SOURCE_HOT = 0x102;
    public static final int SOURCE_LOVELY = 0x103;
    public static final int SOURCE_SEX = 0x104;
    public static final int SOURCE_FAVORITE = 0x105;

    /**
     * Posted by onRefresh so that re-arming pageReady and rebuilding the pages run on the
     * handler's thread.
     */
    public static final int MSG_REFRESH_DATA = 0x106;

    /**
     * Intent keys: a parcelable Photo list, a page source code and the index to open first.
     */
    public static final String EXTRA_PHOTOS = "key_photo";
    public static final String EXTRA_PAGE = "key_page";
    public static final String EXTRA_POSITION = "key_position";

    /**
     * Handler codes. MSG_PROGRESS carries the total in arg1 and the amount done in arg2.
     */
    public static final int MSG_UPDATE_VOTES = 0x120;
    public static final int MSG_PROGRESS = 0x121;
    public static final int MSG_DOWNLOAD_DONE = 0x122;

    /**
     * Any message whose what matches none of these codes, including messages forwarded from the
     * save callback, falls through the handler's switch untouched.
     */
    public static final int MSG_SHOW_ERROR = 0x502;

    /**
     * Shows default_fail for an empty URI or a failed load, and caches in memory and on disk.
     * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    private DisplayImageOptions displayOptions;

    /**
     * ViewPager calls setPrimaryItem on many layout passes, so this flag lets only the first call
     * after a selection refresh and load. It starts true so the first page shown is handled.
     */
    private boolean pageReady = true;

    /**
     * Index into photos for the page on screen; click handlers and network callbacks all read the
     * photo through it.
     */
    private int currentPosition;
    private TouchImageView2 currentImageView;
    /**
     * Bitmap handed to SaveSdTool when saving; set from the memory cache or when a load completes.
     */
    private Bitmap currentBitmap;

    /**
     * Replaced from the intent in onCreate and by onRefresh; the adapter's count follows its size.
     */
    private List<Photo> photos = new ArrayList<Photo>();

    private int pageType = 0;

    /**
     * Static, so it is shared by every instance and outlives this one until clearPhotoListener is
     * called.
     */
    private static PhotoChangeListener photoListener;

    private PhotoPagerAdapter pagerAdapter;
    /** 标题 */
    private TextView titleText;
    /** 返回按钮 */
    private ImageButton backButton;

    /**
     * First of four pooled page views. ViewPager with an offscreen limit of 1 keeps the current
     * page plus one on each side, so three are live and one is spare.
     */
    private TouchImageView2 imageViewOne;

    private TouchImageView2 imageViewTwo;

    private TouchImageView2 imageViewThree;
    private TouchImageView2 imageViewFour;
    /** 顶部标题栏 */
    private RelativeLayout titleLayout;

    /** 右边按钮 */
    private ImageButton saveButton;
    /** 添加收藏 */
    private ImageView favoriteImage;
    /** 好 */
    private TextView goodCountText;
    /** 坏 */
    private TextView badCountText;
    /** 对话框 */
    private ProgressDialog loadingDialog;
    /** 进度条提示 */
    private ProgressBar progressBar;
    /**
     * Percent label redrawn by MSG_PROGRESS and MSG_DOWNLOAD_DONE.
     */
    private TextView progressText;
    /** 进度条的布局 */
    private FrameLayout progressLayout;
    /** 显示图片布局 */
    private RelativeLayout imageLayout;
    /** 保存图片对话框 */
    private AlertDialog saveDialog;

    private RelativeLayout backgroundLayout;

    /**
     * First-run hint overlay, shown while the "ShowPagerViewImage" preference is false.
     */
    private FrameLayout tipLayout;
    private ImageView tipImage;
    private boolean tipShown;

    private ViewPager viewPager;

    /**
     * Reads the intent extras before initViews, because initViews jumps the pager to
     * currentPosition. Exits early when the intent, the page source or the list is missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_photo_pageview);

        if (getIntent() == null) {
            finish();
            return;
        }

        photos = getIntent().getParcelableArrayListExtra(EXTRA_PHOTOS);
        pageType = getIntent().getIntExtra(EXTRA_PAGE, 0);
        currentPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);

        // A page source of 0 is the default for a missing extra, and a null list means no photos
        // were passed; either one ends the activity before any view is built.
        if (pageType == 0 || photos == null) {
            finish();
            return;
        }

        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_fail)
                .showImageOnFail(R.drawable.default_fail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Must be read before initViews, which decides from it whether to show the hint overlay.
        tipShown = Preferences.getInstance(currentActivity).getBoolean("ShowPagerViewImage");

        initViews();
        // Runs after initViews because it recolours the views found there.
        applyTheme();
        // Lets onRefresh receive new lists; undone in onDestroy.
        RefreshManager.setQuaternaryListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_iv:
            finish();
            break;
        case R.id.title_right_iv:
            // The progress dialog is kept in saveDialog and is dismissed only when a
            // MSG_SHOW_ERROR message arrives. The save callback forwards its Message to the
            // handler so that UI work happens on the main thread.
            saveDialog = ProgressDialog.show(this, "保存图片", "图片正在保存中，请稍等...", true);
            // 保存图片
            SaveSdTool.saveImageToAlbum(this, currentBitmap, photos.get(currentPosition).getBigImage(),
                    new SaveSdTool.SaveCallback() {

                        @Override
                        public void onSaveResult(Message message) {
                            handler.sendMessage(message);
                        }
                    });
            break;

        // goodFlag becomes true after any successful vote, so this blocks a second vote. The
        // network check only picks which toast to show.
        case R.id.control_good_tip_tv:
            if (photos.get(currentPosition).isGoodFlag()) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    showToast("亲,不能再顶咯");
                } else {
                    showToast(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
                }
            } else {
                // The count is raised locally before the request, for example 5 to 6, and vote's
                // success callback then overwrites it with the server's number.
                Photo photo = photos.get(currentPosition);
                photo.setGoodNum(photo.getGoodNum() + 1);
                photos.set(currentPosition, photo);
                vote(photos.get(currentPosition), 1, "成功顶了");
            }
            break;
        case R.id.control_bad_tip_tv:
            // Uses the same goodFlag gate as the "good" button.
            if (photos.get(currentPosition).isGoodFlag()) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    showToast("亲,不能再踩咯");
                } else {
                    showToast(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
                }
            } else {
                Photo photo = photos.get(currentPosition);
                photo.setBadNum(photo.getBadNum() + 1);
                photos.set(currentPosition, photo);
                vote(photos.get(currentPosition), 2, "成功踩了");
            }
            break;
        // The dialog text follows the flag before the toggle: "cancelling" if the photo is already
        // a favorite, "adding" otherwise. The toggleFavorite callbacks dismiss it.
        case R.id.control_favorite_iv:
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
            } else {
                if (loadingDialog != null) {
                    loadingDialog.setMessage(photos.get(currentPosition).isFavoriteFlag() ? "正在取消收藏..." : "正在收藏...");
                    loadingDialog.show();
                }
                toggleFavorite(photos.get(currentPosition));
            }
            break;

        default:
            break;
        }
    }

    private void initViews() {

        tipLayout = (FrameLayout) findViewById(R.id.LayoutTipImageID);
        tipImage = (ImageView) findViewById(R.id.TipImageID);
        // The overlay stays until its image is tapped. The tap stores the preference, so later
        // launches skip it.
        if (!tipShown) {
            tipLayout.setVisibility(View.VISIBLE);
            tipImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipLayout.setVisibility(View.GONE);
                    Preferences.getInstance(currentActivity).putBoolean("ShowPagerViewImage", true);
                }
            });
        }

        titleText = (TextView) findViewById(R.id.title_content_tv);
        titleText.setText(R.string.main_text_image);
        backButton = (ImageButton) findViewById(R.id.title_left_iv);
        titleLayout = (RelativeLayout) findViewById(R.id.showbigIDlayout);
        backButton.setVisibility(View.VISIBLE);
        saveButton = (ImageButton) findViewById(R.id.title_right_iv);

        imageViewOne = new TouchImageView2(ShowPagerViewImageTwoActivity.this);
        imageViewTwo = new TouchImageView2(ShowPagerViewImageTwoActivity.this);
        imageViewThree = new TouchImageView2(ShowPagerViewImageTwoActivity.this);
        imageViewFour = new TouchImageView2(ShowPagerViewImageTwoActivity.this);

        // -1 marks every pooled view as free before the adapter is attached.
        imageViewOne.setTag(-1);
        imageViewTwo.setTag(-1);
        imageViewThree.setTag(-1);
        imageViewFour.setTag(-1);

        imageViewOne.setScaleType(ScaleType.FIT_CENTER);
        imageViewOne.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        imageViewTwo.setScaleType(ScaleType.FIT_CENTER);
        imageViewTwo.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        imageViewThree.setScaleType(ScaleType.FIT_CENTER);
        imageViewThree.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        imageViewFour.setScaleType(ScaleType.FIT_CENTER);
        imageViewFour.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        goodCountText = (TextView) findViewById(R.id.control_good_tip_tv);
        badCountText = (TextView) findViewById(R.id.control_bad_tip_tv);
        favoriteImage = (ImageView) findViewById(R.id.control_favorite_iv);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        goodCountText.setOnClickListener(this);
        badCountText.setOnClickListener(this);
        favoriteImage.setOnClickListener(this);

        backgroundLayout = (RelativeLayout) findViewById(R.id.BigPhoto_Background);

        imageLayout = (RelativeLayout) findViewById(R.id.show_big_photo_img_layout);
        progressLayout = (FrameLayout) findViewById(R.id.show_big_photo_progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.show_big_photo_pb);
        progressText = (TextView) findViewById(R.id.show_big_photo_bar_tv);
        // Kept hidden until a cached image is shown or a network load completes or fails.
        imageLayout.setVisibility(View.INVISIBLE);

        viewPager = (ViewPager) findViewById(R.id.BigPhoto_viewPage_ID);

        // Keeps one page on each side of the current one, which the four-view pool relies on.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Set before the page listener is attached, so this jump is handled by the initial
        // pageReady of true, not by onPageSelected.
        viewPager.setCurrentItem(currentPosition);

        viewPager.setOnPageChangeListener(new PageChangeListener());

        // Built once and reused by each favorite action. Not cancelable, so it stays until a
        // callback dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setMessage("加载中...");
        loadingDialog.setCancelable(false);
    }

    /**
     * Writes the current photo's counts and favorite icon (btn_collect_off when it is a favorite).
     * Stamps picType from the page source. Re-saves a favorite that is missing from PhotoManager
     * and broadcasts the change.
     */
    private void refreshCurrentPhoto() {
        goodCountText.setText(String.valueOf(photos.get(currentPosition).getGoodNum()));
        badCountText.setText(String.valueOf(photos.get(currentPosition).getBadNum()));

        if (photos.get(currentPosition).isFavoriteFlag()) {
            favoriteImage.setImageResource(R.drawable.btn_collect_off);
        } else {
            favoriteImage.setImageResource(R.drawable.btn_collect_on);
        }

        // These picType values (2 for LOVELY, 1 for SEX) are the ones notifyRefreshLists reads
        // when the source is FAVORITE.
        if (pageType == SOURCE_LOVELY) {
            photos.get(currentPosition).setPicType(2);
        } else if (pageType == SOURCE_SEX) {
            photos.get(currentPosition).setPicType(1);
        }

        if (photos.get(currentPosition).isFavoriteFlag()
                && !PhotoManager.getInstance(this).exists(photos.get(currentPosition).getPhotoId())) {
            Logger.i(TAG, "已收藏 ，但数据不存在");
            PhotoManager.getInstance(this).savePhoto(photos.get(currentPosition));
            notifyRefreshLists();
        }
    }

    /** 返回第一个未被页面占用的图片控件，没有则返回 null */
    private TouchImageView2 findFreeImageView() {

        // Tags are stored as boxed ints, so they are read back through toString and
        // Integer.valueOf. Views are tried in a fixed order from one to four.
        if (Integer.valueOf(imageViewOne.getTag().toString()) == -1) {
            return imageViewOne;
        }

        if (Integer.valueOf(imageViewTwo.getTag().toString()) == -1) {
            return imageViewTwo;
        }

        if (Integer.valueOf(imageViewThree.getTag().toString()) == -1) {
            return imageViewThree;
        }

        if (Integer.valueOf(imageViewFour.getTag().toString()) == -1) {
            return imageViewFour;
        }

        return null;
    }

    /**
     * Sets every pooled view back to zoom 1, so an image taken from the cache starts unzoomed.
     */
    private void resetZoom() {
        if (imageViewOne != null) {
            imageViewOne.setZoom(1);
        }

        if (imageViewTwo != null) {
            imageViewTwo.setZoom(1);
        }

        if (imageViewThree != null) {
            imageViewThree.setZoom(1);
        }

        if (imageViewFour != null) {
            imageViewFour.setZoom(1);
        }
    }

    /**
     * Takes one of two paths. If the large image is already on disk, instantiateItem has displayed
     * it, so only the zoom is reset and the bitmap is taken for saving. Otherwise the progress
     * layout is shown, save is hidden, and the image is loaded with progress callbacks.
     */
    private void loadImage(Photo photo, TouchImageView2 touchImageView) {
        if (ImageLoader.getInstance().getDiskCache().get(photo.getBigImage()).exists()) {
            resetZoom();

            currentBitmap = null;
            // 本地有缓存
            currentBitmap = ImageLoaderUtil.getMemoryCachedBitmap(photo.getBigImage());
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            // onLoadingComplete reveals the image and save button and keeps the bitmap. On
            // failure, save stays hidden and the view shows default_fail from displayOptions.
            ImageLoader.getInstance().displayImage(photo.getBigImage(), touchImageView, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setProgress(0);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imageLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    currentImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    currentBitmap = loadedImage;

                    saveButton.setVisibility(View.VISIBLE);
                    imageLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    currentImageView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Converts bytes to a percentage; for example 300 of 1200 gives round(25.0) =
                    // 25.
                    progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });
        }
    }

    /**
     * A null argument is ignored, so clearPhotoListener is the only way to unset the listener.
     */
    public static void setPhotoListener(PhotoChangeListener notify) {
        if (notify != null) {
            photoListener = notify;
        }
    }

    public static void clearPhotoListener() {
        if (photoListener != null) {
            photoListener = null;
        }
    }

    /**
     * onPhotoChanged is called after a vote or favorite succeeds, with the position and the
     * updated photo. onNearEnd is called when the second-to-last page is built.
     */
    public interface PhotoChangeListener {

        void onPhotoChanged(int position, Photo current);

        void onNearEnd();

    }

    private class PhotoPagerAdapter extends PagerAdapter {
        public PhotoPagerAdapter() {
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

        /**
         * object is the view returned by instantiateItem. Everything below runs once per selection
         * because of the pageReady gate.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (pageReady) {
                pageReady = false;
                currentPosition = position;
                currentImageView = (TouchImageView2) object;
                refreshCurrentPhoto();
                updateVoteIcons(photos.get(currentPosition).getDoType(), goodCountText, badCountText);
                loadImage(photos.get(position), currentImageView);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // With 10 photos this fires when index 8 is built. It fires again each time that page
            // is rebuilt, for example after a notifyDataSetChanged.
            if (position == photos.size() - 2 && photoListener != null) {
                photoListener.onNearEnd();
            }

            // Takes a free view and marks it in use. A disk-cached image is displayed at once;
            // otherwise the view stays invisible until loadImage finishes it as the primary page.
            TouchImageView2 zoomImage = findFreeImageView();

            if (zoomImage != null) {
                zoomImage.setTag(1);
                zoomImage.setVisibility(View.INVISIBLE);
                if (ImageLoader.getInstance().getDiskCache().get(photos.get(position).getBigImage()).exists()) {
                    ImageLoader.getInstance().displayImage(photos.get(position).getBigImage(), zoomImage);
                    zoomImage.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.VISIBLE);
                    imageLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                }
            }

            // A View that still has a parent cannot be added again, so any earlier attachment is
            // removed first.
            container.removeView(zoomImage);
            container.addView(zoomImage);
            return zoomImage;
        }

        /**
         * Setting the tag back to -1 returns the view to the pool for findFreeImageView.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((TouchImageView2) object).setTag(-1);
            container.removeView((View) object);

        }

        /**
         * -2 is PagerAdapter.POSITION_NONE, so notifyDataSetChanged destroys and rebuilds every
         * page from the new list.
         */
        @Override
        public int getItemPosition(Object object) {
            // 数据变化时让所有页面重新创建
            return -2;
        }

        public void notifyPhotosChanged() {
            notifyDataSetChanged();
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Re-arms the gate so the next setPrimaryItem call handles the newly selected page.
         */
        @Override
        public void onPageSelected(int position) {
            pageReady = true;
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so its messages are
     * handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_REFRESH_DATA:
                // Re-armed before the rebuild so setPrimaryItem processes the page shown from the
                // new list.
                pageReady = true;
                pagerAdapter.notifyPhotosChanged();
                break;
            case MSG_UPDATE_VOTES:
                // Redraws the counts, vote icons and favorite icon from the photo's state after a
                // network callback has updated it.
                goodCountText.setText(String.valueOf(photos.get(currentPosition).getGoodNum()));
                badCountText.setText(String.valueOf(photos.get(currentPosition).getBadNum()));

                updateVoteIcons(photos.get(currentPosition).getDoType(), goodCountText, badCountText);

                if (photos.get(currentPosition).isFavoriteFlag()) {
                    favoriteImage.setImageResource(R.drawable.btn_collect_off);
                } else {
                    favoriteImage.setImageResource(R.drawable.btn_collect_on);
                }
                break;
            case MSG_PROGRESS:
                int total = msg.arg1;
                int position = msg.arg2;
                // For example, total 2000 and position 500 give 0.25: max 2000, progress 500, and
                // text round(250)/10.0 = "25.0%".
                float curPercent = (float) position / (float) total;

                progressBar.setMax(total);
                progressBar.setProgress((int) (progressBar.getMax() * curPercent));
                progressText.setText(String.valueOf(Math.round(curPercent * 1000) / 10.0f) + "%");
                break;
            case MSG_DOWNLOAD_DONE:
                Logger.i(TAG, "图片下载完");
                progressBar.setProgress(progressBar.getMax() * 1);
                progressText.setText(String.valueOf(Math.round(1.0f * 1000) / 10.0f) + "%");
                break;
            case MSG_SHOW_ERROR:
                // Closes the save dialog opened in onClick and shows msg.obj, which must be a
                // String.
                saveDialog.dismiss();
                showToast((String) msg.obj);
                break;

            }
        }
    };

    /**
     * Lets network callbacks show a toast from whatever thread they run on.
     */
    public void showMessageOnUiThread(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    /**
     * actionType 1 shows a pressed like and a plain dislike, 2 the reverse, and any other value
     * (such as no vote yet) both plain. setCompoundDrawables uses each drawable's own bounds, so
     * setBounds must come first.
     */
    public void updateVoteIcons(final int actionType, final TextView good, final TextView bad) {
        this.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionType == 1) {
                    // 顶操作
                    Drawable img = ShowPagerViewImageTwoActivity.this.currentActivity.getResources().getDrawable(
                            R.drawable.like_press);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    good.setCompoundDrawables(img, null, null, null);

                    Drawable img1 = ShowPagerViewImageTwoActivity.this.currentActivity.getResources().getDrawable(
                            R.drawable.dislike);
                    img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
                    bad.setCompoundDrawables(img1, null, null, null);
                } else if (actionType == 2) {
                    // 踩操作
                    Drawable img = ShowPagerViewImageTwoActivity.this.currentActivity.getResources().getDrawable(
                            R.drawable.dislike_press);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    bad.setCompoundDrawables(img, null, null, null);

                    Drawable img1 = ShowPagerViewImageTwoActivity.this.currentActivity.getResources().getDrawable(
                            R.drawable.like);
                    img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
                    good.setCompoundDrawables(img1, null, null, null);

                } else {
                    // 还没顶踩
                    Drawable img1 = ShowPagerViewImageTwoActivity.this.currentActivity.getResources().getDrawable(
                            R.drawable.like);
                    img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
                    good.setCompoundDrawables(img1, null, null, null);

                    Drawable img2 = ShowPagerViewImageTwoActivity.this.currentActivity.getResources().getDrawable(
                            R.drawable.dislike);
                    img2.setBounds(0, 0, img2.getMinimumWidth(), img2.getMinimumHeight());
                    bad.setCompoundDrawables(img2, null, null, null);
                }
            }
        });
    }

    /**
     * goodOrbad is both the action code sent (1 or 2) and the doType stored. A ShareBean reply
     * overwrites the counts with the server's values, sets goodFlag and refreshes the local store
     * only for favorites. The tip toast is shown for any successful reply.
     */
    private void vote(final Photo photo, final int goodOrbad, final String tip) {
        ApiClient.submitPicAction(this, String.valueOf(photo.getPhotoId()), goodOrbad, new ResultCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                /** 结果判定 */
                if (response instanceof ShareBean) {
                    ShareBean control = (ShareBean) response;
                    photo.setGoodNum(control.getGoodNum());
                    photo.setBadNum(control.getBadNum());
                    photo.setGoodFlag(true);
                    photo.setDoType(goodOrbad);

                    if (photo.isFavoriteFlag()) {
                        PhotoManager.getInstance(ShowPagerViewImageTwoActivity.this).updatePhoto(photo);
                    }
                    notifyRefreshLists();
                    photoListener.onPhotoChanged(currentPosition, photo);
                    handler.sendEmptyMessage(MSG_UPDATE_VOTES);
                }
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                showMessageOnUiThread(tip);
            }

            @Override
            public void onError(int errorCode, String msg) {
                showMessageOnUiThread(ErrorCodes.getErrorMessage(errorCode));
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sends 4 when the photo is already a favorite and 3 otherwise. A ShareBean reply flips the
     * flag and brings PhotoManager in line: save if now a favorite and absent, delete if no longer
     * a favorite and present.
     */
    private void toggleFavorite(final Photo photo) {
        ApiClient.submitPicAction(this, String.valueOf(photo.getPhotoId()), photo.isFavoriteFlag() ? 4 : 3,
                new ResultCallback() {
                    @Override
                    public void onSuccess(final BaseResponse response) {
                        /** 结果判定 */
                        if (response instanceof ShareBean) {
                            ShareBean control = (ShareBean) response;
                            photo.setGoodNum(control.getGoodNum());
                            photo.setBadNum(control.getBadNum());
                            // The branches below test the flipped value, so they describe the new
                            // state.
                            photo.setFavoriteFlag(photo.isFavoriteFlag() ? false : true);

                            if (photo.isFavoriteFlag()) {
                                if (!PhotoManager.getInstance(ShowPagerViewImageTwoActivity.this).exists(
                                        photo.getPhotoId())) {
                                    Logger.i(TAG, "增加收藏");
                                    // 不存在才保存
                                    PhotoManager.getInstance(ShowPagerViewImageTwoActivity.this).savePhoto(photo);
                                }
                            } else {
                                if (PhotoManager.getInstance(ShowPagerViewImageTwoActivity.this).exists(
                                        photo.getPhotoId())) {
                                    Logger.i(TAG, "删除收藏");
                                    PhotoManager.getInstance(ShowPagerViewImageTwoActivity.this).deletePhoto(
                                            photos.get(currentPosition).getPhotoId());
                                }
                            }
                            notifyRefreshLists();
                            photoListener.onPhotoChanged(currentPosition, photo);
                            handler.sendEmptyMessage(MSG_UPDATE_VOTES);

                            if (photo.isFavoriteFlag()) {
                                showMessageOnUiThread("收藏成功");
                            } else {
                                showMessageOnUiThread("取消收藏");
                            }
                        }
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(int errorCode, final String msg) {
                        showMessageOnUiThread(ErrorCodes.getErrorMessage(errorCode));
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Picks night drawables with black backgrounds when the application's nightMode field equals
     * 8737, and day drawables with white backgrounds and the title colour resource otherwise.
     */
    @SuppressWarnings("deprecation")
    public void applyTheme() {
        if (BSBDQJApplication.nightMode == 8737) {
            backButton.setImageResource(R.drawable.back_night_btn);
            saveButton.setImageResource(R.drawable.save_night_btn);

            backgroundLayout.setBackgroundColor(Color.parseColor("#000000"));
            progressLayout.setBackgroundColor(Color.parseColor("#000000"));
            imageLayout.setBackgroundColor(Color.parseColor("#000000"));

            titleText.setTextColor(Color.parseColor("#292929"));
            titleLayout.setBackgroundColor(Color.parseColor("#292929"));

        } else {

            backButton.setImageResource(R.drawable.back_btn);
            saveButton.setImageResource(R.drawable.save_btn);

            backgroundLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            progressLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            imageLayout.setBackgroundColor(Color.parseColor("#ffffff"));

            titleText.setTextColor(Color.parseColor("#ffffff"));
            titleLayout.setBackgroundColor(getResources().getColor(R.color.titile_background_color));
        }
    }

    /**
     * Always refreshes the favorites list, then the list that matches the page source. For the
     * FAVORITE source it uses picType 1 for sex and 2 for lovely; any other picType sends nothing
     * more.
     */
    private void notifyRefreshLists() {
        RefreshManager.notifyPrimary(RefreshManager.RefreshType.PHOTOLIB_FAV_REFRESH, null);

        if (SOURCE_LOVELY == pageType) {
            RefreshManager.notifyBroadcast(RefreshManager.RefreshType.PHOTOLIB_LOVELY_REFRESH, photos.get(currentPosition));
        } else if (SOURCE_SEX == pageType) {
            RefreshManager.notifyBroadcast(RefreshManager.RefreshType.PHOTOLIB_SEX_REFRESH, photos.get(currentPosition));
        } else if (SOURCE_FAVORITE == pageType) {
            if (photos.get(currentPosition).getPicType() == 1) {
                RefreshManager.notifyBroadcast(RefreshManager.RefreshType.PHOTOLIB_SEX_REFRESH, photos.get(currentPosition));
            } else if (photos.get(currentPosition).getPicType() == 2) {
                RefreshManager.notifyBroadcast(RefreshManager.RefreshType.PHOTOLIB_LOVELY_REFRESH, photos.get(currentPosition));
            }
        }
    }

    /**
     * Only Sex_Girl_Page is handled. obj is cast to List<Photo> unchecked, and the rebuild is
     * posted through the handler.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onRefresh(RefreshManager.RefreshType refreshType, Object obj) {
        switch (refreshType) {
        case Sex_Girl_Page:
            photos = (List<Photo>) obj;
            handler.sendEmptyMessage(MSG_REFRESH_DATA);
            break;
        default:
            break;
        }
    }

    /**
     * Unregisters the RefreshManager listener. The static photoListener is left for callers to
     * clear with clearPhotoListener.
     */
    @Override
    protected void onDestroy() {
        RefreshManager.clearQuaternaryListener();
        super.onDestroy();
    }
}
