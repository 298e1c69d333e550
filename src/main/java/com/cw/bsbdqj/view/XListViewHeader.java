/*
 * A pull-to-refresh header whose inner layout starts at zero height and is grown by the caller
 * through setVisiableHeight. Bottom gravity keeps the content at the lower edge while the height
 * grows. setState switches between normal, ready and loading: it swaps the arrow for the progress
 * bar and turns the arrow half a circle when moving between normal and ready.
 */
package com.cw.bsbdqj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cw.resources.R;

public class XListViewHeader extends LinearLayout {
	private LinearLayout headerView;
	private ImageView arrowView;
	private TextView hintView;
	private ProgressBar progressBar;
	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;
	
	/**
	 * Length in milliseconds of each half-turn of the arrow.
	 */
	private final int ROTATE_DURATION =180;
	
	public static final int STATE_NORMAL=0;
	public static final int STATE_READY=1;
	public static final int STATE_LOADING=2;
	
	/**
	 * Last applied state. setState compares the new value with it to choose an animation, so it
	 * should only change inside setState.
	 */
	private int state=STATE_NORMAL;
	
	public XListViewHeader(Context context){
		super(context);
		initView(context);
	}
	
	public XListViewHeader(Context context,AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		// The header starts collapsed; its height is changed through setVisiableHeight
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,0);
		headerView=(LinearLayout)LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(headerView, lp);
		setGravity(Gravity.BOTTOM);
		
		arrowView=(ImageView)findViewById(R.id.xlistview_header_arrow);
		hintView=(TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar=(ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		
		// Turns the arrow from 0 to -180 degrees about its centre. Fill-after keeps it flipped
		// once the animation ends.
		rotateUpAnimation=new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(ROTATE_DURATION);
		rotateUpAnimation.setFillAfter(true);
		
		// The reverse turn, from -180 back to 0, used when going from ready to normal.
		rotateDownAnimation=new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(ROTATE_DURATION);
		rotateDownAnimation.setFillAfter(true);
	}
	
	public void setState(int state){
		// Repeated calls with the current state return here, so the animation is not restarted
		// each time.
		if(state==this.state)
			return;
		if(state==STATE_LOADING){
			arrowView.clearAnimation();
			arrowView.setVisibility(INVISIBLE);
			progressBar.setVisibility(VISIBLE);
		}else{
			arrowView.setVisibility(VISIBLE);
			progressBar.setVisibility(INVISIBLE);
		}
		
		switch (state) {
			case STATE_NORMAL:
				// Going from ready to normal turns the arrow back. Coming from loading only clears
				// the arrow's animation, because it was hidden with its animation cleared.
				if(this.state==STATE_READY){
					arrowView.startAnimation(rotateDownAnimation);
				}
				if(this.state==STATE_LOADING){
					arrowView.clearAnimation();
				}
				hintView.setText(R.string.xlistview_header_hint_normal);
				break;
			case STATE_READY:
				if(this.state!=state){
					// Clearing first makes the up-rotation start from 0 whatever fill state was
					// left behind.
					arrowView.clearAnimation();
					arrowView.startAnimation(rotateUpAnimation);
					hintView.setText(R.string.xlistview_header_hint_ready);
				}
				break;
			case STATE_LOADING:
				hintView.setText(R.string.xlistview_header_hint_loading);
				break;
			default:
				break;
		}
		// Stored only after the switch, because the cases above read the previous state.
		this.state=state;
	}
	
	public void setVisiableHeight(int height){
		// Negative heights are clamped, so -15 becomes 0.
		if(height<0)
			height=0;
		LayoutParams lp=(LayoutParams) headerView.getLayoutParams();
		lp.height=height;
		headerView.setLayoutParams(lp);
	}
	
	public int getVisiableHeight(){
		// Returns the height from the last layout pass, which can lag a value just set through
		// setVisiableHeight.
		return headerView.getHeight();
	}
	
}
