/*
 * Shows images in one horizontally scrolling row of fixed height. The adapter's views are built
 * once and added as plain children, so they are not recycled.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import cn.mibetia.gamecenter.adapter.GameImageAdapter;
import cn.mibetia.gamecenter.util.DensityUtil;

public class HorizontalImageScroller extends HorizontalScrollView {
	
	/**
	 * Height in dp; buildLayout converts it to pixels for this scroller's layout.
	 */
	public static final int imagesHeight = 300;

	private LinearLayout imagesLayout;
	
	public LinearLayout getImagesLayout() {
		return imagesLayout;
	}

	public HorizontalImageScroller(Context context) {
		super(context);
		buildLayout(context);
	}

	private void buildLayout(Context context) {
		FrameLayout.LayoutParams thisParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(context, imagesHeight));
		this.setLayoutParams(thisParams);

		imagesLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imagesLayout.setLayoutParams(params);
		imagesLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(imagesLayout);
	}
	
	/**
	 * Asks the adapter for every position with no convert view and no parent, and appends each
	 * view it returns. Nothing is removed first, so a second call adds a second set of views after
	 * the first.
	 */
	public void setAdapter(GameImageAdapter adapter){
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, null);			
			imagesLayout.addView(view);
		}
	}
}
