/*
 * Tests push registration, push delivery and the daily local notification against stub hosts.
 * Robolectric only records startService calls, so runStartedServices plays each one into a single
 * controller per service class and numbers the starts; syncStopped can then check that the sync
 * service stopped itself with its newest start id. Incoming messages go through
 * EsFirebaseMessagingService, and tapping the resulting notification starts MainActivity from its
 * saved intent. Stopping and starting the stub hosts makes syncs fail and then succeed.
 */
package com.fentazo.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fentazo.app.activities.MainActivity;
import com.fentazo.app.activities.ShareBrewActivity;
import com.fentazo.app.push.ESPushManager;
import com.fentazo.app.push.ESPushSyncService;
import com.fentazo.app.push.EsFirebaseMessagingService;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowService;

import java.util.HashMap;
import java.util.Map;

import stubs.hosts.AuthHost;
import stubs.hosts.Hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37 register for push, J38 receive a push and open it, J17 share a completed brew, J39 daily local notification. */
public class PushJobsTest extends AppTest {
    /**
     * Keyed by class name and kept across calls, so later starts reach the same service instance,
     * as on a device.
     */
    private final Map<String, ServiceController<Service>> services = new HashMap<>();
    /**
     * The id of each class's latest start, which stopSelf must name for the stop to count.
     */
    private final Map<String, Integer> newestStart = new HashMap<>();
    /**
     * One counter for all services; the first start gets 1.
     */
    private int startId;

