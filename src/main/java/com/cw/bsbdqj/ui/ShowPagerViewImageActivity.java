/*
 * Shows a swipeable gallery of photos passed in through the launching intent. From it the user can
 * save the current image, vote it up or down, and add or remove it as a favorite. A pool of four
 * views feeds the ViewPager adapter. Each time a page becomes primary, the counters, favorite icon
 * and vote icons are refreshed, and the big image is either taken from the disk cache or
 * downloaded with a progress display. Votes and favorite toggles go to ApiClient.submitPicAction;
 * on success the Photo held in the list is updated, the local favorites store is synced, other
 * lists are told through RefreshManager and the static change listener, and the UI is repainted
 * through the handler. RefreshManager updates can also replace the whole photo list and rebuild
 * the pages.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.cw.app.util.ImageLoaderUtil;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.bsbdqj.manager.PhotoManager;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.bsbdqj.manager.RefreshManager.RefreshListener;
import com.cw.bsbdqj.manager.RefreshManager.RefreshType;
import com.cw.app.model.BaseResponse;
import com.cw.app.model.Photo;
import com.cw.app.model.ShareBean;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.NetworkUtils;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.bsbdqj.storage.SaveSdTool;
import com.cw.bsbdqj.storage.SaveSdTool.SaveCallback;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.app.util.Preferences;
import com.cw.bsbdqj.view.TouchImageView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大头照
 */
public class ShowPagerViewImageActivity extends BaseActivity implements OnClickListener, RefreshListener {

    private static final String TAG                     = ShowPagerViewImageActivity.class.getSimpleName();
    /**
     * List types passed under KEY_PAGE. They decide which picType the current photo gets and which
     * RefreshManager broadcast a change triggers.
     */
    public static final int     TYPE_LOVELY             = 259;
    public static final int     TYPE_SEX                = 260;
    public static final int     TYPE_FAVORITE           = 261;
    /**
     * Handler message codes. MSG_PROGRESS carries the total in arg1 and the amount done in arg2,
     * and MSG_ERROR carries its text in obj.
     */
    public static final int     MSG_PHOTO_CHANGED       = 258;
    public static final int     MSG_REFRESH             = 262;
    public static final int     MSG_DOWNLOAD_DONE       = 290;
    public static final int     MSG_PROGRESS            = 289;
    public static final int     MSG_VOTE_UPDATED        = 288;
    public static final int     MSG_ERROR               = 1282;
    /**
     * Intent extra keys: KEY_PHOTO holds a parcelable ArrayList of Photo, KEY_PAGE the list type
     * (missing gives 0), and KEY_POSITION the index to open at (missing gives 0).
     */
    public static final String  KEY_PHOTO               = "key_photo";
    public static final String  KEY_PAGE                = "key_page";
    public static final String  KEY_POSITION            = "key_position";

    private ImageButton         backButton      = null;
    private ImageButton         saveButton      = null;
    private RelativeLayout      imageLayout     = null;              //图片加载成功后显示
    private FrameLayout         progressLayout  = null;              //图片加载窗口
    private ProgressBar         progressBar     = null;
    private TextView            progressText    = null;
    private ViewPager           viewPager;
    private PhotoPagerAdapter   adapter;
    /**
     * Pool of reusable pages: a tag of -1 means free and a tag of 1 means in use by the adapter.
     */
    private TouchImageView2     pageViewOne;
    private TouchImageView2     pageViewTwo;
    private TouchImageView2     pageViewThree;
    private TouchImageView2     pageViewFour;
    /**
     * Page the adapter last made primary. The download listener reveals this view when its image
     * arrives.
     */
    private TouchImageView2     currentView;
    /**
     * Bitmap handed to SaveSdTool when saving. It is set by the last memory-cache hit or the last
     * completed download.
     */
    private Bitmap              currentBitmap;
    private TextView            titleText;
    private ImageView           tipImage;
    private FrameLayout         tipLayout;
    private ImageView           favoriteIcon;
    /**
     * Index into photos of the page shown. Every vote, favorite, refresh and repaint reads
     * photos.get(currentPosition), so it must stay a valid index.
     */
    private int                 currentPosition;
    private TextView            goodText;
    private TextView            badText;
    private DisplayImageOptions          displayOptions;
    private RelativeLayout      backgroundLayout;
    private RelativeLayout      titleLayout;
    private AlertDialog         saveDialog;
    /**
     * Preference flag that is true once the user has dismissed the tip overlay.
     */
    private boolean             showTip;
    private ProgressDialog      progressDialog;

