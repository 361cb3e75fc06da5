/*
 * Robolectric tests for the three guide pages and the deterrence-scene screen. The guide tests
 * build each page activity and step a paused choreographer frame by frame so the view animations
 * run. They then send synthetic horizontal swipes and check which activity is started and whether
 * the page finishes. The scene tests reach the scene screen from MainActivity and record every
 * MediaPlayer created through a ShadowMediaPlayer listener, which shows which clip plays and when
 * it is stopped or released. setUp must install these hooks before any activity is built, so that
 * no player is missed.
 */
package com.lanronor.safewomen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanronor.safewomen.activity.LoginActivity;
import com.lanronor.safewomen.activity.PageOneActivity;
import com.lanronor.safewomen.activity.PageThreeActivity;
import com.lanronor.safewomen.activity.PageTwoActivity;
import com.lanronor.safewomen.activity.SelectSceneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideAndScenesTest {

    /**
     * Filled by the create listener in creation order, so the last element is always the newest
     * player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        ShadowChoreographer.setPaused(true); // looping hint animations: frames only as time is idled
        app = RuntimeEnvironment.getApplication();
        // Every data source reports a 1000 ms duration and a preparation delay of 0, so the shadow
        // players can prepare and start without error.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due in that time;
        // idle(0) runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets view animations run: one frame (16 ms) per step, as the paused choreographer draws. */
    private static void frames(long ms) {
        // Steps of 16 ms, not one jump, so each frame is handled at its own time. For example,
        // frames(9000) makes 563 steps and 9008 ms in all, because 562 steps reach only 8992.
        for (long t = 0; t < ms; t += 16) {
            idle(16);
        }
    }

    private static void swipe(Activity activity, float fromX, float fromY, float toX, float toY) {
        // The down and up events share a start time, and the up is stamped 200 ms later at the end
        // point, with no move events in between.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, toY, 0));
        // Runs whatever the touch handling posted to the main looper before the caller checks for
        // started intents.
        idle(0);
    }

    private static Intent next(Activity activity) {
        // Pops the oldest unread started intent, so each call uses up one; null means nothing more
        // was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    // ---------- guide pages ----------

    @Test
    public void guidePagesAnimateAndSwipeLeftToLoginAndRightBack() {
        PageOneActivity one = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        // The background's scale animation is already attached right after setup, before any frame
        // has run.
        assertTrue(((ImageView) one.findViewById(R.id.img_bg)).getAnimation() instanceof ScaleAnimation);
        View shield = one.findViewById(R.id.img_shied);
        assertEquals(View.INVISIBLE, shield.getVisibility());
        frames(9000); // people bob down/up twice (8 s), shake left/right, then the shield shows
        assertEquals(View.VISIBLE, shield.getVisibility());

        // A leftward drag of 400 px moves forward. Pages one and two stay open under the next
        // page, while page three finishes after opening login.
        swipe(one, 700, 800, 300, 800);
        Intent toTwo = next(one);
        assertEquals(PageTwoActivity.class.getName(), target(toTwo));
        assertFalse(one.isFinishing());

        PageTwoActivity two = Robolectric.buildActivity(PageTwoActivity.class, toTwo).setup().get();
        swipe(two, 700, 800, 300, 800);
        Intent toThree = next(two);
        assertEquals(PageThreeActivity.class.getName(), target(toThree));
        assertFalse(two.isFinishing());

        PageThreeActivity three = Robolectric.buildActivity(PageThreeActivity.class, toThree).setup().get();
        swipe(three, 700, 800, 300, 800);
        assertEquals(LoginActivity.class.getName(), target(next(three)));
        assertTrue(three.isFinishing());

        // swipe right: back one page
        PageThreeActivity again = Robolectric.buildActivity(PageThreeActivity.class, toThree).setup().get();
        // A rightward drag on a later page finishes it, which goes back one page, and starts
        // nothing.
        swipe(again, 300, 800, 700, 800);
        assertTrue(again.isFinishing());
        assertNull(next(again));
        swipe(two, 300, 800, 700, 800);
        assertTrue(two.isFinishing());
        assertNull(next(two));
    }

    @Test
    public void guideIgnoresShortAndVerticalSwipesAndRunsPageAnimationsToTheEnd() {
        PageOneActivity one = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        // The 400 px drags in the other test do count, so the horizontal distance must be greater
        // than 150 px.
        swipe(one, 450, 800, 300, 800);      // exactly 150 px: not a swipe
        swipe(one, 500, 900, 500, 200);      // upward drag
        swipe(one, 300, 800, 700, 800);      // right on the first page: nowhere to go back to
        assertNull(next(one));
        assertFalse(one.isFinishing());
        // On the first page, only the back key closes the guide.
        one.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(one.isFinishing());

        PageTwoActivity two = Robolectric.buildActivity(PageTwoActivity.class).setup().get();
        ImageView phone = two.findViewById(R.id.img_clothes_phone);
        View circle = two.findViewById(R.id.img_circle);
        // Drags of exactly 150 px in both directions on page two are ignored as well.
        swipe(two, 300, 800, 450, 800);
        swipe(two, 450, 800, 300, 800);
        assertNull(next(two));
        assertFalse(two.isFinishing());
        frames(4500); // phone rises (2 s), turns "ok", circle grows and fades (2 s) then goes
        // getCreatedFromResId shows which drawable the image holds now, which proves the image was
        // swapped to the ok picture.
        assertEquals(R.mipmap.clothes_phone_ok, shadowOf(phone.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, circle.getVisibility());

        PageThreeActivity three = Robolectric.buildActivity(PageThreeActivity.class).setup().get();
        View supermanText = three.findViewById(R.id.img_superman_text);
        // isShown is false while the view or any parent is hidden; after the animations, the
        // view's own visibility becomes VISIBLE.
        assertFalse(supermanText.isShown());
        frames(9000); // father, father1, skate, mother, superman: 5 x 1.5 s, then the last text
        assertEquals(View.VISIBLE, three.findViewById(R.id.img_father_text).getVisibility());
        assertEquals(View.VISIBLE, three.findViewById(R.id.img_mother_text).getVisibility());
        assertEquals(View.VISIBLE, supermanText.getVisibility());
        // Page three ignores a 150 px drag too, and stays open.
        swipe(three, 450, 800, 300, 800);
        assertNull(next(three));
        assertFalse(three.isFinishing());
    }

    // ---------- deterrence scenes ----------

    private ActivityController<SelectSceneActivity> openScenesFromHome() {
        // Waits until no ProgressDialog among all the dialogs shown is still showing, so home's
        // requests have finished before the click.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.waitFor(() -> ShadowDialog.getShownDialogs().stream() // its requests are answered
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        home.findViewById(R.id.img_intimidate).performClick();
        Intent intent = next(home);
        assertEquals(SelectSceneActivity.class.getName(), target(intent));
        // Returns the controller rather than the activity, so that tests can drive pause, stop and
        // destroy and then check the cleanup.
        return Robolectric.buildActivity(SelectSceneActivity.class, intent).setup();
    }

    private static int bubble(Activity activity, int id) {
        // Reads the resource that the bubble's background was built from, which tells a marked
        // bubble from an unmarked one.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * All nine scene bubbles. Checking each of them catches a bubble left marked by an earlier
     * pick.
     */
    private static final int[] BUBBLES = {R.id.all_father, R.id.all_mother, R.id.all_boy_friend,
            R.id.all_home, R.id.all_company, R.id.all_car, R.id.all_wc, R.id.all_metro, R.id.all_transit};

    private static void assertOnlyMarked(Activity activity, int marked) {
        for (int id : BUBBLES) {
            assertEquals(id == marked ? R.mipmap.bubble_click : R.mipmap.bubble_no_click, bubble(activity, id));
        }
    }

    private static MediaPlayer last(List<MediaPlayer> players) {
        return players.get(players.size() - 1);
    }

    private PopupWindow popup() {
        // The newest popup window the app has shown. Each pick shows a new popup, so earlier
        // references keep pointing at the older window.
        return shadowOf(app).getLatestPopupWindow();
    }

    private static String title(PopupWindow popup) {
        return ((TextView) popup.getContentView().findViewById(R.id.pop_title)).getText().toString();
    }

    @Test
    public void sceneCallPlaysClipShowsCallerHangsUpAndCallPoliceOffers110AndSms() {
        ActivityController<SelectSceneActivity> controller = openScenesFromHome();
        SelectSceneActivity scenes = controller.get();
        assertEquals(1, players.size()); // the father clip, ready but silent
        assertFalse(players.get(0).isPlaying());

        // Each pick marks only its own bubble, creates a new player for its clip, starts it, and
        // shows a popup titled with the scene.
        scenes.findViewById(R.id.all_mother).performClick();
        assertOnlyMarked(scenes, R.id.all_mother);
        MediaPlayer mother = last(players);
        assertEquals(R.raw.mother, shadowOf(mother).getSourceResId());
        assertTrue(mother.isPlaying());
        PopupWindow first = popup();
        assertTrue(first.isShowing());
        assertEquals("妈妈", title(first));
        assertEquals("妈妈", ((TextView) first.getContentView().findViewById(R.id.pop_content)).getText().toString());

        // Picking another scene while a call is showing closes the old popup and stops the old
        // clip before the new clip plays.
        scenes.findViewById(R.id.all_car).performClick();
        assertOnlyMarked(scenes, R.id.all_car);
        PopupWindow second = popup();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals("车内", title(second));
        MediaPlayer car = last(players);
        assertEquals(R.raw.car, shadowOf(car).getSourceResId());
        assertTrue(car.isPlaying());
        assertFalse(mother.isPlaying());

        // Hanging up stops the player without releasing it (STOPPED, not END) and closes the
        // popup.
        second.getContentView().findViewById(R.id.call_hang_up).performClick();
        assertFalse(car.isPlaying());
        assertEquals(State.STOPPED, shadowOf(car).getState());
        assertFalse(second.isShowing());

        // Granted before the tap, so the phone choice starts ACTION_CALL directly instead of the
        // settings page.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        scenes.findViewById(R.id.al_select_scene_call_police).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_screen_phone).performClick();
        Intent call = next(scenes);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:110", call.getDataString());
        // The dialog can be opened again after a choice; the message choice starts an SMS view
        // intent with a fixed number and body.
        scenes.findViewById(R.id.al_select_scene_call_police).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_screen_message).performClick();
        Intent sms = next(scenes);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:12110", sms.getDataString());
        assertEquals("求助", sms.getStringExtra("sms_body"));

        // Destroying the screen releases the last player, and END is the state a MediaPlayer
        // reaches after release.
        controller.pause().stop().destroy();
        assertEquals(State.END, shadowOf(car).getState());
    }

    @Test
    public void sceneEdgeCasesPermissionCancelRepickAndLeaving() {
        ActivityController<SelectSceneActivity> first = openScenesFromHome();
        MediaPlayer father = last(players);
        // call police without the phone permission: a toast and the app's settings page, no call
        View police = first.get().findViewById(R.id.al_select_scene_call_police);
        // Without CALL_PHONE, the phone choice shows a toast and opens this app's details page in
        // Settings instead of calling.
        police.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_screen_phone).performClick();
        assertEquals("请给予闪护电话权限", ShadowToast.getTextOfLatestToast());
        Intent settings = next(first.get());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Only the settings intent was started, and no call intent follows it.
        assertNull(next(first.get()));
        // cancel starts nothing and closes the dialog
        police.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_screen_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next(first.get()));
        // leaving before any pick releases the silent father player
        first.pause().stop().destroy();
        // The father player created when the screen opened reaches END without ever having been
        // started.
        assertEquals(State.END, shadowOf(father).getState());

        ActivityController<SelectSceneActivity> controller = openScenesFromHome();
        SelectSceneActivity scenes = controller.get();
        scenes.findViewById(R.id.all_wc).performClick();
        // Hangs up the night-walk call so that the next pick of the same scene starts from a
        // stopped player.
        popup().getContentView().findViewById(R.id.call_hang_up).performClick();
        MediaPlayer hungUp = last(players);
        // the same scene again after hanging up rings again with a fresh player
        scenes.findViewById(R.id.all_wc).performClick();
        MediaPlayer night = last(players);
        // A hung-up player is never reused: picking the same scene again builds a new player and
        // starts it.
        assertNotSame(hungUp, night);
        assertEquals(R.raw.night, shadowOf(night).getSourceResId());
        assertTrue(night.isPlaying());
        assertOnlyMarked(scenes, R.id.all_wc);
        PopupWindow call = popup();
        assertEquals("夜路", title(call));
        // leaving during the call closes the popup and stops and releases the clip
        controller.pause().stop().destroy();
        // Destroying the screen mid-call closes the popup and releases the clip in the same step.
        assertFalse(call.isShowing());
        assertEquals(State.END, shadowOf(night).getState());
    }
}
