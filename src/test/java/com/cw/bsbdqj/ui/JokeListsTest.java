/*
 * UI tests for the list tabs, run against the StubServer through MainFrameActivity. Helpers open a
 * tab by clicking its bottom button and reach the tab's current child activity, then find its
 * XListView. They read the list's items without header and footer, scroll to rows and feed finger
 * drags for pull-to-refresh and load-more. Requests are checked through the parameters the server
 * recorded under each protocol number. Setting main to null and clearing
 * BSBDQJApplication.updateChecked makes the next open() build a fresh main screen, the way a
 * restarted process would, so cache and saved-position behaviour can be checked. Every action that
 * reaches the network is followed by a settle.
 */
package com.cw.bsbdqj.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cw.app.model.WeiBo;
import com.cw.app.util.AppConfig;
import com.cw.app.util.DateUtils;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Preferences;
import com.cw.bsbdqj.TestHost;
import com.cw.bsbdqj.manager.TableWeiboManager;
import com.cw.bsbdqj.manager.WeiboManager;
import com.cw.bsbdqj.view.XListView;
import com.cw.bsbdqj.wxapi.WXEntryActivity;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 破事, 内涵 and 热门 tabs: their news and rocket lists, paging, cache, rows and night mode. */
@RunWith(RobolectricTestRunner.class)
public class JokeListsTest {

