/*
 * Tests the More tab and the screens it opens. openMore starts the whole app: it takes the server
 * from TestHost, sets a fixed ANDROID_ID, runs LeadActivity so the first-run defaults are written,
 * launches MainFrameActivity and taps rb_tab4, returning the SettingActivity hosted there. Screens
 * opened from a row go through open(), which checks the started intent's class and builds that
 * activity from it. Icons are compared by the drawable resource id they were created from
 * (res/icon). The server is shared, so feedback and request counts are read relative to a baseline
 * taken in the test.
 */
package com.cw.bsbdqj.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.app.model.WeiBo;
import com.cw.app.util.AppConfig;
import com.cw.app.util.Preferences;
import com.cw.bsbdqj.TestHost;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.bsbdqj.manager.WeiboManager;
import com.cw.resources.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 更多 tab and every screen it opens, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private StubServer server;
	/**
	 * Kept so tests can read the main bar after CustomNavBar saves and the intents the main screen
	 * starts.
	 */
	private MainFrameActivity main;

	/** First run (the guide writes the default settings), the main screen, then a tap on 更多. */
	private SettingActivity openMore() throws Exception {
		server = TestHost.server();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"a1b2c3d4e5f60718");
		// Only set up, not settled; what matters is the defaults it writes to preferences.
		Robolectric.buildActivity(LeadActivity.class).setup();
		main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		TestHost.settle();
		main.findViewById(R.id.rb_tab4).performClick();
		TestHost.settle();
		return (SettingActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps a row and opens the screen it started. */
	private <T extends Activity> T open(Activity from, int row, Class<T> type) {
		from.findViewById(row).performClick();
		// Reads the intent from the tapped screen's own shadow; the assertion fails if a different
		// screen was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, next).setup().get();
		TestHost.settle();
		return screen;
	}

	private static int res(Drawable d) {
		// The resource id Robolectric recorded when the drawable was loaded, so icons can be
		// compared with R.drawable ids.
		return shadowOf(d).getCreatedFromResId();
	}

	private static int icon(Activity a, int id) {
		return res(((ImageView) a.findViewById(id)).getDrawable());
	}

	private static List<String> texts(Activity a) {
		return TestHost.texts(a.getWindow().getDecorView());
	}

	@Test
	public void switchesAreStoredShownOnReturnAndNightModeRethemesOpenScreens() throws Exception {
		SettingActivity more = openMore();
		TextView moreTab = (TextView) main.findViewById(R.id.rb_tab4);
		// First-run defaults: save data on, save progress on, night mode off.
		assertEquals(R.drawable.checkbox_checked, icon(more, R.id.Save_Model_image));
		assertEquals(R.drawable.checkbox_checked, icon(more, R.id.Save_progress_image));
		assertEquals(R.drawable.checkbox_closed, icon(more, R.id.Nigth_Model_image));

		// Each setting is switched through a different view (the save_model row, the progress
		// image itself, the night row), so both rows and images are shown to react.
		more.findViewById(R.id.save_model).performClick();
		more.findViewById(R.id.Save_progress_image).performClick();
		more.findViewById(R.id.Nigth_Model_ID).performClick();
		TestHost.settle();
		Preferences prefs = Preferences.getInstance(more);
		assertEquals(SettingActivity.SAVE_DATA_MODE_OFF, prefs.getInt("Save_Liuliang_Mode"));
		assertEquals(SettingActivity.SAVE_PROGRESS_OFF, prefs.getInt("Save_Progress"));
		assertEquals(SettingActivity.NIGHT_MODE_ON, prefs.getInt("Night_Mode"));
		// Index 1 of the compound drawables is the top one, the More tab's icon, which changes to
		// its night variant.
		assertEquals(R.drawable.bottom_more_style_night, res(moreTab.getCompoundDrawables()[1]));

		// A new SettingActivity draws only from preferences, and with night mode on it uses the
		// _night checkbox images.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(R.drawable.checkbox_closed_night, icon(again, R.id.Save_Model_image));
		assertEquals(R.drawable.checkbox_closed_night, icon(again, R.id.Save_progress_image));
		assertEquals(R.drawable.checkbox_checked_night, icon(again, R.id.Nigth_Model_image));

		// Clicking the images, not the rows, switches them back; night off returns the More tab
		// icon to its day drawable.
		again.findViewById(R.id.Nigth_Model_image).performClick();
		again.findViewById(R.id.Save_Model_image).performClick();
		TestHost.settle();
		assertEquals(SettingActivity.NIGHT_MODE_OFF, prefs.getInt("Night_Mode"));
		assertEquals(SettingActivity.SAVE_DATA_MODE_ON, prefs.getInt("Save_Liuliang_Mode"));
		assertEquals(R.drawable.checkbox_checked, icon(again, R.id.Save_Model_image));
		assertEquals(R.drawable.bottom_more_style, res(moreTab.getCompoundDrawables()[1]));
	}

	/**
	 * weiboId 500+i, publishId 900+i, and content ending in i, so list order and the weiboid sent
	 * to the server can be traced back to i.
	 */
	private static WeiBo favourite(int i) {
		WeiBo w = new WeiBo();
		w.setWeiboId(500 + i);
		w.setPublishId(900 + i);
		w.setContent("收藏的笑话 " + i);
		w.setDateTime("2024-05-01 12:30:00");
		w.setImage("");
		w.setImageSmall("");
		w.setTableName("badthing");
		w.setFavoriteFlag(true);
		return w;
	}

	@Test
	public void favouritesPageByEightShowEmptyTextAndReloadOnChange() throws Exception {
		SettingActivity more = openMore();
		FavoritesActivity fav = open(more, R.id.my_collect, FavoritesActivity.class);
		assertTrue(texts(fav).contains("还没有收藏的内容"));
		// Finishing it makes the next open() build a new screen that reads the ten stored
		// favourites.
		fav.finish();

		for (int i = 1; i <= 10; i++) {
			WeiboManager.getInstance(more).saveWeibo(favourite(i));
		}
		fav = open(more, R.id.my_collect, FavoritesActivity.class);
		ListView list = (ListView) fav.findViewById(R.id.fav_lv);
		// Ten stored favourites load in pages of eight, newest first, so item 0 is number 10.
		assertEquals(8, list.getAdapter().getCount());
		assertFalse(texts(fav).contains("还没有收藏的内容"));
		assertEquals("收藏的笑话 10", ((WeiBo) list.getAdapter().getItem(0)).getContent());
		// Selecting the last row of the page loads the second page, bringing the count to 10.
		list.setSelection(7);
		TestHost.settle();
		assertEquals(10, list.getAdapter().getCount());

		// Favoured in another list: that list stores it and tells the others.
		WeiBo added = favourite(11);
		WeiboManager.getInstance(more).saveWeibo(added);
		// The broadcast makes the open list reload from the first page: eight rows again, now
		// headed by number 11.
		RefreshManager.notifyBroadcast(RefreshManager.RefreshType.WEIBO_REFRESH, added);
		TestHost.settle();
		assertEquals(8, list.getAdapter().getCount());
		assertTrue(texts(fav).contains("收藏的笑话 11"));

		// Unfavouriting the first row (number 11) sends a 100002 request with weiboid 511 and
		// actiontype 4, and number 10 leads the list again.
		list.getChildAt(0).findViewById(R.id.control_favorite_iv).performClick();
		TestHost.settle();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = server.getRequests(100002).get(server.getRequests(100002).size() - 1);
		assertEquals("511", sent.get("weiboid"));
		assertEquals("4", sent.get("actiontype"));
		assertEquals("收藏的笑话 10", ((WeiBo) list.getAdapter().getItem(0)).getContent());
		// Ten favourites remain in the store: eight on page 0 and two on page 1.
		assertEquals(10, WeiboManager.getInstance(more).loadPage(0).size() + WeiboManager.getInstance(more).loadPage(1).size());
	}

	/** A press on v, a move and a release at (x, y) on the screen. */
	private static void drag(Activity a, View v, int x, int y) {
		// Presses 5 px inside v's top-left corner, then moves and releases at (x, y). The events
		// go to the activity so its own touch handling sees the whole gesture.
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
		TestHost.settle();
	}

	@Test
	public void customNavBarPlacesAndReordersIconsAndTheMainBarFollows() throws Exception {
		SettingActivity more = openMore();
		CustomNavBar custom = open(more, R.id.Custom_NavBarID, CustomNavBar.class);
		ViewGroup bar = (ViewGroup) custom.findViewById(R.id.Bar_radio);
		ViewGroup icons = (ViewGroup) custom.findViewById(R.id.PullIcon);
		// Screen position of the first bar slot; the drops below are aimed relative to it.
		int[] slot0 = new int[2];
		bar.getChildAt(0).getLocationOnScreen(slot0);

		// Dropping the fifth icon 10 px inside the first slot replaces that slot's entry, and the
		// other slots stay where they were.
		drag(custom, icons.getChildAt(4), slot0[0] + 10, slot0[1] + 10); // 热门 onto the first slot
		assertEquals(Arrays.asList("热门", "内涵", "妹纸", "漫画", "更多"), TestHost.texts(bar));
		// Dragging slot 2 to the front inserts it there and shifts the others right; it is not a
		// swap.
		drag(custom, bar.getChildAt(2), slot0[0] + 2, slot0[1] + 5); // 妹纸 to the front
		assertEquals(Arrays.asList("妹纸", "热门", "内涵", "漫画", "更多"), TestHost.texts(bar));
		// A drop 100 px above the bar changes nothing.
		drag(custom, icons.getChildAt(0), slot0[0] + 10, slot0[1] - 100); // dropped above the bar
		assertEquals(Arrays.asList("妹纸", "热门", "内涵", "漫画", "更多"), TestHost.texts(bar));

		// Saving toasts, finishes the screen and writes bsddqj0..4. The entry pushed out of the
		// bar, badthing, ends up in bsddqj4.
		custom.findViewById(R.id.title_right_iv).performClick();
		TestHost.settle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(custom.isFinishing());
		Preferences prefs = Preferences.getInstance(custom);
		String[] saved = new String[5];
		for (int i = 0; i < 5; i++) {
			saved[i] = prefs.getString("bsddqj" + i);
		}
		assertArrayEquals(new String[] {"girl", "hotComment", "connotation", "cartoon", "badthing"}, saved);
		// The main bar shows the new order without a relaunch.
		assertEquals(Arrays.asList("妹纸", "热门", "内涵", "漫画", "更多"), TestHost.texts(main.findViewById(R.id.main_radio)));

		CustomNavBar reopened = open(more, R.id.Custom_NavBarID, CustomNavBar.class);
		assertEquals(Arrays.asList("妹纸", "热门", "内涵", "漫画", "更多"),
				TestHost.texts(reopened.findViewById(R.id.Bar_radio)));
	}

	private void submit(OpinionFeedbackActivity screen, String text) {
		EditText input = (EditText) screen.findViewById(R.id.opinion);
		input.setText(text);
		// Gives the input focus as a tap would; the end of the feedback test checks that sending
		// also works with no focus.
		shadowOf(screen).setCurrentFocus(input);
		screen.findViewById(R.id.submit).performClick();
		TestHost.settle();
	}

	private static String repeat(int n) {
		// n copies of one character, so the String length is exactly n.
		char[] c = new char[n];
		Arrays.fill(c, '好');
		return new String(c);
	}

	@Test
	public void feedbackSendsTwoTo499CharactersAndRefusesTheRest() throws Exception {
		SettingActivity more = openMore();
		OpinionFeedbackActivity screen = open(more, R.id.setting_suggestion, OpinionFeedbackActivity.class);
		// Baseline, since other tests also send feedback to the shared server.
		int before = server.getFeedback().size();

		// Text with & and % arrives at the server unchanged.
		submit(screen, "很好用 & 100% 推荐");
		assertEquals("提交成功,谢谢您宝贵的意见.", ShadowToast.getTextOfLatestToast());
		assertEquals("很好用 & 100% 推荐", server.getFeedback().get(before).content());

		// Whitespace only is refused as empty, a single character as too short, and 500 characters
		// as too long; none of them is sent.
		submit(screen, "   ");
		assertEquals("请输入反馈意见！", ShadowToast.getTextOfLatestToast());
		submit(screen, "x");
		assertEquals("您输入的字符小于2", ShadowToast.getTextOfLatestToast());
		submit(screen, repeat(500));
		assertEquals("您输入的字符大于500", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, server.getFeedback().size());

		// " x" is accepted and stored with its space, so the space counts toward the two-character
		// minimum. With 499 accepted, the range sent is 2 to 499 characters.
		submit(screen, " x");
		submit(screen, repeat(499));
		assertEquals(before + 3, server.getFeedback().size());
		assertEquals(" x", server.getFeedback().get(before + 1).content());
		assertEquals(499, server.getFeedback().get(before + 2).content().length());

		// A tap beside the input takes its focus away; sending still works.
		screen.findViewById(R.id.ScreenID).performClick();
		// Clears focus the way the tap beside the input does in the app, so this send runs with no
		// focused view.
		shadowOf(screen).setCurrentFocus(null);
		((EditText) screen.findViewById(R.id.opinion)).setText("没有焦点");
		screen.findViewById(R.id.submit).performClick();
		TestHost.settle();
		assertEquals("没有焦点", server.getFeedback().get(before + 3).content());
	}

	@Test
	public void versionUpdateHandsOnTheDownloadOrToastsTheTitle() throws Exception {
		SettingActivity more = openMore();
		more.findViewById(R.id.setting_ver_update).performClick();
		TestHost.settle();
		// At the baseline version 12 there is nothing newer, so only a toast is shown and no
		// activity is started.
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(more).getNextStartedActivity());

		// Nothing listens on port 1, so the check fails; TestHost.server() is called again right
		// after, before the toast is read.
		System.setProperty(AppConfig.SERVER_PROPERTY, "http://127.0.0.1:1");
		more.findViewById(R.id.setting_ver_update).performClick();
		TestHost.settle();
		TestHost.server();
		assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());

		// try/finally puts version 12 back even if the click throws, since later tests expect it
		// on the shared server.
		server.setLatestVersion(13, "1.3");
		try {
			more.findViewById(R.id.setting_ver_update).performClick();
			TestHost.settle();
		} finally {
			server.setLatestVersion(12, "1.2");
		}
		// A newer version is handed to the system as ACTION_VIEW on the server's /apk/app-13.apk
		// URL.
		Intent view = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.getUrl() + "/apk/app-13.apk", view.getDataString());
	}

	@Test
	public void updateDialogDownloadsTheApkAndAsksToInstallIt() throws Exception {
		server = TestHost.server();
		server.setLatestVersion(13, "1.3");
		SettingActivity more;
		// Version 13 is in force only while openMore runs, which is long enough for the launch's
		// check to see it.
		try {
			more = openMore();
		} finally {
			server.setLatestVersion(12, "1.2");
		}
		// The red dot on the More tab shows while an update is pending.
		assertEquals(View.VISIBLE, more.findViewById(R.id.Red_Point_Setting_ID).getVisibility());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(TestHost.texts(dialog.getWindow().getDecorView()).contains("发现新版本 1.3"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.settle();
		// The dialog is owned by the main screen, so the install intent is read from main's
		// shadow; it carries push_type 3.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(3, install.getIntExtra("push_type", 0));

		// InstallAPPActivity downloads in the background; the loop settles up to ten times until
		// the application records a started activity.
		Robolectric.buildActivity(InstallAPPActivity.class, install).setup();
		Intent ask = null;
		for (int i = 0; i < 10 && ask == null; i++) {
			TestHost.settle();
			ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, ask.getAction());
		// The install prompt uses the APK MIME type, and the file it points to must match the
		// server's APK byte for byte.
		assertEquals("application/vnd.android.package-archive", ask.getType());
		byte[] offered;
		try (InputStream in = new URL(server.getUrl() + "/apk/app-13.apk").openStream()) {
			offered = in.readAllBytes();
		}
		assertArrayEquals(offered, Files.readAllBytes(new File(ask.getData().getPath()).toPath()));
	}

	@Test
	public void clearCacheAfterConfirmAndAbout() throws Exception {
		// Loading one image with disk caching on guarantees a non-zero cache size before the
		// settings screen reads it.
		ImageLoader.getInstance().loadImageSync(TestHost.server().getUrl() + "/img/cached_200x200.png",
				new DisplayImageOptions.Builder().cacheOnDisk(true).build());
		SettingActivity more = openMore();
		TextView size = (TextView) more.findViewById(R.id.setting_cache_size_text);
		String full = size.getText().toString();
		assertFalse(full.equals("0b"));

		more.findViewById(R.id.setting_cache).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The confirmation text begins with a space, and the check matches it exactly.
		assertTrue(TestHost.texts(confirm.getWindow().getDecorView()).contains(" 您确定要清空缓存?"));
		// Cancelling leaves the size text unchanged; only the positive button clears the cache.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.settle();
		assertEquals(full, size.getText().toString());
		more.findViewById(R.id.setting_cache).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.settle();
		assertEquals("0b", size.getText().toString());

		// The About screen must show its title and the credit line.
		AboutActivity about = open(more, R.id.setting_about, AboutActivity.class);
		assertTrue(texts(about).containsAll(Arrays.asList("关于", "Example Studio")));
	}
}
