/*
 * Shared helpers for the Robolectric tests. One StubServer is kept per JVM, and its root is
 * published as the system property safewomen.server. A polling loop pumps the main looper while
 * network requests finish on other threads, and sign-in helpers are built on the app's
 * RetrofitManager. call subscribes an rx Subscriber to one request and blocks in waitFor until
 * onCompleted or onError, and sms, login and loginScreen are all built on call. reset empties the
 * static ActivityManager list and drops RetrofitManager's singleton, so the next getmInstance
 * builds a new one; reset and sms call server() first so the property is set before any request.
 */
package com.lanronor.safewomen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanronor.safewomen.activity.LoginActivity;
import com.lanronor.safewomen.model.bean.CodeBean;
import com.lanronor.safewomen.model.bean.LoginBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.utils.ActivityManager;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import rx.Subscriber;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the server replacement (once per JVM), waiting on requests, a logged-in user. */
public final class Harness {
    /**
     * Static, so one server serves every test class in the JVM; it stays null until the first
     * server() call and is never replaced afterwards.
     */
    private static StubServer server;

    private Harness() {
    }

    /** Starts the server replacement once and points the app's server root at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                // Port 0 lets the operating system pick any free port; root() then carries
                // whichever port was chosen.
                server = StubServer.start(0);
            } catch (IOException e) {
                // Rethrown unchecked because server() declares no exceptions, so lambdas and setUp
                // methods can call it freely.
                throw new UncheckedIOException(e);
            }
            // Set only once, right after the start; later calls return the same server and leave
            // the property as it is.
            System.setProperty("safewomen.server", server.root());
        }
        return server;
    }

    /** Clears what outlives a test: the activity stack and the app's request manager (its cookies). */
    public static void reset() throws ReflectiveOperationException {
        server();
        // Walks a copy so that finishing an activity cannot change the list being iterated; the
        // clear below empties it whether or not finish removed anything.
        for (Activity a : new ArrayList<>(ActivityManager.mActivitys)) {
            a.finish();
        }
        ActivityManager.mActivitys.clear();
        // Nulls the private static mInstance by reflection (the first null to set is the static
        // target), so the next getmInstance() starts without the old manager's cookies.
        Field manager = RetrofitManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Runs the main looper until the condition holds; requests run on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The ten-second limit is measured on the wall clock, because Robolectric's main-looper
        // clock only moves when it is idled.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves the looper clock 10 ms forward so posted callbacks run, then sleeps
            // 10 ms of real time for request threads. A long wait therefore also advances the
            // app's timers, for example by about 500 ms after 50 rounds. A condition that is
            // already true returns at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The SMS that sendCode would send: a fresh code for the mobile, read from the server's answer. */
    public static String sms(String mobile) {
        server();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        // Blocks through call; any error the request reports surfaces here as an AssertionError.
        CodeBean code = call(sub -> RetrofitManager.getmInstance().sendCode(sub, map));
        return code.getCode();
    }

    /** Signs in through LoginActivity with a fresh SMS code; answers the intent of the screen it opens. */
    public static Intent loginScreen(String mobile) {
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_login_mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.edit_code)).setText(sms(mobile));
        // The click sends the login request; waitFor pumps the looper until the activity finishes
        // itself, which is how a successful sign-in ends.
        login.findViewById(R.id.img_immediately_entry).performClick();
        waitFor(login::isFinishing);
        // getNextStartedActivity removes and returns the oldest recorded start, so this is the
        // first screen opened, or null if none was.
        return shadowOf(login).getNextStartedActivity();
    }

    /** Signs a user in through the app's RetrofitManager and stores what LoginActivity stores. */
    public static LoginBean login(String mobile) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("code", sms(mobile));
        LoginBean login = call(sub -> RetrofitManager.getmInstance().login(sub, map));
        SharedPreferencesUtil.getInstance().savePhone(login.getMobile());
        // Argument order is: empty string, nickname, empty string, uid, token, identity, password.
        SharedPreferencesUtil.getInstance().saveLoginInfo("", login.getNikename(), "", login.getUid(),
                login.getToken(), login.getIdentity(), login.getPassword());
        return login;
    }

    /** Makes one RetrofitManager call and waits for its value. */
    public static <T> T call(Consumer<Subscriber<T>> request) {
        // Atomic holders because the subscriber's callbacks may run on a request thread while this
        // thread polls.
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        request.accept(new Subscriber<T>() {
            @Override
            public void onCompleted() {
                done.set(true);
            }

            @Override
            public void onError(Throwable e) {
                error.set(e);
                done.set(true);
            }

            @Override
            public void onNext(T t) {
                // Keeps only the last value; a request that completes without onNext makes call
                // return null.
                value.set(t);
            }
        });
        // In onError the error is stored before done is set, so once the wait ends a failure is
        // already visible.
        waitFor(done::get);
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return value.get();
    }
}
