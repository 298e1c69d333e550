/*
 * Drives the launch path under Robolectric. Each test builds StartActivity or LeadActivity, lets
 * queued work run with TestHost.settle, and then reads the next started intent, the latest dialog
 * and the values in Preferences. setUp runs before every test and fetches the application and its
 * Preferences instance, so the tests read the same store the activities write. The first test
 * walks the whole first run. The second seeds the two flags that a first run leaves behind. The
 * third switches the active network to Wi-Fi before the guide is built.
 */
package com.cw.bsbdqj.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cw.app.util.Preferences;
import com.cw.bsbdqj.TestHost;
import com.cw.bsbdqj.database.DatabaseManager;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path: application set-up, splash, desktop shortcut, guide pages, save-traffic choice. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * The Robolectric application, used for launcher intents, the broadcast record and the
     * connectivity service lookup.
     */
    private Application app;
    private Preferences prefs;

    @Before
    public void setUp() throws Exception {
        // Called before any activity is built; the returned server is not kept in this class.
        TestHost.server();
        app = RuntimeEnvironment.getApplication();
        prefs = Preferences.getInstance(app);
    }

    /** First launch: splash, shortcut, guide with the save-traffic dialog, last page's button. */
    @Test
    public void firstLaunchGoesThroughTheGuideToTheMainScreen() {
        // The application set-up must already have initialised the image loader and opened the
        // database before any activity exists.
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(DatabaseManager.getInstance(app).isOpen());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        // Right after setup the splash has started nothing, so the move to the guide can only come
        // from work that settle runs later.
        assertNull("the splash stays a moment", shadowOf(start).getNextStartedActivity());
        // The shortcut broadcast and the APP_Shortcut flag must both be in place while the splash
        // is still showing.
        assertEquals(1, shortcutRequests());
        assertTrue(prefs.getBoolean("APP_Shortcut"));
        // Runs the splash's pending work; only after this is LeadActivity started and the splash
        // finishing.
        TestHost.settle();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LeadActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // Robolectric's default connection is a mobile one: the save-traffic dialog asks.
        LeadActivity lead = Robolectric.buildActivity(LeadActivity.class, next).setup().get();
        // After the guide's setup the latest dialog is the save-traffic question; the cast assumes
        // it is an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestHost.texts(dialog.getWindow().getDecorView()).contains("省流量模式"));
        // The negative button stores 294 both in Preferences and in the application's static
        // saveTrafficMode, while the Wi-Fi test expects 293 when no question is asked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.settle();
        assertEquals(294, prefs.getInt("Save_Liuliang_Mode"));
        assertEquals(294, BSBDQJApplication.saveTrafficMode);

        ViewPager pager = (ViewPager) lead.findViewById(R.id.Lead_viewPage_ID);
        assertEquals(3, pager.getAdapter().getCount());
        // The guide has three pages, and on page 0 none of the pages the pager holds shows the
        // start button.
        assertNull(shownButton(pager));
        // Moves to index 2, the last of the three pages, and after settle its button must be
        // visible.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        TestHost.settle();
        View button = shownButton(pager);
        assertEquals("开始使用", ((android.widget.Button) button).getText().toString());
        button.performClick();
        // The click sets FirstRunning, the same flag the later-launch test seeds to skip the
        // guide, then starts MainFrameActivity and finishes the guide.
        assertTrue(prefs.getBoolean("FirstRunning"));
        assertEquals(MainFrameActivity.class.getName(),
                shadowOf(lead).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lead.isFinishing());
    }

    /** Later launches: no second shortcut, straight to the main screen. */
    @Test
    public void laterLaunchGoesStraightToTheMainScreen() {
        // Both flags together stand for a device that has already been through the first test's
        // path.
        prefs.putBoolean("APP_Shortcut", true);
        prefs.putBoolean("FirstRunning", true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        TestHost.settle();
        // With APP_Shortcut already true, no install-shortcut broadcast may be sent.
        assertEquals(0, shortcutRequests());
        assertEquals(MainFrameActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /** On Wi-Fi the guide asks nothing and stores the default modes, save-traffic on. */
    @Test
    public void guideOnWifiStoresTheDefaultModesWithoutAsking() {
        // Set before LeadActivity is built, so its creation sees a connected Wi-Fi network instead
        // of Robolectric's default mobile one.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(LeadActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        // Without the dialog the defaults are written at once: 293 here against the 294 that the
        // negative button stores. FirstRunning stays false because the last page's button was
        // never pressed.
        assertEquals(293, prefs.getInt("Save_Liuliang_Mode"));
        assertEquals(4370, prefs.getInt("Night_Mode"));
        assertEquals(10975, prefs.getInt("Save_Progress"));
        assertFalse(prefs.getBoolean("FirstRunning"));
    }

    /**
     * A launcher MAIN intent aimed explicitly at StartActivity.
     */
    private Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartActivity.class);
    }

    /**
     * Counts only broadcasts with the launcher's install-shortcut action among everything the
     * application has broadcast in this test.
     */
    private int shortcutRequests() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    /** The guide button on a page the pager holds, when one of them shows it. */
    private static View shownButton(ViewPager pager) {
        // Searches only the pages the pager currently holds as children, and returns null when
        // none of them shows the button, as expected on page 0.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.Lead_Btn_ID);
            if (button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
        return null;
    }
}
