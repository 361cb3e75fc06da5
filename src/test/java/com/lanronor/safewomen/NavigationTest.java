/*
 * Robolectric tests for the navigation screen that a helper reaches from an emergency link: the
 * route, the call buttons, the voice clips and the contacts popup. setUp reuses MessagesTest.setUp
 * and records every media source the shadow player is asked about. It then builds the person in
 * need with two contacts, one emergency and one clip, and finally signs in a new helper whose own
 * fix is saved. open() follows the link through WebUtils as the message list would and waits until
 * the route and the contacts have loaded. tearDown ends the controller that open() keeps. The last
 * test drives PopVoiceAdapter alone.
 */
package com.lanronor.safewomen;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.google.gson.Gson;
import com.lanronor.safewomen.activity.NavigationActivity;
import com.lanronor.safewomen.adapter.PopVoiceAdapter;
import com.lanronor.safewomen.base.BaseModel;
import com.lanronor.safewomen.model.bean.NavigationBean;
import com.lanronor.safewomen.model.bean.StartEmergencyBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.utils.LocationUtils;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;
import com.lanronor.safewomen.utils.WebUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.*;

import static com.lanronor.safewomen.MessagesTest.map;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Data sources the shadow MediaPlayer was asked to describe, in order, so a test can check
     * which clip was loaded.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * Kept so tearDown can pause, stop and destroy the screen from open(); null when a test never
     * opened one.
     */
    private ActivityController<NavigationActivity> controller;
    /**
     * The number of the person in need; clip signs in as her to change the emergency.
     */
    private String owner;
    private String help;

    @Before
    public void setUp() throws Exception {
        // Reuses MessagesTest's setup for the Harness reset and the application.
        new MessagesTest().setUp();
        // Every clip reports 10000 ms long with a 500 ms preparation delay, so playback begins
        // only after the looper advances 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(10000, 500);
        });
        // the person in need: at 31.23,121.47 with two contacts and one clip
        SharedPreferencesUtil.getInstance().saveLatitude("31.23");
        SharedPreferencesUtil.getInstance().saveLongitude("121.47");
        owner = MessagesTest.fresh();
        Harness.login(owner);
        for (String[] c : new String[][]{{"妈妈", "13900000001"}, {"小丽", "13900000002"}}) {
            BaseModel b = Harness.call(s -> RetrofitManager.getmInstance().addContacts(s, map("name", c[0], "phone", c[1])));
        }
        // The emergency opens at her saved 31.23,121.47, which becomes the route's destination.
        help = MessagesTest.startEmergency();
        // clip leaves the owner signed in, so the helper's login has to come after it.
        clip("files/one.amr");
        // the helper's own saved fix
        SharedPreferencesUtil.getInstance().saveLatitude("31.2");
        SharedPreferencesUtil.getInstance().saveLongitude("121.4");
        // The helper is a new user, so the route runs from 31.2,121.4 to 31.23,121.47.
        Harness.login(MessagesTest.fresh());
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Signs in as the owner and sets voice_url with notice and is_safe both 0. It leaves the
     * session on the owner, and later calls run as her until someone signs in again.
     */
    private void clip(String url) {
        Harness.login(owner);
        StartEmergencyBean b = Harness.call(s -> RetrofitManager.getmInstance().updateEmergency(s,
                map("id", help, "voice_url", url, "notice", "0", "is_safe", "0")));
    }

    /** Opens the emergency's link as the messages list does and starts the screen it asks for. */
    private NavigationActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebUtils.getInstance().getyiHuBangUrl(Harness.server().root() + "?a=emergency&id=" + help, from);
        Harness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // The intent that WebUtils started is used to build the real navigation screen.
        controller = Robolectric.buildActivity(NavigationActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        // the route is drawn and the contacts request has answered
        Harness.waitFor(() -> controller.get().findViewById(R.id.tv_get_into).getVisibility() == View.VISIBLE
                && !ShadowDialog.getLatestDialog().isShowing());
        return controller.get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a call button and returns the tel: uri of the ACTION_CALL intent it started; with no
     * intent started it throws NullPointerException.
     */
    private static String dialled(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().toString();
    }

    /**
     * Idles first so a popup posted to the looper is shown, then returns the application's latest
     * popup.
     */
    private static PopupWindow popup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Returns the resource id the row image's drawable was created from, so icon swaps can be
     * compared with R.mipmap ids.
     */
    private static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void navigateCallListenAndReachContacts() throws Exception {
        NavigationActivity activity = open();
        View screen = activity.findViewById(android.R.id.content);
        // The route is read from the AMapNavi singleton; its first coordinate is the helper and
        // its second the person in need.
        AMapNaviPath path = AMapNavi.getInstance(activity).getNaviPath();
        NaviLatLng from = path.getCoordList().get(0), to = path.getCoordList().get(1);
        assertEquals("31.2,121.4 -> 31.23,121.47", from.getLatitude() + "," + from.getLongitude()
                + " -> " + to.getLatitude() + "," + to.getLongitude());

        // Starting navigation shows the guidance bar and hides the image bar.
        activity.findViewById(R.id.arl_one_navigation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE + "," + View.GONE, activity.findViewById(R.id.arl_head_top).getVisibility()
                + "," + activity.findViewById(R.id.arl_img_top).getVisibility());
        // The distance text is the first step's length followed by a fixed suffix.
        assertEquals(path.getStepLength(0) + "米后", text(screen, R.id.tv_rice));
        assertEquals("目的地", text(screen, R.id.tv_road_name));

        // The call buttons dial only when CALL_PHONE is held; the next test covers the refusal.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals("tel:110", dialled(activity, R.id.img_call_1101));
        assertEquals("tel:110", dialled(activity, R.id.img_call_1102));
        assertEquals("tel:" + owner, dialled(activity, R.id.img_call_he));

        // refresh: a clip sent meanwhile is fetched, and navigation goes on along a route planned
        // again to where the person in need has moved (her phone's location report)
        clip("files/two.amr");
        // Ties the LocationUtils report below to the emergency, as on the phone of the person in
        // need.
        SharedPreferencesUtil.getInstance().setHelp(help);
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(31.25);
        moved.setLongitude(121.5);
        // The moved position goes through LocationUtils directly, and the wait confirms the server
        // stored 31.25.
        new LocationUtils(activity).onLocationChanged(new AMapLocation(moved));
        Harness.waitFor(() -> "31.25".equals(MessagesTest.info(help).getLast_lat()));
        // The helper's own position is written back, so the replanned route starts from 31.2,121.4
        // again.
        SharedPreferencesUtil.getInstance().saveLatitude("31.2");
        SharedPreferencesUtil.getInstance().saveLongitude("121.4");
        ((TextView) activity.findViewById(R.id.tv_rice)).setText("");
        activity.findViewById(R.id.img_refresh).performClick();
        Harness.waitFor(() -> !text(screen, R.id.tv_rice).isEmpty());
        to = AMapNavi.getInstance(activity).getNaviPath().getCoordList().get(1);
        assertEquals("31.25,121.5", to.getLatitude() + "," + to.getLongitude());

        activity.findViewById(R.id.img_voice_play1).performClick();
        PopupWindow pop = popup();
        RecyclerView voices = pop.getContentView().findViewById(R.id.pop_voice_recycler);
        // Both clips are listed, and row 1 is the clip sent during the refresh.
        assertEquals(2, voices.getAdapter().getItemCount());
        View row = voices.getChildAt(1);
        assertTrue(text(row, R.id.tv_name).matches("\\d\\d:\\d\\d:\\d\\d"));
        // The clock must not move during the click, because the player prepares asynchronously and
        // starts only after 500 ms of looper time.
        long clicked = SystemClock.uptimeMillis();
        row.findViewById(R.id.img_voice_strip).performClick();
        assertEquals(DataSource.toDataSource(Harness.server().root() + "files/two.amr"), played.get(0));
        assertEquals(clicked, SystemClock.uptimeMillis()); // the clip loads without holding the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // HomeTest.field reads the adapter's private mediaPlayer.
        assertTrue(((MediaPlayer) HomeTest.field(voices.getAdapter(), "mediaPlayer")).isPlaying());
        assertEquals(R.mipmap.voice_strip_one, image(row, R.id.img_voice_strip));
        // Pressing the play button again closes the popup, and a further second later the row
        // shows the idle icon.
        activity.findViewById(R.id.img_voice_play1).performClick();
        assertFalse(pop.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(R.mipmap.voice_strip, image(row, R.id.img_voice_strip));

        activity.findViewById(R.id.img_help_call).performClick();
        RecyclerView contacts = popup().getContentView().findViewById(R.id.pop_recycler);
        assertEquals("妈妈", text(contacts.getChildAt(0), R.id.tv_name));
        // The second row's button dials the second contact.
        contacts.getChildAt(1).findViewById(R.id.img_contact).performClick();
        assertEquals("tel:13900000002", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void callsWithoutPermissionAskForIt() {
        NavigationActivity activity = open();
        // Without CALL_PHONE the call button shows a toast and opens the app's settings page
        // instead of dialling.
        activity.findViewById(R.id.img_call_he).performClick();
        assertEquals("请给予闪护电话权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aReusedVoiceRowShowsTheRedSpotOnlyForAClipListenedTo() {
        // Two clips parsed by Gson from lenient JSON, the first with listened 1 and the second
        // with listened 0.
        List<NavigationBean.EmergencyVoicesBean> clips = Arrays.asList(new Gson().fromJson(
                "[{add_time:'1700000000',listened:'1'},{add_time:'1700000060',listened:'0'}]",
                NavigationBean.EmergencyVoicesBean[].class));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopVoiceAdapter adapter = new PopVoiceAdapter(activity, clips);
        // One holder is bound twice, so the second binding must set the red spot's visibility
        // itself rather than keep it from the first.
        PopVoiceAdapter.PopVoiceViewHolder row = adapter.createViewHolder(new RecyclerView(activity), 0);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.img_red_spot).getVisibility());
        adapter.bindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.img_red_spot).getVisibility());
    }
}
