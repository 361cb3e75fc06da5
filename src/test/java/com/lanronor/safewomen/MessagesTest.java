/*
 * Robolectric tests that drive location reporting, the message list, link handling and the web
 * page against the test server reached through Harness. Each test signs in a fresh number and
 * creates emergencies through RetrofitManager calls. It then acts on real activities and checks
 * prefs, toasts, started intents and the server state that info reads back. NavigationTest shares
 * the static helpers fresh, map, startEmergency and info, and also calls setUp directly. setUp
 * must run before any helper because it resets Harness. After each simulated event the test idles
 * the main looper, which is what lets the app's queued callbacks run.
 */
package com.lanronor.safewomen;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanronor.safewomen.activity.MessageActivity;
import com.lanronor.safewomen.activity.NavigationActivity;
import com.lanronor.safewomen.activity.WebViewActivity;
import com.lanronor.safewomen.base.BaseApplication;
import com.lanronor.safewomen.base.BaseModel;
import com.lanronor.safewomen.model.bean.NavigationBean;
import com.lanronor.safewomen.model.bean.StartEmergencyBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.utils.ActivityManager;
import com.lanronor.safewomen.utils.PushSafeWomenReceiver;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;
import com.lanronor.safewomen.utils.WebUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Location reports, messages, links (WebUtils, push receiver) and the web page. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Seeded from the clock so separate runs rarely repeat a number: millis modulo 100000000 times
     * 10 stays at or below 999999990, and each fresh() takes the next value.
     */
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() % 100000000L * 10);

    /** The app as started on a phone where location was granted earlier. */
    public static class LocatedApp extends BaseApplication {
        @Override
        public void onCreate() {
            // Granted before super.onCreate so the base start-up code already finds the permission
            // held. Tests that need location select this class with @Config.
            shadowOf(this).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            super.onCreate();
        }
    }

    /**
     * The Robolectric application of the current test, used for system services and for activities
     * started outside any activity.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Harness.reset(); // a new start of the app builds its request envelope anew
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Gives an 11-digit number from 13000000000 up to 19999999999: 13000000000 plus the counter
     * modulo 7000000000, so counter 123456780 gives 13123456780.
     */
    static String fresh() {
        return String.valueOf(13000000000L + NEXT.incrementAndGet() % 7000000000L);
    }

    /**
     * Pairs alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key, a repeated key keeps its later value, and map() gives an empty map.
     */
    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Opens a new emergency for whoever Harness last signed in and returns its id; the request
     * carries no parameters.
     */
    static String startEmergency() {
        StartEmergencyBean b = Harness.call(s -> RetrofitManager.getmInstance().startEmergency(s, map()));
        return b.getId();
    }

    /**
     * Reads the emergency back from the server, where the tests check the last position it holds.
     */
    static NavigationBean.EmergencyInfoBean info(String id) {
        NavigationBean b = Harness.call(s -> RetrofitManager.getmInstance().getEmergencyInfo(s, map("id", id)));
        return b.getEmergency_info();
    }

    /**
     * Feeds one GPS fix to the shadow LocationManager, then idles the main looper so the app's
     * listeners receive it before the test reads prefs.
     */
    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(application = LocatedApp.class)
    public void eachFixIsSavedAndReportedForTheUserAndHerHelp() {
        Harness.login(fresh());
        String help = startEmergency();
        // Stores the emergency id in prefs; the wait below reads back last_lat and last_lng of
        // that same id.
        SharedPreferencesUtil.getInstance().setHelp(help);
        fix(31.2304, 121.4737);
        // The fix is saved as the decimal strings of the doubles, so 31.2304 and 121.4737 come
        // back unchanged.
        assertEquals("31.2304,121.4737", SharedPreferencesUtil.getInstance().getLatitude() + ","
                + SharedPreferencesUtil.getInstance().getLongtude());
        // The report reaches the server asynchronously, so the test waits for a match rather than
        // asserting once.
        Harness.waitFor(() -> "31.2304,121.4737".equals(info(help).getLast_lat() + "," + info(help).getLast_lng()));
        // GPS switched off: the failed fix is neither saved nor reported
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31.2304", SharedPreferencesUtil.getInstance().getLatitude());
        // the user's own place: a new help opens there
        assertEquals("31.2304", info(startEmergency()).getLast_lat());
    }

    @Test
    @Config(application = LocatedApp.class)
    public void laterCallsDoNotPutBackAnOlderFix() {
        // a fix saved on an earlier run is there when the request envelope is built
        SharedPreferencesUtil.getInstance().saveLatitude("30.5");
        SharedPreferencesUtil.getInstance().saveLongitude("120.5");
        // Sign-in happens while the older fix 30.5,120.5 is stored. After fix(31.5, 121.5), the
        // new emergency must open at 31.5, not at 30.5.
        Harness.login(fresh());
        fix(31.5, 121.5);
        assertEquals("31.5", info(startEmergency()).getLast_lat());
    }

    /** Someone who has the receiver among her contacts calls for help n times; ends signed in as the receiver. */
    static String helpMessages(String receiver, int n) {
        // The receiver signs in once on her own before a second fresh user adds her number as a
        // contact.
        Harness.login(receiver);
        Harness.login(fresh());
        BaseModel b = Harness.call(s -> RetrofitManager.getmInstance().addContacts(s, map("name", "小红", "phone", receiver)));
        String last = null;
        // Only the id of the n-th, newest emergency is returned; with n = 11 the first page of ten
        // leaves one message for the next page.
        for (int i = 0; i < n; i++) last = startEmergency();
        // Ends signed in as the receiver, so a message screen built next lists the help calls
        // addressed to her.
        Harness.login(receiver);
        return last;
    }

    /** The screen an intent opens and the emergency it names. */
    static String target(Intent i) {
        // Joins class name and emergency_id so one assertEquals checks both. A missing extra shows
        // as null, and an intent without a component throws NullPointerException.
        return i.getComponent().getClassName() + " " + i.getStringExtra("emergency_id");
    }

    /**
     * Synthesizes a vertical drag down the middle of the view: DOWN at fromY, ten MOVE events 50
     * ms apart at even steps, then UP at 1000 ms. One second of looper time then lets animations
     * and posted callbacks settle. For example, 350 to 20 moves the finger up 33 px per step,
     * which scrolls toward later items, while 20 to 350 pulls down.
     */
    static void swipe(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void messagesLoadByPageRefreshAndOpenTheirLink() throws Exception {
        // Eleven emergencies; the newest id is checked again when the first item's link is
        // followed after the refresh.
        String newest = helpMessages(fresh(), 11);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_message);
        View swipe = activity.findViewById(R.id.swipe_message);
        // Waits for the first network page to bind before any row is read.
        Harness.waitFor(() -> list.getChildCount() > 0);
        // Outer rows are day groups, each a date header plus a nested list of that day's messages.
        View day = list.getChildAt(0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) day.findViewById(R.id.adapter_message_time)).getText().toString());
        RecyclerView items = day.findViewById(R.id.adapter_message_item);
        // The first page holds ten of the eleven messages.
        assertEquals(10, items.getAdapter().getItemCount());
        View first = items.getChildAt(0);
        assertTrue(((TextView) first.findViewById(R.id.message_item_content)).getText().toString().contains("紧急求助"));
        // Each message shows its time of day in HH:mm form, checked by pattern only.
        assertTrue(((TextView) first.findViewById(R.id.message_item_time)).getText().toString().matches("\\d\\d:\\d\\d"));

        // a load-more without network fails; the next one asks for the same page again
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline attempt.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        // Dragging up over the list triggers a load of the next page.
        swipe(swipe, 350, 20);
        Harness.waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(net).setActiveNetworkInfo(online);
        swipe(swipe, 350, 20);
        // After the retry, the remaining message arrives as a second outer row.
        Harness.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Keeps dragging up until the list cannot scroll further, which asks for a page past the
        // last one.
        do swipe(swipe, 350, 20); while (list.canScrollVertically(1));
        Harness.waitFor(() -> "没有更多消息了".equals(ShadowToast.getTextOfLatestToast()));

        // Scrolls back to the top; one more pull-down then starts the SwipeRefreshLayout refresh.
        do swipe(swipe, 20, 350); while (list.canScrollVertically(-1));
        swipe(swipe, 20, 350);
        assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
        // Robolectric draws no frames: the spinner's animation ends as the renderer would end it
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The layout holds two children, the list and the spinner, so 1 - indexOfChild(list) picks
        // whichever of index 0 or 1 is the spinner.
        end.invoke(((ViewGroup) swipe).getChildAt(1 - ((ViewGroup) swipe).indexOfChild(list)));
        // A refresh starts the list over with the first page only, in one outer row.
        Harness.waitFor(() -> list.getAdapter().getItemCount() == 1);

        ((RecyclerView) list.getChildAt(0).findViewById(R.id.adapter_message_item))
                .getChildAt(0).findViewById(R.id.message_item_listen).performClick();
        Harness.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(NavigationActivity.class.getName() + " " + newest, target(shadowOf(activity).getNextStartedActivity()));
    }

    /**
     * Passes a url to WebUtils as a screen would, waits until an activity has been started from
     * the given one, and consumes that intent.
     */
    private Intent open(Activity from, String url) {
        WebUtils.getInstance().getyiHuBangUrl(url, from);
        Harness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The push service hands a payload to the app's receiver, the app's process in the given state. */
    private void push(String payload, int importance) {
        // Fakes the process list so the receiver sees the app's own process at the given
        // importance. The push intent then carries action 10001 and the payload bytes in the
        // platform default charset, and the looper is idled so posted work runs.
        RunningAppProcessInfo p = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        p.importance = importance;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(p));
        new PushSafeWomenReceiver().onReceive(app, new Intent("com.igexin.sdk.action.safewomen")
                .putExtra("action", 10001).putExtra("payload", payload.getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linksOpenNavigationOrTheWebPage() {
        Harness.login(fresh());
        String id = startEmergency();
        // A link to the test server naming this emergency, which WebUtils turns into the
        // navigation screen rather than the web page.
        String link = Harness.server().root() + "?a=emergency&id=" + id;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        Intent nav = open(from, link);
        assertEquals(NavigationActivity.class.getName() + " " + id, target(nav));
        // The emergency data travels in the intent as a JSON string, checked here only for its
        // last_lat key.
        assertTrue(nav.getStringExtra("navigationBean").contains("last_lat"));
        // Every other link opens WebViewActivity. A plain https url passes as is, and the url
        // parameter of the safelady and web schemes is extracted, percent-decoded in the web case.
        for (String[] c : new String[][]{
                {"https://example.org/news?id=3", "https://example.org/news?id=3"},
                {"safelady://web?url=https://example.org/a", "https://example.org/a"},
                {"web://open?url=https%3A%2F%2Fexample.org%2Fb", "https://example.org/b"}}) {
            Intent web = open(from, c[0]);
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(c[1], web.getStringExtra("url"));
        }

        // The payload is lenient JSON with an unquoted url. With the app in front, navigation is
        // started from the application context.
        push("{url:" + link + "}", RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Harness.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(NavigationActivity.class.getName() + " " + id, target(shadowOf(app).getNextStartedActivity()));

        push("{url:https://example.org/c}", RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // No wait here: the idle inside push is enough for a plain web link.
        assertEquals("https://example.org/c", shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        // no url: the app in the background is brought to the front
        push("{title:闪护}", RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkRules() {
        Harness.login(fresh());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // an unknown emergency: the server's refusal is shown and nothing opens
        WebUtils.getInstance().getyiHuBangUrl(Harness.server().root() + "?a=emergency&id=999999", from);
        // The toast only comes after the server answers, so the test waits for any toast before
        // checking its text.
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("求助信息不存在", ShadowToast.getTextOfLatestToast());
        // Neither a tel: link nor an empty string starts anything; the null check below covers all
        // three calls.
        WebUtils.getInstance().getyiHuBangUrl("tel:110", from);
        WebUtils.getInstance().getyiHuBangUrl("", from);
        assertNull(shadowOf(from).getNextStartedActivity());
        // no url while the app is in front: nothing comes up
        push("{title:闪护}", RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void webPageShowsItsUrl() {
        // WebViewActivity loads the url extra, and its back button finishes the screen.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "https://example.org/help");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        assertEquals("https://example.org/help", shadowOf(web).getLastLoadedUrl());
        activity.findViewById(R.id.web_left_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
