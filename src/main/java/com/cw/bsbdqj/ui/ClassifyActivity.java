/*
 * Shows the category menu and routes each tap to a screen. The lady entry opens PhotoLibActivity,
 * and the fav entry calls AdSdk.openFavorites. Every other entry opens ClassifyListActivity with a
 * content-type extra that picks which list it loads. onCreate must bind all six layouts as click
 * targets, or onClick never sees their ids. The back key shows an exit dialog instead of closing
 * the screen.
 */
package com.cw.bsbdqj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;


import com.cw.bsbdqj.R;
import com.cw.bsbdqj.base.BaseActivity;
import com.cwmob.sdk.ads.AdSdk;

public class ClassifyActivity extends BaseActivity implements OnClickListener {

	private LinearLayout crosstalkLayout;
	private LinearLayout ladyLayout;
	private LinearLayout shitLayout;
	private LinearLayout underwearLayout;
	private LinearLayout comicLayout;
	private LinearLayout favLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify);
		crosstalkLayout = (LinearLayout) findViewById(R.id.classify_crosstalk);
		crosstalkLayout.setOnClickListener(this);
		ladyLayout = (LinearLayout) findViewById(R.id.classify_lady);
		ladyLayout.setOnClickListener(this);
		shitLayout = (LinearLayout) findViewById(R.id.classify_shit);
		shitLayout.setOnClickListener(this);
		underwearLayout = (LinearLayout) findViewById(R.id.classify_underwear);
		underwearLayout.setOnClickListener(this);
		comicLayout = (LinearLayout) findViewById(R.id.classify_comic);
		comicLayout.setOnClickListener(this);
		favLayout = (LinearLayout) findViewById(R.id.classify_fav);
		favLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Lady and fav are tested first because they open different screens; only the remaining
		// ids share the ClassifyListActivity intent.
		int id = v.getId();
		if (R.id.classify_lady == id){
			Intent intentLady = new Intent(this, PhotoLibActivity.class);
			startActivity(intentLady);
		} else if (R.id.classify_fav == id){
			AdSdk.openFavorites(this);
		} else {
			Intent intent = new Intent(this, ClassifyListActivity.class);
			switch (id) {
			case R.id.classify_crosstalk:
				intent.putExtra(ClassifyListActivity.EXTRA_CONTENT_TYPE,
						ClassifyListActivity.TYPE_CROSSTALK);
				break;
			case R.id.classify_shit:
				intent.putExtra(ClassifyListActivity.EXTRA_CONTENT_TYPE,
						ClassifyListActivity.TYPE_SHIT);
				break;
			case R.id.classify_underwear:
				intent.putExtra(ClassifyListActivity.EXTRA_CONTENT_TYPE,
						ClassifyListActivity.TYPE_UNDERWEAR);
				break;
			case R.id.classify_comic:
				intent.putExtra(ClassifyListActivity.EXTRA_CONTENT_TYPE,
						ClassifyListActivity.TYPE_COMIC);
				break;
			// An id not matched here sends the intent with no extra, and ClassifyListActivity then
			// falls back to TYPE_CROSSTALK.
			default:
				break;
			}
			startActivity(intent);
		}
	}

	/**
	 * Returns true for every key code, so no key event reaches the base class; back calls
	 * showExitDialog instead of finishing this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showExitDialog();
			break;
		default:
			break;
		}
		return true;
	}

}
