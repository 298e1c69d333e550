/*
 * Drives push messages end to end against the StubServer. A boot broadcast must schedule a
 * repeating alarm that starts PushService. The service polls the server and posts a notification,
 * recording the message id in Preferences. Tapping the notification sends its PendingIntent to
 * StartActivity, which reports a receipt, stores the tab to select and opens a picture viewer, the
 * main screen or the guide. The service controller is held in a field so several startCommand
 * calls within one test reuse one instance, and tearDown destroys it. Messages are queued with
 * enqueuePush, whose integer argument the tests pass as the content type id.
 */
package com.cw.bsbdqj.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.cw.app.util.Preferences;
import com.cw.bsbdqj.TestHost;
import com.cw.bsbdqj.ui.GifActivity;
import com.cw.bsbdqj.ui.LeadActivity;
import com.cw.bsbdqj.ui.MainFrameActivity;
import com.cw.bsbdqj.ui.ShowImageActivity;
import com.cw.bsbdqj.ui.StartActivity;
import com.cw.resources.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import stubserver.ContentApi;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: boot alarm, PushService's notification, and StartActivity opening what was pushed. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Milliseconds in a minute, for comparing against alarm times and intervals from AlarmManager.
     */
    private static final long MINUTE = 60 * 1000;

    private StubServer server;
    private Application app;
    private Preferences prefs;
    /**
     * Built by a test or by runPushService on first use; null when a test never starts the
     * service, which tearDown checks.
     */
    private ServiceController<PushService> service;

    @Before
    public void setUp() throws Exception {
        // Called before anything reads the server setting, so the app's requests reach this test's
        // server.
        server = TestHost.server();
        app = RuntimeEnvironment.getApplication();
        prefs = Preferences.getInstance(app);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void bootSetsAlarmThatStartsPushServiceUnlessItRuns() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestHost.settle();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC, alarm.type);
        // Time has passed since the alarm was set, because settle sleeps about 800 ms. The delay
        // is therefore a little under 15 minutes, which is why the check allows a one-minute
        // window below it.
        long delay = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue("first after 15 min: " + delay, delay > 14 * MINUTE && delay <= 15 * MINUTE);
        assertEquals(60 * MINUTE, alarm.interval);
        // Firing the alarm sends its PendingIntent, which the shadow records as a started service
        // rather than running it.
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());

        // A running service needs no alarm.
        am.cancel(alarm.operation);
        // Created with the alarm's own intent, so the service is running when the second boot
        // broadcast arrives.
        service = Robolectric.buildService(PushService.class, started).create();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestHost.settle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void pushedGifIsNotifiedAndOpenedThenMainScreen() {
        // Worked size: on a 480-pixel-wide screen the expected size is {480, 360}, since 480 * 150
        // / 200 = 360 in integer arithmetic.
        prefs.putBoolean("FirstRunning", true); // not the first run: the main screen follows
        long msgid = server.enqueuePush("今日精选", "点开看看", 3, "gif");
        Notification n = runPushService();
        assertEquals("今日精选", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("点开看看", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The service records the notified message id, so the same message is not notified twice.
        assertEquals(msgid, prefs.getLong("haspushMsgid"));

        ActivityController<StartActivity> start = tap(n);
        List<ContentApi.PushReceipt> receipts = server.getPushReceipts();
        // The newest receipt is the one from this tap; earlier tests or taps may have left others
        // on the shared server.
        ContentApi.PushReceipt receipt = receipts.get(receipts.size() - 1);
        assertEquals(msgid, receipt.msgid());
        assertEquals(3, receipt.contenttypeid());
        assertEquals(MainFrameActivity.TAB_CONNOTATION, prefs.getInt("selectItem"));

        Intent gif = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(GifActivity.class.getName(), gif.getComponent().getClassName());
        assertTrue(gif.getStringExtra(StartActivity.EXTRA_URL).endsWith("/img/m" + msgid + "_200x150.gif"));
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // The width is scaled to the screen and the height keeps the 200:150 ratio, truncated by
        // integer division.
        int[] size = {width, width * 150 / 200}; // the pushed 200x150 across the screen
        assertArrayEquals(size, gif.getIntArrayExtra(StartActivity.EXTRA_WIDTH));
        // setup() runs create, start and resume, so the image load begins before settle lets it
        // finish.
        ActivityController<GifActivity> picture = Robolectric.buildActivity(GifActivity.class, gif).setup();
        TestHost.settle();
        ImageView image = (ImageView) picture.get().findViewById(R.id.gifDetailview);
        assertTrue(image.isShown());
        assertNotNull(image.getDrawable());
        assertEquals(size[0], image.getLayoutParams().width);
        assertEquals(size[1], image.getLayoutParams().height);

        // Back from the picture: the start screen hands over to the main screen.
        picture.get().findViewById(R.id.title_left_iv).performClick();
        // The back button finishes the viewer; pausing, stopping and destroying it by hand stands
        // for the system doing so.
        assertTrue(picture.get().isFinishing());
        picture.pause().stop().destroy();
        // StartActivity comes back to the front after the viewer closes. That return is what makes
        // it start the main screen and finish.
        start.restart().start().resume();
        TestHost.settle();
        assertEquals(MainFrameActivity.class.getName(),
                shadowOf(start.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.get().isFinishing());
    }

    @Test
    public void oldEmptyOrWhileMainScreenActiveShowsNothing() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Built once here, so each startService call below restarts the same instance, as repeated
        // alarms would.
        service = Robolectric.buildService(PushService.class).create();
        // Nothing queued: msgid 0.
        startService();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(0, prefs.getLong("haspushMsgid"));

        // The message already shown.
        long old = server.enqueuePush("旧消息", "已看过", 5, "");
        // Marking the queued message as already seen makes the service skip it even though the
        // server returns it.
        prefs.putLong("haspushMsgid", old);
        startService();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // A new message while the main screen is up.
        ActivityController<MainFrameActivity> main = Robolectric.buildActivity(MainFrameActivity.class).setup();
        // Queued while MainFrameActivity is resumed; the service must post nothing for it.
        server.enqueuePush("新消息", "主界面开着", 5, "");
        startService();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        main.pause().stop().destroy();
        // The message suppressed while the main screen was up is not recorded, so the stored id is
        // still the old one.
        assertEquals(old, prefs.getLong("haspushMsgid"));

        // With the main screen gone the next message shows.
        long next = server.enqueuePush("再来", "又一条", 5, "");
        // A single notification in total proves both earlier rounds posted none.
        startService();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals(next, prefs.getLong("haspushMsgid"));
    }

    @Test
    public void tapPicksTabAndPictureScreen() {
        prefs.putBoolean("FirstRunning", true);
        // A jpg opens the picture viewer; bad things stand in the fifth slot, so tab 4.
        prefs.putString("bsddqj4", "badthing");
        // The test passes 5 as the content type and 'jpg' as the picture kind for this message.
        long jpg = server.enqueuePush("图片", "看图", 5, "jpg");
        ActivityController<StartActivity> start = tap(runPushService());
        // The fifth slot of the custom order holds 'badthing', so selectItem becomes 4 for this
        // content type.
        assertEquals(4, prefs.getInt("selectItem"));
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra(StartActivity.EXTRA_URL).endsWith("/img/m" + jpg + "_200x150.jpg"));

        // No picture: straight to the main screen; cartoons have their own tab.
        prefs.putString("bsddqj4", "hotComment");
        // Slot four is moved off 'badthing' first, so the cartoon message is not matched to that
        // slot.
        server.enqueuePush("漫画", "新漫画", 2, "");
        start = tap(runPushService());
        assertEquals(MainFrameActivity.TAB_CARTOON, prefs.getInt("selectItem"));
        assertEquals(MainFrameActivity.class.getName(),
                shadowOf(start.get()).getNextStartedActivity().getComponent().getClassName());

        // Hot comments have no tab to pick; the receipt still goes out. First run: the guide.
        prefs.putBoolean("FirstRunning", false);
        // FirstRunning false marks a first run, so StartActivity sends the user to the guide,
        // LeadActivity.
        long hot = server.enqueuePush("热门", "热评", 1, "");
        start = tap(runPushService());
        // selectItem is unchanged from the cartoon tap above, which shows that a hot-comment
        // message writes no tab.
        assertEquals(MainFrameActivity.TAB_CARTOON, prefs.getInt("selectItem"));
        List<ContentApi.PushReceipt> receipts = server.getPushReceipts();
        assertEquals(hot, receipts.get(receipts.size() - 1).msgid());
        assertEquals(LeadActivity.class.getName(),
                shadowOf(start.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The alarm's start of the service; returns the notification it posted. */
    private Notification runPushService() {
        // Reuses a service built earlier in the test, so the message id it stored carries over
        // between calls.
        if (service == null) {
            service = Robolectric.buildService(PushService.class).create();
        }
        startService();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications accumulate within a test; the newest is the one just posted. The check
        // above fails the test if the service posted none.
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertFalse(all.isEmpty());
        return all.get(all.size() - 1);
    }

    private void startService() {
        // Flags 0 and start id 1, as for a plain start; settle then lets the service's network
        // call and its posted work finish.
        service.startCommand(0, 1);
        TestHost.settle();
    }

    /** Taps the notification and shows the screen it starts. */
    private ActivityController<StartActivity> tap(Notification n) {
        try {
            // Sending the content intent is what a tap on the notification does; the shadow
            // records the activity it would start.
            n.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            // A canceled PendingIntent would mean the notification is no longer live, so it fails
            // the test instead of passing silently.
            throw new AssertionError(e);
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        // The StartActivity is built from the very intent the notification sent, so it sees the
        // same extras.
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, intent).setup();
        TestHost.settle();
        return start;
    }
}
