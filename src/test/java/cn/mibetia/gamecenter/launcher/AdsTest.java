/*
 * Checks how the game centre's ads appear in the host app and what tapping them does, by starting
 * MainFrameActivity against the shared StubServer with a banner-location string that selects which
 * ad slots are on, then reading the 110010 reports recorded for each ad id. setUp snapshots
 * request counts so since() and reports() see only this test's requests, and tearDown restores the
 * server's banner location and ad offer because the server outlives each test. The helpers switch
 * tabs, open started activities by class name and search views depth-first.
 */
package cn.mibetia.gamecenter.launcher;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.cw.app.util.Preferences;
import com.cw.bsbdqj.TestHost;
import com.cw.bsbdqj.ui.MainFrameActivity;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.Constants;
import com.cw.resources.R;

import cn.mibetia.gamecenter.activity.ExitActivity;
import cn.mibetia.gamecenter.activity.GameCenterActivity;
import cn.mibetia.gamecenter.activity.GameDetailsActivity;
import cn.mibetia.gamecenter.ui.AdBannerFlipper;
import cn.mibetia.gamecenter.ui.ExitAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game centre's ads in the app: list rows, banner strip, exit dialog, and what opening an ad does. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/** The stand-in server's banner ads (110007) in order; their pictures arrive in that order. */
	private static final List<String> BANNER_ADS = Arrays.asList("a103-640", "a107-640", "a111-640");

	/**
	 * Obtained from TestHost in setUp; its request log accumulates across tests.
	 */
	private StubServer server;
	private Application app;
	/** How many requests of each protocol the server had before this test (it serves them all). */
	private final Map<Integer, Integer> before = new HashMap<Integer, Integer>();

	@Before
	public void setUp() throws Exception {
		server = TestHost.server();
		app = RuntimeEnvironment.getApplication();
		// Only these four protocols are counted; since() on any other would fail, since before.get
		// returns null.
		for (int protocol : new int[] { 110001, 110008, 110009, 110010 }) {
			before.put(protocol, server.getRequests(protocol).size());
		}
	}

	@After
	public void tearDown() {
		// The server lives as long as the JVM: leave it as the other tests expect it.
		server.setBannerLocation("0,0,0,0");
		server.setAdsOffered(true);
	}

	@Test
	public void listAdRowsInConnotationAndHotLists() throws Exception {
		// The 热门 tab was the one left open last time, so the start opens it.
		Preferences.getInstance(app).putInt("selectItem", MainFrameActivity.TAB_HOT_COMMENT);
		MainFrameActivity main = start("0,1,0,0");
		assertFalse(since(110001).isEmpty());
		// One request each of 110008 and 110009 at startup.
		assertEquals(1, since(110008).size());
		assertEquals(1, since(110009).size());
		// Three GameInfo entries are held after startup; openingAnAdFollowsItsType picks entries 1
		// and 2 from them.
		assertEquals(3, BSBDQJApplication.listeners.size());

		// Tapping the ad picture reports one click for a105-480 and opens details for game 105
		// with its image and packet ids.
		adRow(shown(main)).findViewById(R.id.item_news_img_iv).performClick();
		TestHost.settle();
		assertClick("a105-480", 1);
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(GameDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(105, details.getIntExtra("ewan_game_id", 0));
		assertEquals(105, details.getIntExtra("ewan_image_id", 0));
		assertEquals("p105", details.getStringExtra("ewan_packet_id"));

		main.findViewById(R.id.rb_tab2).performClick();
		TestHost.settle();
		adRow(shown(main)).findViewById(R.id.item_news_img_iv).performClick();
		TestHost.settle();
		// The same ad on tab 2 brings this test's click reports to two, since reports() counts
		// from setUp.
		assertClick("a105-480", 2);
	}

	@Test
	public void bannerStripOnTheFourScreensOpensItsAd() throws Exception {
		MainFrameActivity main = start("1,0,0,0");
		Activity news = shown(main);
		AdBannerFlipper flipper = banner(news, R.id.ad_linearlayouts_badthing);
		flipper.performClick();
		TestHost.settle();
		// The click is reported for whichever ad the flipper shows, looked up by its index in
		// BANNER_ADS.
		assertClick(BANNER_ADS.get(flipper.getDisplayedChild()), 1);
		ViewGroup strip = (ViewGroup) flipper.getParent(); // taken out and put back, it shows each ad once
		strip.removeView(flipper);
		strip.addView(flipper);
		TestHost.settle();
		// Fetching again checks the reattached flipper still holds exactly the three ads.
		banner(news, R.id.ad_linearlayouts_badthing);

		// The same strip appears on the 穿越 list, on tab 3 and on the favourites screen.
		banner(rocket(main), R.id.ad_linearlayouts_badthing);
		main.findViewById(R.id.rb_tab3).performClick();
		TestHost.settle();
		banner(main.getLocalActivityManager().getCurrentActivity(), R.id.ad_linearlayout);
		banner(favorites(main), R.id.ad_linearlayout);
	}

	@Test
	public void withoutAdsTheScreensCarryOn() throws Exception {
		server.setAdsOffered(false);
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// On a device an exception no one catches, on any thread, ends the app.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		// Records uncaught exceptions from every thread instead of ending the run; finally puts
		// the old handler back.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			MainFrameActivity main = start("1,1,0,1");
			Activity news = shown(main);
			assertNoBanner(news, R.id.ad_linearlayouts_badthing);
			// The jokes still show with no ads offered.
			assertTrue(TestHost.texts(news.getWindow().getDecorView()).toString().contains("【破事 #"));
			assertNoBanner(rocket(main), R.id.ad_linearlayouts_badthing);
			main.findViewById(R.id.rb_tab3).performClick();
			TestHost.settle();
			assertNoBanner(main.getLocalActivityManager().getCurrentActivity(), R.id.ad_linearlayout);
			assertNoBanner(favorites(main), R.id.ad_linearlayout);

			main.findViewById(R.id.rb_tab2).performClick();
			TestHost.settle();
			ListView list = find(shown(main).getWindow().getDecorView(), ListView.class);
			assertEquals("header, ten jokes, footer", 12, list.getCount());

			ExitActivity exit = backOnMain(main);
			assertEquals(Arrays.asList("提示", "取消", "退出"), TestHost.texts(exit.getWindow().getDecorView()));
			assertFalse(find(exit.getWindow().getDecorView(), ExitAdView.class).getAdImage().isShown());
			// Comparing with an empty list prints any recorded crash in the failure message.
			assertEquals(new ArrayList<Throwable>(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void exitDialogShowsTheExitAd() throws Exception {
		MainFrameActivity main = start("0,0,0,1");
		ExitActivity exit = backOnMain(main);
		assertEquals(Arrays.asList("提示", "取消", "退出"), TestHost.texts(exit.getWindow().getDecorView()));
		ExitAdView view = find(exit.getWindow().getDecorView(), ExitAdView.class);
		assertTrue(view.getAdImage().isShown());
		// The exit ad's picture is the 600 px image from the server.
		assertEquals(600, ((BitmapDrawable) view.getAdImage().getDrawable()).getBitmap().getWidth());
		// Going back closes only the dialog: the main frame stays and nothing is started.
		view.getBackTv().performClick();
		assertTrue(exit.isFinishing());
		assertFalse(main.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		exit = backOnMain(main);
		// Tapping the ad closes the dialog, reports a click for a102-600 and opens the game
		// details.
		find(exit.getWindow().getDecorView(), ExitAdView.class).getAdImage().performClick();
		TestHost.settle();
		assertTrue(exit.isFinishing());
		assertClick("a102-600", 1);
		assertEquals(GameDetailsActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// 退出 hands the tap to the listener the app gave; the app's own one ends the process
		// (System.exit), so a listener that only records stands in for it here.
		List<View> exits = new ArrayList<View>();
		GameCenterLauncher.showTitleWithRightButton(main, Constants.platformId, "提示", exits::add);
		exit = open(shadowOf(main).getNextStartedActivity());
		find(exit.getWindow().getDecorView(), ExitAdView.class).getExitTv().performClick();
		assertEquals(1, exits.size());
		assertTrue(exit.isFinishing());
	}

	@Test
	public void openingAnAdFollowsItsType() throws Exception {
		MainFrameActivity main = start("0,0,0,0");
		GameInfo centre = BSBDQJApplication.listeners.get(2), download = BSBDQJApplication.listeners.get(1);
		// Type 2 opens the game centre; type 1, below, downloads an APK.
		assertEquals(2, centre.getType());
		GameCenterLauncher.openGameItem(main, centre);
		TestHost.settle();
		assertEquals(GameCenterActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// totype 1: the APK downloads with a notification; a second tap meanwhile starts nothing new.
		assertEquals(1, download.getType());
		// The 50 KB hold keeps the download running while the notification and a second tap are
		// checked.
		server.holdApkAfter(50 * 1024);
		GameCenterLauncher.openGameItem(main, download);
		TestHost.settle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("开始下载极速飞车", shown.get(0).tickerText.toString());
		GameCenterLauncher.openGameItem(main, download);
		server.releaseApk();
		// Two settles: the first lets the released download finish, the second the work that
		// follows it.
		TestHost.settle();
		TestHost.settle();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		List<String> apkRequests = server.getApkRequests();
		// Only two APK requests for the two taps: one without a range, then one for bytes from 0.
		assertEquals(Arrays.asList("/apk/ad109.apk -", "/apk/ad109.apk bytes=0-"),
				apkRequests.subList(apkRequests.size() - 2, apkRequests.size()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(200 * 1024, new File(install.getData().getPath()).length());
		List<Map<String, String>> reports = reports("a109-480");
		// Two clicks (datatype 1), then one datatype 2 whose downid is nonzero and equals the
		// second click's.
		assertEquals(Arrays.asList("1", "1", "2"), field(reports, "datatype"));
		assertNotEquals("0", reports.get(2).get("downid"));
		assertEquals(reports.get(1).get("downid"), reports.get(2).get("downid"));

		// Installed (the system tells of it): reported, launched, and a later tap launches it at once.
		String pkg = download.getPackageName();
		installWithLauncher(pkg);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		TestHost.settle();
		assertEquals(Arrays.asList("1", "1", "2", "3"), field(reports("a109-480"), "datatype"));
		assertEquals(pkg, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		GameCenterLauncher.openGameItem(main, download);
		TestHost.settle();
		assertEquals(pkg, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		// No new APK request: the installed game launches directly.
		assertEquals(apkRequests.size(), server.getApkRequests().size());
	}

	private MainFrameActivity start(String bannerLocation) {
		// Set before the activity is built so its first ad requests see the new slots.
		server.setBannerLocation(bannerLocation);
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		TestHost.settle();
		return main;
	}

	/** The screen in the open tab: the tab's activity, or the list it shows when it has several. */
	private static Activity shown(MainFrameActivity main) {
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		// Unwraps one level: a tab that is an ActivityGroup shows its own current activity.
		return tab instanceof ActivityGroup ? ((ActivityGroup) tab).getLocalActivityManager().getCurrentActivity() : tab;
	}

	/** The 穿越 list of the 破事 tab. */
	private static Activity rocket(MainFrameActivity main) {
		((ActivityGroup) main.getLocalActivityManager().getCurrentActivity()).findViewById(R.id.head_right_rocket)
				.performClick();
		TestHost.settle();
		return shown(main);
	}

	/** The favourites screen, opened from 我的收藏 on the 更多 tab. */
	private Activity favorites(MainFrameActivity main) throws Exception {
		main.findViewById(R.id.rb_tab4).performClick();
		TestHost.settle();
		shown(main).findViewById(R.id.my_collect).performClick();
		// My favourites is a separately started activity, so it is opened from the app's
		// started-activity queue.
		return open(shadowOf(app).getNextStartedActivity());
	}

	private ExitActivity backOnMain(MainFrameActivity main) throws Exception {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The exit dialog is an activity started by the main frame, so it is taken from the main
		// frame's queue.
		return open(shadowOf(main).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		// The class is resolved from the intent's component name, so any started activity can be
		// opened without naming its type.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
		TestHost.settle();
		return activity;
	}

	/** Scrolls the list to the row after the first ten jokes and checks that it shows the first list ad. */
	private static View adRow(Activity screen) {
		ListView list = find(screen.getWindow().getDecorView(), ListView.class);
		// Position 11 holds the first list ad; the row index is relative to the first visible one,
		// e.g. first visible 9 gives child 2.
		list.setSelection(11);
		TestHost.settle();
		View row = list.getChildAt(11 - list.getFirstVisiblePosition());
		assertEquals(Arrays.asList("地铁狂奔：点击免费下载"), TestHost.texts(row));
		ImageView picture = (ImageView) row.findViewById(R.id.item_news_img_iv);
		assertTrue(picture.isShown());
		assertTrue(picture.getDrawable() instanceof BitmapDrawable);
		return row;
	}

	private static AdBannerFlipper banner(Activity screen, int containerId) {
		ViewGroup container = (ViewGroup) screen.findViewById(containerId);
		// The flipper is the container's first child and must carry all three banner ads.
		AdBannerFlipper flipper = (AdBannerFlipper) container.getChildAt(0);
		assertTrue(flipper.isShown());
		assertEquals(BANNER_ADS.size(), flipper.getChildCount());
		return flipper;
	}

	private static void assertNoBanner(Activity screen, int containerId) {
		ViewGroup container = (ViewGroup) screen.findViewById(containerId);
		assertEquals(0, container.getChildCount());
		// With no ad the container is both empty and gone.
		assertEquals(View.GONE, container.getVisibility());
	}

	/** Asserts that this test has reported count clicks (datatype 1) on the ad. */
	private void assertClick(String adsid, int count) {
		List<Map<String, String>> reports = reports(adsid);
		// nCopies makes this exact: count reports, all datatype 1, and nothing else for this ad.
		assertEquals(Collections.nCopies(count, "1"), field(reports, "datatype"));
	}

	private List<Map<String, String>> since(int protocol) {
		List<Map<String, String>> all = server.getRequests(protocol);
		return all.subList(before.get(protocol), all.size());
	}

	private List<Map<String, String>> reports(String adsid) {
		List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
		// Filters this test's 110010 reports by advertiseid, keeping their order.
		for (Map<String, String> r : since(110010)) {
			if (adsid.equals(r.get("advertiseid"))) {
				reports.add(r);
			}
		}
		return reports;
	}

	private static List<String> field(List<Map<String, String>> rows, String key) {
		List<String> values = new ArrayList<String>();
		for (Map<String, String> r : rows) {
			values.add(r.get(key));
		}
		return values;
	}

	/**
	 * Registers the package and a launcher resolve for it, so a launch intent for it resolves;
	 * unlike a real install no broadcast is sent here, the caller sends it.
	 */
	private void installWithLauncher(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pkg;
		launcher.activityInfo.name = pkg + ".Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
	}

	private static <T> T find(View root, Class<T> type) {
		// Depth-first: the root first, then each child in order, returning the first match or
		// null.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
