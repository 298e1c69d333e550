/*
 * Tests the picture tab (WomanPhotoActivity hosting LovelyActivity, SexActivity and
 * WomanCollectActivity), paging in its StaggeredGridView, the picture viewers reached by tapping a
 * cell, and the settings cache line, all against the shared server from TestHost. setUp gives each
 * test a new ANDROID_ID, which the app sends as devicecode; requests() and actions() filter the
 * shared server's records by that code, so counts and indexes start from zero in every test.
 * openTab keeps the controller in host so that tests can pause and resume the tab later. Loading
 * is driven by TestHost.settle, with settleUntil for downloads that may need several rounds.
 */
package com.cw.bsbdqj.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cw.app.model.Photo;
import com.cw.bsbdqj.TestHost;
import com.cw.bsbdqj.manager.PhotoManager;
import com.cw.bsbdqj.view.StaggeredGridView;
import com.cw.bsbdqj.view.TouchImageView;
import com.cw.resources.Constants;
import com.cw.resources.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 妹纸 tab, its grids and favourites, and every picture viewer, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /**
     * Static because JUnit makes a new test instance per test method; the counter survives across
     * them and keeps device codes distinct.
     */
    private static int devices;
    private StubServer server;
    /** This test's device: the server keeps votes and favourites per device, and tests share the server. */
    private String device;
    private ActivityController<WomanPhotoActivity> host;

    @Before
    public void setUp() throws Exception {
        server = TestHost.server();
        // Twelve fixed hex characters and a four-digit hex counter: the first test gets
        // a1b2c3d4e5f60001, the second ...0002, each 16 characters long.
        device = String.format("a1b2c3d4e5f6%04x", ++devices);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, device);
    }

    /** What this device sent with the protocol, oldest first. */
    private List<Map<String, String>> requests(int protocol) {
        // Keeps the server's order, so index 0 is this device's oldest request under the protocol.
        List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
        for (Map<String, String> request : server.getRequests(protocol)) {
            if (device.equals(request.get("devicecode"))) {
                mine.add(request);
            }
        }
        return mine;
    }

    private WomanPhotoActivity openTab() {
        // Kept in a field because favouritesPageByEight... and failedFirstPage... pause and resume
        // the tab after opening a viewer or restoring the server.
        host = Robolectric.buildActivity(WomanPhotoActivity.class).setup();
        TestHost.settle();
        return host.get();
    }

    private static StaggeredGridView grid(Activity tab) {
        return (StaggeredGridView) tab.findViewById(R.id.staggeredGridView1);
    }

    /** Taps the picture of the grid's on-screen cell and returns the intent as the system hands it over (parcelled). */
    private static Intent tap(ViewGroup grid, int cell) {
        ((ViewGroup) grid.getChildAt(cell)).getChildAt(0).performClick();
        // The click starts the viewer through the application, so the intent is read from the
        // application's shadow; the assertion fails if the tap started nothing.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(sent);
        // Writing the intent into a Parcel and reading it back means only extras that survive
        // marshalling reach the viewer, as happens when the system delivers an intent.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return delivered;
    }

    /** Settles until done, for waits on picture downloads (at most five rounds). */
    private static void settleUntil(BooleanSupplier done) {
        // At most five rounds; the loop returns without failing when time runs out, and the
        // caller's assertion reports the failure.
        for (int i = 0; i < 5 && !done.getAsBoolean(); i++) {
            TestHost.settle();
        }
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestHost.settle();
        return activity;
    }

    /**
     * A press at (100, fromY), ten moves evenly spaced 10 ms apart, and a release at t+500. For
     * 350→20 each move steps 33 px: 317, 284, … and the tenth reaches 20.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int k = 1; k <= 10; k++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * k / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, toY, 0));
        TestHost.settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int colour(View v) {
        // Only valid when the background is a ColorDrawable; any other background throws
        // ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestHost.settle();
    }

    private static File album() {
        // The folder the viewers save into under DCIM; tests count its files to confirm saves.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "systemcache/" + Constants.sourceName);
    }

    /**
     * This device's 100004 requests; tests read actiontype and picid from them in the order they
     * were sent.
     */
    private List<Map<String, String>> actions() {
        return requests(100004);
    }

    @Test
    public void tabSwitchesLovelySexAndFavouritesAndFollowsNightMode() {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        TestHost.settle();
        main.findViewById(R.id.rb_tab3).performClick();
        TestHost.settle();
        // Two levels of hosting: main hosts the picture tab, and the tab hosts the current
        // sub-screen through its own LocalActivityManager.
        WomanPhotoActivity tab = (WomanPhotoActivity) main.getLocalActivityManager().getCurrentActivity();
        Activity lovely = tab.getLocalActivityManager().getCurrentActivity();
        assertTrue(lovely instanceof LovelyActivity);
        // The first page holds 10 pictures, and some cells are laid out on screen.
        assertEquals(10, grid(lovely).getAdapter().getCount());
        assertTrue(grid(lovely).getChildCount() > 0);

        click(tab, R.id.photo_sex_btn);
        Activity sex = tab.getLocalActivityManager().getCurrentActivity();
        assertTrue(sex instanceof SexActivity);
        assertTrue(((RadioButton) tab.findViewById(R.id.photo_sex_btn)).isChecked());
        // Switching sub-screens hides the window of the previous one without finishing it; the
        // night-mode check below still reaches lovely's grid.
        assertFalse(lovely.getWindow().getDecorView().isShown());
        assertEquals(10, grid(sex).getAdapter().getCount());
        // The first request of this device is pictype 2 (the lovely grid); the sex grid asks for
        // pictype 1 starting at page 0.
        List<Map<String, String>> pages = requests(100003);
        assertEquals("2", pages.get(0).get("pictype"));
        assertEquals("1", pages.get(1).get("pictype"));
        assertEquals("0", pages.get(1).get("page"));

        click(tab, R.id.photo_fav_btn);
        assertTrue(tab.getLocalActivityManager().getCurrentActivity() instanceof WomanCollectActivity);
        assertTrue(TestHost.texts(tab.getWindow().getDecorView()).contains("还没有收藏的图片"));

        main.findViewById(R.id.rb_tab4).performClick();
        TestHost.settle();
        // Night mode is switched while the tab is open; the header and both grids must re-colour
        // without being rebuilt.
        click(main.getLocalActivityManager().getCurrentActivity(), R.id.Nigth_Model_ID);
        assertEquals(0xff292929, colour(tab.findViewById(R.id.head_relatlayout)));
        assertEquals(0xff000000, colour(grid(lovely)));
        assertEquals(0xff000000, colour(grid(sex)));
    }

    @Test
    public void gridLoadsNextPageNearItsEndUntilPageTotal() {
        // Up to 30 upward drags, stopping once 47 items are in; one extra drag then checks that no
        // sixth page is requested.
        StaggeredGridView grid = grid(openTab().getLocalActivityManager().getCurrentActivity());
        for (int i = 0; i < 30 && grid.getAdapter().getCount() < 47; i++) {
            drag(grid, 350, 20);
        }
        drag(grid, 350, 20);
        List<Map<String, String>> pages = requests(100003);
        // 47 items in five pages: four full pages of 10 plus 7.
        assertEquals(5, pages.size()); // pagetotal 5: pages 0..4, no sixth request
        for (int page = 0; page < 5; page++) {
            assertEquals(String.valueOf(page), pages.get(page).get("page"));
        }
        assertEquals(47, grid.getAdapter().getCount());
    }

    @Test
    public void lovelyViewerShowsTappedPictureVotesKeepsFavouriteSavesAndAsksForMore() {
        LovelyActivity lovely = (LovelyActivity) openTab().getLocalActivityManager().getCurrentActivity();
        // Read before the tap so the viewer's counts can be compared with the grid's model object.
        Photo picture = (Photo) grid(lovely).getAdapter().getItem(2);
        Intent intent = tap(grid(lovely), 2);
        // The lovely grid sends key_page 259; the sex grid sends 260 and the favourites grid 261.
        assertEquals(259, intent.getIntExtra("key_page", 0));
        ShowPagerViewImageActivity viewer = open(ShowPagerViewImageActivity.class, intent);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.BigPhoto_viewPage_ID);
        // The save button appearing is used as the sign that the picture finished loading.
        settleUntil(() -> shown(viewer, R.id.title_right_iv));
        // The pager opens at the tapped index, 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(String.valueOf(picture.getGoodNum()), text(viewer, R.id.control_good_tip_tv));
        assertEquals(String.valueOf(picture.getBadNum()), text(viewer, R.id.control_bad_tip_tv));
        assertTrue(shown(viewer, R.id.title_right_iv));

        // The first vote (up) is accepted and raises the count by one; the down vote after it is
        // refused with a toast and sends nothing, leaving one 100004 request, actiontype 1, with
        // this picture's id.
        click(viewer, R.id.control_good_tip_tv);
        assertEquals("成功顶了", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(picture.getGoodNum() + 1), text(viewer, R.id.control_good_tip_tv));
        click(viewer, R.id.control_bad_tip_tv);
        assertEquals("亲,不能再踩咯", ShadowToast.getTextOfLatestToast());
        assertEquals(1, actions().size());
        assertEquals("1", actions().get(0).get("actiontype"));
        assertEquals(String.valueOf(picture.getPhotoId()), actions().get(0).get("picid"));

        // A favourite is stored locally through PhotoManager with the grid's picType 2, and also
        // sent as actiontype 3.
        click(viewer, R.id.control_favorite_iv);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3", actions().get(1).get("actiontype"));
        List<Photo> stored = PhotoManager.getInstance(viewer).loadPage(0);
        assertEquals(1, stored.size());
        assertEquals(picture.getPhotoId(), stored.get(0).getPhotoId());
        assertEquals(2, stored.get(0).getPicType());

        click(viewer, R.id.title_right_iv);
        assertEquals("图片成功保存到相册", ShadowToast.getTextOfLatestToast());
        // The loading dialog shown while saving is closed once the file is written, and the album
        // then holds exactly one file.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, album().list().length);

        // The pager and the grid share one list: page 3 shows the counts of grid item 3.
        pager.setCurrentItem(3);
        TestHost.settle();
        Photo fourth = (Photo) grid(lovely).getAdapter().getItem(3);
        assertEquals(String.valueOf(fourth.getGoodNum()), text(viewer, R.id.control_good_tip_tv));
        // Moving through pages 4 to 8 of the pager triggers the next page load. Both the grid and
        // the pager then count 20, after only two 100003 requests.
        for (int page = 4; page <= 8; page++) {
            pager.setCurrentItem(page);
            TestHost.settle();
        }
        assertEquals(2, requests(100003).size());
        assertEquals(20, grid(lovely).getAdapter().getCount());
        assertEquals(20, pager.getAdapter().getCount());
    }

    @Test
    public void sexViewerShowsTappedPictureAndTogglesFavourite() {
        WomanPhotoActivity tab = openTab();
        click(tab, R.id.photo_sex_btn);
        Activity sex = tab.getLocalActivityManager().getCurrentActivity();
        Photo picture = (Photo) grid(sex).getAdapter().getItem(3);
        Intent intent = tap(grid(sex), 3);
        assertEquals(260, intent.getIntExtra("key_page", 0));
        ShowPagerViewImageTwoActivity viewer = open(ShowPagerViewImageTwoActivity.class, intent);
        assertEquals(String.valueOf(picture.getGoodNum()), text(viewer, R.id.control_good_tip_tv));
        assertEquals(String.valueOf(picture.getBadNum()), text(viewer, R.id.control_bad_tip_tv));

        // In this viewer the down vote counts; the actions sent are 2 (down), 3 (favourite) and 4
        // (unfavourite), in that order.
        click(viewer, R.id.control_bad_tip_tv);
        assertEquals(String.valueOf(picture.getBadNum() + 1), text(viewer, R.id.control_bad_tip_tv));
        click(viewer, R.id.control_favorite_iv);
        // The stored favourite takes picType 1 from the sex grid.
        assertEquals(1, PhotoManager.getInstance(viewer).loadPage(0).get(0).getPicType());
        click(viewer, R.id.control_favorite_iv);
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(PhotoManager.getInstance(viewer).loadPage(0).isEmpty());
        assertEquals("2", actions().get(0).get("actiontype"));
        assertEquals("3", actions().get(1).get("actiontype"));
        assertEquals("4", actions().get(2).get("actiontype"));
    }

    @Test
    public void favouritesPageByEightNewestFirstAndOpenTheZoomableBigPhoto() {
        // Ten favourites, ids 2030..2039, are stored before the tab opens, so the favourites grid
        // reads them from PhotoManager.
        PhotoManager photos = PhotoManager.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 10; i++) {
            Photo p = new Photo();
            p.setPhotoId(2030 + i);
            p.setSmallImage(server.getUrl() + "/img/f" + i + "_120x120.jpg");
            p.setBigImage(server.getUrl() + "/img/f" + i + "_360x360.jpg");
            p.setFavoriteFlag(true);
            p.setPicType(2);
            photos.savePhoto(p);
        }
        WomanPhotoActivity tab = openTab();
        click(tab, R.id.photo_fav_btn);
        GridView grid = (GridView) tab.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lovely_show_gv);
        // Newest first in pages of eight: the first page runs from 2039 down to 2032, and the
        // count of 10 shows the second page was loaded as well.
        assertEquals(2039, ((Photo) grid.getAdapter().getItem(0)).getPhotoId());
        assertEquals(2032, ((Photo) grid.getAdapter().getItem(7)).getPhotoId());
        assertEquals(10, grid.getAdapter().getCount()); // the second page came in as the grid neared its end

        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(261, intent.getIntExtra("key_page", 0));
        ShowBigPhotoActivity big = open(ShowBigPhotoActivity.class, intent);
        TouchImageView image = (TouchImageView) big.findViewById(R.id.show_big_photo_zoom_miv);
        settleUntil(() -> shown(big, R.id.title_right_iv));
        assertTrue(shown(big, R.id.title_right_iv));
        assertNotNull(image.getDrawable());
        // Two down/up pairs 150 ms apart at the same point form a double tap, which zooms the
        // image to 2×.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t + i * 150, t + i * 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(t + i * 150, t + i * 150 + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        assertEquals(2f, image.getCurrentZoom(), 0.01f);

        // Unfavouriting in the big viewer sends actiontype 4 as this device's first action and
        // deletes the record, id 2039.
        click(big, R.id.control_favorite_iv);
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("4", actions().get(0).get("actiontype"));
        assertFalse(photos.exists(2039));
        // Pausing and resuming the tab reloads favourites: 9 remain, newest 2038 first.
        host.pause().resume();
        TestHost.settle();
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(2038, ((Photo) grid.getAdapter().getItem(0)).getPhotoId());
    }

    /** Under the start command's graphics, as pictures read from files meet them there. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stillPictureAndGifLoadWithCaptionAndSave() {
        // SettingActivity serves only as the Context for ImageClickListener; a plain View carries
        // the listener.
        Activity from = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View tapped = new View(from);
        // The listener takes the image URL, a caption and the width and height; here the .jpg URL
        // opened ShowImageActivity and the .gif URL opened GifActivity.
        tapped.setOnClickListener(new ImageClickListener(from, server.getUrl() + "/img/w7_240x160.jpg", "一张图的说明",
                new int[] {240, 160}));
        tapped.performClick();
        ShowImageActivity still = open(ShowImageActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        settleUntil(() -> shown(still, R.id.title_right_iv));
        assertTrue(TestHost.texts(still.getWindow().getDecorView()).contains("一张图的说明"));
        assertNotNull(((ImageView) still.findViewById(R.id.touchimaegview)).getDrawable());
        // When loading ends, the progress layout is gone and the bar stands at 100.
        assertEquals(View.GONE, still.findViewById(R.id.show_big_photo_progress_layout).getVisibility());
        assertEquals(100, ((ProgressBar) still.findViewById(R.id.show_big_photo_pb)).getProgress());
        click(still, R.id.title_right_iv);
        assertEquals("图片成功保存到相册", ShadowToast.getTextOfLatestToast());

        tapped.setOnClickListener(new ImageClickListener(from, server.getUrl() + "/img/w8_200x150.gif", "动图",
                new int[] {200, 150}));
        tapped.performClick();
        GifActivity gif = open(GifActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        settleUntil(() -> shown(gif, R.id.title_right_iv));
        assertTrue(shown(gif, R.id.title_right_iv));
        assertNotNull(((ImageView) gif.findViewById(R.id.gifDetailview)).getDrawable());
        click(gif, R.id.title_right_iv);
        assertEquals("图片成功保存到相册", ShadowToast.getTextOfLatestToast());
        // Saving the same GIF a second time only toasts and writes nothing, so the album holds two
        // files: the still picture and the GIF.
        click(gif, R.id.title_right_iv);
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(2, album().list().length);
        assertTrue(album().list()[0].endsWith(".gif") || album().list()[1].endsWith(".gif"));
    }

    @Test
    public void settingsShowsImageCacheSizeAndClearsIt() {
        openTab();
        // The ImageLoader disk cache that the tab's thumbnails fill; the wait makes sure it holds
        // at least one file before settings reads its size.
        File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
        settleUntil(() -> cache.list().length > 0);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String size = text(settings, R.id.setting_cache_size_text);
        // The size text ends in kb or M; after clearing it reads 0b.
        assertTrue(size, size.endsWith("kb") || size.endsWith("M"));
        settings.findViewById(R.id.setting_cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        assertEquals("0b", text(settings, R.id.setting_cache_size_text));
    }

    @Test
    public void failedFirstPageIsAskedForAgainWhenTheTabComesBack() throws Exception {
        // Binding port 0 takes a free port, and closing it right away leaves an address that
        // refuses connections, so the first page request fails.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        System.setProperty(com.cw.app.util.AppConfig.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        // The failed load leaves the grid empty.
        StaggeredGridView grid = grid(openTab().getLocalActivityManager().getCurrentActivity());
        assertEquals(0, grid.getAdapter().getCount());
        // Called again before the tab comes back, after which the first page loads.
        TestHost.server();
        // Resuming the tab asks again for page 0. The failed attempt never reached the server, so
        // this device's first recorded 100003 request is that page 0.
        host.pause().resume();
        TestHost.settle();
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("0", requests(100003).get(0).get("page"));
    }
}
