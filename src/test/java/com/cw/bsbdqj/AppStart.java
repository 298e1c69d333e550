/*
 * Runs the app from its launcher activity under Robolectric with native graphics and the shared
 * TestHost server. It follows each activity the started one launches in turn, and when the guide
 * screen starts nothing it swipes to the guide's last page and taps its button. Every screen
 * reached has its texts and any newly shown dialog printed, and is drawn to a PNG under
 * target/screens. The whole walk runs twice, up to twelve screens in total.
 */
package com.cw.bsbdqj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.cw.resources.BSBDQJApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app in Robolectric against the stand-in server, from the
 * launcher activity on, following the activities the app starts, and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = BSBDQJApplication.class)
public class AppStart {

    /**
     * Numbers the saved screens and also stops the walk: once it reaches 12, neither launch opens
     * further screens.
     */
    private int shots;
    /**
     * Holds the last dialog printed, so a dialog that stays showing across several screens is
     * printed only once.
     */
    private Dialog shownDialog;

    @Test
    public void start() throws Exception {
        // The stand-in server runs until the JVM ends.
        TestHost.server();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // The package's first launcher activity is the starting point; the intent is made explicit
        // so open can load its class.
        launch.setClassName(launch.getPackage(), found.get(0).activityInfo.name);
        // The first launch shows the guide; the second goes straight to the main screen.
        for (int run = 1; run <= 2; run++) {
            System.out.println("=== launch " + run);
            // Each launch starts from a copy of the intent and follows getNextStartedActivity
            // until an activity starts nothing or the shot limit is reached.
            for (Intent next = new Intent(launch); next != null && shots < 12; ) {
                Activity activity = open(next);
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null && activity.getLocalClassName().endsWith("LeadActivity")) {
                    next = userLeavesGuide(activity);
                }
            }
        }
    }

    /** Starts the activity as the system would, lets its work and timers run, and shows it. */
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestHost.settle();
        show(activity);
        return activity;
    }

    /** What a person does on the last guide page: swipes to it and taps its button. */
    private Intent userLeavesGuide(Activity lead) throws Exception {
        View pager = find(lead.getWindow().getDecorView(), android.support.v4.view.ViewPager.class);
        ((android.support.v4.view.ViewPager) pager).setCurrentItem(2);
        TestHost.settle();
        show(lead);
        View button = lead.findViewById(com.cw.resources.R.id.Lead_Btn_ID);
        List<View> buttons = new ArrayList<View>();
        collect(lead.getWindow().getDecorView(), buttons);
        // Several views may carry the button's id; the last one that is shown wins, and
        // findViewById's result is kept only when none is shown.
        for (View v : buttons) {
            if (v.getId() == com.cw.resources.R.id.Lead_Btn_ID && v.isShown()) {
                button = v;
            }
        }
        button.performClick();
        TestHost.settle();
        return shadowOf(lead).getNextStartedActivity();
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + TestHost.texts(root));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            System.out.println("   dialog: " + TestHost.texts(dialog.getWindow().getDecorView()));
        }
        // A root that has not been laid out has zero size, so the drawing falls back to 480 by
        // 800.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The first frame lays the lists out; what they post after it shows in the second.
        root.draw(new Canvas(bitmap));
        TestHost.settle();
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are numbered by shot, for example 03-MainFrameActivity.png for the third.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   saved " + file.getPath());
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /**
     * Collects the whole tree in pre-order and returns the first view of the type, or null.
     */
    private static View find(View root, Class<?> type) {
        List<View> views = new ArrayList<View>();
        collect(root, views);
        for (View v : views) {
            if (type.isInstance(v)) {
                return v;
            }
        }
        return null;
    }
}
