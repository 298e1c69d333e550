/*
 * Lays out one white horizontal row of two game cards, each preceded by a spacer. The spacer
 * widths come from ItemSizeHelper's column and row counts, and callers reach the two cards through
 * the getters.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import cn.mibetia.gamecenter.api.ItemSizeHelper;

public class DualItemLayout extends LinearLayout {

	private GameCardView leftItem;
	private GameCardView rightItem;

	public DualItemLayout(Context context) {
		super(context);
		buildLayout(context);
	}

	public GameCardView getLeftItem() {
		return leftItem;
	}
	
	public GameCardView getRightItem() {
		return rightItem;
	}

	private void buildLayout(Context context) {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setBackgroundColor(Color.WHITE);

		// Children are added in the order spacer, left card, spacer, right card, which is their
		// on-screen order from left to right.
		this.addView(ViewFactory.createWidthSpacer(context, ItemSizeHelper.getColumnCount()));

		leftItem = new GameCardView(context);
		this.addView(leftItem);

		this.addView(ViewFactory.createWidthSpacer(context, ItemSizeHelper.getRowCount()));

		rightItem = new GameCardView(context);
		this.addView(rightItem);
	}
}
