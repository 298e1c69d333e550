/*
 * Shows a row of five star images for a rating: whole stars first, then at most one half star,
 * then empty stars. The star bitmaps are loaded from packaged assets and scaled by the given
 * factor. A factor of 0, or the one-argument constructor, scales them by 1.3 instead.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mibetia.gamecenter.util.DensityUtil;
import cn.mibetia.gamecenter.util.ResourceUtil;

/**
 * 星级评定条~
 *
 */
public class RatingStarView extends LinearLayout {
	private final int STAR_COUNT = 5;
	
	private ImageView[] starViews;
	private Bitmap fullStar, emptyStar, halfStar;
	
	public RatingStarView(Context context) {
		super(context);
		initViews(context);
	}
	public RatingStarView(Context context,float multiple) {
		super(context);
		buildStars(context,multiple);
	}
	private void initViews(Context context) {
		buildStars(context,0f);
	}
	private void buildStars(Context context,float multiple){
		setOrientation(LinearLayout.HORIZONTAL);
		// One shared WRAP_CONTENT params object serves all five views, since they are sized the
		// same way.
		starViews = new ImageView[STAR_COUNT];
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for(int i=0; i<STAR_COUNT; ++i) {
			starViews[i] = new ImageView(context);
			starViews[i].setLayoutParams(imageParams);
			addView(starViews[i]);
		}
		LinearLayout.LayoutParams thisParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(thisParams);
		//图片加载
		try {
			// 全星图片
			Bitmap bitmapTemp = ResourceUtil.loadBitmap(context, "ewangamecentersdk/ewan_game_star_full.png");
			// 空星图片
			Bitmap bitmapTemp2 = ResourceUtil.loadBitmap(context, "ewangamecentersdk/ewan_game_star_empty.png");
			// 半星图片
			Bitmap bitmapTemp3 = ResourceUtil.loadBitmap(context, "ewangamecentersdk/ewan_game_star_half.png");
			// A factor of 0 means the default 1.3. Example: a 20x20 image becomes (int)26.0 = 26
			// pixels square.
			if(multiple==0f){
				fullStar = DensityUtil.scaleBitmap(bitmapTemp,(int)(bitmapTemp.getWidth()*1.3F),(int)(bitmapTemp.getHeight()*1.3F));
				emptyStar = DensityUtil.scaleBitmap(bitmapTemp2,(int)(bitmapTemp2.getWidth()*1.3F),(int)(bitmapTemp2.getHeight()*1.3F));
				halfStar = DensityUtil.scaleBitmap(bitmapTemp3,(int)(bitmapTemp3.getWidth()*1.3F),(int)(bitmapTemp3.getHeight()*1.3F));
			} else{
				fullStar = DensityUtil.scaleBitmap(bitmapTemp,(int)(bitmapTemp.getWidth()*multiple),(int)(bitmapTemp.getHeight()*multiple));
				emptyStar = DensityUtil.scaleBitmap(bitmapTemp2,(int)(bitmapTemp2.getWidth()*multiple),(int)(bitmapTemp2.getHeight()*multiple));
				halfStar = DensityUtil.scaleBitmap(bitmapTemp3,(int)(bitmapTemp3.getWidth()*multiple),(int)(bitmapTemp3.getHeight()*multiple));
			}
		} catch (Exception e) {
			// If a load or scale throws, the error is printed and later bitmaps stay null, so
			// those stars show nothing.
			e.printStackTrace();
		}
	}
	/**
	 * Any fractional part earns a half star: 3.5 and 3.2 both give three full, one half and one
	 * empty. Values from 5 up that exceed 5 run past the five views and throw, while negative
	 * ratings show all empty.
	 */
	public void setStar(double rating) {
		int nStar = (int)rating;
		int currentPos = 0;
		for(int i=0; i<nStar; ++i) {
			starViews[currentPos++].setImageBitmap(fullStar);
		}
		if(rating-nStar>0) {
			starViews[currentPos++].setImageBitmap(halfStar);
		}
		for(int i=currentPos; i<STAR_COUNT; ++i) {
			starViews[i].setImageBitmap(emptyStar);
		}
	}
}
