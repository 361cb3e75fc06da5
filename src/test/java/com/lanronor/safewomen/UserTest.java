/*
 * Exercises the user center, the profile editor and the brief-information screen under Robolectric
 * against the Harness server, each test logged in under a new mobile number. Helpers seed profiles
 * on the server through RetrofitManager with Harness.call, read them back with getUserInfo, and
 * compare image sizes the server serves with those a screen shows. Screens are built one by one:
 * the intent taken from getNextStartedActivity builds the next screen, and results are handed back
 * with receiveResult, since Robolectric does not carry out these transitions itself.
 * Harness.waitFor covers screen updates that arrive asynchronously.
 */
package com.lanronor.safewomen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanronor.safewomen.activity.BriefInformationActivity;
import com.lanronor.safewomen.activity.MessageActivity;
import com.lanronor.safewomen.activity.SafeActivity;
import com.lanronor.safewomen.activity.SetPasswordActivity;
import com.lanronor.safewomen.activity.UrgentContactsActivity;
import com.lanronor.safewomen.activity.UserCenterActivity;
import com.lanronor.safewomen.activity.UserInfoActivity;
import com.lanronor.safewomen.base.BaseModel;
import com.lanronor.safewomen.model.bean.MoreImgBean;
import com.lanronor.safewomen.model.bean.UserInfoBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.utils.ActivityManager;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    /**
     * Seeded from the clock modulo 10^7 and incremented per test, so each test gets a different
     * seven-digit suffix; a seed of 9999999 increments to 10000000, wraps to 0 and gives
     * 13600000000.
     */
    private static final AtomicLong NUMBER = new AtomicLong(System.currentTimeMillis() % 10000000L);

    /**
     * The login of the current test; the brief-information tests also build their screen from it.
     */
    private String mobile;

    @Before
    public void setUp() {
        Harness.server();
        // Finishes screens that earlier tests left registered in the app's static ActivityManager
        // before this test logs in.
        ActivityManager.finishAllActivity();
        mobile = "1360" + String.format("%07d", NUMBER.incrementAndGet() % 10000000L);
        Harness.login(mobile);
    }

    // ---- helpers ----

    private static byte[] png(int w, int h) throws IOException {
        // A blank RGB image of the given size, encoded as PNG; only its width and height matter to
        // the tests.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Stores a profile on the server through the app's own calls; answers the portrait url. */
    private static String saveProfile(String nickname, String sex, String age, byte[] photo) {
        // Two calls in order: the upload answers the portrait url, and modifyUserInfo then stores
        // that url with the profile; stature, shape and history are fixed so the editor can be
        // checked against 165, 50 and 无.
        Map<String, String> map = new HashMap<>();
        // The photo is sent as a base64 data URI string inside the form map.
        map.put("upload_data", "data:image/png;base64," + Base64.getEncoder().encodeToString(photo));
        String url = Harness.<MoreImgBean>call(sub -> RetrofitManager.getmInstance().uploadImg(sub, map)).getUrl();
        Map<String, String> info = new HashMap<>();
        info.put("portrait", url);
        info.put("nickname", nickname);
        info.put("sex", sex);
        info.put("age", age);
        info.put("stature", "165");
        info.put("shape", "50");
        info.put("special_medical_history", "无");
        Harness.<BaseModel>call(sub -> RetrofitManager.getmInstance().modifyUserInfo(sub, info));
        return url;
    }

    private static UserInfoBean serverInfo() {
        // Reads the logged-in user's profile straight from the server, bypassing every screen.
        return Harness.call(sub -> RetrofitManager.getmInstance().getUserInfo(sub, new HashMap<>()));
    }

    /** The size of the image the server serves at url, as "WxH". */
    private static String servedSize(String url) throws IOException {
        // The url the server stores is a path, so it is appended to the server root before it is
        // fetched.
        try (InputStream in = new URL(Harness.server().root() + url).openStream()) {
            BufferedImage image = ImageIO.read(in);
            return image.getWidth() + "x" + image.getHeight();
        }
    }

    private static String shownSize(ImageView view) {
        Drawable d = view.getDrawable();
        // Gives "" when no bitmap is displayed, so a size comparison simply fails until the image
        // has loaded.
        return d instanceof BitmapDrawable
                ? ((BitmapDrawable) d).getBitmap().getWidth() + "x" + ((BitmapDrawable) d).getBitmap().getHeight() : "";
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        // performClick returns false when no click listener ran, so this also asserts that the
        // view is wired.
        assertTrue(activity.findViewById(id).performClick());
    }

    private static UserCenterActivity center(String nickname) {
        // Returns once the name field equals the nickname; with "" that may happen before any
        // server reply arrives.
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        Harness.waitFor(() -> text(center, R.id.tv_user_name).equals(nickname));
        return center;
    }

    private static void swipe(Activity activity, float fromX, float toX) {
        View target = activity.findViewById(R.id.tv_user_double);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Both events hit the vertical centre of tv_user_double with no MOVE in between, 100 ms
        // apart; only x differs, so toX - fromX is the horizontal distance the screen sees.
        float y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static String startedClass(Activity activity) {
        // Each call consumes the next started intent, so successive clicks are checked in the
        // order they happened.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Writes a picture into the cache and returns it as PhotoPicker would (result of request 233). */
    private static Intent picked(int w, int h) throws IOException {
        // The size in the file name keeps pictures of different sizes apart; one absolute path
        // under SELECTED_PHOTOS is the result the screens read.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo_" + w + "x" + h + ".png");
        Files.write(file.toPath(), png(w, h));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        return new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths);
    }

    // ---- user center ----

    @Test
    public void userCenterShowsNameAndPortraitOpensRowsAndClosesOnBack() throws IOException {
        // Sex 2 and empty age; the 40x30 size lets the displayed bitmap be matched to this upload.
        saveProfile("小雅", "2", "", png(40, 30));
        UserCenterActivity center = center("小雅");
        ImageView icon = center.findViewById(R.id.img_user_icon);
        Harness.waitFor(() -> shownSize(icon).equals("40x30"));

        click(center, R.id.arl_user);
        // The profile row is opened for result with request code 800; the other rows start plain
        // activities, each taken off the queue in turn.
        assertEquals(800, shadowOf(center).getNextStartedActivityForResult().requestCode);
        click(center, R.id.all_notice);
        assertEquals(MessageActivity.class.getName(), startedClass(center));
        click(center, R.id.all_safe_password);
        assertEquals(SafeActivity.class.getName(), startedClass(center));
        click(center, R.id.urgent_contacts);
        assertEquals(UrgentContactsActivity.class.getName(), startedClass(center));

        center.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(center.isFinishing());
    }

    @Test
    public void guideOverlayShuttleUserGuideRowAndSwipeRule() {
        SharedPreferencesUtil.getInstance().setMainLeft("1");
        SharedPreferencesUtil.getInstance().setIntimi("1"); // home without its own guide
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserCenterActivity first = center("");
        // No user-guide flag yet, so the overlay shows.
        assertEquals(View.VISIBLE, first.findViewById(R.id.arl_know).getVisibility());
        // Dismissing the overlay stores "1" as the user-guide flag and closes only the center, not
        // the home screen under it.
        click(first, R.id.img_shuttle_jump);
        assertEquals("1", SharedPreferencesUtil.getInstance().getUser());
        assertTrue(first.isFinishing());
        assertFalse(main.isFinishing());

        // Flag set: no overlay; only a rightward swipe of more than 150 px closes the screen.
        UserCenterActivity second = center("");
        assertEquals(View.GONE, second.findViewById(R.id.arl_know).getVisibility());
        // 100→250 is exactly 150 px and 300→50 is 250 px leftward, so neither closes; 100→251 is
        // 151 px and does.
        swipe(second, 100, 250);
        swipe(second, 300, 50);
        assertFalse(second.isFinishing());
        swipe(second, 100, 251);
        assertTrue(second.isFinishing());

        // The user-guide row clears every guide flag and closes.
        UserCenterActivity third = center("");
        click(third, R.id.all_user_guide);
        assertTrue(third.isFinishing());
        assertEquals("", SharedPreferencesUtil.getInstance().getUser());
        assertEquals("", SharedPreferencesUtil.getInstance().getMainLeft());
        assertEquals("", SharedPreferencesUtil.getInstance().getIntimi());
        // main_right and main_help are read raw from the safe_women file; the default "unset"
        // tells a key stored as "" from one never written.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("safe_women", 0);
        assertEquals("", prefs.getString("main_right", "unset"));
        assertEquals("", prefs.getString("main_help", "unset"));
    }

    // ---- user info ----

    @Test
    public void userInfoLoadsPicksDateAndPhotoUploadsThenSavesAndCenterReloads() throws IOException {
        // Seeded with a 20x20 portrait, so the later 40x30 upload can be told apart by both url
        // and size.
        String oldUrl = saveProfile("小雅", "2", "1990年01月02", png(20, 20));
        UserCenterActivity center = center("小雅");
        click(center, R.id.arl_user);
        Intent toInfo = shadowOf(center).getNextStartedActivity();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, toInfo).setup().get();
        Harness.waitFor(() -> text(info, R.id.edit_user_name).equals("小雅"));
        assertEquals("1990年01月02", text(info, R.id.choose_time));
        assertEquals("165", text(info, R.id.edit_cm));
        assertEquals("50", text(info, R.id.edit_kg));
        assertEquals("无", text(info, R.id.edit_other));
        // Alpha 75 marks an unselected sex icon; with sex 2 the man icon is dimmed.
        assertEquals(75, ((ImageView) info.findViewById(R.id.img_sex_man)).getDrawable().getAlpha());

        // Birthday through the date picker.
        click(info, R.id.arl_date_of_birth);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The chosen date is shown as the year followed by 年03月07, with month and day padded to
        // two digits.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
        picker.updateDate(year, Calendar.MARCH, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> text(info, R.id.choose_time).equals(year + "年03月07"));
        assertFalse(picker.isShowing());

        // Photo through PhotoPicker, which hands on to the system picker.
        click(info, R.id.img_user_icon);
        // The editor starts PhotoPicker, which in turn starts the system picker; that result is
        // faked with a file URI, and PhotoPicker's own result is then handed to the editor under
        // the intent that started it.
        Intent toPicker = shadowOf(info).getNextStartedActivity();
        PhotoPickerActivity photos = Robolectric.buildActivity(PhotoPickerActivity.class, toPicker).setup().get();
        File file = new File(info.getCacheDir(), "chosen.png");
        Files.write(file.toPath(), png(40, 30));
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        shadowOf(info).receiveResult(toPicker, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        // The picked bitmap is displayed as soon as the result arrives, before any upload.
        assertEquals("40x30", shownSize((ImageView) info.findViewById(R.id.img_user_icon)));

        ((EditText) info.findViewById(R.id.edit_user_name)).setText("小美");
        // Tapping the man icon selects sex 1, which both the toast and the server check confirm.
        click(info, R.id.img_sex_man);
        click(info, R.id.tv_complete);
        Harness.waitFor(info::isFinishing);
        assertEquals("男神，您的信息已经完善成功了！", ShadowToast.getTextOfLatestToast());
        // The editor finishes with result code 800, the number the center used as its request
        // code.
        assertEquals(800, shadowOf(info).getResultCode());

        UserInfoBean saved = serverInfo();
        assertEquals("1", saved.getSex());
        assertEquals(year + "年03月07", saved.getAge());
        // Saving uploads the new photo first, so the stored portrait url changes and serves 40x30.
        assertNotEquals(oldUrl, saved.getImg_top());
        assertEquals("40x30", servedSize(saved.getImg_top()));

        // Handing the 800 result to the center makes it reload the profile and show the new name.
        shadowOf(center).receiveResult(toInfo, 800, shadowOf(info).getResultIntent());
        Harness.waitFor(() -> text(center, R.id.tv_user_name).equals("小美"));

        // Saved again with only the name changed: the stored sex stays.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class, toInfo).setup().get();
        // A new editor built from the same intent loads the already-saved name before it is
        // edited.
        Harness.waitFor(() -> text(again, R.id.edit_user_name).equals("小美"));
        ((EditText) again.findViewById(R.id.edit_user_name)).setText("小美美");
        click(again, R.id.tv_complete);
        Harness.waitFor(again::isFinishing);
        assertEquals("1", serverInfo().getSex());
    }

    @Test
    public void userInfoNameWarningSaveWithoutPhotoCancelAndBack() throws IOException {
        // Sex "0" selects neither icon; the url is kept to check that a save without a photo
        // leaves it.
        String url = saveProfile("小雅", "0", "", png(20, 20));
        UserCenterActivity center = center("小雅");
        click(center, R.id.arl_user);
        Intent toInfo = shadowOf(center).getNextStartedActivity();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, toInfo).setup().get();
        Harness.waitFor(() -> text(info, R.id.edit_user_name).equals("小雅"));
        // Sex "0": both icons dimmed.
        assertEquals(75, ((ImageView) info.findViewById(R.id.img_sex_man)).getDrawable().getAlpha());
        assertEquals(75, ((ImageView) info.findViewById(R.id.img_sex_woman)).getDrawable().getAlpha());

        EditText name = info.findViewById(R.id.edit_user_name);
        // Four characters raise no toast, five are accepted with the warning, and a sixth appended
        // is refused, so the limit is five.
        int toasts = ShadowToast.shownToastCount();
        name.setText("小雅小雅");
        assertEquals(toasts, ShadowToast.shownToastCount());
        name.setText("小雅小雅美");
        assertEquals("最多输入五个字符", ShadowToast.getTextOfLatestToast());
        name.append("丽");
        assertEquals("小雅小雅美", name.getText().toString());

        // No photo: the profile is saved with an empty portrait and the old one stays.
        click(info, R.id.tv_complete);
        Harness.waitFor(info::isFinishing);
        assertEquals("女神，您的信息已经完善成功了！", ShadowToast.getTextOfLatestToast());
        UserInfoBean saved = serverInfo();
        assertEquals("小雅小雅美", saved.getNikename());
        assertEquals(url, saved.getImg_top());

        // Cancel hands back no data: the center does not reload.
        UserInfoActivity second = Robolectric.buildActivity(UserInfoActivity.class, toInfo).setup().get();
        click(second, R.id.tv_cancel);
        assertTrue(second.isFinishing());
        // A reload would show a new dialog, so the same latest dialog afterwards proves that no
        // reload happened.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(center).receiveResult(toInfo, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        assertSame(before, ShadowDialog.getLatestDialog());

        // Back closes an open date picker together with the screen.
        UserInfoActivity third = Robolectric.buildActivity(UserInfoActivity.class, toInfo).setup().get();
        click(third, R.id.arl_date_of_birth);
        Dialog picker = ShadowDialog.getLatestDialog();
        third.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(picker.isShowing());
        assertTrue(third.isFinishing());
    }

    // ---- brief information ----

    @Test
    public void briefInformationUploadsDefaultIconSavesAndOpensSetPassword() throws IOException {
        // The screen is built from the intent Harness.loginScreen gives for the logged-in number.
        BriefInformationActivity brief = Robolectric.buildActivity(BriefInformationActivity.class,
                Harness.loginScreen(mobile)).setup().get();
        ((EditText) brief.findViewById(R.id.edit_nickname)).setText("阿强");
        click(brief, R.id.img_sex_man);
        // No photo picked and sex 1 tapped: the test expects a 96x96 portrait uploaded and
        // SetPasswordActivity started with type "login".
        click(brief, R.id.img_next);
        Harness.waitFor(brief::isFinishing);

        Intent next = shadowOf(brief).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("type"));
        UserInfoBean saved = serverInfo();
        assertEquals("阿强", saved.getNikename());
        assertEquals("1", saved.getSex());
        assertEquals("96x96", servedSize(saved.getImg_top()));
    }

    @Test
    public void briefInformationNeedsNicknameAndUploadsPickedPhoto() throws IOException {
        BriefInformationActivity brief = Robolectric.buildActivity(BriefInformationActivity.class,
                Harness.loginScreen(mobile)).setup().get();
        // Without a nickname only the toast appears: no new dialog, the screen stays open and the
        // server portrait is still "".
        Dialog before = ShadowDialog.getLatestDialog();
        click(brief, R.id.img_next);
        assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(brief.isFinishing());
        assertEquals("", serverInfo().getImg_top());

        // A picked photo (and no sex tapped) is what gets uploaded; the sex is the woman shown.
        click(brief, R.id.img_user_icon);
        // The photo request is answered as PhotoPicker would answer it, with the 40x30 file.
        shadowOf(brief).receiveResult(shadowOf(brief).getNextStartedActivity(), Activity.RESULT_OK, picked(40, 30));
        ((EditText) brief.findViewById(R.id.edit_nickname)).setText("小雨");
        click(brief, R.id.img_next);
        Harness.waitFor(brief::isFinishing);
        UserInfoBean saved = serverInfo();
        assertEquals("小雨", saved.getNikename());
        assertEquals("2", saved.getSex());
        assertEquals("40x30", servedSize(saved.getImg_top()));
    }
}
