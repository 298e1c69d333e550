/*
 * Builds a fixed dialog panel on a nine-patch background: a black title band, a black content band
 * below it, and a centred confirm button below that. The panel is the screen width less 100 pixels
 * wide, so the context must be an Activity. The caller gives the button its action through
 * setClickListener. Nothing in this class shows or dismisses the panel.
 */
package cn.mibetia.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.DensityUtil;
import cn.mibetia.gamecenter.util.ResourceUtil;

/**
 * 自定义TipsDialog
 * 
 */
public class TipsDialog extends RelativeLayout {
	/**
	 * The ids exist so the BELOW rules can place the content band under the title band and the
	 * button under the content band.
	 */
	private int TITLE_ID = 0x100;
	private int CONTENT_ID = 0x101;
	
	private Button confirmButton;
	
	public TipsDialog(Context context, String title, String content, String buttontext) {
		super(context);
		buildLayout(context, title, content, buttontext);
	}
	
	/**
	 * Call after construction to give the button an action; until then, tapping it does nothing.
	 */
	public void setClickListener(View.OnClickListener listener) {
		confirmButton.setOnClickListener(listener);
	}

	private void buildLayout(Context context, String title, String content,
			String buttontext) {
		
		setGravity(Gravity.CENTER);
		setBackgroundDrawable(ResourceUtil.loadDrawable(context, "ewangamecentersdk/ewan_tipsdialog_bg.9.png"));
		
		// The cast fails for any context that is not an Activity. Example: a 720-pixel-wide screen
		// gives a 620-pixel-wide panel.
		WindowManager wm = ((Activity) context).getWindowManager();
		int screwidth = wm.getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams thisParams = new RelativeLayout.LayoutParams(
				screwidth - 100, LayoutParams.WRAP_CONTENT);
		setLayoutParams(thisParams);
		
		// 标题
		RelativeLayout titleLayout = new RelativeLayout(context);
		titleLayout.setId(TITLE_ID);
		titleLayout.setBackgroundColor(0xff000000);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DensityUtil.dp(context, 50F));
		// The title band is a fixed 50dp high, inset 8.5dp from the top and 7dp at each side.
		titleLayoutParams.topMargin = DensityUtil.dp(context, 8.5f);
		titleLayoutParams.leftMargin = DensityUtil.dp(context, 7F);
		titleLayoutParams.rightMargin = DensityUtil.dp(context, 7F);
		titleLayout.setLayoutParams(titleLayoutParams);
		addView(titleLayout);
		
		TextView titleTv = new TextView(context);
		RelativeLayout.LayoutParams titleTvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTvParams.leftMargin = DensityUtil.dp(context, 6F);
		titleTvParams.bottomMargin = DensityUtil.dp(context, 10F);
		titleTvParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleTv.setLayoutParams(titleTvParams);
		titleTv.setText(title);
		titleTv.setTextColor(0xffffffff);
		titleTv.setTextSize(23F);
		titleLayout.addView(titleTv);
		
		// 内容
		RelativeLayout contentLayout = new RelativeLayout(context);
		contentLayout.setId(CONTENT_ID);
		contentLayout.setBackgroundColor(0xff000000);
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DensityUtil.dp(context, 40F));
		// The 1dp top margin leaves a thin line of the background showing between the two black
		// bands.
		contentLayoutParams.topMargin = DensityUtil.dp(context, 1F);
		contentLayoutParams.leftMargin = DensityUtil.dp(context, 7F);
		contentLayoutParams.rightMargin = DensityUtil.dp(context, 7F);
		contentLayoutParams.addRule(RelativeLayout.BELOW,titleLayout.getId());
		contentLayout.setLayoutParams(contentLayoutParams);
		addView(contentLayout);
		
		TextView contentTv = new TextView(context);
		RelativeLayout.LayoutParams contentTvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentTvParams.leftMargin = DensityUtil.dp(context, 8F);
		contentTvParams.bottomMargin = DensityUtil.dp(context, 10F);
		contentTvParams.addRule(RelativeLayout.CENTER_VERTICAL);
		contentTv.setLayoutParams(contentTvParams);
		contentTv.setText(content);
		contentTv.setTextColor(0xffffffff);
		contentTv.setTextSize(20F);
		contentLayout.addView(contentTv);
		
		// 按键
		confirmButton = new Button(context);
		confirmButton.setText(buttontext);
		confirmButton.setTextSize(16F);
		// The button is 150dp wide and centred under the content band, with 4dp above and below
		// that sets the panel's bottom edge under WRAP_CONTENT height.
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				DensityUtil.dp(context, 150F), LayoutParams.WRAP_CONTENT);
		buttonParams.topMargin = DensityUtil.dp(context, 4F);
		buttonParams.bottomMargin = DensityUtil.dp(context, 4F);
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParams.addRule(RelativeLayout.BELOW,contentLayout.getId());
		confirmButton.setLayoutParams(buttonParams);
		addView(confirmButton);
		
	}
}
