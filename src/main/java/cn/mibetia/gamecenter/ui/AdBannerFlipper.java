/*
 * Rotating ad banner. It reads the cached banner list once, at construction. Each time the view is
 * attached it clears its slides and asks the image cache for every banner image. Each image
 * callback matches its uid back to a GameInfo, appends that item to displayedItems and adds one
 * slide, so child positions and list positions stay in step. The flipper slides pages upward on a
 * timer, and a click opens the game behind the slide being shown. The view starts GONE and becomes
 * visible only when banner data with a non-null list exists.
 */
package cn.mibetia.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import cn.mibetia.gamecenter.sdk.SdkSettings;
import cn.mibetia.gamecenter.api.GameCache;
import cn.mibetia.gamecenter.api.GameJumper;
import cn.mibetia.gamecenter.api.ImageCache;
import cn.mibetia.gamecenter.launcher.GameInfo;
import cn.mibetia.gamecenter.response.ListResponse;
import cn.mibetia.gamecenter.util.Logger;

/**
 * AdBannerFlipper 广告看版图像轮换器。
 * 
 */
public class AdBannerFlipper extends ViewFlipper implements View.OnClickListener,
        Animation.AnimationListener {

    private static final String TAG = AdBannerFlipper.class.getSimpleName();
    /**
     * When true, exceptions caught in loadAds are written to the log.
     */
    private static final boolean ENABLE_LOG = true;

    /**
     * Display height in pixels, captured only when the view is built in landscape. In landscape it
     * is used as each slide image's width.
     */
    private int landscapeHeight = 0;

    /**
     * Banner list from GameCache. It is read once in initView and not read again on later
     * attaches.
     */
    private ListResponse adData = null;

    /**
     * Items whose images have arrived, in the order their slides were added. Position i here pairs
     * with child i of the flipper, which onClick relies on.
     */
    private List<GameInfo> displayedItems = new ArrayList<GameInfo>();

    public AdBannerFlipper(Context context) {
        super(context);

        initView(context);
    }

    public void initView(Context context) {

        adData = GameCache.getInstance().getBanner();
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The cast requires an Activity context whenever the view is created in landscape; any
            // other Context type throws ClassCastException here.
            WindowManager wm = ((Activity)context).getWindowManager();
            landscapeHeight = wm.getDefaultDisplay().getHeight();
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setOnClickListener(this);
        // Hidden until loadAds finds banner data to show.
        setVisibility(GONE);
    }

    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        // The list and the children must be emptied together; otherwise a second attach would keep
        // old entries on one side and shift the index pairing that onClick uses.
        displayedItems.clear();
        removeAllViews();
        // displayedItems and the image children are refilled by the image callbacks that loadAds
        // starts.
        loadAds();
    }

    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
    }

    public void onClick(View view) {

        if (adData != null) {
            // The visible child's position doubles as the index into displayedItems. The range
            // check below ignores -1 and any position past the end of the list.
            int index = indexOfChild(getCurrentView());
            Logger.info(TAG, "==============>点击banner广告 index = " + index);
            int size = displayedItems.size();
            if (index < size && index >= 0) {
                GameInfo item = displayedItems.get(index);
                GameJumper.jump(getContext(), SdkSettings.appId, null, item);
            }
        }
    }

    /**
     * Builds one slide the same way as addBitmapView, but sets the drawable as the ImageView
     * background instead of an image scaled with FIT_XY.
     */
    private void addDrawableView(Drawable drawable) {

        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(lp);

        ImageView image = new ImageView(getContext());
        image.setBackgroundDrawable(drawable);

        // In landscape the image is landscapeHeight pixels wide and centred by the layout's
        // CENTER_HORIZONTAL gravity; in portrait it fills the slide.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    landscapeHeight, LinearLayout.LayoutParams.MATCH_PARENT);
            image.setLayoutParams(lp2);
        } else {
            image.setLayoutParams(lp);
        }

        layout.addView(image);

        addView(layout);
    }

    private void addBitmapView(Bitmap bitmap) {

        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(lp);

        ImageView image = new ImageView(getContext());
        // FIT_XY stretches the bitmap to the ImageView bounds in both directions, without keeping
        // its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(bitmap);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    landscapeHeight, LinearLayout.LayoutParams.MATCH_PARENT);
            image.setLayoutParams(lp2);
        } else {
            image.setLayoutParams(lp);
        }

        layout.addView(image);

        addView(layout);
    }

    // 找到与回调uid对应的广告项，并加入已显示列表
    private boolean addItemIfMatch(String uid) {

        // Finds the first item whose platform value, as a string, equals uid; for example,
        // platform 12 becomes "12" and matches uid "12". With no match it adds nothing and returns
        // false.
        boolean b = false;
        for (int i = 0; i < adData.getList().size(); i++) {
            Integer.parseInt(uid);
            String uiid = adData.getList().get(i).getPlatform() + "";
            if (uiid.equals(uid)) {
                displayedItems.add(adData.getList().get(i));
                b = true;
                break;
            }
        }

        return b;
    }

    private void loadAds() {
        try {
            if (adData != null && adData.getList() != null) {
                // Each item's platform value is passed as the uid that the callback later hands
                // back, which is how addItemIfMatch finds the item again.
                for (GameInfo item : adData.getList()) {

                    ImageCache.getInstance().loadImage(getContext(),
                            item.getPlatform() + "", item.getBannerUrl(),
                            new ImageCache.OnImageLoadListener() {
                                public void onImageLoaded(String uid,
                                        String url, Bitmap bitmap) {
                                    // A slide is added only for a matched item, so the slides and
                                    // displayedItems keep the same length.
                                    if (addItemIfMatch(uid)) {
                                        addBitmapView(bitmap);
                                    }
                                }
                            });
                }

                // Visibility and flipping are set up here whatever number of images has arrived so
                // far.
                setVisibility(VISIBLE);
                // 4000 ms between slides; each transition below lasts 1000 ms.
                setFlipInterval(4000);

                // The incoming slide moves from one parent height below (Y 1.0) up to its resting
                // place (Y 0.0).
                TranslateAnimation inAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                inAnim.setDuration(1000);
                inAnim.setAnimationListener(this);
                setInAnimation(inAnim);

                // The outgoing slide moves from Y 0.0 up to one parent height above (Y -1.0), so
                // both slides travel upward together.
                TranslateAnimation outAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, -1.0f);
                outAnim.setDuration(1000);
                setOutAnimation(outAnim);

                startFlipping();
            }
        } catch (Exception e) {
            if (ENABLE_LOG) {
                Logger.info(TAG, e.toString());
            }
        }
    }

    /**
     * Hooks for the in-animation, which registers this view as its listener; all three do nothing.
     */
    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
