/*
 * Builds a banner strip as tall as five twelfths of the screen width. It holds an image slide
 * show, with a row of page dots laid over its bottom centre. Banner entries come from GameCache,
 * and each image is fetched through ImageCache and added as a page when it arrives. The tag passed
 * back with each image is matched against the entries to build the list that a tap uses to open a
 * details screen. The flipper reports each page change to the dot row through IndicatorListener,
 * so the dots follow swipes, automatic flips and timed advances. Slides start when the flipper is
 * attached to a window and the cache holds banner data.
 */
package cn.mibetia.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import cn.mibetia.gamecenter.activity.GameDetailsActivity;
import cn.mibetia.gamecenter.api.GameCache;
import cn.mibetia.gamecenter.api.ImageCache;
import cn.mibetia.gamecenter.model.ResourceRef;
import cn.mibetia.gamecenter.sdk.SdkSettings;
import cn.mibetia.gamecenter.util.DensityUtil;
import cn.mibetia.gamecenter.util.LoopTask;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends RelativeLayout {
	private final String TAG = BannerView.class.getSimpleName();
	
	/**
	 * Placeholder height; initViews replaces it with a value derived from the screen width before
	 * any layout params use it.
	 */
	private int BANNER_HEIGHT = 150;
	
	private SlideShowFlipper slideShow;
	private PageIndicator  indicator;
	
	public BannerView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		// The context must be an Activity, because the cast is the only way here to reach the
		// window manager; any other context throws ClassCastException.
		WindowManager wm = ((Activity)context).getWindowManager();
		int screwidth = wm.getDefaultDisplay().getWidth();
		 // Integer math: a 720-pixel-wide screen gives 720*5/12 = 300 pixels of banner height.
		 BANNER_HEIGHT = screwidth*5/12;
		RelativeLayout.LayoutParams thisParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, BANNER_HEIGHT);
		setLayoutParams(thisParams);
		// TopBanner
		slideShow = new SlideShowFlipper(context, new IndicatorListener());
		// The flipper fills the banner with 2dp side margins. The indicator is added after it, so
		// RelativeLayout draws the dots on top of the slides.
		RelativeLayout.LayoutParams slideshowfipperParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		slideshowfipperParams.leftMargin = DensityUtil.dp(context, 2f);
		slideshowfipperParams.rightMargin = DensityUtil.dp(context, 2f);
		slideShow.setLayoutParams(slideshowfipperParams);
		addView(slideShow);
		
		// PageCount
		indicator = new PageIndicator(context);
		// The dots wrap their content and sit at the bottom centre of the slides, 5dp above the
		// edge.
		RelativeLayout.LayoutParams pointselectlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pointselectlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pointselectlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pointselectlayoutParams.bottomMargin = DensityUtil.dp(context, 5f);
		indicator.setLayoutParams(pointselectlayoutParams);
		addView(indicator);
		
	}
	/**
	 * Lets the flipper drive the dot row without holding the indicator itself; selectIndex runs
	 * after each page-change animation ends.
	 */
	private class IndicatorListener {
		public void setCount(int count){
			indicator.init(count);
		}
		public void selectIndex(int index){
			indicator.setSelected(index);
		}
	}
	/**
	 * A row of dot images, one per banner entry, in which one dot at a time shows the focused
	 * bitmap.
	 */
	private class PageIndicator extends LinearLayout {
		private final int DOT_WIDTH  = 25;
		private final int DOT_HEIGHT = 16;
		
		private Bitmap normalBitmap, focusedBitmap;
		private ImageView[] dots;
		private int selectedIndex;
		private Context context;
		
		public PageIndicator(Context context) {
			super(context);
			initViews(context);
		}
		
		private void initViews(Context context) {
			setOrientation(LinearLayout.HORIZONTAL);
			this.context = context;
			//加载布局图片
			try {
				// Both bitmaps come from packaged assets. If loading throws, the error is only
				// printed and the fields stay null, so the dots show no image.
				normalBitmap = ResourceUtil.loadBitmap(context, "ewangamecentersdk/ewan_page_indicator.png");
				focusedBitmap = ResourceUtil.loadBitmap(context, "ewangamecentersdk/ewan_page_indicator_focused.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Rebuilds the dots from scratch, so a repeated start does not pile up extra dots, then
		 * focuses the first. Count must be at least 1, or dots[0] throws; startSlideShow only
		 * calls this with a non-empty list.
		 */
		public void init(int count){
			removeAllViews();
			dots = new ImageView[count];
			for(int i=0; i<count; ++i) {
				dots[i] = new ImageView(context);
				dots[i].setImageBitmap(normalBitmap);
				addView(dots[i]);
			}
			selectedIndex = 0;
			dots[selectedIndex].setImageBitmap(focusedBitmap);
		}
		/**
		 * Repaints only the old and new dot. The index must be in 0..count-1, and passing the
		 * current index does nothing.
		 */
		public void setSelected(int index) {
			if(selectedIndex!=index){
				dots[selectedIndex].setImageBitmap(normalBitmap);
				selectedIndex = index;
				dots[selectedIndex].setImageBitmap(focusedBitmap);
			}
		}
		
	}
	
	/**
	 * 广告位切换
	 *
	 */
	private class SlideShowFlipper extends ViewFlipper implements 
			GestureDetector.OnGestureListener, Animation.AnimationListener {
		private final String TAG = SlideShowFlipper.class.getSimpleName();
		
		// 左右滑动手势监听器
		private GestureDetector gestureDetector;
		// 动画执行标志，防止动画太快~
		private boolean animating = false;
		// 手势执行间隔，手指滑动太快~
		private long lastFlingTime;
		// 获取服务器广告位信息
		private List<ResourceRef> banners = null;
		// 游戏广告位列表
		private List<ResourceRef> gameBanners = null;
		// PageCount和SlideShow切换同步
		private IndicatorListener listener;
		
		/**
		 * Slide animations last 500 ms, and a swipe within 500 ms of the previous accepted swipe
		 * is ignored.
		 */
		private static final int ANIM_DURATION = 500;
		private static final int FLING_COOLDOWN = 500;
		/**
		 * A timed advance needs more than 8 s since the last accepted swipe; the loop that checks
		 * this also ticks every 8 s.
		 */
		private static final int AUTO_FLIP_DELAY = 8000;
		private static final int AUTO_FLIP_INTERVAL = 8000;
		private AutoFlipTask autoFlipTask;
		
		public SlideShowFlipper(Context context, IndicatorListener listener) {
			super(context);
			this.listener = listener;
			initViews(context);
		}
		
		private void initViews(Context context) {
			// The default icon shows behind the slides until the first image page is added.
			setBackgroundDrawable(SdkSettings.getDefaultIcon(context));
			
			gestureDetector = new GestureDetector(context, this);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			
			setLayoutParams(params);
			
			// Every touch on the flipper is routed to the gesture detector, which calls back into
			// onDown, onFling and onSingleTapUp below.
			setOnTouchListener(new OnTouchListener()
			{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			                {
			         return gestureDetector.onTouchEvent(arg1);
			                }
			});
			autoFlipTask = new AutoFlipTask();
			
			
		}
		
		/**
		 * 直接添加已经读取图片到界面中
		 * @param d
		 */
		private void addDrawableView(Drawable d){
			LinearLayout lin = new LinearLayout(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			lin.setLayoutParams(params);
			
			ImageView imageview = new ImageView(getContext());
			imageview.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			imageview.setBackgroundDrawable(d);
			lin.addView(imageview);
			
			addView(lin);
		}
		/**
		 * Wraps each loaded bitmap in a full-size container and appends it as the next page,
		 * stretched with FIT_XY to fill the banner. Pages appear in the order the load callbacks
		 * arrive.
		 */
		private void addBitmapView(Bitmap b) {
			LinearLayout lin = new LinearLayout(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			lin.setOrientation(LinearLayout.VERTICAL);
			lin.setLayoutParams(params);
			
			ImageView imageview = new ImageView(getContext());
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			imageview.setImageBitmap(b);
			imageview.setLayoutParams(params);
			lin.addView(imageview);
			
			addView(lin);
		}
                 /**
                  * Turns the load tag back into the entry's resource type and appends the first
                  * entry with that type to gameBanners, one call per loaded page. A type with no
                  * match adds nothing.
                  */
                 private void addGameById(String gameid) { 
			 if(gameBanners==null){ 
				 gameBanners=new ArrayList<ResourceRef>();
                 }
			 int id = Integer.parseInt(gameid);
                   for(ResourceRef ref:banners){
                           
			 if(ref.getResourceType()==id){
				 gameBanners.add(ref);
				 break;
                           }
                  } 
          }
		// -------------------------------------------------------------------------------
		// 接口
		// -------------------------------------------------------------------------------
		
		public void startSlideShow() {
			Logger.info(TAG, "startSlideShow");
			try {
				// Reads the list again, then clears pages and entries from any earlier start. Each
				// image is requested with the entry's resource type as its tag, so pages and
				// entries appear only as images arrive. Any exception is logged, and setup stops
				// where it failed.
				banners = GameCache.getInstance().getBannerInfo(getContext()).getBannerList();
				if(banners==null || banners.size()<=0) {
					Logger.info(TAG, "startSlideShow>wrong data~");
					return;
				}
				// Pages and games from an earlier start, before the view was last attached, go.
				removeAllViews();
				gameBanners = null;
				for(ResourceRef resourceref : banners) {
					ImageCache.getInstance().loadImage(getContext(), resourceref.getResourceType()+"", resourceref.getResourceUrl(), new ImageCache.OnImageLoadListener() {
						@Override
						public void onImageLoaded(String tag, String url, Bitmap bitmap) {
							addBitmapView(bitmap);
							addGameById(tag);
						}
					});
				}
				// The dot count is taken from the list size at once, even though pages are added
				// later.
				indicator.init(banners.size());
				setVisibility(VISIBLE);
				
				// 自动Flip
				autoFlipTask.startLoopNoDelay(AUTO_FLIP_INTERVAL);
				
				// 向左滑动效果
				TranslateAnimation slideLeftIn = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 1.0F,
						Animation.RELATIVE_TO_PARENT, 0.0F,
						Animation.RELATIVE_TO_PARENT, 0.0F,
						Animation.RELATIVE_TO_PARENT, 0.0F);
				// The default animations slide the next page in from the parent's right edge while
				// the current one leaves to the left. Only the in-animation reports to this
				// listener, so animating and the dots change once per flip.
				slideLeftIn.setDuration(ANIM_DURATION);
				slideLeftIn.setAnimationListener(this);
				setInAnimation(slideLeftIn);
				TranslateAnimation slideLeftOut = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0.0F,
						Animation.RELATIVE_TO_PARENT, -1.0F,
						Animation.RELATIVE_TO_PARENT, 0.0F,
						Animation.RELATIVE_TO_PARENT, 0.0F);
				slideLeftOut.setDuration(ANIM_DURATION);
				setOutAnimation(slideLeftOut);
				
				// ViewFlipper's own timer advances pages from here on; AutoFlipTask only advances
				// once that flipping has been stopped.
				startFlipping();
			} catch(Exception e) {
				Logger.error(TAG, e.toString());
			}
		}
		
		// -------------------------------------------------------------------------------
		// 实现View接口
		// -------------------------------------------------------------------------------

		@Override
		protected void onAttachedToWindow() {
			// Each attach restarts the slides when the cache holds banners, which is why
			// startSlideShow clears earlier pages first.
			super.onAttachedToWindow();
			// 当有数据时，启动SlideShow
			List<ResourceRef> list= GameCache.getInstance().getBannerInfo(getContext()).getBannerList();
			if(list!=null && list.size()>0) {
				startSlideShow();
			}
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
		}
		
		// -------------------------------------------------------------------------------
		// 实现AnimationListener接口
		// -------------------------------------------------------------------------------
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Reports the page now shown so the focused dot follows it. The index is the child
			// position, which is the order the images loaded.
			animating = false;
			int index = indexOfChild(getCurrentView());
			listener.selectIndex(index);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			animating = true;
		}

		// -------------------------------------------------------------------------------
		// 实现GestureDetector.OnGestureListener接口
		// -------------------------------------------------------------------------------
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the gesture; without it the detector would not go on to
			// deliver onFling or onSingleTapUp.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A swipe is ignored within 500 ms of the last accepted one, or while a slide is still
			// animating.
			long timeInterval = System.currentTimeMillis()-lastFlingTime;
			// 上一动画未执行完，则不开始
			if(timeInterval<FLING_COOLDOWN || animating) {
				return false;
			}
			// Recording the time here also holds off AutoFlipTask for 8 s after the swipe.
			lastFlingTime = System.currentTimeMillis();
			// fDiff is start x minus end x. Above 120 px it shows the next page; below -120 px it
			// shows the previous one. Anything between returns false. Example: x=400 to x=250
			// gives 150, so the next page is shown.
			float fDiff = e1.getX()-e2.getX();
			if(fDiff>120F) {
				// Automatic flipping is stopped and not restarted here, which leaves timed
				// advances to AutoFlipTask.
				stopFlipping();
				// 显示下一张
				TranslateAnimation slideLeftIn = new TranslateAnimation(getWidth(), 0F, 0F, 0F);
				slideLeftIn.setDuration(ANIM_DURATION);
				slideLeftIn.setAnimationListener(SlideShowFlipper.this);
				setInAnimation(slideLeftIn);
				
				TranslateAnimation slideLeftOut = new TranslateAnimation(0F, getWidth()*(-1), 0F, 0F);
				slideLeftOut.setDuration(ANIM_DURATION);
				slideLeftOut.setAnimationListener(SlideShowFlipper.this);
				setOutAnimation(slideLeftOut);
				showNext();
				return true;
			}
			if(fDiff<-120F) {
				stopFlipping();
				// 显示上一张
				TranslateAnimation slideRightIn = new TranslateAnimation(getWidth()*(-1), 0F, 0F, 0F);
				slideRightIn.setDuration(ANIM_DURATION);
				slideRightIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation arg0) {
						animating = false;
						
						TranslateAnimation slideLeftIn = new TranslateAnimation(getWidth(), 0F, 0F, 0F);
						slideLeftIn.setDuration(ANIM_DURATION);
						slideLeftIn.setAnimationListener(SlideShowFlipper.this);
						setInAnimation(slideLeftIn);
						
						TranslateAnimation slideLeftOut = new TranslateAnimation(0F, getWidth()*(-1), 0F, 0F);
						slideLeftOut.setDuration(ANIM_DURATION);
						slideLeftOut.setAnimationListener(SlideShowFlipper.this);
						setOutAnimation(slideLeftOut);
						
						// Syncs the dots here, because this listener replaces the flipper's own
						// onAnimationEnd for backward slides.
						int index = indexOfChild(getCurrentView());
						listener.selectIndex(index);
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					@Override
					public void onAnimationStart(Animation arg0) {
						animating = true;
					}
				});
				setInAnimation(slideRightIn);
				
				TranslateAnimation slideRightOut = new TranslateAnimation(0F, getWidth(), 0F, 0F);
				slideRightOut.setDuration(ANIM_DURATION);
				setOutAnimation(slideRightOut);
				showPrevious();
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Opens the details screen for the gameBanners entry at the current page's position,
			// passing that entry's type, flag and id as extras. With no entries loaded, a tap does
			// nothing.
			if(gameBanners!=null && gameBanners.size()>0) {
					int index = indexOfChild(getCurrentView());			
					ResourceRef resourceref = gameBanners.get(index);
						
					Intent intent = new Intent(getContext(), GameDetailsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ewan_game_id", resourceref.getResourceType());
					intent.putExtra("ewan_image_id", resourceref.getResourceFlag());
					intent.putExtra("ewan_packet_id", resourceref.getResourceId());
					getContext().startActivity(intent);
			}
			return false;
		}
		
		/**
		 * Ticks every 8 s once startSlideShow begins it. It advances a page only when
		 * ViewFlipper's flipping has been stopped by a swipe and more than 8 s have passed since
		 * that swipe.
		 */
		private class AutoFlipTask extends LoopTask {
			@Override
			public void onTick(LoopTask timer) {
				if(System.currentTimeMillis()-lastFlingTime>AUTO_FLIP_DELAY && !isFlipping()) {
					showNext();
				}
			}
		}
	}
}
