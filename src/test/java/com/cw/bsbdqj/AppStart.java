package com.cw.bsbdqj;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cw.app.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app in Robolectric against the stand-in server, from the
 * launcher activity on, following the activities the app starts, and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int shots;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty(AppConfig.SERVER_PROPERTY, server.getUrl());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0);
            launch.setClassName(launch.getPackage(), found.get(0).activityInfo.name);
            Activity activity = null;
            for (Intent next = launch; next != null && shots < 8; ) {
                activity = open(next);
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null && activity.getLocalClassName().endsWith("LeadActivity")) {
                    next = userLeavesGuide(activity);
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Starts the activity as the system would, lets its work and timers run, and shows it. */
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        show(activity);
        return activity;
    }

    /** What a person does on the last guide page: swipes to it and taps its button. */
    private Intent userLeavesGuide(Activity lead) throws Exception {
        View pager = find(lead.getWindow().getDecorView(), android.support.v4.view.ViewPager.class);
        ((android.support.v4.view.ViewPager) pager).setCurrentItem(2);
        settle();
        show(lead);
        View button = lead.findViewById(com.cw.resources.R.id.Lead_Btn_ID);
        List<View> buttons = new ArrayList<View>();
        collect(lead.getWindow().getDecorView(), buttons);
        for (View v : buttons) {
            if (v.getId() == com.cw.resources.R.id.Lead_Btn_ID && v.isShown()) {
                button = v;
            }
        }
        button.performClick();
        settle();
        return shadowOf(lead).getNextStartedActivity();
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<View> views = new ArrayList<View>();
        collect(root, views);
        StringBuilder texts = new StringBuilder();
        for (View v : views) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                texts.append(" [").append(((TextView) v).getText()).append(']');
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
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
