/*
 * Builds the game-management screen as a vertical stack: a title bar showing only its title and
 * back button, a thin black divider, a tab bar sized to the screen width, and an empty centred
 * container that callers fill with list content. The context must be an Activity, since the screen
 * width is read through its WindowManager.
 */
package cn.mibetia.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import cn.mibetia.gamecenter.util.DensityUtil;
import cn.mibetia.gamecenter.util.ResourceUtil;

public class GameManagerPage extends LinearLayout {
	private TitleBarLayout titleBarView;
	private LinearLayout listViewLayout;
	private TabBar customHorizontalTab;
	private final int tabHeight = 45;

	public TitleBarLayout getTitleBarView() {
		return titleBarView;
	}

	public LinearLayout getListviewLayout() {
		return listViewLayout;
	}

	public TabBar getCustomHorizontalTab() {
		return customHorizontalTab;
	}

	public GameManagerPage(Context context) {
		super(context);
		buildLayout(context);
	}

	private void buildLayout(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);

		this.setBackgroundColor(0xffb7b7b7);

		titleBarView = new TitleBarLayout(context);

		this.addView(titleBarView);

		titleBarView.getTitleTv().setText("游戏管理");

		// The right button, the left image and the left empty area are hidden, leaving only the
		// title and the back button visible.
		titleBarView.getRightButton().setVisibility(View.GONE);

		titleBarView.getLeftImg().setVisibility(View.GONE);

		// The back icon switches between its normal and selected images, and the transparent
		// background set below leaves only the icon showing.
		titleBarView.getLeftButton().setImageDrawable(
				ViewFactory.createStateDrawable(ResourceUtil.getDrawable(
						context, "ewangamecentersdk/ewan_title_bar_back_nor.png"),
						ResourceUtil.getDrawable(context, "ewangamecentersdk/ewan_title_bar_back_sel.png")));
		titleBarView.getLeftButton().setBackgroundColor(
				Color.TRANSPARENT);
		titleBarView.getLeftEmptyLayout().setVisibility(View.GONE);
		// 标题分割线
		LinearLayout titleSpaceBar = ViewFactory.createColoredSpacer(context,1, 0xff000000);
		this.addView(titleSpaceBar);

		WindowManager wm = ((Activity) context).getWindowManager();

		// Screen width in pixels, passed straight to the tab bar along with the tab height
		// converted from 45 dp.
		int screenWidth = wm.getDefaultDisplay().getWidth();

		customHorizontalTab = new TabBar(context, screenWidth,
				DensityUtil.dipToPx(context,tabHeight), 2, 1);
		this.addView(customHorizontalTab);

		listViewLayout = new LinearLayout(context);

		listViewLayout.setGravity(Gravity.CENTER);

		// As the last child with fill-parent height, the container takes the space left under the
		// tab bar.
		LayoutParams listviewLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		listViewLayout.setLayoutParams(listviewLayoutParams);
		this.addView(listViewLayout);
	}
}
