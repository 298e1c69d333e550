/*
 * Builds a white list footer with a spinner followed by a loading message, centred in a
 * fixed-height row. PagedListView adds it as its list footer while more pages can load.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import cn.mibetia.gamecenter.util.DensityUtil;

public class LoadingFooter extends LinearLayout {

	/**
	 * Row height in dp, converted to pixels when the content row is built.
	 */
	private final int loadingHeight = 70;

	public LoadingFooter(Context context) {
		super(context);
		buildLayout(context);
	}

	private void buildLayout(Context context) {
		this.setGravity(Gravity.CENTER);
		this.setBackgroundColor(Color.WHITE);
		LinearLayout contentLayout = new LinearLayout(context);
		LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dipToPx(context, loadingHeight));
		contentLayout.setLayoutParams(contentLayoutParams);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setGravity(Gravity.CENTER);
		this.addView(contentLayout);
		// A ProgressBar built with only a context uses the default indeterminate spinner style,
		// unlike the horizontal bars elsewhere in this package.
		ProgressBar progress = new ProgressBar(context);
		progress.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contentLayout.addView(progress);
		TextView tips = new TextView(context);
		tips.setText("正在加载...");
		tips.setTextColor(Color.BLACK);
		tips.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contentLayout.addView(tips);
	}
}
