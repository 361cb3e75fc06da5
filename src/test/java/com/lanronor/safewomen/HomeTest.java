/*
 * Robolectric tests of MainActivity and of the app-wide handling of volume changes and the back
 * key, plus static helpers that HelpTest reuses. reset is the shared per-test cleanup:
 * Harness.reset, a paused Choreographer, a fixed MediaPlayer length, an empty DataUtil.AppRecord
 * and TwoEventClick's flags forced back to false. user signs in a new mobile on every call, volume
 * sends VOLUME_CHANGED_ACTION broadcasts and waits for their delivery, and swipe and back dispatch
 * input and then drain the main looper. Started screens are read from Robolectric's recorded
 * intents and built by hand when a test needs them running.
 */
package com.lanronor.safewomen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lanronor.safewomen.activity.HelpActivity;
import com.lanronor.safewomen.base.BaseModel;
import com.lanronor.safewomen.activity.LoginActivity;
import com.lanronor.safewomen.activity.SelectSceneActivity;
import com.lanronor.safewomen.activity.UserCenterActivity;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.utils.ActivityManager;
import com.lanronor.safewomen.utils.DataUtil;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;
import com.lanronor.safewomen.utils.TwoEventClick;
import com.lanronor.safewomen.views.NoticeDialogView;
import com.lanronor.safewomen.views.ScreenDialogView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen, volume-key help, double-back exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * A counter mixed into generated mobiles so that two calls within the same 10 ms still differ.
     */
    private static int n;
    private static final SharedPreferencesUtil SP = SharedPreferencesUtil.getInstance();

    /** Clears what lives on between tests: the activity stack, the app's cookies, the usage record. */
    static void reset() throws Exception {
        Harness.reset(); // a new app start: no cookies
        ShadowChoreographer.setPaused(true); // the guide's hints loop for ever: frames only as time is idled
        // Every MediaPlayer data source reports a 1000 ms length and a 0 ms preparation delay, so
        // playback can prepare without a registered file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        DataUtil.AppRecord = "";
        twoSecondsPassed();
    }

    /** TwoEventClick's flags as they are 2 s after a key (its timers run on real time). */
    static void twoSecondsPassed() throws Exception {
        // Sets the private static flags by reflection and nulls the shared instance, so the next
        // key press counts as a first press even if an earlier test's real-time timers are still
        // pending.
        for (String f : new String[]{"isExit", "isUp", "isDown"}) {
            Field field = TwoEventClick.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, false);
        }
        TwoEventClick.twoEventClick = null;
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Pairs arguments as key then value: map("name", "A", "phone", "1") gives {name=A,
        // phone=1}; an odd count fails on the last key with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** A fresh user, signed in, with one urgent contact unless null. */
    static String user(String contact) {
        // Builds "144" plus eight digits taken from the time in hundredths of a second plus the
        // counter, kept modulo 10^8. For example, time/10 = 171234567890 and n = 1 give 34567891,
        // so the mobile is 14434567891.
        String mobile = String.format("144%08d", (System.currentTimeMillis() / 10 + ++n) % 100000000);
        Harness.login(mobile);
        if (contact != null) {
            // The contact gets a fixed phone number; its name is what the home screen later stores
            // as the first contact.
            Harness.<BaseModel>call(s -> RetrofitManager.getmInstance().addContacts(s, map("name", contact, "phone", "13900000000")));
        }
        return mobile;
    }

    static void swipe(Activity a, float x1, float y1, float x2, float y2) {
        // Both events share one down time and the up is stamped 100 ms later at (x2, y2), so the
        // activity sees one fling between the two points; idle() then runs whatever the gesture
        // posted.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void back(Activity a) {
        // Sends a full down and up pair of the back key, then runs whatever it posted.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Explicit intents yield their target class name and implicit ones their action; null
        // means nothing was started. Each call consumes one recorded start.
        return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
    }

    static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity sends requests as it starts; waiting here keeps their answers from landing
        // in the middle of a test.
        settled();
        return main;
    }

    /** Waits until the screens' requests have answered (their progress dialogs are gone). */
    static void settled() {
        // Settled once no ProgressDialog from any screen is still showing.
        Harness.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** The system's volume broadcasts; waits until every receiver has had them. */
    static void volume(int times) {
        AtomicInteger got = new AtomicInteger();
        // The counter listens for the same action, so its count shows when every broadcast has
        // been delivered on the main looper.
        BroadcastReceiver counter = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { got.incrementAndGet(); }
        };
        app().registerReceiver(counter, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        for (int i = 0; i < times; i++) {
            app().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        }
        Harness.waitFor(() -> got.get() == times);
        // Unregistered so that the next call starts a count of its own from zero.
        app().unregisterReceiver(counter);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class; an inherited field
        // throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The recorder HelpActivity started (null when none). */
    static ShadowMediaRecorder recorder(HelpActivity help) throws Exception {
        Object utils = field(help, "audioRecorderUtils");
        // Gives null when HelpActivity has no audioRecorderUtils or that has no mediaRecorder,
        // which the tests read as not recording.
        Object rec = utils == null ? null : field(utils, "mediaRecorder");
        return rec == null ? null : shadowOf((MediaRecorder) rec);
    }

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void homeScreen() {
        user("妈妈");
        // Queues a Splash_View usage entry; with a user signed in it is sent, and the pending
        // AddData empties below.
        DataUtil.appDate("Splash_View");
        MainActivity main = home();
        assertEquals("妈妈", SP.getNumberOne());
        Harness.waitFor(() -> SP.getAddData().equals(""));
        // Notifications are allowed here, so no NoticeDialogView may have been shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof NoticeDialogView);

        View guide = main.findViewById(R.id.all_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Skipping sets all three guide flags at once, unlike img_know in the logged-out test,
        // which sets only Intimi.
        main.findViewById(R.id.tv_skip).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals("1", SP.getMainLeft());
        assertEquals("1", SP.getIntimi());
        assertEquals("1", SP.getUser());

        // An upward swipe opens help, and a left swipe from x 310 to x 10 opens the user centre
        // when signed in.
        swipe(main, 10, 400, 10, 100);
        assertEquals(HelpActivity.class.getName(), next(main));
        swipe(main, 310, 300, 10, 300);
        assertEquals(UserCenterActivity.class.getName(), next(main));
        main.findViewById(R.id.img_intimidate).performClick();
        assertEquals(SelectSceneActivity.class.getName(), next(main));

        // With CALL_PHONE granted, the dialog's phone button places a call to 110 directly, and
        // its message button opens an SMS to 12110 with a body.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.al_intimidate_call_police).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScreenDialogView && dialog.isShowing());
        dialog.findViewById(R.id.dialog_screen_phone).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:110", call.getDataString());
        main.findViewById(R.id.al_intimidate_call_police).performClick();
        dialog.findViewById(R.id.dialog_screen_message).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals("smsto:12110", sms.getDataString());
        assertEquals("求助", sms.getStringExtra("sms_body"));
    }

    @Test
    public void homeWhenLoggedOutWithNotificationsOffAndNoCallPermission() {
        DataUtil.appDate("Splash_View");
        // Notifications off makes the home screen show the notice dialog checked below.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity main = home();
        // both requests are refused: the usage record stays pending, no contact name
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The upload was refused, so the entry stays pending with its leading # and Splash_View_
        // prefix.
        assertTrue(SP.getAddData().startsWith("#Splash_View_"));
        assertEquals("", SP.getNumberOne());

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof NoticeDialogView && notice.isShowing());
        notice.findViewById(R.id.dialog_notice_sure).performClick();
        assertFalse(notice.isShowing());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lanronor.safewomen", settings.getDataString());

        // img_know closes the guide, sets only Intimi and, with no user, goes on to start
        // HelpActivity.
        main.findViewById(R.id.img_know).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.all_guide).getVisibility());
        assertEquals("1", SP.getIntimi());
        assertEquals("", SP.getUser());
        assertEquals(HelpActivity.class.getName(), next(main));
        swipe(main, 310, 300, 10, 300);
        assertEquals(LoginActivity.class.getName(), next(main));

        main.findViewById(R.id.al_intimidate_call_police).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_screen_phone).performClick();
        // Without CALL_PHONE the phone button shows a toast and opens the app's settings screen
        // instead of calling.
        assertEquals("请给予闪护电话权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(main));
    }

    @Test
    public void fourVolumeChangesOpenHelpAndRecord() throws Exception {
        user("妈妈");
        MainActivity main = home();
        main.findViewById(R.id.tv_skip).performClick();
        main.findViewById(R.id.img_intimidate).performClick();
        // SelectSceneActivity is built from main's intent so that it joins the activity stack and
        // can be closed by the volume trigger.
        Activity scene = Robolectric.buildActivity(SelectSceneActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Four changes with the user flag set by tv_skip and a normal audio mode close the scene,
        // keep main, start HelpActivity with type ok and vibrate for 500 ms.
        volume(4);
        assertTrue(scene.isFinishing());
        assertFalse(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ok", intent.getStringExtra("type"));
        assertEquals(500, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Building HelpActivity from that intent starts the emergency and the recording without
        // any tap.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        Harness.waitFor(() -> !SP.getHelp().equals(""));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(help).getState());
    }

    @Test
    public void volumeChangesCountOnlyWithUserFlagInNormalModeAndRecordOnHelpOnTop() throws Exception {
        user(null);
        MainActivity main = home();
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        volume(4); // user flag not set
        // A call-mode round follows the flag-unset round; neither may start anything, as the
        // checks after help opens show.
        audio.setMode(AudioManager.MODE_IN_CALL);
        SP.setUser("1");
        volume(4); // in a call
        audio.setMode(AudioManager.MODE_NORMAL);
        swipe(main, 10, 400, 10, 100);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settled();
        // With help on top, three changes are not enough: nothing records and main starts no
        // screen.
        volume(3);
        assertNull(recorder(help));
        assertNull(shadowOf(main).getNextStartedActivity());

        volume(1); // the fourth: help is on top, so it records there
        Harness.waitFor(() -> !SP.getHelp().equals(""));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(help).getState());
        assertFalse(help.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Clears the press state so the next four changes count from zero; with a recording
        // already running they only show a toast.
        twoSecondsPassed();
        volume(4);
        assertEquals("您正在进行一键求助录音", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondBackWithinTwoSecondsFinishesEveryScreen() throws Exception {
        // Logged out, so no user flag is set yet.
        MainActivity main = home();
        main.findViewById(R.id.img_intimidate).performClick();
        Activity scene = Robolectric.buildActivity(SelectSceneActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        back(main);
        // The first back only warns with a toast and leaves main open.
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(2100); // the app's own timer runs on real time
        // Clears the recorded toast so the next check sees a new one; with the window passed, this
        // back counts as a first press again.
        ShadowToast.reset();
        back(main);
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press within the window finishes main and every screen in ActivityManager,
        // leaving its list empty.
        back(main);
        assertTrue(main.isFinishing());
        assertTrue(scene.isFinishing());
        assertTrue(ActivityManager.mActivitys.isEmpty());

        // volume keys before the closing home screen is gone: no screen is left to open help from
        SP.setUser("1");
        // Even with the user flag set, four changes start nothing from the finishing main screen.
        volume(4);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