    /**
     * Gate so that setPrimaryItem, which the ViewPager calls repeatedly, does its work once per
     * page selection. onPageSelected and MSG_REFRESH set it back to true.
     */
    private boolean   canChangePage = true;

    private List<Photo> photos = new ArrayList<Photo>();
    /**
     * Static, so it is shared by every instance and outlives this activity until cleared. It is
     * notified after a successful vote or favorite toggle, and when the second-to-last page is
     * built.
     */
    private static OnPhotoChangeListener photoChangeListener;
    private int listType = 0;                  // 列表类型：TYPE_LOVELY、TYPE_SEX 或 TYPE_FAVORITE
    /**
     * Callbacks for code outside this screen: onPhotoChanged reports an updated photo with an
     * index, and onNearEnd fires when paging nears the end of the list.
     */
    public interface OnPhotoChangeListener {
        public abstract void onPhotoChanged(int position, Photo photo);
        public abstract void onNearEnd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_photo_pageview);

        if(this.getIntent() == null){
            finish();
        }
        // Positions into this list are used without bounds checks, so KEY_POSITION must be a valid
        // index into it.
        photos = getIntent().getParcelableArrayListExtra(KEY_PHOTO);
        listType = getIntent().getIntExtra(KEY_PAGE, 0);
        currentPosition = getIntent().getIntExtra(KEY_POSITION, 0);

        // A missing KEY_PAGE yields 0 and a missing list yields null. Either one closes the screen
        // before any view is set up.
        if(0 == listType || null == photos){
            finish();
            return;
        }

