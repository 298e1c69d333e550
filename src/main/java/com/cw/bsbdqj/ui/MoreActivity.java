/*
 * Shows the "more" screen and routes taps on its three entries through one onClick handler. Two
 * entries open the favorites and settings screens, and the third passes this activity to e.ae. The
 * back key is intercepted so that leaving goes through the exit dialog.
 */
package com.cw.bsbdqj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;


import com.cw.app.util.Preferences;
import com.cw.bsbdqj.R;
import com.cw.bsbdqj.base.BaseActivity;
import com.cwmob.sdk.j.e;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
	private TextView summaryView;
	private Preferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		findViewById(R.id.more_like).setOnClickListener(this);
		findViewById(R.id.more_setting).setOnClickListener(this);
		findViewById(R.id.more_recommend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 我喜欢
		case R.id.more_like:
			Intent intentLovely = new Intent(this, FavoritesActivity.class);
			startActivity(intentLovely);
			break;
		// 设置
		case R.id.more_setting:
			Intent intentSetting = new Intent(this, SettingActivity.class);
			startActivity(intentSetting);
			break;
		// 推荐
		case R.id.more_recommend:
			e.ae(this);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
		}
		// Returning true for every key consumes it, so the default back handling never runs and
		// other keys are swallowed too.
		return true;
	}
}
