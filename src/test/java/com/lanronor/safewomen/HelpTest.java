/*
 * Robolectric tests of HelpActivity run against the StubServer. Each test signs in a fresh user,
 * or none, through HomeTest's helpers and opens the help screen. It then checks the views, the
 * SharedPreferences values the screen writes, the MediaRecorder it drives and what the server then
 * holds. The 30-second countdown is stepped on Robolectric's paused main-looper clock with idle,
 * while server answers arrive on real threads and are awaited with Harness.waitFor. The emergency
 * id from SharedPreferencesUtil.getHelp is read back through getEmergencyInfo to see which voice
 * clips the server kept.
 */
package com.lanronor.safewomen;

import android.app.Dialog;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanronor.safewomen.activity.HelpActivity;
import com.lanronor.safewomen.activity.LoginActivity;
import com.lanronor.safewomen.base.BaseModel;
import com.lanronor.safewomen.model.bean.InitConfBean;
import com.lanronor.safewomen.model.bean.NavigationBean;
import com.lanronor.safewomen.model.bean.StartEmergencyBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;
import com.lanronor.safewomen.views.MainDialogView;
import com.lanronor.safewomen.views.SafePasswordPopwindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help screen (emergency, voice clip, cancel with the safety code, guide, swipes). */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * The same singleton the app writes; tests both seed flags through it and read back what the
     * screens stored.
     */
    private static final SharedPreferencesUtil SP = SharedPreferencesUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        HomeTest.reset();
    }

    private static void idle(long ms) {
        // Advances only the simulated clock by ms and runs everything that comes due in that
        // window; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(HelpActivity help, int id) {
        return ((TextView) help.findViewById(id)).getText().toString();
    }

    private static int image(ImageView view) {
        // The resource id the drawable was created from, so image checks compare directly with
        // R.mipmap ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void type(SafePasswordPopwindow pad, String digits) {
        int[] keys = {R.id.tv_zero, R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four, R.id.tv_five,
                R.id.tv_six, R.id.tv_seven, R.id.tv_eight, R.id.tv_nine};
        // keys is indexed by digit value, so '7' - '0' = 7 selects R.id.tv_seven; digits must
        // contain only 0 to 9.
        for (char c : digits.toCharArray()) pad.getContentView().findViewById(keys[c - '0']).performClick();
    }

    private static List<NavigationBean.EmergencyVoicesBean> clips(String id) {
        // Fetches the emergency with this id; its voice list shows which clips were uploaded to
        // it.
        NavigationBean info = Harness.call(s -> RetrofitManager.getmInstance().getEmergencyInfo(s, HomeTest.map("id", id)));
        return info.getEmergency_voices();
    }

    @Test
    public void helpStartsEmergencyRecordsAndUploadsClip() throws Exception {
        // The contact's name reappears in the dialog text checked at the end.
        HomeTest.user("妈妈");
        MainActivity main = HomeTest.home();
        // Skipping the home guide stores MainLeft as 1, which is why HelpActivity below opens
        // without its own guide.
        main.findViewById(R.id.tv_skip).performClick();
        // An upward swipe from (10,400) to (10,100) starts HelpActivity; the recorded intent is
        // used to build the running activity.
        HomeTest.swipe(main, 10, 400, 10, 100);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, help.findViewById(R.id.arl_guide).getVisibility());

        help.findViewById(R.id.img_main_help).performClick();
        // The start request runs on a real thread; the stored help id becomes non-empty only once
        // its answer arrives.
        Harness.waitFor(() -> !SP.getHelp().equals(""));
        String id = SP.getHelp();
        assertEquals(View.VISIBLE, help.findViewById(R.id.tv_cancel_help).getVisibility());
        ShadowMediaRecorder mic = HomeTest.recorder(help);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        ImageView line = help.findViewById(R.id.img_main_gray_line);
        idle(100); // the first tick waits for the next frame
        // After the first tick the counter reads 29s and the first bright line shows; 1000 ms more
        // takes it to 28s and the second line.
        assertEquals("29s", text(help, R.id.tv_time_help));
        assertEquals(R.mipmap.bright_line_one, image(line));
        idle(1000);
        assertEquals("28s", text(help, R.id.tv_time_help));
        assertEquals(R.mipmap.bright_line_two, image(line));

        byte[] clip = "#!AMR\nclip of the help call".getBytes(StandardCharsets.UTF_8);
        // Writes known bytes at the path the recorder was given, so the upload's content can be
        // compared at the end.
        Files.write(Paths.get(mic.getOutputPath()), clip); // the microphone's part
        // 29 s more brings the total past 100 + 1000 + 29000 ms, so the countdown ends: recording
        // stops and the clip is uploaded.
        idle(29000);
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MainDialogView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("别慌!妈妈已经收到了你的求助信息",
                ((TextView) dialog.findViewById(R.id.dialog_main_text)).getText().toString());
        assertEquals("求助", text(help, R.id.tv_time_help));
        assertEquals(R.mipmap.main_dark_line, image(line));
        // recorder() gives null once the activity's recorder reference is gone, which marks
        // recording as stopped.
        assertNull(HomeTest.recorder(help));

        List<NavigationBean.EmergencyVoicesBean> voices = clips(id);
        assertEquals(1, voices.size());
        // voice_url is relative to the server root; reading it must give back exactly the bytes
        // written above.
        try (InputStream in = new URL(Harness.server().root() + voices.get(0).getVoice_url()).openStream()) {
            assertArrayEquals(clip, in.readAllBytes());
        }
    }

    @Test
    public void openEmergencyHoldsTheScreenUntilTheSafetyCodeCancelsIt() throws Exception {
        String mobile = HomeTest.user(null);
        // 1357 is the code typed later to cancel; 2468 below is the wrong one.
        Harness.<BaseModel>call(s -> RetrofitManager.getmInstance().setPassword(s, HomeTest.map("security_code", "1357")));
        Harness.login(mobile); // stores the safety code the server holds
        // MainLeft 1 marks the guide as seen, so HelpActivity opens straight to the help button.
        SP.setMainLeft("1");
        // The emergency is opened on the server before the screen exists; HelpActivity must pick
        // it up on start and show its cancel button.
        String open = Harness.<StartEmergencyBean>call(s -> RetrofitManager.getmInstance().startEmergency(s, HomeTest.map())).getId();

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        View cancel = help.findViewById(R.id.tv_cancel_help);
        Harness.waitFor(() -> cancel.getVisibility() == View.VISIBLE);
        // A down swipe, a left swipe and back are all ignored while an emergency is open: the
        // activity neither finishes nor starts another screen.
        HomeTest.swipe(help, 10, 100, 10, 400);
        HomeTest.swipe(help, 310, 300, 10, 300);
        HomeTest.back(help);
        assertFalse(help.isFinishing());
        assertNull(shadowOf(help).getNextStartedActivity());

        cancel.performClick();
        // The code pad is a PopupWindow shown through the application, so the latest popup is
        // taken from there.
        SafePasswordPopwindow pad = (SafePasswordPopwindow) shadowOf(HomeTest.app()).getLatestPopupWindow();
        assertTrue(pad.isShowing());
        // A wrong four-digit code shows an error toast, resets every dot to password_bg and leaves
        // the pad open for another try.
        type(pad, "2468");
        assertEquals("安全码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.password_bg, image(pad.img_password_spot1));
        assertEquals(R.mipmap.password_bg, image(pad.img_password_spot4));
        assertTrue(pad.isShowing());

        // The right code closes the pad and ends the emergency on the server, so the stored id and
        // the open-emergency list both empty.
        type(pad, "1357");
        assertFalse(pad.isShowing());
        Harness.waitFor(() -> cancel.getVisibility() == View.GONE);
        assertEquals("", SP.getHelp());
        InitConfBean conf = Harness.call(s -> RetrofitManager.getmInstance().initConf(s, HomeTest.map()));
        assertTrue(conf.getEmergency().isEmpty());
        assertTrue(clips(open).isEmpty());
        // With the emergency closed, back finishes the screen normally.
        HomeTest.back(help);
        assertTrue(help.isFinishing());
    }

    @Test
    public void guideStepsSwipesAndRefusedEmergencyWhenLoggedOut() {
        // Opened while MainLeft is unset, the guide shows its left step first.
        HelpActivity guide = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.arl_guide).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.main_left).getVisibility());
        guide.findViewById(R.id.img_left_know).performClick();
        assertEquals(View.GONE, guide.findViewById(R.id.main_left).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.main_right).getVisibility());
        assertEquals("1", SP.getMainLeft());
        // With no user signed in, the second step's button opens LoginActivity and closes the
        // guide screen.
        guide.findViewById(R.id.img_right_know).performClick();
        assertEquals(LoginActivity.class.getName(), HomeTest.next(guide));
        assertTrue(guide.isFinishing());

        // A second HelpActivity skips the guide because the left step stored MainLeft 1.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(View.GONE, help.findViewById(R.id.arl_guide).getVisibility());
        help.findViewById(R.id.img_main_help).performClick();
        // Logged out, the start is refused and only a toast answers; no help id is stored and the
        // cancel button stays hidden.
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, help.findViewById(R.id.tv_cancel_help).getVisibility());
        assertEquals("", SP.getHelp());
        // Logged out, a down swipe just closes help with nothing started, while a left swipe opens
        // LoginActivity.
        HomeTest.swipe(help, 10, 100, 10, 400);
        assertTrue(help.isFinishing());
        assertNull(HomeTest.next(help));
        HomeTest.swipe(help, 310, 300, 10, 300);
        assertEquals(LoginActivity.class.getName(), HomeTest.next(help));
    }

    @Test
    public void recordingThatWroteNoClipIsRefusedAndShowsNoDialog() throws Exception {
        HomeTest.user(null);
        SP.setMainLeft("1");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.img_main_help).performClick();
        Harness.waitFor(() -> !SP.getHelp().equals(""));
        String id = SP.getHelp();
        // 30 s covers the whole countdown; nothing was written to the output path, so the upload
        // is refused with an error toast.
        idle(30000);
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传的文件格式错误", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MainDialogView));
        assertTrue(clips(id).isEmpty());
        // The emergency stays open on the screen: no success dialog, no clip, and the cancel
        // button remains.
        assertEquals(View.VISIBLE, help.findViewById(R.id.tv_cancel_help).getVisibility());
    }

    /** The host's microphone, held by another app: the recorder cannot start. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            throw new IllegalStateException("microphone busy");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void recorderThatCannotStartLeavesTheHelpButtonReady() {
        HomeTest.user(null);
        SP.setMainLeft("1");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ImageView button = help.findViewById(R.id.img_main_help);
        button.performClick();
        // The emergency still starts on the server even though the recorder fails.
        Harness.waitFor(() -> !SP.getHelp().equals(""));
        // After the failed start the button is clickable again and shows its idle main_help image.
        assertTrue(button.isClickable());
        assertEquals(R.mipmap.main_help, image(button));
    }
}