        // 初始化ImageLoader显示属性
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_fail)
                .showImageOnFail(R.drawable.default_fail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // initViews shows the tip overlay only while this is false.
        showTip = Preferences.getPreferences(currentActivity).getBoolean("ShowPagerViewImage");
        // initViews must run first, because applyTheme recolors the views it looks up.
        initViews();
        applyTheme();
        // Registers for onRefresh; onDestroy undoes this.
        RefreshManager.setTertiaryListener(this);
    }

    @Override
    public void onClick(View v) {
        Photo photo = null;
        switch (v.getId()) {
            case R.id.title_left_iv:
                finish();
                break;
            case R.id.title_right_iv:
                // The dialog is kept in saveDialog so that the MSG_ERROR handler can dismiss it.
                saveDialog = ProgressDialog.show(this, "保存图片", "图片正在保存中，请稍等...", false);
                // Saves the bitmap of the current page together with its big-image URL. The
                // callback's Message is forwarded unchanged to the handler, which reacts according
                // to its what code.
                SaveSdTool.saveImageToAlbum(this, currentBitmap, photos.get(currentPosition).getBigImage(), new SaveCallback() {
                    @Override
                    public void onSaveResult(Message m) {
                        handler.sendMessage(m);
                    }

                });
                break;
            case R.id.control_good_tip_tv:
                // Once a photo's good flag is set, which happens after a successful vote of either
                // kind, no further vote is sent. If the device is offline, the toast reports no
                // network instead.
                if(photos.get(currentPosition).isGoodFlag()){
                    if(NetworkUtils.isNetworkAvailable(this)){
                        showToast("亲,不能再顶咯");
                    }else{
                        showToast(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
                    }
                }else {
                    photo = photos.get(currentPosition);
                    // The count is raised locally before the request. A successful response then
                    // overwrites it with the server's counts.
                    photo.setGoodNum(photo.getGoodNum() + 1);
                    photos.set(currentPosition, photo);
                    // Action 1 is an up-vote, and the tip is toasted when the request succeeds.
                    loadPhoto(photos.get(currentPosition), 1, "成功顶了");
                }
                break;
            case R.id.control_bad_tip_tv:
                // Same guard as the up-vote: the good flag blocks a second vote in either
                // direction.
                if(photos.get(currentPosition).isGoodFlag()){
                    if(NetworkUtils.isNetworkAvailable(this)){
                        showToast("亲,不能再踩咯");
                    }else{
                        showToast(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
                    }
                }else {
                    photo = photos.get(currentPosition);
                    photo.setBadNum(photo.getBadNum() + 1);
                    photos.set(currentPosition, photo);
                    // Action 2 is a down-vote.
                    loadPhoto(photos.get(currentPosition), 2, "成功踩了");
                }
                break;
            case R.id.control_favorite_iv:
                if(!NetworkUtils.isNetworkAvailable(this)){
                    showToast(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
                }else{
                    if(null != progressDialog){
                        // The message follows the state before the request: it says removing if
                        // the photo is already a favorite, and adding otherwise. Both request
                        // callbacks dismiss the dialog.
                        progressDialog.setMessage(photos.get(currentPosition).isFavoriteFlag() ? "正在取消收藏..." : "正在收藏...");
                        progressDialog.show();
                    }
                    toggleFavorite(photos.get(currentPosition));
                }
                break;
            default:
                break;
        }

    }

    /**
     * 初始化界面控件
     */
    private void initViews(){
        tipLayout = (FrameLayout) findViewById(R.id.LayoutTipImageID);
        tipImage = (ImageView) findViewById(R.id.TipImageID);
        // The tip overlay shows until it is tapped once. The tap stores true, so later launches
        // skip it.
        if(!showTip){
            tipLayout.setVisibility(View.VISIBLE);
            tipImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    tipLayout.setVisibility(View.GONE);
                    Preferences.getPreferences(currentActivity).putBoolean("ShowPagerViewImage", true);
                }
            });
        }
        titleText = (TextView)findViewById(R.id.title_content_tv);
        titleText.setText(R.string.main_text_image);
        backButton = (ImageButton)findViewById(R.id.title_left_iv);
        titleLayout = (RelativeLayout)findViewById(R.id.showbigIDlayout);
        backButton.setVisibility(View.VISIBLE);
        saveButton = (ImageButton)findViewById(R.id.title_right_iv);
        // Four pages are built up front and recycled. All of them start free, with tag -1.
        pageViewOne = new TouchImageView2(this);
        pageViewTwo = new TouchImageView2(this);
        pageViewThree = new TouchImageView2(this);
        pageViewFour = new TouchImageView2(this);
        pageViewOne.setTag(-1);
        pageViewTwo.setTag(-1);
        pageViewThree.setTag(-1);
        pageViewFour.setTag(-1);
        pageViewOne.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // -1 is MATCH_PARENT for both dimensions, so each page fills the pager.
        pageViewOne.setLayoutParams(new LayoutParams(-1, -1));
        pageViewTwo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pageViewTwo.setLayoutParams(new LayoutParams(-1, -1));
        pageViewThree.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pageViewThree.setLayoutParams(new LayoutParams(-1, -1));
        pageViewFour.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pageViewFour.setLayoutParams(new LayoutParams(-1, -1));
        goodText = (TextView)findViewById(R.id.control_good_tip_tv);
        badText = (TextView)findViewById(R.id.control_bad_tip_tv);
        favoriteIcon = (ImageView)findViewById(R.id.control_favorite_iv);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        goodText.setOnClickListener(this);
        badText.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
        backgroundLayout = (RelativeLayout)findViewById(R.id.BigPhoto_Background);
        imageLayout = (RelativeLayout) findViewById(R.id.show_big_photo_img_layout);
        progressLayout = (FrameLayout)findViewById(R.id.show_big_photo_progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.show_big_photo_pb);
        progressText = (TextView)findViewById(R.id.show_big_photo_bar_tv);
        // The image area stays hidden until a cached image is displayed or a download completes or
        // fails.
        imageLayout.setVisibility(View.INVISIBLE);
        viewPager = (ViewPager)findViewById(R.id.BigPhoto_viewPage_ID);
        // With one page kept on each side, normally at most three pages are alive at once, which
        // fits within the four-view pool.
        viewPager.setOffscreenPageLimit(1);
        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        // This is set before the page listener is attached, so the first jump does not go through
        // onPageSelected. canChangePage starts true, so the first setPrimaryItem still runs.
        viewPager.setCurrentItem(currentPosition);

        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Busy dialog shown for favorite requests. It is not cancelable, so it stays up until a
        // request callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("加载中...");
        progressDialog.setCancelable(false);
    }

    /**
     * Only selection matters here: a new selection reopens the setPrimaryItem gate, so the next
     * call loads that page.
     */
    private class PageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float offset, int offsetPx) {}

        @Override
        public void onPageSelected(int position) {
            canChangePage = true;
        }
    }

    /**
     * Adapter over photos that borrows views from the four-view pool instead of creating new ones.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        public PhotoPagerAdapter() {}

        @Override
        public int getCount() {
            // Reads photos at call time, so after onRefresh replaces the list, the count changes
            // once refresh() is called.
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the view itself, because instantiateItem returns the view.
            return arg0 == arg1;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Without this gate, every call would repeat the UI refresh and the image load for the
            // same page.
            if (!canChangePage)
                return;
            canChangePage = false;
            // currentPosition and currentView must be set before refreshCurrentPhoto and loadPhoto
            // read them.
            currentPosition = position;
            currentView = (TouchImageView2) object;
            refreshCurrentPhoto();
            updateVoteDrawables(photos.get(currentPosition).getDoType(), goodText, badText);
            loadPhoto(photos.get(position), currentView);
        }

        /**
         * Returns the view to the pool by tagging it -1, then detaches it from the pager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((TouchImageView2) object).setTag(-1);
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fires when the second-to-last page is built: with 10 photos that is position 8. With
            // a single photo the index is -1, so this never fires.
            if(position == (photos.size()-2) && photoChangeListener != null){
                photoChangeListener.onNearEnd();
            }
            // Claims the first free pool view, checked in the order one, two, three, four. The
            // view is hidden until an image is shown in it.
            TouchImageView2 view = findFreePageView();
            if (view != null) {
                view.setTag(1);// 标示为被占用
                view.setVisibility(View.INVISIBLE);

                // A cached image is displayed at once and the whole image area is revealed.
                // Otherwise the view stays invisible until the page becomes primary and loadPhoto
                // finishes the download.
                if(ImageLoader.getInstance().getDiskCache().get(photos.get(position).getBigImage()).exists()){
                    ImageLoader.getInstance().displayImage(photos.get(position).getBigImage(), view);
                    view.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.VISIBLE);
                    imageLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                }
            }
            // Removing the view first keeps a reused view from being added while it is still
            // attached.
            container.removeView(view);
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every live page, so a
            // replaced list is shown fresh.
            return POSITION_NONE;
        }

        public void refresh() {
            notifyDataSetChanged();
        }

    }

    /**
     * 刷新当前图片信息
     */
    private void refreshCurrentPhoto() {
        goodText.setText(String.valueOf(photos.get(currentPosition).getGoodNum()));
        badText.setText(String.valueOf(photos.get(currentPosition).getBadNum()));
        // A favorite shows btn_collect_off and a non-favorite shows btn_collect_on. The
        // MSG_VOTE_UPDATED handler uses the same mapping.
        if (photos.get(currentPosition).isFavoriteFlag()) {
            favoriteIcon.setImageResource(R.drawable.btn_collect_off);
        } else {
            favoriteIcon.setImageResource(R.drawable.btn_collect_on);
        }
        // Stamps the photo with its source list: 2 for TYPE_LOVELY and 1 for TYPE_SEX.
        // notifyRefreshListeners reads this value when listType is TYPE_FAVORITE.
        if (listType == TYPE_LOVELY) {
            photos.get(currentPosition).setPicType(2);
        } else if (listType == TYPE_SEX) {
            photos.get(currentPosition).setPicType(1);
        }

        // 数据不一致问题，如果显示时， 看到是已收藏的， 而数据没有，则需要再保存一份。
        if (photos.get(currentPosition).isFavoriteFlag() && PhotoManager.getInstance(this).exists(photos.get(currentPosition).getPhotoId()) == false) {
            Logger.info(TAG, "已收藏 ，但数据不存在。");
            PhotoManager.getInstance(this).savePhoto(photos.get(currentPosition));
            // The saved copy changes the favorites data, so the other lists are told to refresh.
            notifyRefreshListeners();
        }
    }

    /**
     * 查找可用于显示图像的viewpageview
     */
    private TouchImageView2 findFreePageView() {
        // Returns null when all four views are in use.
        TouchImageView2 freeImageView = null;
        // Tags are stored as Integer objects and parsed back through their string form.
        int tag = Integer.valueOf(pageViewOne.getTag().toString());
        if (tag == -1) {
            freeImageView = pageViewOne;
        } else if (Integer.valueOf(pageViewTwo.getTag().toString()) == -1) {
            freeImageView = pageViewTwo;
        } else if (Integer.valueOf(pageViewThree.getTag().toString()) == -1) {
            freeImageView = pageViewThree;
        } else if (Integer.valueOf(pageViewFour.getTag().toString()) == -1) {
            freeImageView = pageViewFour;
        }
        return freeImageView;
    }

    /**
     * 重置所有的ImageView 缩放值
     */
    private void resetZoom() {
        // Zoom 1 is the unscaled fit. All four pooled views are reset, not only the current one.
        if (pageViewOne != null)
            pageViewOne.setZoom(1);
        if (pageViewTwo != null)
            pageViewTwo.setZoom(1);
        if (pageViewThree != null)
            pageViewThree.setZoom(1);
        if (pageViewFour != null)
            pageViewFour.setZoom(1);
    }

    /**
     * Loads the big image for the page that just became primary. If the image is cached on disk,
     * instantiateItem has already displayed it, so only zoom is reset and the memory-cached bitmap
     * is taken for saving. If not, the progress area replaces the image area and the save button
     * stays hidden until the download finishes.
     */
    private void loadPhoto(Photo photo, TouchImageView2 touchImageView){
        if(ImageLoader.getInstance().getDiskCache().get(photo.getBigImage()).exists()){
            resetZoom();
            currentBitmap = ImageLoaderUtil.getMemoryCachedBitmap(photo.getBigImage());
        }else{
            progressLayout.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(photo.getBigImage(), touchImageView, displayOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {}
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setProgress(0);
                        }
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            currentBitmap = loadedImage;
                            saveButton.setVisibility(View.VISIBLE);
                            imageLayout.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);
                            // instantiateItem left this view invisible, so this reveals it once
                            // its image is in place.
                            currentView.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // On failure the save button stays hidden, but the image area is shown
                            // so that the failure placeholder from displayOptions is visible.
                            imageLayout.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);
                            currentView.setVisibility(View.VISIBLE);
                        }
                    },
                    new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // Float math avoids integer division: 512 of 2048 gives round(25.0) =
                            // 25.
                            progressBar.setProgress(Math.round(100.0f * current / total));
                        }
                    });
        }
    }

    /**
     * A null argument is ignored, so the listener can only be removed through
     * clearPhotoChangeListener.
     */
    public static void setPhotoChangeListener(OnPhotoChangeListener notify) {
        if(notify != null){
            photoChangeListener = notify;
        }
    }

    public static void clearPhotoChangeListener(){
        if(photoChangeListener != null){
            photoChangeListener = null;
        }
    }

    /**
     * Created while the activity is built, so it is bound to that thread's looper. Messages from
     * save callbacks and posted refreshes are therefore handled on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case MSG_DOWNLOAD_DONE:
                    Logger.info(TAG, "图片下载完");
                    // getMax()*1 fills the bar, and the label is always 100.0%.
                    progressBar.setProgress(progressBar.getMax()*1);
                    progressText.setText(String.valueOf(Math.round(1000) / 10f) + "%");
                    break;
                case MSG_PROGRESS:
                    int total = msg.arg1;           // 总量
                    int position = msg.arg2;        // 当前进度
                    // Worked example: total 200 and position 37 give 0.185. The bar max becomes
                    // 200 with progress 37, and the label is round(185)/10 = 18.5%.
                    float curPercent = (float)position/total;

                    progressBar.setMax(total);
                    progressBar.setProgress((int)(progressBar.getMax() * curPercent));
                    progressText.setText(String.valueOf(Math.round(curPercent * 1000) / 10f) + "%");
                    break;

                case MSG_REFRESH:
                    // Reopens the setPrimaryItem gate, so the rebuilt current page reloads its
                    // counters and its image.
                    canChangePage = true;
                    adapter.refresh();
                    break;
                case MSG_VOTE_UPDATED:
                    // Repaints from the current Photo, which the request callbacks updated in
                    // place.
                    goodText.setText(String.valueOf(photos.get(currentPosition).getGoodNum()));
                    badText.setText(String.valueOf(photos.get(currentPosition).getBadNum()));
                    updateVoteDrawables(photos.get(currentPosition).getDoType(), goodText, badText);
                    if (photos.get(currentPosition).isFavoriteFlag()) {
                        favoriteIcon.setImageResource(R.drawable.btn_collect_off);
                    } else {
                        favoriteIcon.setImageResource(R.drawable.btn_collect_on);
                    }
                    break;
                case MSG_ERROR:
                    // Dismisses the save dialog and toasts msg.obj, which must be a String.
                    saveDialog.dismiss();
                    showToast((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Posts the toast to the UI thread. The request callbacks use this instead of calling
     * showToast directly.
     */
    public void showToast3(final String msg){
        runOnUiThread(new Runnable() {
            public void run() {
                showToast(msg);
            }
        });
    }
    /**
     * Sets the vote icons for a do-type: 1 highlights like, 2 highlights dislike, and any other
     * value shows both unhighlighted. The work runs on the UI thread through currentActivity.
     */
    public void updateVoteDrawables(final int actionType, final TextView good, final TextView bad) {
        ShowPagerViewImageActivity.this.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (actionType == 1) {
                    Drawable img = ShowPagerViewImageActivity.this.currentActivity.getResources().getDrawable(R.drawable.like_press);
                    // setCompoundDrawables draws nothing for a drawable with empty bounds, so each
                    // drawable is sized to its minimum size first.
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    good.setCompoundDrawables(img, null, null, null);
                    img = ShowPagerViewImageActivity.this.currentActivity.getResources().getDrawable(R.drawable.dislike);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    bad.setCompoundDrawables(img, null, null, null);
                } else if (actionType == 2) {
                    Drawable img = ShowPagerViewImageActivity.this.currentActivity.getResources().getDrawable(R.drawable.dislike_press);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    bad.setCompoundDrawables(img, null, null, null);
                    img = ShowPagerViewImageActivity.this.currentActivity.getResources().getDrawable(R.drawable.like);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    good.setCompoundDrawables(img, null, null, null);
                } else {
                    Drawable img = ShowPagerViewImageActivity.this.currentActivity.getResources().getDrawable(R.drawable.like);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    good.setCompoundDrawables(img, null, null, null);
                    img = ShowPagerViewImageActivity.this.currentActivity.getResources().getDrawable(R.drawable.dislike);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    bad.setCompoundDrawables(img, null, null, null);
                }
            }
        });
    }

    //提交
    private void loadPhoto(final Photo photos, final int goodOrbad, final String tip) {
        // Submits a vote for the photo's id with action 1 or 2. The photo passed in is the list
        // element itself, so updating it changes what the handler repaints.
        ApiClient.submitPicAction(this, String.valueOf(photos.getPhotoId()), goodOrbad, new ResultCallback() {
            @Override
            public void onSuccess(BaseResponse response) {

                if (response instanceof ShareBean) {
                    ShareBean control = (ShareBean) response;
                    photos.setGoodNum(control.getGoodNum());
                    photos.setBadNum(control.getBadNum());
                    // Any successful vote sets the good flag, which blocks further votes of either
                    // kind in onClick. doType records which vote was made, for the icons.
                    photos.setGoodFlag(true);
                    photos.setDoType(goodOrbad);

                    // Only favorites are kept in the local store, so only they need the new counts
                    // written there.
                    if (photos.isFavoriteFlag()) {
                        PhotoManager.getInstance(ShowPagerViewImageActivity.this).updatePhoto(photos);
                    }

                    notifyRefreshListeners();
                    if (photoChangeListener != null) {
                        photoChangeListener.onPhotoChanged(currentPosition, photos);
                    }
                    handler.sendEmptyMessage(MSG_VOTE_UPDATED);
                }
                //设置成可以操作
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The tip is toasted even when the response is not a ShareBean; in that case
                // nothing was updated.
                showToast3(tip);
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Errors are reported by code through ErrorCodes; the msg argument is not shown.
                showToast3(ErrorCodes.getErrorMessage(errorCode));
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void toggleFavorite(final Photo photos) {
        // Action 4 removes a favorite and action 3 adds one, chosen from the flag before the
        // request.
        ApiClient.submitPicAction(this, String.valueOf(photos.getPhotoId()), photos.isFavoriteFlag() ? 4 : 3, new ResultCallback() {

            @Override
            public void onSuccess(BaseResponse response) {
                if (response instanceof ShareBean) {
                    ShareBean control = (ShareBean) response;
                    photos.setGoodNum(control.getGoodNum());
                    photos.setBadNum(control.getBadNum());
                    // The flag flips only on success. The local store, the icons and the toast
                    // then follow the new state.
                    photos.setFavoriteFlag(!photos.isFavoriteFlag());
                    if (photos.isFavoriteFlag()) {
                        if (PhotoManager.getInstance(ShowPagerViewImageActivity.this).exists(photos.getPhotoId()) == false) {
                            Logger.info(TAG, "增加收藏");
                            PhotoManager.getInstance(ShowPagerViewImageActivity.this).savePhoto(photos);
                        }
                    } else {
                        if (PhotoManager.getInstance(ShowPagerViewImageActivity.this).exists(photos.getPhotoId()) == true) {
                            Logger.info(TAG, "删除收藏");
                            // Deletes by the id of the photo that was toggled.
                            PhotoManager.getInstance(ShowPagerViewImageActivity.this).deletePhoto(photos.getPhotoId());
                        }
                    }

                    notifyRefreshListeners();
                    if (photoChangeListener != null) {
                        photoChangeListener.onPhotoChanged(currentPosition, photos);
                    }
                    handler.sendEmptyMessage(MSG_VOTE_UPDATED);
                    if (photos.isFavoriteFlag()) {
                        showToast3("收藏成功");
                    } else {
                        showToast3("取消收藏");
                    }
                }
                // Dismissed whether or not the response was a ShareBean.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                showToast3(ErrorCodes.getErrorMessage(errorCode));
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void applyTheme() {
        // 8737：夜间模式
        if (BSBDQJApplication.nightMode == 8737) {
            // Night colors use black backgrounds and a dark title bar. The day branch uses white
            // backgrounds and the title background color resource.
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
     * 通知各个列表进行刷新
     */
    private void notifyRefreshListeners() {
        // The favorites list is always told to refresh, whatever list this screen was opened from.
        RefreshManager.notifyPrimary(RefreshType.PHOTOLIB_FAV_REFRESH, null);

        // The source list is sent the changed photo itself.
        if (TYPE_LOVELY == listType) {
            RefreshManager.notifyBroadcast(RefreshType.PHOTOLIB_LOVELY_REFRESH, photos.get(currentPosition));
        } else if (TYPE_SEX == listType) {
            RefreshManager.notifyBroadcast(RefreshType.PHOTOLIB_SEX_REFRESH, photos.get(currentPosition));
        } else if (TYPE_FAVORITE == listType) {
            // When opened from the favorites list, the source comes from picType: 1 notifies the
            // sex list, 2 the lovely list, and any other value notifies neither.
            if(1 == photos.get(currentPosition).getPicType()){
                RefreshManager.notifyBroadcast(RefreshType.PHOTOLIB_SEX_REFRESH, photos.get(currentPosition));
            }else if(2 == photos.get(currentPosition).getPicType()){
                RefreshManager.notifyBroadcast(RefreshType.PHOTOLIB_LOVELY_REFRESH, photos.get(currentPosition));
            }
        }
    }

    @Override
    public void onRefresh(RefreshType refreshType, Object obj) {
        // Only Hot_Girl_Page is handled. Its object replaces the photo list, and the rebuild is
        // posted to the handler so the adapter is updated on the UI thread.
        switch (refreshType) {
            case Hot_Girl_Page:
                // The cast is unchecked, so obj must be a List of Photo. currentPosition is kept,
                // so it must still be a valid index in the new list.
                photos = (List<Photo>) obj;
                handler.sendEmptyMessage(MSG_REFRESH);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before teardown, so RefreshManager stops calling onRefresh on this screen.
        RefreshManager.clearTertiaryListener();
        super.onDestroy();
    }
}
