/*
 * Shared helpers for the Robolectric tests. It keeps one StubServer per JVM and points the app at
 * it through a system property. A settle step alternates advancing the main looper's clock with
 * real sleeps, so both background work and the callbacks it posts can finish. A depth-first walk
 * collects the visible, non-empty texts under a view. Tests call server() in setup before any
 * screen loads, and settle() after each action that starts network work or timers.
 */
package com.cw.bsbdqj;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cw.app.util.AppConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server the app is pointed at, and the main looper's clock. */
public final class TestHost {

    /**
     * Lazily created by server() and kept for the life of the JVM, so every test class shares the
     * same server and its recorded requests.
     */
    private static StubServer server;

    private TestHost() {
    }

    /** The stand-in server, started once for the JVM; the app's server setting points at it. */
    public static synchronized StubServer server() throws java.io.IOException {
        if (server == null) {
            // Port 0 lets the server take any free port; the app learns it only through the URL
            // set below.
            server = StubServer.start(0);
        }
        // Set on every call, not only the first, so a test that points the property elsewhere
        // restores the server URL by calling this again.
        System.setProperty(AppConfig.SERVER_PROPERTY, server.getUrl());
        return server;
    }

    /** Lets the app's worker threads answer and the main looper run what they post, timers included. */
    public static void settle() {
        // Twenty rounds advance the main looper 4 seconds of simulated time (20 × 200 ms), so
        // posted delays up to that long run. The 40 ms real sleeps, 800 ms in all, give worker
        // threads wall-clock time to answer. An interrupt is flagged again and the loop carries
        // on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so nothing below it is collected; text views with
        // empty text are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
