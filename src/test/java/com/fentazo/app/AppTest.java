package com.fentazo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fentazo.app.activities.LoginActivity;
import com.fentazo.app.push.ESPushManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubs.hosts.AuthHost;
import stubs.hosts.Hosts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against fresh host stand-ins, and drives it as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void freshHosts() throws Exception {
        Hosts.stop();
        Hosts.start();
        // The push manager is a process-wide singleton: each test is a fresh process, with its own application.
        ReflectionHelpers.setStaticField(ESPushManager.class, "instance", null);
    }

    /** Lets the main looper run until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper run for the given real time, for what must not happen in it. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the supplier gives a value, and returns it. */
    public static <T> T waitFor(String what, Supplier<T> value) {
        Object[] found = new Object[1];
        waitFor(what, () -> (found[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T result = (T) found[0];
        return result;
    }

    /** Starts the activity that the intent names, as Android would after startActivity. */
    public static <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the given one started, once it has started one. */
    public static Intent nextStarted(Activity from) {
        return waitFor("an activity started by " + from.getClass().getSimpleName(),
                () -> shadowOf(from).getNextStartedActivity());
    }

    /** The dialog on screen, once there is one. */
    public static AlertDialog dialog() {
        return waitFor("a dialog", () -> {
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
        });
    }

    /** The launcher activity, started from the manifest as the phone's launcher starts it. */
    public static LoginActivity launch() {
        return launching().get();
    }

    /** The launcher activity's controller, to take it through its lifecycle. */
    public static ActivityController<LoginActivity> launching() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent);
        return controller.setup();
    }

    /** Types the email and password into the login screen and presses the login button. */
    public static void typeAndLogIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.emailField)).setText(email);
        ((EditText) login.findViewById(R.id.passwordField)).setText(password);
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.loginButton).performClick();
    }

    /** Logs in with the stand-in's account from the launcher, and returns the main screen it opens. */
    public static com.fentazo.app.activities.MainActivity logIn() {
        LoginActivity login = launch();
        typeAndLogIn(login, AuthHost.ACCOUNT_EMAIL, AuthHost.ACCOUNT_PASSWORD);
        return start(com.fentazo.app.activities.MainActivity.class, nextStarted(login));
    }
}
