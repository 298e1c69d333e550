/*
 * Builds a centred loading box: a fixed 180 by 80 dp black panel holding a light grey inner layout
 * that shows a spinner, a spacer and a loading message in one row.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.mibetia.gamecenter.util.DensityUtil;

public class LoadingPanel extends LinearLayout{

	public LoadingPanel(Context context) {
		super(context);
		buildLayout(context);
	}

	private void buildLayout(Context context) {
		this.setGravity(Gravity.CENTER);
		RelativeLayout loadviewcontentlayout=new RelativeLayout(context);
		loadviewcontentlayout.setBackgroundColor(0xff000000);
		loadviewcontentlayout.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dipToPx(context, 180), DensityUtil.dipToPx(context, 80)));
		this.addView(loadviewcontentlayout);
		
		LinearLayout loadingView = new LinearLayout(context);
		loadingView.setGravity(Gravity.CENTER);
		loadingView.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams loadingViewParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// These 1-pixel margins leave the black outer panel showing around the grey layout as a
		// thin border. The margins are raw pixels, not dp.
		loadingViewParams.setMargins(1, 1, 1, 1);
		loadingView.setLayoutParams(loadingViewParams);
		loadingView.setBackgroundColor(0xffc9c9c9);
		ProgressBar loadingBar = new ProgressBar(context);
		TextView loadingText = new TextView(context);
		loadingText.setText("数据加载中...");
		loadingText.setTextColor(Color.BLACK);
		loadingView.addView(loadingBar);
		// The spacer keeps the spinner and the text apart in the horizontal row.
		loadingView.addView(ViewFactory.createWidthSpacer(context, 10));
		loadingView.addView(loadingText);
		loadviewcontentlayout.addView(loadingView);
	}
}
