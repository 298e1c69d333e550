/*
 * Runs a full-screen, four-page feature introduction that the user pages through with horizontal
 * swipes, while four radio buttons mark the current page. currentPage (1 to 4) drives both the
 * flipper and selectRadio, so the two must change together. Leaving by the back key or by swiping
 * past the last page stores "v1.2" under "function_verstion" and opens MainFrameActivity. The exit
 * swipe also starts an update check while "started" is not yet set.
 */
package com.cw.bsbdqj.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import com.cw.bsbdqj.R;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.app.model.BaseResponse;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.app.util.Preferences;

public class NewFunctionActivity extends Activity implements View.OnTouchListener {

	static final String TAG = NewFunctionActivity.class.getSimpleName();

	Context appContext;
	private ViewFlipper viewFlipper;
	private float downX, upX;
	RadioButton radio1Button;
	RadioButton radio2Button;
	RadioButton radio3Button;
	RadioButton radio4Button;

	/**
	 * 1-based page index, kept between 1 and 4 by the swipe handler, matching the case numbers in
	 * selectRadio.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.new_function);

		Logger.i(TAG, "onCreate");

		appContext = this;
		initRadios();
		afterInit();
	}

	/**
	 * 初始化radio对象
	 */
	public void initRadios() {
		radio1Button = (RadioButton) findViewById(R.id.radio1);
		radio1Button.setChecked(true);
		radio2Button = (RadioButton) findViewById(R.id.radio2);
		radio3Button = (RadioButton) findViewById(R.id.radio3);
		radio4Button = (RadioButton) findViewById(R.id.radio4);
	}

	/**
	 * Any index outside 1 to 4 falls to default and leaves the checked radio unchanged.
	 */
	public void selectRadio(int index) {
		switch (index) {
		case 1:
			radio1Button.setChecked(true);
			break;
		case 2:
			radio2Button.setChecked(true);
			break;
		case 3:
			radio3Button.setChecked(true);
			break;
		case 4:
			radio4Button.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Preferences.getInstance(this).putString(
					"function_verstion", "v1.2");
			Intent intent = new Intent(NewFunctionActivity.this,
					MainFrameActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void afterInit() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int key = event.getAction();
		if (key == MotionEvent.ACTION_DOWN) {
			downX = event.getX();

		}
		if (MotionEvent.ACTION_UP == key) {

			upX = event.getX();
			// A positive distance means the finger moved left. For example, down at 300 and up at
			// 200 gives 100, which exceeds 50 and advances a page; a move of 50 pixels or less
			// either way does nothing.
			float i = downX - upX;
			if (i > 50) {
				if (currentPage < 4) {
					currentPage++;
					viewFlipper.showNext();
					selectRadio(currentPage);
				} else {
					Logger.i("", "判断应用第一次启动,清除数据");
					boolean isStarted = Preferences
							.getInstance(appContext).getBoolean("started");
					// The flag is set only in onSuccess, so after a failed check the next exit
					// swipe calls checkUpdate again.
					if (!isStarted) {
						ApiClient.checkUpdate(this, new ResultCallback() {

							@Override
							public void onSuccess(BaseResponse response) {
								Preferences.getInstance(
										NewFunctionActivity.this).putBoolean(
										"started", true);
							}

							@Override
							public void onError(int errorCode, String msg) {
								Logger.i("", ErrorCodes.getErrorMessage(errorCode));
								Logger.i("", "清除数据失败");
							}
						});
					}
					// This runs without waiting for the update callback, so the screen may finish
					// before the result arrives.
					Preferences.getInstance(this)
							.putString("function_verstion", "v1.2");
					Intent intent = new Intent(NewFunctionActivity.this,
							MainFrameActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				}
			} else if (i < -50) {
				if (currentPage > 1) {
					currentPage--;
					viewFlipper.showPrevious();
					selectRadio(currentPage);
				}

			}

		}
		return true;
	}
}
