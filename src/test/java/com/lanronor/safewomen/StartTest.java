/*
 * Checks splash routing by launching the splash twice in one test. The first launch must start the
 * guide, after which SharedPreferencesUtil reports isFirstUse as true. Because preferences persist
 * within the test, the second launch must start the home screen.
 */
package com.lanronor.safewomen;

import android.content.Intent;
import android.os.Looper;

import com.lanronor.safewomen.activity.PageOneActivity;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Harness.server();
    }

    private Intent splash() {
        // Each call builds a new splash, idles 2100 ms so its delayed start fires, and asserts
        // that it finished before returning the intent it started.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsGuideAndLaterStartShowsHome() {
        assertEquals(PageOneActivity.class.getName(), splash().getComponent().getClassName());
        assertTrue(SharedPreferencesUtil.getInstance().isFirstUse());
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
    }
}
