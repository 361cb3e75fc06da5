/*
 * Robolectric tests of sign-in. They cover the SMS code on the login screen, the profile and
 * safety code steps for a new user, and changing the code after an SMS check from the user centre.
 * They also cover the tacit login that SplashActivity runs on a later start with the stored phone
 * and code. Tests type through the digit pad with press and read server state through Harness.call
 * on the current session. Each test clears the activity stack first and uses its own fresh mobile
 * number.
 */
package com.lanronor.safewomen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanronor.safewomen.activity.BriefInformationActivity;
import com.lanronor.safewomen.activity.LoginActivity;
import com.lanronor.safewomen.activity.SafeActivity;
import com.lanronor.safewomen.activity.SetPasswordActivity;
import com.lanronor.safewomen.activity.UserCenterActivity;
import com.lanronor.safewomen.base.BaseModel;
import com.lanronor.safewomen.model.bean.AccordLoginBean;
import com.lanronor.safewomen.model.bean.UserInfoBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.utils.ActivityManager;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS login, setting and changing the safety code, and the tacit login on a later start. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Seeded from the clock; millis modulo 10000000 times 10 stays below 100000000, so freshMobile
     * keeps nine digits after 13.
     */
    private static final AtomicLong NUMBERS = new AtomicLong(System.currentTimeMillis() % 10000000L * 10);
    /**
     * Index i holds the key of digit i, so press maps a character c to KEYS[c - '0'].
     */
    private static final int[] KEYS = {R.id.tv_zero, R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four,
            R.id.tv_five, R.id.tv_six, R.id.tv_seven, R.id.tv_eight, R.id.tv_nine};
    private final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();

    @Before
    public void setUp() {
        Harness.server();
        // Closes screens left over from an earlier test so they do not affect this one.
        ActivityManager.finishAllActivity();
    }

    private static String freshMobile() {
        // 13 followed by the counter modulo 1000000000 padded to nine digits, so counter 42 gives
        // 13000000042.
        return String.format("13%09d", NUMBERS.incrementAndGet() % 1000000000L);
    }

    /**
     * Clicks the pad key of each digit; a non-digit character indexes outside KEYS and throws.
     */
    private static void press(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            activity.findViewById(KEYS[c - '0']).performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next started intent and returns its class name, or null when nothing was
     * started.
     */
    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Sets the safety code of the signed-in user directly on the server, bypassing the screens.
     */
    private static void setCodeOnServer(String code) {
        Map<String, String> map = new HashMap<>();
        map.put("security_code", code);
        Harness.<BaseModel>call(sub -> RetrofitManager.getmInstance().setPassword(sub, map));
    }

    private static String nicknameOfSession() {
        UserInfoBean info = Harness.call(sub -> RetrofitManager.getmInstance().getUserInfo(sub, new HashMap<>()));
        return info.getNikename();
    }

    /**
     * Builds a fresh login screen with the mobile and code fields already filled; empty strings
     * leave them blank.
     */
    private LoginActivity typeLogin(String mobile, String code) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_login_mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.edit_code)).setText(code);
        return login;
    }

    @Test
    public void smsLoginThenProfileThenSafetyCodeGoesHome() {
        String mobile = freshMobile();
        LoginActivity login = typeLogin(mobile, "");
        TextView send = login.findViewById(R.id.tv_login_send_code);
        send.performClick();
        // The send button counts down with a label ending in s and is not clickable meanwhile; 61
        // seconds of looper time end the countdown.
        Harness.waitFor(() -> send.getText().toString().endsWith("s"));
        assertFalse(send.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", send.getText().toString());
        assertTrue(send.isClickable());

        ((TextView) login.findViewById(R.id.edit_code)).setText(Harness.sms(mobile));
        login.findViewById(R.id.img_immediately_entry).performClick();
        Harness.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(BriefInformationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, prefs.getPhone());
        assertFalse(prefs.getUid().isEmpty());
        assertFalse(prefs.getToken().isEmpty());
        // A user new to the server has safety code 0 and is sent to the profile step.
        assertEquals("0", prefs.getSafetyCode());
        assertTrue(prefs.isLogin());

        // a new user: brief information, then the safety code typed twice, then home
        BriefInformationActivity brief = Robolectric.buildActivity(BriefInformationActivity.class, next).setup().get();
        ((TextView) brief.findViewById(R.id.edit_nickname)).setText("小芳");
        brief.findViewById(R.id.img_next).performClick();
        Harness.waitFor(brief::isFinishing);
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class,
                shadowOf(brief).getNextStartedActivity()).setup().get();
        // The cancel button is visible when the screen is opened from the profile step.
        assertEquals(View.VISIBLE, set.findViewById(R.id.tv_cancel).getVisibility());
        press(set, "1357");
        // After four digits the title asks for the code a second time.
        assertEquals("再次输入安全码", text(set, R.id.tv_title));
        press(set, "1357");
        Harness.waitFor(set::isFinishing);
        assertEquals("安全码设置完成", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), startedClass(set));
        assertEquals("1357", prefs.getSafetyCode());
        // The nickname from the profile step reached the server.
        assertEquals("小芳", nicknameOfSession());
        // the server holds the code too: a tacit login with it is accepted
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("security_code", "1357");
        Harness.<AccordLoginBean>call(sub -> RetrofitManager.getmInstance().accordLogin(sub, map));
    }

    @Test
    public void loginRefusalsAndUserWithSafetyCodeGoesHome() {
        String mobile = freshMobile();
        LoginActivity login = typeLogin("", "");
        TextView send = login.findViewById(R.id.tv_login_send_code);
        send.performClick();
        Harness.waitFor(() -> "请输入手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isClickable());
        assertEquals("获取验证码", send.getText().toString());

        ((TextView) login.findViewById(R.id.edit_login_mobile)).setText(mobile);
        login.findViewById(R.id.img_immediately_entry).performClick();
        // No wait is needed: the empty code is refused on the screen itself.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        String code = Harness.sms(mobile);
        ((TextView) login.findViewById(R.id.edit_code)).setText(code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.img_immediately_entry).performClick();
        Harness.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused login stores no phone.
        assertNull(prefs.getPhone());

        // a user who already has a safety code goes straight home
        Harness.login(mobile);
        setCodeOnServer("2580");
        login.finish();
        ActivityManager.finishAllActivity();
        // The intent from Harness.loginScreen names MainActivity, and the server's code 2580 is
        // now stored in prefs.
        assertEquals(MainActivity.class.getName(), Harness.loginScreen(mobile).getComponent().getClassName());
        assertEquals("2580", prefs.getSafetyCode());
    }

    @Test
    public void setSafetyCodeMismatchAndNextStartOver() {
        Harness.login(freshMobile());
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        press(set, "12");
        // Clicking next after only two digits discards them. The following four digits are
        // therefore the first entry, and 3457 the mismatching second.
        set.findViewById(R.id.tv_next).performClick();
        press(set, "3456");
        press(set, "3457");
        assertEquals("两次安全码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // After the mismatch the screen returns to the first entry.
        assertEquals("输入安全码", text(set, R.id.tv_title));
        assertFalse(set.isFinishing());
        press(set, "9024");
        assertEquals("再次输入安全码", text(set, R.id.tv_title));
        press(set, "9024");
        Harness.waitFor(set::isFinishing);
        assertEquals("9024", prefs.getSafetyCode());
    }

    /**
     * Opens SafeActivity through the user centre's safety-code row. It waits until the screen has
     * filled its private sentCode field with the code it asked for.
     */
    private SafeActivity openSafeFromUserCenter() {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        center.findViewById(R.id.all_safe_password).performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(SafeActivity.class.getName(), intent.getComponent().getClassName());
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class, intent).setup().get();
        Harness.waitFor(() -> !ReflectionHelpers.<String>getField(safe, "sentCode").isEmpty());
        return safe;
    }

    @Test
    public void changeSafetyCodeAfterSmsCheck() {
        String mobile = freshMobile();
        Harness.login(mobile);
        SafeActivity safe = openSafeFromUserCenter();
        assertEquals(mobile, text(safe, R.id.tv_phone));
        // The test reads the code the screen holds rather than a message, then types it on the
        // pad.
        String sms = ReflectionHelpers.getField(safe, "sentCode");
        press(safe, sms);
        assertEquals(sms, text(safe, R.id.tv_code));
        // With the full code typed, the button offers the next step instead of clearing.
        assertEquals("下一步", text(safe, R.id.tv_next));
        safe.findViewById(R.id.tv_next).performClick();
        assertTrue(safe.isFinishing());
        assertEquals(SetPasswordActivity.class.getName(), startedClass(safe));
    }

    @Test
    public void changeSafetyCodeWrongCodeClearsAndResends() {
        Harness.login(freshMobile());
        SafeActivity safe = openSafeFromUserCenter();
        TextView resend = safe.findViewById(R.id.align_send_code);
        // Resend stays disabled while the countdown of the first send runs.
        assertFalse(resend.isClickable());
        String sms = ReflectionHelpers.getField(safe, "sentCode");
        press(safe, "12");
        // With a partial code the button clears the input.
        assertEquals("清空", text(safe, R.id.tv_next));
        safe.findViewById(R.id.tv_next).performClick();
        assertEquals("", text(safe, R.id.tv_code));
        // Changes only the first digit: 9 becomes 0 and any other digit goes up by one, so 4821
        // becomes 5821.
        String wrong = (sms.charAt(0) == '9' ? "0" : String.valueOf(sms.charAt(0) - '0' + 1)) + sms.substring(1);
        press(safe, wrong);
        safe.findViewById(R.id.tv_next).performClick();
        // A wrong full code is cleared, and nothing starts.
        assertEquals("", text(safe, R.id.tv_code));
        assertFalse(safe.isFinishing());
        assertNull(shadowOf(safe).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送验证码", resend.getText().toString());
        assertTrue(resend.isClickable());
        resend.performClick();
        // The wait ends only when the resent code differs from the first one.
        Harness.waitFor(() -> !sms.equals(ReflectionHelpers.getField(safe, "sentCode")));
        press(safe, ReflectionHelpers.getField(safe, "sentCode"));
        safe.findViewById(R.id.tv_next).performClick();
        assertEquals(SetPasswordActivity.class.getName(), startedClass(safe));
    }

    /** A user with a safety code; the session is then moved to another user. */
    private String userWithCode(String nickname, String code) {
        String mobile = freshMobile();
        Harness.login(mobile);
        setCodeOnServer(code);
        Map<String, String> map = new HashMap<>();
        map.put("nickname", nickname);
        Harness.<BaseModel>call(sub -> RetrofitManager.getmInstance().modifyUserInfo(sub, map));
        Harness.login(freshMobile());
        // The new session's user has no nickname, which tells her apart from the stored user.
        assertEquals("", nicknameOfSession());
        return mobile;
    }

    /**
     * Sets prefs as after an earlier use, with the first-use flag written and the phone and code
     * saved. It then runs SplashActivity and waits for its latest dialog to close.
     */
    private void laterStart(String mobile, String code) {
        prefs.writeFirstUse();
        prefs.savePhone(mobile);
        prefs.saveSafetyCode(code);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        Harness.waitFor(() -> !progress.isShowing());
    }

    @Test
    public void tacitLoginStartsSessionOfStoredUser() {
        String mobile = userWithCode("小红", "4680");
        laterStart(mobile, "4680");
        // The session now belongs to the stored user, identified by her nickname.
        assertEquals("小红", nicknameOfSession());
    }

    @Test
    public void tacitLoginWithWrongCodeIsRefused() {
        String mobile = userWithCode("小兰", "4680");
        laterStart(mobile, "4681");
        assertEquals("账号或安全码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the session on the other user, who has no nickname.
        assertEquals("", nicknameOfSession());
    }
}
