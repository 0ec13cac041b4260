/*
 * Robolectric tests of what the app does at start-up and at login. The first test checks that
 * start-up has scheduled an alarm aimed at LocalNotificationService, and that a logout broadcast
 * makes the data store hand out a new brewers observable. The other two drive the login screen
 * against the auth host, with the right and the wrong password. instance reaches into the
 * application's Kodein container, so a test holds the same object the screens use. The
 * wrong-password test changes the auth host with forgetStore only after its own earlier checks are
 * done.
 */
package com.fentazo.app;

import android.app.AlarmManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fentazo.app.activities.LoginActivity;
import com.fentazo.app.activities.MainActivity;
import com.fentazo.app.data.DataStore;
import com.fentazo.app.data.Dispatcher;
import com.fentazo.app.data.SessionStoreKt;
import com.fentazo.app.services.LocalNotificationService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.github.salomonbrys.kodein.Kodein;
import stubs.hosts.AuthHost;
import stubs.hosts.Hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 start-up, J2 log in. */
public class StartAndLoginTest extends AppTest {
    /** What the application's Kodein binds to the type, as the app's screens get it. */
    static <T> T instance(Class<T> type) {
        BARTApplication app = (BARTApplication) RuntimeEnvironment.getApplication();
        // The Bind with a null tag selects the untagged binding for the type, and invoke yields
        // the bound instance; cast throws ClassCastException if that binding is of another type.
        return type.cast(app.getKodein().getContainer().nonNullProvider(new Kodein.Bind(type, null)).invoke());
    }

    @Test
    public void startUpSchedulesTheDailyAlarmAndResetsTheDataOnLogout() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        // peekNextScheduledAlarm gives the next alarm Robolectric recorded, so start-up must
        // already have scheduled one; the PendingIntent's saved intent names the component the
        // alarm will start.
        Intent alarm = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(LocalNotificationService.class.getName(), alarm.getComponent().getClassName());
        // The Dispatcher binding is cast to DataStore, so the test needs one object bound in both
        // roles.
        DataStore data = (DataStore) instance(Dispatcher.class);
        // Kept for an identity check: the logout must put a new observable in place, not just
        // refill the old one.
        Object brewers = data.getBrewersObservable();
        // sendBroadcastSync runs the registered receivers on this thread before it returns, so the
        // check on the next line already sees the reset.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(SessionStoreKt.BART_LOGOUT_INTENT_ACTION));
        assertNotSame(brewers, data.getBrewersObservable());
    }

    @Test
    public void logsInWithTheAccountAndOpensTheMainScreen() {
        LoginActivity login = launch();
        Button button = login.findViewById(R.id.loginButton);
        // The button starts disabled while no email or password has been typed.
        assertFalse(button.isEnabled());
        typeAndLogIn(login, AuthHost.ACCOUNT_EMAIL, AuthHost.ACCOUNT_PASSWORD);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // After starting the main screen, the login screen finishes itself, so going back does not
        // return to it.
        assertTrue(login.isFinishing());
        // the credentials are kept: the next start goes straight to the main screen
        LoginActivity again = launch();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheCredentialsMessageAndStays() {
        // a screen left while its login runs (turned, say) shows nothing when the answer comes
        ActivityController<LoginActivity> turned = launching();
        typeAndLogIn(turned.get(), AuthHost.ACCOUNT_EMAIL, "not-the-password");
        // The screen is destroyed while its wrong-password login is still running; idleFor then
        // lets the answer arrive, and no AlertDialog may appear for the screen that is gone.
        turned.pause().stop().destroy();
        idleFor(2000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        LoginActivity login = launch();
        typeAndLogIn(login, AuthHost.ACCOUNT_EMAIL, "not-the-password");
        TextView message = dialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.login_error_message_credentials), message.getText().toString());
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        // After the credentials error the button is enabled again and nothing was started, so the
        // user can retry on the same screen.
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        // the right password, but the identity provider refuses the store's sign-in: the login fails too
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the store's entry removed, the auth host answers the store's SSO request with a 400
        // METADATANOTFOUND page, and the app shows its default error rather than the credentials
        // one.
        Hosts.auth().forgetStore();
        typeAndLogIn(login, AuthHost.ACCOUNT_EMAIL, AuthHost.ACCOUNT_PASSWORD);
        message = dialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.login_error_message_default), message.getText().toString());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
