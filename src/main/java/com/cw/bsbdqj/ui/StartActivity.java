/*
 * Launch screen that routes the user onward. onCreate records the screen size and margin statics
 * that other screens use. It reads the push-notification extras, reports them and picks the start
 * tab in preferences, and creates a home-screen shortcut once. When the intent carries both a
 * content type and a message id, openContent opens an image viewer and onResume later calls run on
 * return; otherwise run is called at once. run waits one second, starts MainFrameActivity or
 * LeadActivity, and finishes this activity.
 */
package com.cw.bsbdqj.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.cw.resources.R;
import com.cw.app.model.BaseResponse;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.app.util.DateUtils;
import com.cw.app.util.DensityUtil;
import com.cw.app.util.Logger;
import com.cw.app.util.Preferences;
import com.cw.app.util.ShortcutUtil;

/**
 *启动界面
 * 
 */
public class StartActivity extends Activity {
	private static final String TAG = StartActivity.class.getSimpleName();

	private Preferences prefs; // 用户偏好配置

	public static final String EXTRA_URL = "intent_url";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_WIDTH = "intent_width";

	// 判断程序是否第一次运行
	private boolean firstRunning;

	/**
	 * Set true by the first onResume, so only a later resume, on returning from the opened
	 * content, triggers run.
	 */
	private boolean resumed = false; // 是否已经走过onResume()了
	
	/**
	 * Pixel values of 30dp and 40dp, written in onCreate and read as statics by ShowImageActivity.
	 * They are 0 until this onCreate runs.
	 */
	public static int marginSmall, marginLarge; // 边框屏幕的边距,分小边框和大边框
	
	private String imageUrl; // 推送过来的缩小之前的图片url, 用来判断jpg还是gif格式
	/**
	 * onCreate replaces this array with the intent extra, which may be null when the notification
	 * carried no size.
	 */
	private int[] widthHeight = new int[2]; // 推送过来gif资源的宽和高
	
	private int contentTypeId; // 推送过来的类型id
	private long msgId; // 推送过来的消息id
	
