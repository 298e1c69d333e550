/*
 * Stacks a text button and an image button in the same space and gives both the same index, so a
 * shared click listener can tell which item was pressed. setText shows the text button and hides
 * the image button; setImageDrawable does the reverse. Both buttons share one normal/pressed
 * background, built from packaged nine-patch images.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.mibetia.gamecenter.util.ResourceUtil;

/**
 * 能够记录自身Index的Button~
 *
 */
public class IndexedButton extends RelativeLayout {
	/**
	 * The index is stored so a click handler can read it back from the clicked view.
	 */
	public static class IconButton extends ImageButton {
		private int index;
		public void setIndex(int index) {
			this.index = index;
		}
		public int getIndex() {
			return index;
		}
		public IconButton(Context context) {
			super(context);
			initBackground(context);
		}
		private void initBackground(Context context) {
			setBackgroundDrawable(ViewFactory.createStateDrawable(
					ResourceUtil.loadDrawable(context,"ewangamecentersdk/ewan_button_bg_nor.9.png"), 
					ResourceUtil.loadDrawable(context, "ewangamecentersdk/ewan_button_bg_sel.9.png")));
		}
	}
	public static class TextButton extends Button {
		private int index;
		public void setIndex(int index) {
			this.index = index;
		}
		public int getIndex() {
			return index;
		}
		public TextButton(Context context) {
			super(context);
			initBackground(context);
		}
		private void initBackground(Context context) {
			setBackgroundDrawable(ViewFactory.createStateDrawable(
					ResourceUtil.loadDrawable(context, "ewangamecentersdk/ewan_button_bg_nor.9.png"), 
					ResourceUtil.loadDrawable(context, "ewangamecentersdk/ewan_button_bg_sel.9.png")));
		}
	}
	
	private TextButton textButton;
	private IconButton imageButton;
	
	public IndexedButton(Context context) {
		super(context);
		initViews(context);
	}
	/**
	 * Sets the index on both buttons, so the clicked one reports it whichever is visible.
	 */
	public void setIndex(int index) {
		textButton.setIndex(index);
		imageButton.setIndex(index);
	}
	public TextButton getTextButton() {
		return textButton;
	}
	public IconButton getImageButton() {
		return imageButton;
	}
	public void setText(String text) {
		imageButton.setVisibility(View.GONE);
		textButton.setVisibility(View.VISIBLE);
		textButton.setText(text);
		// Size 18sp and white text are applied again on every call.
		textButton.setTextSize(18F);
		textButton.setTextColor(0xffffffff);
	}
	public void setImageDrawable(Drawable drawable) {
		textButton.setVisibility(View.GONE);
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setImageDrawable(drawable);
	}
	/**
	 * The listener goes to both inner buttons because they receive the clicks, not this layout.
	 * The View passed to it is the inner button, so its getIndex works.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		textButton.setOnClickListener(listener);
		imageButton.setOnClickListener(listener);
	}
	
	private void initViews(Context context) {
		textButton = new TextButton(context);
		imageButton = new IconButton(context);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		textButton.setLayoutParams(buttonParams);
		imageButton.setLayoutParams(buttonParams);
		// Both buttons fill the layout. Until setText or setImageDrawable is called, both are
		// visible, and the image button, added last, lies on top.
		addView(textButton);
		addView(imageButton);
		textButton.setFocusable(false);
		imageButton.setFocusable(false);
	}
}
