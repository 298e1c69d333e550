/*
 * Stacks the game center view and a hidden semi-transparent overlay holding a TipsDialog in one
 * FrameLayout, so the overlay covers the whole center view once shown. Callers reach both layers
 * and the dialog through the getters and switch the overlay's visibility themselves.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 游戏中心根窗口界面布局
 * 
 */
public class GameCenterRootView extends FrameLayout {
	/**
	 * 游戏中心窗口布局对象
	 */
	private GameCenterView gameCenterView;
	/**
	 * 加载界面布局
	 */
	private LinearLayout dialogLayout;
	/**
	 * 提示框对象
	 */
	private TipsDialog tipsDialog;

	/**
	 * @return 返回 加载界面布局
	 */
	public LinearLayout getDialogLayout() {
		return dialogLayout;
	}

	/**
	 * @return 返回游戏中心窗口布局对象
	 */
	public GameCenterView getGameCenterView() {
		return gameCenterView;
	}

	/**
	 * @return 返回提示框布局对象
	 */
	public TipsDialog getTipsDialog() {
		return tipsDialog;
	}

	/**
	 * 游戏中心根窗口布局构造函数
	 * 
	 * @param context
	 *            上下文对象
	 */
	public GameCenterRootView(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * 游戏中心根窗口布局，加载窗口布局和加载窗口
	 * 
	 * @param context
	 *            上下文对象
	 */
	private void initViews(Context context) {
		gameCenterView = new GameCenterView(context);
		LinearLayout.LayoutParams gamecenterviewParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		gameCenterView.setLayoutParams(gamecenterviewParams);
		this.addView(gameCenterView);

		// 加载窗口，半透明遮罩层，默认隐藏
		dialogLayout = new LinearLayout(context);
		dialogLayout.setBackgroundColor(0xaa000000);
		dialogLayout.setGravity(Gravity.CENTER);
		// The same params object as gameCenterView is reused, so the overlay also fills the frame;
		// FrameLayout draws it above gameCenterView because it is added second.
		dialogLayout.setLayoutParams(gamecenterviewParams);
		this.addView(dialogLayout);
		// GONE keeps the overlay from drawing or receiving touches until a caller makes it
		// visible.
		dialogLayout.setVisibility(View.GONE);

		tipsDialog = new TipsDialog(context, "提示", "网络有点问题哦~", "刷新");
		dialogLayout.addView(tipsDialog);
	}
}