	public static boolean hasStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_start);

		initScreenMetrics();

		prefs = Preferences.getInstance(this);
		
		marginSmall = DensityUtil.dip2px(this, 30.0F);
		marginLarge = DensityUtil.dip2px(this, 40.0F);
		
		// 点击通知过来的消息id和内容类型id
		contentTypeId = getIntent().getIntExtra("contentTypeid", -1);
		msgId = getIntent().getLongExtra("msgid", 0);

		// 点击通知过来的图片地址
		imageUrl = getIntent().getStringExtra("imageurl");
		// 点击通知过来的图片宽和高,用来通过点击通知打开gif图时有个loading页的大小
		widthHeight = getIntent().getIntArrayExtra("WidhtHeight"); 

		reportPushAndSelectTab(contentTypeId, msgId);

		// 判断是否需要生成桌面快捷方式
		boolean sended = prefs.getBoolean("APP_Shortcut");
		// The flag is set only after adding a shortcut. When a shortcut already exists, the flag
		// stays false and this check repeats on each launch.
		if ((!sended) && (!(ShortcutUtil.hasShortcut(this)))) {
			ShortcutUtil.addShortcut(this, getString(R.string.app_name),
					R.drawable.ic_launcher, StartActivity.class);
			prefs.putBoolean("APP_Shortcut", true);
		}
		firstRunning = prefs.getBoolean("FirstRunning"); // 判断是否第一次运行
		Logger.i(TAG, "onCreate");

		// The content route needs both a type id and a message id. A type id alone is still
		// reported and still sets the tab, but the launch then goes through run.
		if (contentTypeId != -1 && msgId != 0) {
			openContent();
		} else {
			run();
		}

	}

	/**
	 * 第一次打开并显示了内容,内容界面回退此时回到了原activity,所以需要onResume,
	 * 重新刷新到mainframe,防止显示内容界面
	 */
	@Override
	protected void onResume() {
		Log.i("onResume", "onResume=============");

		if (contentTypeId != -1 && msgId != 0) {
			// The first resume after onCreate only sets the flag. The second, after the viewer
			// closes, calls run. The flag ends true in either case.
			if (resumed) { // true
				run();
				resumed = false;
			}
		}
		resumed = true;

		super.onResume();
	}

	// 初始化屏幕参数
	void initScreenMetrics() {

		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		MainFrameActivity.screenHeight = dm.heightPixels;
		MainFrameActivity.screenX = dm.widthPixels;
		Logger.i(TAG, "---屏幕高度" + MainFrameActivity.screenHeight + "-----屏幕宽度"
				+ MainFrameActivity.screenX);
	}

	// 点击推送消息的跳转
	private void openContent() {
		// endsWith is case-sensitive, so a URL ending in ".GIF" goes to ShowImageActivity.
		if (!DateUtils.isEmpty(imageUrl) && imageUrl.endsWith(".gif")) {
			Intent intent = new Intent(this, GifActivity.class);
			intent.putExtra(EXTRA_URL, imageUrl);
			intent.putExtra(EXTRA_WIDTH, widthHeight);
			startActivity(intent);
		} else if (!DateUtils.isEmpty(imageUrl)) {
			Intent intent = new Intent(this, ShowImageActivity.class);
			intent.putExtra(EXTRA_URL, imageUrl);
			startActivity(intent);
		} else {
			run(); // 这个地方没能通过判断进到mainframe界面，那么需要调用run
		}
	}

	/**
	 * 监控推送是否成功的接口
	 */
	public void reportPushAndSelectTab(int contentTypeid, long msgid) {
		// Reporting and tab choice happen only for notification launches, and the report callbacks
		// only log the outcome.
		if (contentTypeid != -1) {
			ApiClient.fetchMessage(this, contentTypeid, msgid,
					new ResultCallback() {

						@Override
						public void onSuccess(BaseResponse response) {
							Log.i("pushservice", "上报成功");
						}

						@Override
						public void onError(int errorCode, String msg) {
							Log.i("pushservice", "上报失败");
						}
					});

			// Types 2, 3 and 5 select tab 2, 3 or 5, except that tab 4 is chosen when preference
			// "bsddqj4" holds the word paired with that type. For example, type 3 with
			// "connotation" stores selectItem 4. Other types leave selectItem unchanged.
			switch (contentTypeid) {
			case 2:
				if (prefs.getString("bsddqj4").equals("cartoon")) {
					prefs.putInt("selectItem", 4);
				} else {
					prefs.putInt("selectItem", 2);
				}
				break;
			case 3:
				if (prefs.getString("bsddqj4").equals("connotation")) {
					prefs.putInt("selectItem", 4);
				} else {
					prefs.putInt("selectItem", 3);
				}
				break;
			case 5:
				if (prefs.getString("bsddqj4").equals("badthing")) {
					prefs.putInt("selectItem", 4);
				} else {
					prefs.putInt("selectItem", 5);
				}
				break;
			default:
				break;
			}
		}
	}

	// 启动后判断，若为第一次运行则启动LeadActivity，反之启动MainFrameActivity
	void run() {

		// When the "FirstRunning" preference is true, MainFrameActivity starts; otherwise
		// LeadActivity starts.
		if (firstRunning) {
			// The one-second delay keeps the launch layout on screen. finish removes this activity
			// from the back stack, and the zoom animations replace the default transition.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(StartActivity.this,
							MainFrameActivity.class);
					StartActivity.this.startActivity(intent);
					StartActivity.this.finish();
					StartActivity.this.overridePendingTransition(
							R.anim.zoomin, R.anim.zoomout);

				}
			}, 1000);
		} else {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(StartActivity.this,
							LeadActivity.class);
					StartActivity.this.startActivity(intent);
					StartActivity.this.finish();
					StartActivity.this.overridePendingTransition(
							R.anim.zoomin, R.anim.zoomout);
				}
			}, 1000);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
