/*
 * Runs the settings screen. onCreate builds the view references, restyles the screen from the
 * stored night-mode code and redraws both checkboxes. onResume then fills in the disk-cache size.
 * Each tap in onClick flips one of three int preferences between its ON and OFF codes. It copies
 * the new code into a matching static field on BSBDQJApplication, and the icon refreshers read
 * those fields rather than the preferences. The update check and the cache clear finish off the
 * main thread. Their results come back through the Handler field or a View.post so that views are
 * only touched on the UI thread.
 */
package com.cw.bsbdqj.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.launcher.GameCenterLauncher;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cw.app.util.ImageLoaderUtil;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.Constants;
import com.cw.resources.R;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.app.model.BaseResponse;
import com.cw.app.model.VersionResponse;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.NetworkUtils;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.app.util.AppConfig;
import com.cw.app.util.DeviceInfo;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.app.util.Preferences;

import java.io.File;

@SuppressWarnings("deprecation")
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * What code for the handler message whose obj is a String to show as a toast. It is used for
	 * both update results and update errors.
	 */
	private static final int MSG_SHOW_TEXT = 5;

	/**
	 * Values stored under PREF_NIGHT_MODE. applyTheme draws the day look only for NIGHT_MODE_OFF,
	 * so any other stored value gets the night look.
	 */
	public static final int NIGHT_MODE_ON = 0x2221;
	public static final int NIGHT_MODE_OFF = 0x1112;

	/**
	 * Values stored under PREF_SAVE_PROGRESS. onClick treats any value other than SAVE_PROGRESS_ON
	 * as off, so the first tap on an unset preference turns it on.
	 */
	public static final int SAVE_PROGRESS_ON = 0x2ADF;
	public static final int SAVE_PROGRESS_OFF = 0x2CCC;

	/**
	 * Values stored under PREF_SAVE_DATA_MODE. The toggle rule is the same: anything other than
	 * SAVE_DATA_MODE_ON counts as off.
	 */
	public static final int SAVE_DATA_MODE_ON = 0x125;
	public static final int SAVE_DATA_MODE_OFF = 0x126;

	/**
	 * Preference keys for the three toggles. Each holds one of the int codes above, not a boolean.
	 */
	public static final String PREF_NIGHT_MODE = "Night_Mode";
	public static final String PREF_SAVE_PROGRESS = "Save_Progress";
	public static final String PREF_SAVE_DATA_MODE = "Save_Liuliang_Mode";

	public static String CHANGE_MODE = "change_mode";

	private Preferences preferences;

	/**
	 * Created in checkUpdate and dismissed from the update callback, which reaches it through this
	 * field.
	 */
	ProgressDialog progressDialog;

	private RelativeLayout suggestionLayout;
	private RelativeLayout verUpdateLayout;
	private RelativeLayout cacheLayout;
	private RelativeLayout saveModelLayout;
	private ImageView saveModelImage;
	private RelativeLayout aboutLayout;
	private RelativeLayout collectLayout;
	private RelativeLayout navBarLayout;
	private RelativeLayout bipeiLayout;
	private RelativeLayout nightModeLayout;
	private ImageView nightModeImage;
	private RelativeLayout saveProgressLayout;
	private ImageView saveProgressImage;
	private ImageView redPointImage;
	/**
	 * Blanked in onCreate and filled in onResume and after a cache clear. It is written from a
	 * background thread only through post.
	 */
	private TextView cacheSizeText;

	private TextView versionText;
	private TextView titleText;
	private RelativeLayout titleLayout;

	private File cacheFile;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		preferences = Preferences.getInstance(context);
		context = this;

		initViews();

		// The theme is chosen from the stored preference, not from BSBDQJApplication.nightMode. It
		// must come after initViews because it uses titleLayout, titleText and nightModeImage.
		applyTheme(preferences.getInt(PREF_NIGHT_MODE));

		// These calls must follow applyTheme. applyTheme always paints Save_Model_image as
		// checked, and refreshSaveModeIcon overwrites that with the real state from
		// BSBDQJApplication.saveTrafficMode.
		refreshSaveProgressIcon();
		refreshSaveModeIcon();

		// Left empty here because onResume always runs after onCreate and writes the real cache
		// size.
		cacheSizeText.setText("");

		// The red dot is shown only when MainFrameActivity's static forceUpdateShown flag is set
		// when this screen is created.
		if (MainFrameActivity.forceUpdateShown && redPointImage != null) {
			redPointImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Recomputed on every resume so the size is current whenever the screen comes back into
		// view.
		cacheSizeText.setText(ImageLoaderUtil.getDiskCacheSize());
	}

	private void initViews() {

		versionText = (TextView) findViewById(R.id.setting_version_tv);
		// The version name is put into the versioninfo string resource through its format
		// argument.
		versionText.setText(getResources().getString(R.string.versioninfo,
				DeviceInfo.getVersionName(this)));

		redPointImage = (ImageView) findViewById(R.id.Red_Point_Setting_ID);

		cacheSizeText = (TextView) findViewById(R.id.setting_cache_size_text);

		saveModelLayout = (RelativeLayout) findViewById(R.id.save_model);
		saveModelImage = (ImageView) findViewById(R.id.Save_Model_image);

		suggestionLayout = (RelativeLayout) findViewById(R.id.setting_suggestion);
		verUpdateLayout = (RelativeLayout) findViewById(R.id.setting_ver_update);
		cacheLayout = (RelativeLayout) findViewById(R.id.setting_cache);
		aboutLayout = (RelativeLayout) findViewById(R.id.setting_about);
		collectLayout = (RelativeLayout) findViewById(R.id.my_collect);
		navBarLayout = (RelativeLayout) findViewById(R.id.Custom_NavBarID);

		bipeiLayout = (RelativeLayout) findViewById(R.id.diaosi_bipei);

		nightModeLayout = (RelativeLayout) findViewById(R.id.Nigth_Model_ID);
		nightModeImage = (ImageView) findViewById(R.id.Nigth_Model_image);

		titleText = (TextView) findViewById(R.id.head_title_tv);
		titleLayout = (RelativeLayout) findViewById(R.id.head_relatlayout);

		saveProgressLayout = (RelativeLayout) findViewById(R.id.save_progress);
		saveProgressImage = (ImageView) findViewById(R.id.Save_progress_image);

		titleText.setText("更多");

		// Each toggle row and its checkbox image are both registered. onClick groups the ids in
		// pairs so that tapping either one does the same thing.
		suggestionLayout.setOnClickListener(this);
		verUpdateLayout.setOnClickListener(this);
		cacheLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		bipeiLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		nightModeLayout.setOnClickListener(this);
		saveProgressLayout.setOnClickListener(this);
		saveModelLayout.setOnClickListener(this);
		saveModelImage.setOnClickListener(this);
		nightModeImage.setOnClickListener(this);
		saveProgressImage.setOnClickListener(this);
		navBarLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.save_model:
		case R.id.Save_Model_image:
			// Flip the stored code, then mirror it into the static field that refreshSaveModeIcon
			// reads. For example, a stored SAVE_DATA_MODE_ON becomes SAVE_DATA_MODE_OFF in both
			// places, and the icon then shows the closed checkbox.
			if (preferences.getInt(PREF_SAVE_DATA_MODE) == SAVE_DATA_MODE_ON) {
				preferences.putInt(PREF_SAVE_DATA_MODE, SAVE_DATA_MODE_OFF);
				BSBDQJApplication.saveTrafficMode = SAVE_DATA_MODE_OFF;
			} else {
				preferences.putInt(PREF_SAVE_DATA_MODE, SAVE_DATA_MODE_ON);
				BSBDQJApplication.saveTrafficMode = SAVE_DATA_MODE_ON;
			}
			refreshSaveModeIcon();
			break;

		case R.id.save_progress:
		case R.id.Save_progress_image:
			// Same flip pattern as above for the save-progress code and
			// BSBDQJApplication.saveProgress.
			if (preferences.getInt(PREF_SAVE_PROGRESS) == SAVE_PROGRESS_ON) {
				preferences.putInt(PREF_SAVE_PROGRESS, SAVE_PROGRESS_OFF);
				BSBDQJApplication.saveProgress = SAVE_PROGRESS_OFF;
			} else {
				preferences.putInt(PREF_SAVE_PROGRESS, SAVE_PROGRESS_ON);
				BSBDQJApplication.saveProgress = SAVE_PROGRESS_ON;
			}
			refreshSaveProgressIcon();
			break;

		case R.id.Nigth_Model_ID:
		case R.id.Nigth_Model_image:
			// The static nightMode field is updated before applyTheme and the icon refreshers run,
			// because both refreshers pick their night or day drawables from that field.
			int saveMode = preferences.getInt(PREF_NIGHT_MODE);
			if (saveMode == NIGHT_MODE_ON) {
				preferences.putInt(PREF_NIGHT_MODE, NIGHT_MODE_OFF);
				BSBDQJApplication.nightMode = NIGHT_MODE_OFF;
				applyTheme(NIGHT_MODE_OFF);
				// Broadcasts the new night-mode code through RefreshManager's MODE_CHANGE_LISTENER
				// type, so that other screens can restyle too.
				RefreshManager.notifyFavorite(
						RefreshManager.RefreshType.MODE_CHANGE_LISTENER, NIGHT_MODE_OFF);
			} else {
				preferences.putInt(PREF_NIGHT_MODE, NIGHT_MODE_ON);
				BSBDQJApplication.nightMode = NIGHT_MODE_ON;
				applyTheme(NIGHT_MODE_ON);
				RefreshManager.notifyFavorite(
						RefreshManager.RefreshType.MODE_CHANGE_LISTENER, NIGHT_MODE_ON);
			}

			// Both checkboxes are redrawn after the theme change. applyTheme replaced the
			// save-mode image, and both icons need the drawable that matches the new mode.
			refreshSaveModeIcon();
			refreshSaveProgressIcon();
			break;

		case R.id.my_collect:
			Intent intentLovely = new Intent(this, FavoritesActivity.class);
			startActivity(intentLovely);
			break;

		case R.id.Custom_NavBarID:
			Intent intent = new Intent(getApplication(),
					com.cw.bsbdqj.ui.CustomNavBar.class);
			startActivity(intent);
			break;

		case R.id.setting_suggestion:
			// The feedback screen opens only with a network connection. Otherwise a mapped
			// NETWORK_UNAVAILABLE message is shown as a toast.
			if (NetworkUtils.isNetworkAvailable(this)) {
				openFeedback();
			} else {
				showToast(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
			}
			
			break;

		case R.id.setting_ver_update:
			checkUpdate();
			break;
		case R.id.setting_cache:
			clearCache();
			break;
		case R.id.setting_about:
			openAbout();
			break;
		case R.id.diaosi_bipei:
			// The game center opens only when AppConfig.sizes[2] is 1. For any other value the tap
			// does nothing.
			if (AppConfig.sizes[2] == 1) {
				GameCenterLauncher.startGameCenterWithEntry(this, Constants.platformId, "", true, false);
			}
			break;
		default:
			break;
		}
	}

	private void checkUpdate() {
		// The dialog is kept in the field so the callback below can dismiss it when the request
		// succeeds or fails.
		progressDialog = ProgressDialog.show(this, "请稍候...", "正在连接...");
		progressDialog.show();
		ApiClient.checkUpdate(this, new ResultCallback() {

			@Override
			public void onSuccess(BaseResponse response) {
				// Only a VersionResponse is handled. Any other response type skips this whole
				// block, including the dismiss at its end.
				if (response instanceof VersionResponse) {
					VersionResponse version = (VersionResponse) response;
					String download = version.getDownload();

					// If the update flag is 1, a toast is shown and the download string is opened
					// as a URI with ACTION_VIEW. Any other value shows the response title as a
					// toast instead.
					if (version.getUpdate() == 1) {
						// The toast goes through the handler, which was created with the activity
						// on the main thread. This lets showToast run there whichever thread the
						// callback is on.
						Message message = handler.obtainMessage(MSG_SHOW_TEXT);
						message.obj = "准备更新...";
						handler.sendMessage(message);

						Uri uri = Uri.parse(download);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					} else {
						handler.sendMessage(handler.obtainMessage(
								MSG_SHOW_TEXT, version.getTitle().toString()));
					}

					// 关闭等待提示框
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Message message = handler.obtainMessage(MSG_SHOW_TEXT);
				message.what = MSG_SHOW_TEXT;
				// The numeric error code is turned into display text by ErrorCodes before it is
				// queued as a toast.
				message.obj = ErrorCodes.getErrorMessage(errorCode);
				handler.sendMessage(message);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

		});
	}

	private void clearCache() {

		// Clearing happens only after the user confirms. The negative button has no listener, so
		// it just closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setIcon(R.drawable.prompt)
				.setMessage(" 您确定要清空缓存?")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The disk cache is cleared on a new thread, and the size label is
								// then updated through cacheSizeText.post. Views must only be
								// changed on the UI thread.
								new Thread(new Runnable() {

									@Override
									public void run() {
										ImageLoader.getInstance().clearDiskCache();
										cacheSizeText.post(new Runnable() {

											@Override
											public void run() {
												// The size is read again after the clear finishes,
												// so the label shows what is left in the cache.
												cacheSizeText.setText(ImageLoaderUtil
														.getDiskCacheSize());
											}
										});

									}
								}).start();
							}
						}).setNegativeButton("取消", null).show();
	}

	private void openAbout() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	public void openFeedback() {
		Intent intent = new Intent(this, OpinionFeedbackActivity.class);
		startActivity(intent);
	}

	/**
	 * Picks one of four drawables from saveProgress and nightMode. For example, ON with night ON
	 * gives checkbox_checked_night, and OFF with night OFF gives checkbox_closed. Night is
	 * detected by equality with NIGHT_MODE_ON, unlike applyTheme, which tests for NIGHT_MODE_OFF.
	 */
	public void refreshSaveProgressIcon() {
		if (BSBDQJApplication.saveProgress == SAVE_PROGRESS_ON) {
			if (BSBDQJApplication.nightMode == NIGHT_MODE_ON) {
				saveProgressImage
						.setImageResource(R.drawable.checkbox_checked_night);
			} else {
				saveProgressImage.setImageResource(R.drawable.checkbox_checked);
			}
		} else {
			if (BSBDQJApplication.nightMode == NIGHT_MODE_ON) {
				saveProgressImage
						.setImageResource(R.drawable.checkbox_closed_night);
			} else {
				saveProgressImage.setImageResource(R.drawable.checkbox_closed);
			}
		}
	}

	/**
	 * Same four-way choice as refreshSaveProgressIcon, but driven by
	 * BSBDQJApplication.saveTrafficMode and drawn on saveModelImage.
	 */
	public void refreshSaveModeIcon() {
		if (BSBDQJApplication.saveTrafficMode == SAVE_DATA_MODE_ON) {
			if (BSBDQJApplication.nightMode == NIGHT_MODE_ON) {
				saveModelImage
						.setImageResource(R.drawable.checkbox_checked_night);
			} else {
				saveModelImage.setImageResource(R.drawable.checkbox_checked);
			}
		} else {
			if (BSBDQJApplication.nightMode == NIGHT_MODE_ON) {
				saveModelImage
						.setImageResource(R.drawable.checkbox_closed_night);
			} else {
				saveModelImage.setImageResource(R.drawable.checkbox_closed);
			}
		}
	}

	/**
	 * Restyles every row by looking each view up by id. Both branches set the same views, so a
	 * view added to the layout needs a line in each branch. Both branches paint the save-mode
	 * checkbox as checked, so callers redraw it afterwards.
	 */
	public void applyTheme(int isNight) {
		if (NIGHT_MODE_OFF == isNight) {

			titleLayout.setBackgroundColor(getResources().getColor(
					R.color.titile_background_color));
			titleText.setTextColor(Color.parseColor("#ffffff"));
			// In day mode the night-mode checkbox is drawn unchecked, which matches the OFF state
			// that chose this branch.
			nightModeImage.setImageResource(R.drawable.checkbox_closed);
			findViewById(R.id.Setting_ID).setBackgroundColor(
					Color.parseColor("#ffffff"));
			findViewById(R.id.save_model).setBackgroundResource(
					R.drawable.preference_first_item_day);
			((TextView) findViewById(R.id.Save_mode_text))
					.setTextColor(Color.parseColor("#000000"));
			((ImageView) findViewById(R.id.Save_Model_image))
					.setImageResource(R.drawable.checkbox_checked);
			((ImageView) findViewById(R.id.Save_Model_line))
					.setImageResource(R.drawable.line);
			findViewById(R.id.save_progress).setBackgroundResource(
					R.drawable.preference_item_day);
			((TextView) findViewById(R.id.save_progress_text))
					.setTextColor(Color.parseColor("#000000"));
			((ImageView) findViewById(R.id.Save_progress_line))
					.setImageResource(R.drawable.line);
			findViewById(R.id.Nigth_Model_ID).setBackgroundResource(
					R.drawable.preference_item_day);
			((TextView) findViewById(R.id.Nigth_Model_text))
					.setTextColor(Color.parseColor("#000000"));
			((ImageView) findViewById(R.id.Nigth_Model_image))
					.setImageResource(R.drawable.checkbox_closed);
			((ImageView) findViewById(R.id.Nigth_Model_line))
					.setImageResource(R.drawable.line);
			findViewById(R.id.my_collect).setBackgroundResource(
					R.drawable.preference_last_item_day);
			((TextView) findViewById(R.id.my_collect_text))
					.setTextColor(Color.parseColor("#000000"));
			((ImageView) findViewById(R.id.my_collect_line))
					.setImageResource(R.drawable.line);
			findViewById(R.id.Custom_NavBarID).setBackgroundResource(
					R.drawable.preference_last_item_day);
			((TextView) findViewById(R.id.custom_narbar_text))
					.setTextColor(Color.parseColor("#000000"));
			findViewById(R.id.setting_suggestion).setBackgroundResource(
					R.drawable.preference_first_item_day);
			((TextView) findViewById(R.id.setting_suggestion_text))
					.setTextColor(Color.parseColor("#000000"));
			((ImageView) findViewById(R.id.setting_suggestion_image))
					.setImageResource(R.drawable.skip);
			((ImageView) findViewById(R.id.setting_suggestion_line))
					.setImageResource(R.drawable.line);
			findViewById(R.id.setting_ver_update).setBackgroundResource(
					R.drawable.preference_item_day);
			((TextView) findViewById(R.id.setting_ver_update_text))
					.setTextColor(Color.parseColor("#000000"));
			((ImageView) findViewById(R.id.setting_ver_update_image))
					.setImageResource(R.drawable.skip);
			((ImageView) findViewById(R.id.setting_ver_update_line))
					.setImageResource(R.drawable.line);
			findViewById(R.id.setting_cache).setBackgroundResource(
					R.drawable.preference_item_day);
			((TextView) findViewById(R.id.setting_cache_text))
					.setTextColor(Color.parseColor("#000000"));
			((TextView) findViewById(R.id.setting_cache_size_text))
					.setTextColor(Color.parseColor("#000000"));
			((ImageView) findViewById(R.id.setting_cache_line))
					.setImageResource(R.drawable.line);
			findViewById(R.id.setting_about).setBackgroundResource(
					R.drawable.preference_last_item_day);
			((TextView) findViewById(R.id.setting_about_text))
					.setTextColor(Color.parseColor("#000000"));
			((ImageView) findViewById(R.id.setting_about_image))
					.setImageResource(R.drawable.skip);
			findViewById(R.id.diaosi_bipei).setBackgroundResource(
					R.drawable.preference_first_item_day);
			((TextView) findViewById(R.id.diaosi_bipei_text))
					.setTextColor(Color.parseColor("#000000"));
			((ImageView) findViewById(R.id.diaosi_bipei_line))
					.setImageResource(R.drawable.line);

		} else {
			// Night branch, reached for NIGHT_MODE_ON or any other value that is not
			// NIGHT_MODE_OFF. It uses the night drawables and grey text on a dark background.
			titleText.setTextColor(Color.parseColor("#666666"));
			titleLayout.setBackgroundColor(Color.parseColor("#292929"));
			// The night-mode checkbox shows checked here, which mirrors the unchecked image set in
			// the day branch.
			nightModeImage.setImageResource(R.drawable.checkbox_checked_night);
			findViewById(R.id.Setting_ID).setBackgroundColor(
					Color.parseColor("#1a1a1a"));
			findViewById(R.id.save_model).setBackgroundResource(
					R.drawable.preference_first_item_night);
			((TextView) findViewById(R.id.Save_mode_text))
					.setTextColor(Color.parseColor("#666666"));
			((ImageView) findViewById(R.id.Save_Model_image))
					.setImageResource(R.drawable.checkbox_checked_night);
			((ImageView) findViewById(R.id.Save_Model_line))
					.setImageResource(R.drawable.line_night);
			findViewById(R.id.save_progress).setBackgroundResource(
					R.drawable.preference_item_night);
			((TextView) findViewById(R.id.save_progress_text))
					.setTextColor(Color.parseColor("#666666"));
			((ImageView) findViewById(R.id.Save_progress_line))
					.setImageResource(R.drawable.line_night);
			findViewById(R.id.Nigth_Model_ID).setBackgroundResource(
					R.drawable.preference_item_night);
			((TextView) findViewById(R.id.Nigth_Model_text))
					.setTextColor(Color.parseColor("#666666"));
			((ImageView) findViewById(R.id.Nigth_Model_image))
					.setImageResource(R.drawable.checkbox_checked_night);
			((ImageView) findViewById(R.id.Nigth_Model_line))
					.setImageResource(R.drawable.line_night);
			findViewById(R.id.my_collect).setBackgroundResource(
					R.drawable.preference_last_item_night);
			((TextView) findViewById(R.id.my_collect_text))
					.setTextColor(Color.parseColor("#666666"));
			((ImageView) findViewById(R.id.my_collect_line))
					.setImageResource(R.drawable.line_night);
			findViewById(R.id.Custom_NavBarID).setBackgroundResource(
					R.drawable.preference_last_item_night);
			((TextView) findViewById(R.id.custom_narbar_text))
					.setTextColor(Color.parseColor("#666666"));
			findViewById(R.id.setting_suggestion).setBackgroundResource(
					R.drawable.preference_first_item_night);
			((TextView) findViewById(R.id.setting_suggestion_text))
					.setTextColor(Color.parseColor("#666666"));
			((ImageView) findViewById(R.id.setting_suggestion_image))
					.setImageResource(R.drawable.skip_night);
			((ImageView) findViewById(R.id.setting_suggestion_line))
					.setImageResource(R.drawable.line_night);
			findViewById(R.id.setting_ver_update).setBackgroundResource(
					R.drawable.preference_item_night);
			((TextView) findViewById(R.id.setting_ver_update_text))
					.setTextColor(Color.parseColor("#666666"));
			((ImageView) findViewById(R.id.setting_ver_update_image))
					.setImageResource(R.drawable.skip_night);
			((ImageView) findViewById(R.id.setting_ver_update_line))
					.setImageResource(R.drawable.line_night);
			findViewById(R.id.setting_cache).setBackgroundResource(
					R.drawable.preference_item_night);
			((TextView) findViewById(R.id.setting_cache_text))
					.setTextColor(Color.parseColor("#666666"));
			((TextView) findViewById(R.id.setting_cache_size_text))
					.setTextColor(Color.parseColor("#666666"));
			((ImageView) findViewById(R.id.setting_cache_line))
					.setImageResource(R.drawable.line_night);
			findViewById(R.id.setting_about).setBackgroundResource(
					R.drawable.preference_last_item_night);
			((TextView) findViewById(R.id.setting_about_text))
					.setTextColor(Color.parseColor("#666666"));
			((ImageView) findViewById(R.id.setting_about_image))
					.setImageResource(R.drawable.skip_night);
			findViewById(R.id.diaosi_bipei).setBackgroundResource(
					R.drawable.preference_first_item_night);
			((TextView) findViewById(R.id.diaosi_bipei_text))
					.setTextColor(Color.parseColor("#666666"));
			((ImageView) findViewById(R.id.diaosi_bipei_line))
					.setImageResource(R.drawable.line_night);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only logs the teardown. The handler and any running cache-clear thread are left as they
		// are.
		Logger.info("SettingActivity", "@set onDestory");

	}

	/**
	 * Handles only MSG_SHOW_TEXT and casts obj to String for the toast. Messages with any other
	 * what code are dropped by the default case.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			switch (what) {
			case MSG_SHOW_TEXT:
				showToast((String) msg.obj);
				break;

			default:
				break;
			}
		}
	};

}
