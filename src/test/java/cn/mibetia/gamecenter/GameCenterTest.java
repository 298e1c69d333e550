/*
 * Drives the game centre through Robolectric the way a user would: opening it from the main
 * frame's tabs or from its launcher intent, scrolling its slideshow and paged list, downloading
 * games from the details screen and the manager, then checking both widget texts and the requests
 * the shared StubServer recorded. setUp snapshots the server's per-protocol request counts, so
 * requests() sees only this test's calls even though the server outlives each test. Downloads run
 * on their own threads, so waits go through settleUntil, and the server's holdApkAfter/releaseApk
 * pair lets a test pause a download at a known byte count.
 */
package cn.mibetia.gamecenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cw.app.util.AppConfig;
import com.cw.bsbdqj.TestApplication;
import com.cw.bsbdqj.TestHost;
import com.cw.bsbdqj.ui.MainFrameActivity;
import com.cw.resources.Constants;
import com.cw.resources.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.mibetia.gamecenter.activity.GameCenterActivity;
import cn.mibetia.gamecenter.activity.GameDetailsActivity;
import cn.mibetia.gamecenter.activity.GameManagerActivity;
import cn.mibetia.gamecenter.api.StoragePaths;
import cn.mibetia.gamecenter.launcher.GameCenterLauncher;
import cn.mibetia.gamecenter.sdk.ProtocolUrls;
import cn.mibetia.gamecenter.ui.BannerView;
import cn.mibetia.gamecenter.ui.DualItemLayout;
import cn.mibetia.gamecenter.ui.GameCenterView;
import cn.mibetia.gamecenter.ui.GameDetailView;
import cn.mibetia.gamecenter.ui.HorizontalImageScroller;
import cn.mibetia.gamecenter.ui.IndexedButton;
import cn.mibetia.gamecenter.ui.PagedListView;
import cn.mibetia.gamecenter.ui.ProgressButton;
import cn.mibetia.gamecenter.ui.RatingStarView;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game centre from its entries: list and slideshow, details with downloads, the game manager. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

	/**
	 * Byte length of every APK the server sends: 200 * 1024 = 204800, which is why progress texts
	 * end in 200.00kb and a hold after 50 * 1024 bytes reads as 25%.
	 */
	private static final int APK_LENGTH = 200 * 1024;

	/**
	 * Obtained from TestHost in setUp; its request log keeps growing across tests, hence the
	 * snapshot in before.
	 */
	private StubServer server;
	private Application app;
	/** How many requests of each protocol (index protocol - 110000) the server had before this test. */
	private final int[] before = new int[12];

	@Before
	public void setUp() throws Exception {
		server = TestHost.server();
		app = RuntimeEnvironment.getApplication();
		// Starts at 1 because slot 0 would be protocol 110000, which no test asks for; slots 1 to
		// 11 cover 110001 to 110011, so requests() on any protocol past 110011 would index outside
		// the array.
		for (int i = 1; i < before.length; i++) {
			before[i] = server.getRequests(110000 + i).size();
		}
		// A phone with its SD card in: downloads go there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void cartoonTabShowsSlideshowAndPagesOfGames() {
		Activity centre = openCartoonTab();
		View root = centre.getWindow().getDecorView();
		// Exactly one 110006 request, with an empty position parameter, is made when the tab
		// opens.
		assertEquals(1, requests(110006).size());
		assertEquals("", requests(110006).get(0).get("position"));
		assertFalse(requests(110001).isEmpty());

		ViewFlipper slides = find(root, ViewFlipper.class);
		// Slide pictures arrive asynchronously, so this waits until all four pages are in the
		// flipper before touching it.
		settleUntil(() -> slides.getChildCount() == 4);
		assertTrue(slides.isFlipping());
		// At most two 600 ms idles, and only while an in-animation is still running, so the swipe
		// below is not absorbed by a slide already under way.
		for (int i = 0; i < 2 && slides.getInAnimation().hasStarted() && !slides.getInAnimation().hasEnded(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // a fling waits for the slide under way
		}
		int shown = slides.getDisplayedChild();
		// A leftward fling from 10 px short of the right edge to x = 10; it should advance one
		// page with wraparound, e.g. shown 3 gives 0, and stop automatic flipping.
		swipe(slides, slides.getWidth() - 10, 10);
		assertEquals((shown + 1) % 4, slides.getDisplayedChild());
		assertFalse(slides.isFlipping());
		BannerView banner = find(root, BannerView.class);
		ViewGroup holder = (ViewGroup) banner.getParent(); // taken out and put back, it shows each page and dot once
		holder.removeView(banner);
		holder.addView(banner);
		TestHost.settle();
		// Four slides and four dots after reattaching show the banner does not add pages or dots a
		// second time.
		assertEquals(4, slides.getChildCount());
		assertEquals(4, ((ViewGroup) banner.getChildAt(1)).getChildCount());

		PagedListView list = find(root, PagedListView.class);
		// Footer rows are subtracted so only game rows count: the first page yields five.
		assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());
		List<String> firstRow = TestHost.texts(find(list, DualItemLayout.class));
		assertEquals("跳跳忍者", firstRow.get(0));
		assertTrue(firstRow.contains("星际射手"));
		// Up to 20 drag-and-settle rounds; the footer disappearing is the sign that the last page
		// has arrived, leaving 12 games.
		for (int i = 0; i < 20 && list.getFooterViewsCount() > 0; i++) {
			drag(list);
			TestHost.settle();
		}
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(12, list.getAdapter().getCount());
		List<String> pages = new ArrayList<String>();
		// Each page request carries its page number; they must come in order 1 to 4 with none
		// repeated.
		for (Map<String, String> request : requests(110002)) {
			pages.add(request.get("page"));
		}
		assertEquals(List.of("1", "2", "3", "4"), pages);

		GameCenterView view = find(root, GameCenterView.class);
		// With no pending update or unfinished download the warning image stays hidden.
		assertEquals(View.GONE, view.getWarningImage().getVisibility());
		view.getTitleBarView().getRightButton().performClick();
		assertEquals(GameManagerActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * The h2400dp qualifier makes the screen tall enough that the whole first page and the footer
	 * fit at once, so a single drag must keep loading until no footer is left.
	 */
	@Test
	@Config(qualifiers = "h2400dp")
	public void onATallScreenOneScrollLoadsPagesWhileTheFooterStaysInSight() {
		PagedListView list = find(openCartoonTab().getWindow().getDecorView(), PagedListView.class);
		// Starts the drag 5 px above the bottom of the last child, which is the footer.
		drag(list, list.getChildAt(list.getChildCount() - 1).getBottom() - 5); // from the footer, the first page's rows all in sight
		TestHost.settle();
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(12, list.getAdapter().getCount());
		// Exactly four page requests: reaching the end must not trigger a fifth.
		assertEquals(4, requests(110002).size());
	}

	@Test
	public void detailsDownloadPausesResumesInstallsAndOpens() throws Exception {
		Activity centre = openCartoonTab();
		// The right item of the first row opens game 102, as the extra below confirms.
		find(centre.getWindow().getDecorView(), DualItemLayout.class).getRightItem().performClick();
		Intent intent = nextStarted();
		assertEquals(102, intent.getIntExtra(GameDetailsActivity.EXTRA_GAME_ID, 0));
		GameDetailsActivity details = open(GameDetailsActivity.class, intent);
		View root = details.getWindow().getDecorView();
		List<String> texts = TestHost.texts(root);
		assertTrue(texts.toString(), texts.contains("星际射手") && texts.contains(" | V1.2"));
		// The text right after the version carries the size and a download count, e.g. "7M |
		// 123次下载".
		assertTrue(texts.toString(), texts.get(texts.indexOf(" | V1.2") + 1).matches("7M \\| \\d+次下载"));
		assertTrue(texts.contains("免费下载(7M)"));
		assertTrue(texts.toString(), String.join("", texts).contains("类型：射击。轻松好玩的小游戏。"));
		assertFalse(String.join("", texts).contains("<p>"));
		assertEquals(3, find(root, HorizontalImageScroller.class).getImagesLayout().getChildCount());
		ImageView icon = find(root, GameDetailView.class).getIcon(); // the server's 96x96 icon replaces the default
		// The icon starts as a default drawable; the wait ends once the server's 96 px bitmap
		// replaced it.
		settleUntil(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 96);
		RatingStarView stars = find(root, RatingStarView.class); // 2.5 stars: full, full, half, empty, empty
		// Stars that look alike share one Bitmap object, so identity comparison tells full, half
		// and empty apart.
		assertSame(star(stars, 0), star(stars, 1));
		assertNotSame(star(stars, 1), star(stars, 2));
		assertNotSame(star(stars, 2), star(stars, 3));
		assertSame(star(stars, 3), star(stars, 4));

		ProgressButton button = find(root, ProgressButton.class);
		// The server stops sending after 64 KB, so the progress text settles at exactly 64.00kb.
		server.holdApkAfter(64 * 1024);
		button.getButton().performClick();
		settleUntil(() -> TestHost.texts(root).contains("下载中(64.00kb/200.00kb)"));
		// The first 110004 report, type 0, is sent when the download starts; its downid is 0, as
		// checked below.
		assertEquals("0", requests(110004).get(0).get("type"));
		// The second click pauses; releaseApk comes after it so the held transfer can end and the
		// partial file stays at 64 KB or more.
		button.getButton().performClick();
		server.releaseApk();
		settleUntil(() -> TestHost.texts(root).contains("暂停中"));
		String apkPath = StoragePaths.getApkDirPath(app) + "/g102.apk";
		// The unfinished download lives under the target name plus .edf and must be shorter than
		// the full 204800 bytes.
		long partial = new File(apkPath + ".edf").length();
		assertTrue(partial >= 64 * 1024 && partial < APK_LENGTH);

		// Registers archive info for the target path so that, once complete, the app can read the
		// APK's package and version.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apkPath, game("com.example.cw.game102", "1.2", apkPath));
		button.getButton().performClick();
		settleUntil(() -> TestHost.texts(root).contains("安  装"));
		List<String> gets = server.getApkRequests();
		// Resuming sends a range request from the partial length, e.g. a 65536-byte partial gives
		// "bytes=65536-".
		assertEquals("/apk/g102.apk bytes=" + partial + "-", gets.get(gets.size() - 1));
		assertEquals(APK_LENGTH, new File(apkPath).length());
		Map<String, String> done = requests(110004).get(1);
		assertEquals("1", done.get("type"));
		assertEquals("102", done.get("gameid"));
		// The expected imgid for game 102 is 102 % 7 + 1 = 4 + 1 = 5.
		assertEquals(String.valueOf(102 % 7 + 1), done.get("imgid"));
		assertEquals("0", requests(110004).get(0).get("downid"));
		assertTrue(Long.parseLong(done.get("downid")) > 0);
		// A finished download starts the system installer: ACTION_VIEW on the file URI with the
		// APK MIME type.
		Intent installer = nextStarted();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(new File(apkPath)), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());

		// Once the package is installed and the broadcast handled, the button turns to 打  开 and
		// clicking it launches that package.
		install(game("com.example.cw.game102", "1.2", apkPath));
		TestHost.settle();
		assertTrue(TestHost.texts(root).contains("打  开"));
		button.getButton().performClick();
		assertEquals("com.example.cw.game102", nextStarted().getComponent().getPackageName());
	}

	@Test
	public void managerKeepsUnfinishedDownloadAcrossRestartThenDeletesIt() throws Exception {
		Activity centre = openCartoonTab();
		ViewFlipper slides = find(centre.getWindow().getDecorView(), ViewFlipper.class);
		swipe(slides, 100, 100); // a tap on the slide shown
		Intent intent = nextStarted();
		int gameId = intent.getIntExtra(GameDetailsActivity.EXTRA_GAME_ID, 0);
		// Tapping a slide opens one of the four slideshow games; which one depends on the page
		// shown.
		assertTrue(List.of(101, 104, 108, 112).contains(gameId));
		// The controller is kept so the screen can later be paused, stopped and destroyed like a
		// user leaving it.
		org.robolectric.android.controller.ActivityController<GameDetailsActivity> details = Robolectric
				.buildActivity(GameDetailsActivity.class, intent).setup();
		TestHost.settle();
		View root = details.get().getWindow().getDecorView();
		ProgressButton button = find(root, ProgressButton.class);
		server.holdApkAfter(100 * 1024);
		button.getButton().performClick();
		settleUntil(() -> TestHost.texts(root).contains("下载中(100.00kb/200.00kb)"));
		button.getButton().performClick();
		server.releaseApk();
		settleUntil(() -> TestHost.texts(root).contains("暂停中"));
		details.pause().stop().destroy();

		new TestApplication(); // the process ends; the next one starts with fresh static state
		GameCenterActivity again = open(GameCenterActivity.class,
				GameCenterLauncher.buildGameCenterIntent(app, Constants.platformId, "", false, false));
		GameCenterView view = find(again.getWindow().getDecorView(), GameCenterView.class);
		// After the restart the centre finds the unfinished download on disk and shows the warning
		// image.
		assertEquals(View.VISIBLE, view.getWarningImage().getVisibility());
		view.getTitleBarView().getRightButton().performClick();
		GameManagerActivity manager = open(GameManagerActivity.class, nextStarted());
		View page = manager.getWindow().getDecorView();
		clickText(page, "下载管理");
		TestHost.settle();
		List<String> row = TestHost.texts(find(page, ListView.class));
		assertTrue(row.toString(), row.contains("暂停中"));
		// The text after the paused label is the saved progress, e.g. "100.00kb/200.00kb".
		assertTrue(row.toString(), row.get(row.indexOf("暂停中") + 1).matches("\\d+\\.00kb/200\\.00kb"));

		// The row's image button resumes the download from the manager.
		find(page, IndexedButton.class).getImageButton().performClick();
		ListView list = find(page, ListView.class);
		settleUntil(() -> TestHost.texts(list).contains("安装"));
		String apkPath = StoragePaths.getApkDirPath(app) + "/g" + gameId + ".apk";
		assertEquals(APK_LENGTH, new File(apkPath).length());
		List<String> gets = server.getApkRequests();
		// The range must start at a nonzero offset of at least two digits, proving the resume kept
		// the partial file.
		assertTrue(gets.get(gets.size() - 1).matches("/apk/g" + gameId + "\\.apk bytes=[1-9]\\d+-"));

		// A long press on the first row asks for confirmation; confirming deletes the file and
		// brings back the empty-list text.
		longPress(list.getChildAt(0));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(TestHost.texts(confirm.getWindow().getDecorView()).contains("您确定删除该项吗?"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.settle();
		assertFalse(new File(apkPath).exists());
		assertTrue(TestHost.texts(page).contains("马上下载，享受游戏快感！"));
	}

	@Test
	public void managerUpdatesInstalledGame() throws Exception {
		// A minimal APK: a zip holding only assets/cw_packetid.txt with "p103", which the app
		// reports as the packet id.
		File apk = new File(app.getFilesDir(), "game103.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/cw_packetid.txt"));
			zip.write("p103\n".getBytes("UTF-8"));
		}
		install(game("com.example.cw.game103", "1.0", apk.getPath()));
		Activity centre = openCartoonTab();
		// The 110005 fields are comma-terminated lists over installed games, so one game gives
		// "com.example.cw.game103,".
		Map<String, String> check = requests(110005).get(0);
		assertEquals("com.example.cw.game103,", check.get("packagename"));
		assertEquals("1.0,", check.get("gameversion"));
		assertEquals("p103,", check.get("packetid"));
		GameCenterView view = find(centre.getWindow().getDecorView(), GameCenterView.class);
		assertEquals(View.VISIBLE, view.getWarningImage().getVisibility());
		view.getTitleBarView().getRightButton().performClick();
		GameManagerActivity manager = open(GameManagerActivity.class, nextStarted());
		ListView list = find(manager.getWindow().getDecorView(), ListView.class);
		List<String> row = TestHost.texts(list);
		// Old version, new version, size and the update label must all appear in the row.
		assertTrue(row.toString(), row.containsAll(List.of("1.0 ", " 1.3", " 15.2M", "更新")));

		IndexedButton button = find(list, IndexedButton.class);
		// 50 * 1024 of 204800 bytes is 25%, the progress text waited for next.
		server.holdApkAfter(50 * 1024);
		button.getTextButton().performClick();
		settleUntil(() -> TestHost.texts(list).contains("25%"));
		// The image button pauses; 继续 then appears, and the next click resumes.
		button.getImageButton().performClick();
		server.releaseApk();
		settleUntil(() -> TestHost.texts(list).contains("继续"));
		button.getImageButton().performClick();
		settleUntil(() -> TestHost.texts(list).contains("安装"));
		// Updates land in the patch directory as package-version.apk.
		String path = StoragePaths.getPatchDirPath(app) + "/com.example.cw.game103-1.3.apk";
		assertEquals(APK_LENGTH, new File(path).length());
		List<String> gets = server.getApkRequests();
		assertTrue(gets.get(gets.size() - 1).matches("/apk/com.example.cw.game103-1.3.apk bytes=[1-9]\\d+-"));
		assertEquals(Uri.fromFile(new File(path)), nextStarted().getData());

		install(game("com.example.cw.game103", "1.3", path));
		TestHost.settle();
		assertTrue(TestHost.texts(list).containsAll(List.of("打开", "安装完成")));
		button.getTextButton().performClick();
		assertEquals("com.example.cw.game103", nextStarted().getComponent().getPackageName());
		// Still one 110005 request: installing the update must not trigger another check.
		assertEquals(1, requests(110005).size());
	}

	@Test
	public void updateTabWithoutPlatformGamesSaysAllUpToDate() {
		GameCenterActivity centre = open(GameCenterActivity.class,
				GameCenterLauncher.buildGameCenterIntent(app, Constants.platformId, "", false, false));
		find(centre.getWindow().getDecorView(), GameCenterView.class).getTitleBarView().getRightButton().performClick();
		GameManagerActivity manager = open(GameManagerActivity.class, nextStarted());
		List<String> texts = TestHost.texts(manager.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("你的游戏都是最新版，继续保持哦！"));
		// With no platform games installed the manager shows the up-to-date text without asking
		// the server.
		assertTrue(requests(110005).isEmpty());
	}

	@Test
	public void managerOnItsEmptyDownloadTabFollowsADownloadStartedElsewhere() throws Exception {
		GameCenterActivity centre = open(GameCenterActivity.class,
				GameCenterLauncher.buildGameCenterIntent(app, Constants.platformId, "", false, false));
		View root = centre.getWindow().getDecorView();
		// Only the details intent for game 102 is kept; its screen is opened after the manager is
		// already showing.
		find(root, DualItemLayout.class).getRightItem().performClick();
		Intent game = nextStarted();
		find(root, GameCenterView.class).getTitleBarView().getRightButton().performClick();
		View page = open(GameManagerActivity.class, nextStarted()).getWindow().getDecorView();
		clickText(page, "下载管理");
		TestHost.settle();
		assertTrue(TestHost.texts(page).contains("马上下载，享受游戏快感！"));

		GameDetailsActivity details = open(GameDetailsActivity.class, game);
		find(details.getWindow().getDecorView(), ProgressButton.class).getButton().performClick();
		File apk = new File(StoragePaths.getApkDirPath(app) + "/g102.apk");
		// Waits on the file itself, because the manager shows nothing of this download.
		settleUntil(() -> apk.length() == APK_LENGTH);
		// The manager's empty download tab is not refreshed by a download started from another
		// screen.
		assertTrue(TestHost.texts(page).contains("马上下载，享受游戏快感！"));
	}

	@Test
	public void gameCentreLeftWithinHalfASecondAsksTheServerNothingMore() {
		// Setup is followed at once by pause, stop and destroy, before any settle, so delayed
		// loads are still pending when the screen goes away.
		Robolectric.buildActivity(GameCenterActivity.class,
				GameCenterLauncher.buildGameCenterIntent(app, Constants.platformId, "", false, false))
				.setup().pause().stop().destroy();
		TestHost.settle();
		// No 110006 request may follow after the centre is gone.
		assertTrue(requests(110006).isEmpty());
	}

	@Test
	public void settingsRowOpensGameCentreWhoseFailedLoadRetries() {
		// The banner location only matters while the main frame starts; finally restores the
		// default because the server is shared.
		server.setBannerLocation("0,0,1,0");
		MainFrameActivity main;
		try {
			main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
			TestHost.settle();
		} finally {
			server.setBannerLocation("0,0,0,0");
		}
		main.findViewById(R.id.rb_tab4).performClick();
		TestHost.settle();
		View row = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.diaosi_bipei);
		row.performClick();
		Intent intent = nextStarted();
		assertEquals(GameCenterActivity.class.getName(), intent.getComponent().getClassName());
		AppConfig.sizes[2] = 0; // the row is an entry only while the server turns it on
		row.performClick();
		// getNextStartedActivity returns null when nothing was started since the last call.
		assertNull(nextStarted());

		// The first load goes to a path the server does not serve so it fails; the URL is restored
		// before the retry so the refresh succeeds.
		ProtocolUrls.setUrl(110011, server.getUrl() + "/nothing-here");
		GameCenterActivity centre;
		try {
			centre = open(GameCenterActivity.class, intent);
		} finally {
			ProtocolUrls.setUrl(110011, server.getUrl() + "/gamecenter");
		}
		View root = centre.getWindow().getDecorView();
		assertTrue(TestHost.texts(root).containsAll(List.of("网络有点问题哦~", "刷新")));
		assertNull(find(root, PagedListView.class));
		clickText(root, "刷新");
		TestHost.settle();
		assertFalse(TestHost.texts(root).contains("刷新"));
		assertNotNull(find(root, PagedListView.class));
		// After the refresh the list exists and the slideshow fills, with one 110006 request in
		// all.
		settleUntil(() -> find(root, ViewFlipper.class).getChildCount() == 4);
		assertEquals(1, requests(110006).size());
	}

	// ---- helpers ----

	/** The app as a person opens it, then the 漫画 tab: MainFrameActivity hosts the game centre. */
	private Activity openCartoonTab() {
		// Settling after setup lets the main frame's startup requests finish before the tab is
		// clicked.
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		TestHost.settle();
		main.findViewById(R.id.rb_tab5).performClick();
		TestHost.settle();
		// The game centre runs as the main frame's current local activity, not as a separately
		// started one.
		Activity centre = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(centre instanceof GameCenterActivity);
		return centre;
	}

	/** The requests of this protocol that this test made. */
	private List<Map<String, String>> requests(int protocol) {
		// Skips the entries counted in setUp, so only this test's requests remain, oldest first.
		List<Map<String, String>> all = server.getRequests(protocol);
		return all.subList(before[protocol - 110000], all.size());
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// Setup takes the activity to resumed and visible; the settle then lets its first loads
		// finish.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestHost.settle();
		return activity;
	}

	private Intent nextStarted() {
		// Pops the oldest intent not yet taken, or null when none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	/** A package as the system knows it once installed (or reads it from an APK file). */
	private static PackageInfo game(String packageName, String version, String path) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = path;
		// The label is the package name so any label lookup yields readable text.
		info.applicationInfo.nonLocalizedLabel = packageName;
		return info;
	}

	/** The system installs the package (with a launcher activity) and tells the apps. */
	private void install(PackageInfo info) {
		// Registers the package with a launcher activity named package plus ".Main" so launch
		// intents resolve, then sends ACTION_PACKAGE_ADDED as the system would.
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.installPackage(info);
		ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, filter);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
	}

	private static Object star(RatingStarView stars, int i) {
		// Returns the Bitmap object itself so callers can compare stars by identity.
		return ((BitmapDrawable) ((ImageView) stars.getChildAt(i)).getDrawable()).getBitmap();
	}

	/** Settles until the condition holds (a download runs on its own thread in real time). */
	private static void settleUntil(BooleanSupplier condition) {
		// At most ten settles; if the condition still fails, the assertion below ends the test.
		for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
			TestHost.settle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void clickText(View root, String text) {
		List<TextView> views = new ArrayList<TextView>();
		collect(root, TextView.class, views);
		for (TextView view : views) {
			if (text.equals(view.getText().toString()) && view.isShown()) {
				View target = view;
				// The matching text may sit inside a clickable row, so the click goes to the
				// nearest clickable ancestor.
				while (!target.isClickable()) {
					target = (View) target.getParent();
				}
				target.performClick();
				return;
			}
		}
		// Reached only when no shown TextView has exactly this text.
		throw new AssertionError("no " + text);
	}

	/** A finger moving across the view from x0 to x1 in 50 ms (the same x: a tap). */
	private static void swipe(View view, float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		// Without a MOVE, a down and up at the same x read as a tap.
		if (x0 != x1) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y, 0));
	}

	/** A finger held on the view until the press counts as long. */
	private static void longPress(View view) {
		long t = SystemClock.uptimeMillis();
		int[] at = new int[2];
		// Window coordinates let the touch go through the root, as a real finger would, so the
		// list's long-click handling sees it.
		view.getLocationInWindow(at);
		View root = view.getRootView();
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling the main looper a full second lets the long-press timeout fire before the finger
		// lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger pulling the list up by its height, slowly enough that it stops where let go. */
	private static void drag(View view) {
		// Starts 5 px above the bottom so the down lands inside the view.
		drag(view, view.getHeight() - 5);
	}

	/** The same, from height y0 of the view. */
	private static void drag(View view, float y0) {
		// Ten moves 100 ms apart, then a 1000 ms hold before lifting, leave no fling velocity;
		// e.g. with y0 = 795 each step moves (5 - 795) / 10 = -79 px.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y1 = 5;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y1, 0));
	}

	private static <T> T find(View root, Class<T> type) {
		List<T> all = new ArrayList<T>();
		collect(root, type, all);
		// The first match in depth-first order, root included, or null when none.
		return all.isEmpty() ? null : all.get(0);
	}

	private static <T> void collect(View view, Class<T> type, List<T> into) {
		if (type.isInstance(view)) {
			into.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, into);
			}
		}
	}
}