    private StubServer server;
    private Context app;
    /**
     * Created by the first open() and reused by later ones; tests set it to null to force a new
     * main screen.
     */
    private MainFrameActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestHost.server();
        app = RuntimeEnvironment.getApplication();
        // A device has an id, and a person works its touch screen.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d3c0ffee42");
        // Touch mode is on, as when a finger works the screen; tearDown turns it off again.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // First run: the guide stores the defaults (save progress on, day mode, save traffic on a mobile network).
        Robolectric.buildActivity(LeadActivity.class).setup();
    }

    /** Robolectric keeps the touch mode between tests: back to its default. */
    @After
    public void tearDown() {
        // Turned off here because the touch mode would otherwise leak into the next test.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
    }

    /** Opens the tab behind a bottom button (starting the main screen first) and returns its screen. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(int button) {
        // Building the main screen loads the first tab too; settle lets that first request finish
        // before the button click.
        if (main == null) {
            main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
            TestHost.settle();
        }
        main.findViewById(button).performClick();
        TestHost.settle();
        // The cast is unchecked: the caller's type argument decides what the current child is
        // treated as, and a wrong one fails at the caller's use.
        return (T) main.getLocalActivityManager().getCurrentActivity();
    }

    private static Activity child(ActivityGroup tab) {
        // For a tab that is itself an ActivityGroup, this is the inner screen, such as the news or
        // the rocket list.
        return tab.getLocalActivityManager().getCurrentActivity();
    }

    private static XListView list(Activity child) {
        List<View> views = new ArrayList<View>();
        // The walk covers hidden views as well, unlike TestHost.texts, so a list is found even
        // when off screen.
        collect(child.getWindow().getDecorView(), views);
        for (View v : views) {
            if (v instanceof XListView) {
                return (XListView) v;
            }
        }
        // Null when the screen holds no XListView; callers would then fail on first use.
        return null;
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** The items the list shows, header and footer left out. */
    private static List<WeiBo> items(XListView list) {
        // XListView wraps its adapter because of its header and footer; unwrapping gives only the
        // content rows.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<WeiBo> items = new ArrayList<WeiBo>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((WeiBo) adapter.getItem(i));
        }
        return items;
    }

    /** Scrolls the list to the item and returns its row. */
    private static View row(XListView list, int index) {
        // Header rows come before item 0 in list positions; for example, with one header, item 3
        // is position 4.
        int position = index + list.getHeaderViewsCount();
        list.setSelection(position);
        layout();
        // Children are indexed from the first visible position, so the position is made relative
        // to it. After setSelection the wanted row is at or near the top.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Pulls the list up past its end. */
    private static void loadMore(XListView list) {
        // getCount includes header and footer. With one of each and 10 items the count is 12, so
        // index 10 maps to position 11, which is the footer.
        row(list, list.getCount() - 2);
        // Dragging upward from 400 to 0 pulls the list past its end, which triggers load-more.
        drag(list, 400, 0);
    }

    private static void layout() {
        // Only the main looper runs here, no real sleep, so it lays out views but does not wait
        // for network replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A finger moving over the list from one height to another. */
    private static void drag(View view, int fromY, int toY) {
        // Steps of 40 pixels toward the target. When fromY equals toY the step is negative and the
        // first event is already the last, so a single ACTION_UP is sent.
        int step = toY > fromY ? 40 : -40;
        long down = SystemClock.uptimeMillis();
        // Worked gesture: 100 to 500 sends DOWN at 100, MOVE at 140 through 460, and UP at 500,
        // eleven events with one shared down time.
        for (int y = fromY, action = MotionEvent.ACTION_DOWN; ; y += step, action = MotionEvent.ACTION_MOVE) {
            // The last event is the first to reach or pass toY, so the gesture ends there even if
            // the step overshoots.
            boolean last = step > 0 ? y >= toY : y <= toY;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    last ? MotionEvent.ACTION_UP : action, 100, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            layout();
            if (last) {
                break;
            }
        }
        // Only after the finger lifts does the refresh or load-more reach the server, so the full
        // settle comes once at the end.
        TestHost.settle();
    }

    private Map<String, String> last(int protocol) {
        // The newest request recorded for that protocol number; an empty list throws, failing the
        // test.
        List<Map<String, String>> requests = server.getRequests(protocol);
        return requests.get(requests.size() - 1);
    }

    private void assertPage(Map<String, String> request, String updateflag, long publishid) {
        // Both values arrive as strings in the request, so publishid is compared through
        // String.valueOf.
        assertEquals(updateflag, request.get("updateflag"));
        assertEquals(String.valueOf(publishid), request.get("publishid"));
    }

    private static void assertLoaded(ActivityGroup tab) {
        // A finished load shows the title's refresh button again and hides the day-mode spinner
        // that replaced it.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.head_right_iv).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.head_pb_day).getVisibility());
    }

    private int cached(String table) {
        // Row count of the cached table, so a cache that grows and shrinks with the list can be
        // checked.
        return TableWeiboManager.getInstance(app).loadAll(table).size();
    }

    @Test
    public void newsListLoadsFromServerPagesBothWaysAndCachesEveryResult() {
        ActivityGroup tab = open(R.id.rb_tab1);
        XListView list = list(child(tab));
        List<WeiBo> first = items(list);
        assertEquals(10, first.size());
        // The first tab's news list asks for content type 5, the first page with updateflag 1 and
        // publishid 0.
        assertEquals("5", last(100010).get("contenttypeid"));
        assertPage(last(100010), "1", 0);
        assertTrue(TestHost.texts(list).contains(first.get(0).getContent()));
        assertEquals(10, cached("badthing"));

        loadMore(list);
        // Load-more sends updateflag 1 with the publishid of the last shown item, here the tenth,
        // to get the page after it.
        assertPage(last(100010), "1", first.get(9).getPublishId());
        assertEquals(20, items(list).size());
        assertEquals(20, cached("badthing"));

        // Pulling down fetches what is newer than the top item; fewer than ten go on top.
        server.addContent(5, "新鲜事一");
        // Two newer items on the server make the pull-down below return fewer than ten.
        server.addContent(5, "新鲜事二");
        row(list, 0);
        // Scrolled to the top and dragged down from 100 to 500, which triggers pull-to-refresh.
        drag(list, 100, 500);
        assertPage(last(100010), "0", first.get(0).getPublishId());
        List<WeiBo> pulled = items(list);
        // 20 shown plus 2 new gives 22; newest first, so the old top item moves to index 2.
        assertEquals(22, pulled.size());
        assertEquals("新鲜事二", pulled.get(0).getContent());
        assertEquals(first.get(0), pulled.get(2));
        assertEquals(22, cached("badthing"));

        // The title's refresh shows the spinner until ten or more newer items replace the list.
        for (int i = 1; i <= 12; i++) {
            // Twelve newer items exceed ten, so this refresh replaces the list instead of
            // prepending.
            server.addContent(5, "又一件新鲜事" + i);
        }
        tab.findViewById(R.id.head_right_iv).performClick();
        // Checked before settling: the spinner shows and the button hides while the request runs.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.head_pb_day).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.head_right_iv).getVisibility());
        TestHost.settle();
        assertPage(last(100010), "0", pulled.get(0).getPublishId());
        assertEquals(10, items(list).size());
        assertEquals("又一件新鲜事12", items(list).get(0).getContent());
        assertLoaded(tab);
        // The cache follows the replaced list down to ten rows.
        assertEquals(10, cached("badthing"));

        // Opened again in a new process, the list comes from the cache with no spinner over it.
        BSBDQJApplication.updateChecked = false;
        // With updateChecked false and no main screen, the next open builds everything anew, the
        // way a restarted process would.
        main = null;
        Activity again = child(this.<ActivityGroup>open(R.id.rb_tab1));
        assertEquals(10, items(list(again)).size());
        // BadThing_pb is the list's own spinner; it stays hidden when the list is filled from the
        // cache.
        assertEquals(View.GONE, again.findViewById(R.id.BadThing_pb).getVisibility());
    }

    @Test
    public void laterOpenShowsTheCacheWhereTheUserLeftOffWhenSaveProgressIsOn() {
        XListView list = list(child(this.<ActivityGroup>open(R.id.rb_tab2)));
        loadMore(list);
        row(list, 0);
        // Dragging up from row 0 scrolls the loaded list down, so the first visible position ends
        // up past 1.
        drag(list, 400, 0);
        int left = list.getFirstVisiblePosition();
        assertTrue(left > 1);
        List<WeiBo> seen = items(list);
        // The request count before reopening, to show the reopened list makes no new request.
        int requests = server.getRequests(100010).size();

        // Opened again in a new process: only the first run's guide asks for a fresh load.
        BSBDQJApplication.updateChecked = false;
        // The guide ran only in setUp, so this reopen is not a first run and the list comes from
        // the cache.
        main = null;
        ShadowToast.reset();
        XListView again = list(child(this.<ActivityGroup>open(R.id.rb_tab2)));
        assertEquals(seen, items(again));
        // Save progress is on by default, so the list reopens at the same first visible position
        // and says so in a toast.
        assertEquals(left, again.getFirstVisiblePosition());
        assertTrue(ShadowToast.showedToast("您上次看到这里了"));
        assertEquals(requests, server.getRequests(100010).size());

        // With Save_Progress switched off in the settings the cache opens at the top.
        open(R.id.rb_tab4).findViewById(R.id.save_progress).performClick();
        // open() above reused the existing main screen for the settings tab; clearing it now makes
        // the next open rebuild.
        main = null;
        ShadowToast.reset();
        again = list(child(this.<ActivityGroup>open(R.id.rb_tab2)));
        assertEquals(seen, items(again));
        assertEquals(0, again.getFirstVisiblePosition());
        assertFalse(ShadowToast.showedToast("您上次看到这里了"));
    }

    @Test
    public void radiosSwitchToTheRocketListWhichTravelsOnRefreshAndLoadsMore() {
        ActivityGroup tab = open(R.id.rb_tab2);
        Activity news = child(tab);
        assertTrue(news instanceof ConnotationNewsActivity);
        // The second tab's news list asks for content type 3.
        assertEquals("3", last(100010).get("contenttypeid"));
        int newsRequests = server.getRequests(100010).size();

        // The rocket radio swaps the tab's child for ConnotationRocketActivity, which loads its
        // own list under protocol 100009.
        tab.findViewById(R.id.head_right_rocket).performClick();
        TestHost.settle();
        Activity rocket = child(tab);
        assertTrue(rocket instanceof ConnotationRocketActivity);
        XListView list = list(rocket);
        assertEquals("3", last(100009).get("contenttypeid"));
        assertPage(last(100009), "1", 0);
        List<WeiBo> page = items(list);
        assertEquals(10, page.size());
        // The rocket toast names the date of the first item, formatted by DateUtils.
        assertEquals("穿越到了" + DateUtils.formatDate(page.get(0).getDateTime()), ShadowToast.getTextOfLatestToast());

        row(list, list.getCount() - 2).performClick(); // the footer: "查看更多"
        TestHost.settle();
        // A click on the footer row loads more, as the drag does in the news list; publishid is
        // again that of the tenth item.
        assertPage(last(100009), "1", page.get(9).getPublishId());
        assertEquals(20, items(list).size());

        tab.findViewById(R.id.head_right_iv).performClick();
        TestHost.settle();
        // The title refresh on the rocket list starts over with updateflag 0 and publishid 0, and
        // replaces the twenty items with a new ten.
        assertPage(last(100009), "0", 0);
        List<WeiBo> travelled = items(list);
        assertEquals(10, travelled.size());
        assertEquals("穿越到了" + DateUtils.formatDate(travelled.get(0).getDateTime()), ShadowToast.getTextOfLatestToast());
        assertLoaded(tab);

        // Back on the news radio the same list shows again, not reloaded.
        tab.findViewById(R.id.head_left_new).performClick();
        // The news radio brings back the very same child instance, shown again while the rocket
        // screen is hidden.
        TestHost.settle();
        assertTrue(child(tab) == news);
        assertTrue(news.getWindow().getDecorView().isShown());
        assertFalse(rocket.getWindow().getDecorView().isShown());
        // No new news request proves the list was kept, not loaded again.
        assertEquals(newsRequests, server.getRequests(100010).size());
    }

    @Test
    public void aRowIsVotedOnceAndItsFavouriteIsKeptInTheWeiboTable() {
        XListView list = list(child(this.<ActivityGroup>open(R.id.rb_tab1)));
        WeiBo weibo = items(list).get(1);
        View row = row(list, 1);
        TextView good = (TextView) row.findViewById(R.id.control_good_tip_tv);
        // The count before voting; the shown count must rise by exactly one.
        int goodnum = weibo.getGoodNum();

        good.performClick();
        TestHost.settle();
        // Actiontype 1 for a good vote, sent with the row's weibo id.
        assertEquals("1", last(100002).get("actiontype"));
        assertEquals(String.valueOf(weibo.getWeiboId()), last(100002).get("weiboid"));
        assertEquals(String.valueOf(goodnum + 1), good.getText().toString());
        // Votes recorded so far; the bad vote below must add none, since a row takes one vote.
        int votes = server.getRequests(100002).size();
        row.findViewById(R.id.control_bad_tip_tv).performClick();
        TestHost.settle();
        assertEquals("亲,不能再踩咯", ShadowToast.getTextOfLatestToast());
        assertEquals(votes, server.getRequests(100002).size());

        row.findViewById(R.id.control_favorite_iv).performClick();
        TestHost.settle();
        // Actiontype 3 for adding a favourite; the item is then kept locally in the weibo table.
        assertEquals("3", last(100002).get("actiontype"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        List<WeiBo> kept = WeiboManager.getInstance(app).loadPage(0);
        assertEquals(1, kept.size());
        assertEquals(weibo.getContent(), kept.get(0).getContent());
        // The favourite remembers the table it came from, here the first tab's 'badthing'.
        assertEquals("badthing", kept.get(0).getTableName());

        row.findViewById(R.id.control_favorite_iv).performClick();
        TestHost.settle();
        // A second tap removes the favourite with actiontype 4 and empties the local page.
        assertEquals("4", last(100002).get("actiontype"));
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(WeiboManager.getInstance(app).loadPage(0).isEmpty());
    }

    @Test
    public void longPressCopiesTheTextAndTheShareButtonOpensTheShareScreen() {
        XListView list = list(child(this.<ActivityGroup>open(R.id.rb_tab2)));
        WeiBo weibo = items(list).get(0);
        View row = row(list, 0);

        row.findViewById(R.id.item_news_content_tv).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the long-press menu copies the row's content to the clipboard.
        menu.getListView().performItemClick(null, 0, 0);
        TestHost.settle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(weibo.getContent(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("亲，内容已经复制到剪贴板", ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.control_share_btn).performClick();
        // The share button is started through the main screen, so the intent is read from main's
        // shadow.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(weibo, share.getSerializableExtra("weibo"));
    }

    @Test
    public void inSaveTrafficModePicturesWaitForATapThenOpenTheirViewer() {
        Preferences prefs = Preferences.getInstance(app);
        // With CustomNavBar on, the bsddqj0 to bsddqj4 keys set the tab order; rb_tab6 then opens
        // a list that requests contenttype 1.
        prefs.putBoolean("CustomNavBar", true);
        String[] order = {"hotComment", "connotation", "girl", "cartoon", "badthing"};
        for (int i = 0; i < order.length; i++) {
            prefs.putString("bsddqj" + i, order[i]);
        }
        XListView list = list(child(this.<ActivityGroup>open(R.id.rb_tab6)));
        assertEquals("1", last(100001).get("contenttype"));
        List<WeiBo> items = items(list);
        for (String kind : new String[] {".jpg", ".gif"}) {
            int index = 0;
            // Finds the first item whose small picture ends in the kind; the test fails with an
            // index error if the page has none.
            while (!items.get(index).getImageSmall().endsWith(kind)) {
                index++;
            }
            View row = row(list, index);
            ImageView picture = (ImageView) row.findViewById(R.id.item_news_img_iv);
            View placeholder = row.findViewById(R.id.Save_Mode_Id);
            // Save traffic is on by default for a mobile network, so pictures wait behind a
            // placeholder instead of loading.
            assertEquals(View.VISIBLE, placeholder.getVisibility());
            assertNull(picture.getDrawable());
            // The gif icon shows only for gif pictures.
            assertEquals(kind.equals(".gif"), row.findViewById(R.id.gif_icon).isShown());

            // Tapping the placeholder loads the picture and hides the placeholder.
            placeholder.performClick();
            TestHost.settle();
            assertEquals(View.GONE, placeholder.getVisibility());
            assertNotNull(picture.getDrawable());
            picture.performClick();
            Intent viewer = shadowOf(main).getNextStartedActivity();
            assertEquals((kind.equals(".gif") ? GifActivity.class : ShowImageActivity.class).getName(),
                    viewer.getComponent().getClassName());
            // The viewer gets the small picture's URL under intent_url, and gif and jpg open
            // different viewers.
            assertEquals(items.get(index).getImageSmall(), viewer.getStringExtra("intent_url"));
        }
    }

    @Test
    public void nightModeSwitchedInSettingsRethemesTheTabsAndTheirRows() {
        ActivityGroup[] tabs = {this.<ActivityGroup>open(R.id.rb_tab1), open(R.id.rb_tab2)};
        // The night-mode switch on the settings tab; settle lets the tabs rethemes finish.
        open(R.id.rb_tab4).findViewById(R.id.Nigth_Model_ID).performClick();
        TestHost.settle();
        assertEquals(8737, BSBDQJApplication.nightMode);

        for (int button : new int[] {R.id.rb_tab1, R.id.rb_tab2}) {
            ActivityGroup tab = open(button);
            // Opening the tabs again gives back the instances made before the switch, so the
            // retheme reached screens that already existed.
            assertTrue(tab == tabs[0] || tab == tabs[1]);
            assertEquals(0xFF292929, ((ColorDrawable) tab.findViewById(R.id.Head_Title_ID).getBackground()).getColor());
            XListView list = list(child(tab));
            assertEquals(0xFF000000, ((ColorDrawable) list.getBackground()).getColor());
            TextView time = (TextView) row(list, 0).findViewById(R.id.item_news_time_tv);
            assertEquals(0xFF666666, time.getCurrentTextColor());
            tab.findViewById(R.id.head_right_iv).performClick();
            // In night mode the refresh shows the night spinner, not the day one.
            assertEquals(View.VISIBLE, tab.findViewById(R.id.head_pb_night).getVisibility());
            TestHost.settle();
        }
    }

    @Test
    public void aFailedLoadKeepsTheListTellsWhyAndGivesTheRefreshButtonBack() throws Exception {
        ActivityGroup tab = open(R.id.rb_tab1);
        XListView list = list(child(tab));
        List<WeiBo> shown = items(list);
        // Port 1 on the local host is given as the server, and the test expects the request to
        // fail with ERROR_SERVER.
        System.setProperty(AppConfig.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            tab.findViewById(R.id.head_right_iv).performClick();
            TestHost.settle();
            assertEquals(ErrorCodes.getErrorMessage(ErrorCodes.ERROR_SERVER), ShadowToast.getTextOfLatestToast());
            // The failed refresh leaves the list as it was and gives the refresh button back.
            assertEquals(shown, items(list));
            assertLoaded(tab);

            loadMore(list);
            assertEquals(shown, items(list));
            // A failed load-more keeps the footer's '查看更多' text.
            assertTrue(TestHost.texts(row(list, list.getCount() - 2)).contains("查看更多"));
        } finally {
            // Calling server() sets the property back to the StubServer URL even when an assertion
            // above failed.
            TestHost.server();
        }
        loadMore(list);
        // With the server back, the same load-more now adds the second page of ten.
        assertEquals(20, items(list).size());
    }
}
