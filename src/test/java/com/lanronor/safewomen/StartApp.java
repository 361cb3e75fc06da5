/*
 * Drives one launch end to end. The server address goes into a system property before any activity
 * exists. The splash is set up and the main looper is idled past its delay. The intent the splash
 * then started is resolved by class name and built as a fresh activity, whose decor view is walked
 * by print.
 */
package com.lanronor.safewomen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the app in its host, Robolectric, against the server replacement,
 * passes the 2 s splash and prints the screen that shows with its visible texts. Not a test (its
 * name keeps it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        // Set before the splash is built, so app code that reads safewomen.server during setup
        // already finds it.
        System.setProperty("safewomen.server", server.root());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // 2100 ms is the 2 s splash delay plus 100 ms, so the delayed start has fired before
        // getNextStartedActivity is asked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Activity screen = Robolectric.buildActivity(
                Class.forName(shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName())
                        .asSubclass(Activity.class)).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden group prunes
        // its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped; buttons and edit fields are printed too, since they extend
        // TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