    /** Starts the services the app asked for, as Android does: one instance per class, onStartCommand per start. */
    private void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each call takes the next recorded start, so the loop empties the queue.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Intent started = intent;
            // The service is created only on its class's first start; every start then calls
            // onStartCommand with the next id.
            services.computeIfAbsent(intent.getComponent().getClassName(), name -> Robolectric.buildService(serviceClass(name), started).create())
                    .withIntent(intent).startCommand(0, ++startId);
            newestStart.put(intent.getComponent().getClassName(), startId);
        }
    }

    /** Whether the sync service stopped itself as Android stops a service: by naming its newest start. */
    private boolean syncStopped() {
        ShadowService sync = shadowOf(services.get(ESPushSyncService.class.getName()).get());
        // A stopSelf naming an older start id would not stop a service on Android, so both checks
        // are needed.
        return sync.isStoppedBySelf() && sync.getStopSelfId() == newestStart.get(ESPushSyncService.class.getName());
    }

    @SuppressWarnings("unchecked")
    private static Class<Service> serviceClass(String name) {
        try {
            // The cast is unchecked; a class name that cannot be found fails the test as an
            // AssertionError.
            return (Class<Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private String pushAlias() {
        // Reads the device's token, lets any queued sync run, then looks up the alias the push
        // stub holds for that token, which is null while the token is unregistered.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        runStartedServices();
        return Hosts.push().devices().get(token);
    }

    @Test
    public void registersTheTokenWithTheUsersAliasAndDropsTheAliasOnLogOut() {
        MainActivity main = logIn();
        waitFor("the token registered with the user's alias", () -> AuthHost.ACCOUNT_EMAIL.equals(pushAlias()));
        // log out: the store's account page's logout link
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_myaccount, 0);
        waitFor("the account page", () -> main.findViewById(R.id.web_view) != null);
        WebView web = main.findViewById(R.id.web_view);
        // The logout link is handed straight to the client, as a tap on it would be.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Hosts.STORE_URL + "/au/customer/account/logout/");
        ESPushManager push = ESPushManager.getInstance(main);
        // After log-out the stub holds an empty alias for the token, and needsAliasSync false
        // shows the change was sent.
        waitFor("the alias removed", () -> "".equals(pushAlias()) && !push.needsAliasSync());
    }

    @Test
    public void aFailedSyncStaysDirtyAndIsRetried() throws Exception {
        logIn();
        // With the hosts down, every sync attempt fails.
        Hosts.stop();
        runStartedServices();
        // Waits 1.5 s of wall-clock time so the service can make at least one attempt.
        long end = System.currentTimeMillis() + 1500;
        waitFor("a first attempt", () -> System.currentTimeMillis() > end);
        ESPushManager push = ESPushManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(push.needsRegIdSync() && push.needsAliasSync());
        // the token's and the alias's starts: one loop syncs both, and the service runs on with it
        assertEquals(2, startId);
        assertFalse(syncStopped());
        Hosts.start();
        waitFor("the retried registration with the alias", () -> AuthHost.ACCOUNT_EMAIL.equals(pushAlias()));
        waitFor("both synced", () -> !push.needsRegIdSync() && !push.needsAliasSync());
        // Once both are synced, the service stops itself with its newest start id.
        waitFor("the service stopped once synced", this::syncStopped);
    }

    /** Delivers a push message as Firebase does, and returns the notification it posted (or null). */
    private static Notification deliver(Bundle message) {
        // A fresh service instance handles each message.
        EsFirebaseMessagingService service = Robolectric.buildService(EsFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0, or null if none was posted under that id.
        return shadowOf(manager).getNotification(0);
    }

    /** Taps the notification: the activity its intent names is started from that intent. */
    private static MainActivity tap(Notification notification) {
        // The activity is started from the intent saved in the notification's content
        // PendingIntent.
        return start(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
    }

    /**
     * Every value is put as a string, the same way message data arrives; brewId is left out when
     * it is null.
     */
    private static Bundle message(String type, int brewerId, Integer brewId) {
        Bundle message = new Bundle();
        message.putString("type", type);
        message.putString("brewerId", String.valueOf(brewerId));
        if (brewId != null) message.putString("brewId", String.valueOf(brewId));
        return message;
    }

    @Test
    public void aZoneChangePushOpensTheAppOnThatBrewer() {
        Hosts.rest().linkedBrewer(AuthHost.ACCOUNT_EMAIL, "01020300010042");
        // Two brewers are linked, and the push names the second one.
        int second = Hosts.rest().linkedBrewer(AuthHost.ACCOUNT_EMAIL, "01020300010043");
        logIn();
        Bundle message = message("zoneChanged", second, null);
        message.putString("body", "Your brew moved to fermentation");
        Notification notification = deliver(message);
        assertEquals("brew", notification.getChannelId());
        assertEquals("Your brew moved to fermentation", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        MainActivity main = tap(notification);
        waitFor("the second brewer shown", () -> {
            ViewPager pager = main.findViewById(R.id.brew_status_brewer_mode);
            // The second brewer is index 1 in a pager holding two brewers.
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 1;
        });
    }

    @Test
    public void aCompletedBrewPushOpensTheShareScreen() {
        int brewer = Hosts.rest().linkedBrewer(AuthHost.ACCOUNT_EMAIL, "01020300010043");
        int brew = Hosts.rest().finishedBrew(brewer, 1, "Summer Ale");
        logIn();
        Bundle message = message("completedBrew", brewer, brew);
        // The "gcm.n.body" entry is what the notification shows, ahead of the data "body", as the
        // assertion below checks.
        message.putString("gcm.n.body", "Summer Ale is complete");
        message.putString("body", "data body");
        Notification notification = deliver(message);
        assertEquals("Summer Ale is complete", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        MainActivity main = tap(notification);
        // MainActivity passes a completed brew on to ShareBrewActivity, which is then started from
        // that intent.
        ShareBrewActivity share = start(ShareBrewActivity.class, nextStarted(main));
        // The brew's name is loaded asynchronously, so the test waits for it.
        waitFor("the brew's name", () -> "Summer Ale".contentEquals(((TextView) share.findViewById(R.id.brewNameView)).getText()));
        assertEquals(share.getString(R.string.share_brew_heading_brew_complete), ((TextView) share.findViewById(R.id.headingView)).getText().toString());
        share.findViewById(R.id.shareButton).performClick();
        Intent send = nextStarted(share);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(share.getString(R.string.share_message_brew_completed, "Summer Ale"), send.getStringExtra(Intent.EXTRA_TEXT));
        share.findViewById(R.id.doneButton).performClick();
        // Done returns to MainActivity with the brew status item selected.
        Intent done = nextStarted(share);
        assertEquals(MainActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(R.id.nav_brewstatus, done.getIntExtra(MainActivity.ARG_MENU_ITEM_ID, -1));
    }

    @Test
    public void aPushWithOnlyABodyOpensTheDefaultScreenAndNoBodyPostsNothing() {
        logIn();
        // A message with no body posts no notification.
        assertNull(deliver(message("completedBrew", 1, 1)));
        Bundle message = new Bundle();
        message.putString("body", "News from BeerDroid");
        MainActivity main = tap(deliver(message));
        // Runs any posted work first, so a pending activity start would show up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theShareScreenNeedsTheBrewAndTheMode() {
        Intent onlyBrew = new Intent(RuntimeEnvironment.getApplication(), ShareBrewActivity.class).putExtra(ShareBrewActivity.brewIdArgName, 3);
        // A brew id without the mode extra makes onCreate throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(ShareBrewActivity.class, onlyBrew).create());
    }

    @Test
    public void theDailyAlarmPostsTheLocalNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The daily alarm is already scheduled without logging in, and it repeats once a day.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // Firing the alarm's PendingIntent queues a service start, which runStartedServices then
        // runs.
        alarm.operation.send();
        runStartedServices();
        Bundle push = message("zoneChanged", 1, null);
        push.putString("body", "Your brew moved to fermentation");
        deliver(push);
        // the push does not replace the daily notification: both stay
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).size());
        // The daily notification is the one with the app's notification title and no body text.
        assertTrue(shadowOf(manager).getAllNotifications().stream().anyMatch(n -> n.extras.getCharSequence(Notification.EXTRA_TEXT) == null
                && app.getString(R.string.notification_title).equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())));
    }
}
