/*
 * Stacks a full-size button over a full-size horizontal progress bar in one FrameLayout, so the
 * bar fills the area behind the button. Callers set the progress (0 to 100) and the button text
 * through the getters.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressButton extends FrameLayout{
	
	private ProgressBar progressBar;
	private Button button;
		
	public Button getButton() {
		return button;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}
	
	public ProgressButton(Context context) {
		super(context);
		buildLayout(context);
	}

	private void buildLayout(Context context) {
		progressBar=new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		LayoutParams progressbarParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		progressBar.setLayoutParams(progressbarParams);
		progressBar.setMax(100);
		progressBar.setIndeterminate(false);
		this.addView(progressBar);
		
		button=new Button(context);
		button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// Added after the bar, so the button is drawn on top and gets touches first.
		this.addView(button);
	}
	
}
