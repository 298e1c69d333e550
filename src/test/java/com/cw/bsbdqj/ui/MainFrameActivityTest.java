/*
 * Drives MainFrameActivity under Robolectric against the shared StubServer from TestHost, checking
 * the bottom bar built from the bsddqj0..4 preferences, the tab reopened from selectItem,
 * night-mode colours, the update dialog and the floating game-centre ball, the no-network dialog,
 * and Back handling. Every test opens the screen through launch(), which sets the activity up and
 * settles it so that server replies have arrived before anything is asserted. setUp marks each run
 * as FirstRunning. resetServer puts back the server's version, banner and float settings, because
 * the server and its settings outlive a single test. nextStarted and assertBar read the started
 * intents and the bar slots.
 */
package com.cw.bsbdqj.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.mibetia.gamecenter.activity.ExitActivity;
import cn.mibetia.gamecenter.activity.GameCenterActivity;

import com.cw.app.util.AppConfig;
import com.cw.app.util.Preferences;
import com.cw.bsbdqj.TestHost;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: bottom bar, hosted tabs, version check, floating ball, no network, Back. */
@RunWith(RobolectricTestRunner.class)
public class MainFrameActivityTest {

    /**
     * One server object is shared by all tests, so it keeps both its settings and its recorded
     * requests between them; counts are therefore taken as differences.
     */
    private StubServer server;
    private Application app;
    private Preferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestHost.server();
        app = RuntimeEnvironment.getApplication();
        prefs = Preferences.getInstance(app);
        // Written before any launch in every test; tabChoiceIsKeptForTheNextLaunch expects the
        // default bar to be written by a launch made under this flag.
        prefs.putBoolean("FirstRunning", true);
    }

    @After
    public void resetServer() {
        // Baseline values the tests rely on: version 12 "1.2" yields no update dialog, banner
        // "0,0,0,0" leaves AppConfig.sizes all zero, and float flag 0 shows no ball.
        // versionCheckOffersUpdateAndShowsTheBall also calls this partway through.
        server.setLatestVersion(12, "1.2");
        server.setBannerLocation("0,0,0,0");
        server.setFloatFlag(0);
    }

    /** First use writes the default bar; a tab click switches the screen and is reopened next launch. */
    @Test
    public void tabChoiceIsKeptForTheNextLaunch() {
        // Earlier tests leave 100006 requests on the shared server, so the count is taken before
        // the launch; the launch must add exactly one, and its packename field must be
        // com.cw.bsbdqj.
        int checks = server.getRequests(100006).size();
        ActivityController<MainFrameActivity> first = launch();
        MainFrameActivity main = first.get();
        assertEquals(Arrays.asList("badthing", "connotation", "girl", "cartoon", "hotComment"), Arrays.asList(
                prefs.getString("bsddqj0"), prefs.getString("bsddqj1"), prefs.getString("bsddqj2"),
                prefs.getString("bsddqj3"), prefs.getString("bsddqj4")));
        // The first four slots follow bsddqj0..3 (badthing→rb_tab1, connotation→rb_tab2,
        // girl→rb_tab3, cartoon→rb_tab5). The fifth slot is rb_tab4 here and also in
        // storedBarOrderAndSavedMoreTab, where bsddqj4 holds a different key.
        assertBar(main, R.id.rb_tab1, R.id.rb_tab2, R.id.rb_tab3, R.id.rb_tab5, R.id.rb_tab4);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof BadThingsActivity);
        assertEquals(checks + 1, server.getRequests(100006).size());
        assertEquals("com.cw.bsbdqj", server.getRequests(100006).get(checks).get("packename"));

        main.findViewById(R.id.rb_tab2).performClick();
        // The hosted-activity switch and the preference write happen after the click returns, so
        // the looper is drained before either is read.
        TestHost.settle();
        Activity hosted = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(hosted instanceof ConnotationActivity);
        assertTrue(hosted.getWindow().getDecorView().isShown());
        // Choosing rb_tab2 stores 3 under selectItem; the second launch below reads only this
        // value, because the first instance is destroyed first.
        assertEquals(3, prefs.getInt("selectItem"));
        // Tearing the first instance down fully means the next launch is a separate activity that
        // can learn the tab only from preferences.
        first.pause().stop().destroy();

        MainFrameActivity again = launch().get();
        assertTrue(again.getLocalActivityManager().getCurrentActivity() instanceof ConnotationActivity);
        assertTrue(((RadioButton) again.findViewById(R.id.rb_tab2)).isChecked());
    }

    /** A stored order is kept; a saved More tab with 破事 in the hidden slot (bsddqj4) reopens 热门. */
    @Test
    public void storedBarOrderAndSavedMoreTab() {
        // With CustomNavBar set, the launch uses this order and does not write the default one.
        prefs.putBoolean("CustomNavBar", true);
        String[] order = {"hotComment", "girl", "connotation", "cartoon", "badthing"};
        for (int i = 0; i < order.length; i++) {
            prefs.putString("bsddqj" + i, order[i]);
        }
        prefs.putInt("selectItem", MainFrameActivity.TAB_MORE);
        MainFrameActivity main = launch().get();
        // The order hotComment, girl, connotation, cartoon maps to rb_tab6, rb_tab3, rb_tab2 and
        // rb_tab5. badthing in bsddqj4 gets no slot, and the last slot stays rb_tab4.
        assertBar(main, R.id.rb_tab6, R.id.rb_tab3, R.id.rb_tab2, R.id.rb_tab5, R.id.rb_tab4);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CHotCommentActivity);
        // The stored choice is rewritten as well, not only the screen that is shown.
        assertEquals(MainFrameActivity.TAB_HOT_COMMENT, prefs.getInt("selectItem"));
    }

    /** Night mode switched on the More tab re-themes the bar; the next launch starts in it. */
    @Test
    public void nightModeThemesTheBar() {
        MainFrameActivity main = launch().get();
        RadioButton tab = (RadioButton) main.findViewById(R.id.rb_tab2);
        // Day colour of an unselected tab; after night mode it becomes 0xFF888888, while the
        // selected More tab (rb_tab4) shows 0xFFFFA000.
        assertEquals(0xFF666666, tab.getCurrentTextColor());
        main.findViewById(R.id.rb_tab4).performClick();
        TestHost.settle();
        // The night switch belongs to the activity hosted under the More tab, so it is reached
        // through the LocalActivityManager and not through main.
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.Nigth_Model_ID).performClick();
        TestHost.settle();
        assertEquals(8737, BSBDQJApplication.nightMode);
        assertEquals(0xFF888888, tab.getCurrentTextColor());
        assertEquals(0xFFFFA000, ((RadioButton) main.findViewById(R.id.rb_tab4)).getCurrentTextColor());
        // A fresh launch starts with the night colour, so the mode is carried over to the next
        // screen built.
        RadioButton later = (RadioButton) launch().get().findViewById(R.id.rb_tab2);
        assertEquals(0xFF888888, later.getCurrentTextColor());
    }

    /** The version check fills the banner switches, offers the update and shows the game-centre ball. */
    @Test
    public void versionCheckOffersUpdateAndShowsTheBall() {
        // All three settings change what the next launch receives; @After puts them back.
        server.setLatestVersion(13, "1.3");
        server.setBannerLocation("1,0,1,0");
        server.setFloatFlag(1);
        ActivityController<MainFrameActivity> controller = launch();
        MainFrameActivity main = controller.get();
        // The banner string "1,0,1,0" becomes one int per comma-separated field in
        // AppConfig.sizes.
        assertArrayEquals(new int[] {1, 0, 1, 0}, AppConfig.sizes);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // TestHost.texts collects the strings under the dialog's decor view, so the check is for a
        // contained line and not for equality of the whole text.
        assertTrue(TestHost.texts(dialog.getWindow().getDecorView()).contains("发现新版本 1.3"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        // Launch and the dialog also start other activities; nextStarted drops intents until it
        // reaches InstallAPPActivity.
        Intent install = nextStarted(main, InstallAPPActivity.class);
        // The install intent carries push_type 3 and a download URL ending in .apk.
        assertEquals(3, install.getIntExtra("push_type", 0));
        assertTrue(install.getStringExtra("push_down_url").endsWith(".apk"));

        // The ball is added to the window manager and not to the activity's view tree, so it is
        // looked up among the views ShadowWindowManagerImpl holds.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View ball = null;
        // Walks every window and keeps the last one that contains float_id; if none is found, ball
        // stays null and the next line fails with an exception.
        for (View v : windows.getViews()) {
            if (v.findViewById(R.id.float_id) != null) {
                ball = v.findViewById(R.id.float_id);
            }
        }
        assertTrue(ball.isShown());
        // A tap: down at (40, 600), then up 50 ms later having moved 2 px and 1 px. This counts as
        // a click and starts GameCenterActivity with the show-back-button extra set to true.
        long t = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 600, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 42, 601, 0));
        assertTrue(nextStarted(main, GameCenterActivity.class).getBooleanExtra("GameCenterActivity_isShowBackBtn_Tag", false));
        // The ball's window goes with the main screen.
        View ballWindow = ball.getRootView();
        // Destroying the main screen must also remove the ball's root view from the window
        // manager.
        controller.pause().stop().destroy();
        assertFalse(windows.getViews().contains(ballWindow));

        // No update offered, and no ball, when the server says so.
        resetServer();
        // Without this reset, getLatestDialog would still return the update dialog from the first
        // launch.
        ShadowDialog.reset();
        MainFrameActivity later = launch().get();
        assertNull(ShadowDialog.getLatestDialog());
        // After resetServer the banner string is "0,0,0,0", giving four zeros.
        assertArrayEquals(new int[4], AppConfig.sizes);
        assertNull(nextStarted(later, InstallAPPActivity.class));
    }

    /** Without a network the main screen says so, offers the settings, and asks the server nothing. */
    @Test
    public void noNetworkShowsTheDialog() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the connectivity shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        int checks = server.getRequests(100006).size();
        MainFrameActivity main = launch().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestHost.texts(dialog.getWindow().getDecorView()).contains("网络连接不可用，请检查网络设置"));
        // The count is unchanged, so no 100006 request is sent while offline.
        assertEquals(checks, server.getRequests(100006).size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        // The dialog's positive button opens the system wireless settings.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** Back twice within 2 s exits, the first press only warns; BannerLocation 3=1 asks via the game centre. */
    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainFrameActivity main = launch().get();
        // The Robolectric clock does not move between the two presses, so the second one falls
        // inside the 2 s window.
        pressBack(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());

        // A 1 in the fourth banner field makes Back start ExitActivity, and the main screen stays
        // open.
        server.setBannerLocation("0,0,0,1");
        MainFrameActivity other = launch().get();
        pressBack(other);
        assertFalse(other.isFinishing());
        assertNotNull(nextStarted(other, ExitActivity.class));
    }

    private ActivityController<MainFrameActivity> launch() {
        // setup() runs create, start, resume and visible; the settle afterwards delivers server
        // replies that were posted during startup.
        ActivityController<MainFrameActivity> controller = Robolectric.buildActivity(MainFrameActivity.class).setup();
        TestHost.settle();
        return controller;
    }

    private static void pressBack(Activity activity) {
        // Both the down and the up event are sent, as a real key press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The next activity that activity started of the given class, skipping others; null if none. */
    private static Intent nextStarted(Activity activity, Class<?> type) {
        // Each getNextStartedActivity call removes the intent it returns, so intents skipped here
        // are gone for later callers. Intents without a component, such as action-only ones, never
        // match.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Checks the child count first, then each slot's id; the message names the slot that failed.
     */
    private static void assertBar(MainFrameActivity main, int... ids) {
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_radio);
        assertEquals(ids.length, bar.getChildCount());
        for (int i = 0; i < ids.length; i++) {
            assertEquals("bar slot " + i, ids[i], bar.getChildAt(i).getId());
        }
    }
}
