package com.fentazo.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.fentazo.app.activities.ConfigureBeerDroidActivity;
import com.fentazo.app.activities.MainActivity;
import com.fentazo.app.activities.SerialBeerDroidSetupActivity;
import com.fentazo.app.activities.WebActivity;
import com.fentazo.app.activities.WiFiBeerDroidSetupActivity;
import com.fentazo.app.fragments.BrewStatusFragment;
import com.fentazo.app.shadows.ShadowPageWebView;
import com.fentazo.app.util.ListTagHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.plugins.RxJavaHooks;

import stubs.hosts.AuthHost;
import stubs.hosts.Hosts;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23 set up a BeerDroid over WiFi, J24 re-configure its WiFi, J25 link a BeerDroid by serial number. */
public class SetupJobsTest extends AppTest {
    static final String SCANNER = "file:///android_asset/BrewDroidWifiScanner/BrewDroidWifiScanner.html";
    /** The networks the stand-in device sees (seed.json "device"): name and privacy (0 open, 1 WEP, 2 WPA). */
    static final String[][] NETWORKS = {{"HomeNet", "2"}, {"Garage", "1"}, {"OpenCafe", "0"}};

    /** While a test of this class runs, the app's waits on the computation scheduler pass ten times faster. */
    static volatile boolean fast;

    /**
     * Drives the app's waits on the computation scheduler (1 s before a dialog's answer counts, retries, the 30 s a
     * retried registration waits before its answer is passed on, polls) ten times faster while a test runs.
     */
    @Before
    public void fastClock() throws Exception {
        // One application per process, as on a phone: the view model factory (a static) must not keep an earlier test's.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        ShadowPageWebView.reset();
        fast = true;
        RxJavaHooks.setOnComputationScheduler(real -> new Scheduler() {
            @Override
            public Worker createWorker() {
                Worker worker = real.createWorker();
                return new Worker() {
                    public Subscription schedule(Action0 action) {
                        return worker.schedule(action);
                    }

                    public Subscription schedule(Action0 action, long delay, TimeUnit unit) {
                        return worker.schedule(action, unit.toMicros(delay) / (fast ? 10 : 1), TimeUnit.MICROSECONDS);
                    }

                    public void unsubscribe() {
                        worker.unsubscribe();
                    }

                    public boolean isUnsubscribed() {
                        return worker.isUnsubscribed();
                    }
                };
            }
        });
    }

    @After
    public void realClock() {
        fast = false;
        RxJavaHooks.reset();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone's WiFi radio has joined the network with this SSID. */
    static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /** Waits as waitFor does, letting the main thread's clock run on (the app waits on it, e.g. 100 ms binding to the WiFi network). */
    static <T> T tick(String what, java.util.function.Supplier<T> value) {
        return waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return value.get();
        });
    }

    /** The dialog on screen with this title, once there is one. */
    static AlertDialog dialog(String title) {
        return waitFor(title, () -> shown(title));
    }

    /** The dialog on screen with this title, or null. */
    static AlertDialog shown(String title) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
            if (d instanceof AlertDialog && d.isShowing() && t != null && t.getText().toString().equals(title)) return (AlertDialog) d;
        }
        return null;
    }

    static void answer(AlertDialog dialog, String text) {
        BeerDroidJobsTest.editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Presses go with location off; the first time, the user allows the location permission the app asks for. */
    static void go(WiFiBeerDroidSetupActivity setup) {
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        setup.findViewById(R.id.button).performClick();
        if (setup.checkSelfPermission(ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) return;
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(setup).getLastRequestedPermission();
        assertEquals(ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        shadowOf(setup).getNextStartedActivityForResult(); // the system's permission screen
        shadowOf(app()).grantPermissions(ACCESS_COARSE_LOCATION);
        setup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Plays the scanner page (Robolectric runs no JavaScript): it reports the device's networks, then the end. Returns the page. */
    static WebView scan() throws Exception {
        String url = SCANNER + "?device=" + Uri.encode(Hosts.DEVICE_URL);
        WebView page = tick("the scanner page", () -> ShadowPageWebView.lastLoading(url));
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals("javascript:ScanForNetworks();", shadowOf(page).getLastLoadedUrl());
        Object callbacks = shadowOf(page).getJavascriptInterface("callbacks");
        Method publish = callbacks.getClass().getMethod("publishStatusCallback", String.class);
        Method finished = callbacks.getClass().getMethod("scanFinishedCallback", String.class);
        publish.setAccessible(true);
        finished.setAccessible(true);
        for (String[] n : NETWORKS) {
            publish.invoke(callbacks, "{\"scan\":\"0\",\"count\":3,\"ssid\":\"\",\"bss\":{\"hidden\":false,\"name\":\"" + n[0]
                    + "\",\"privacy\":\"" + n[1] + "\",\"wlan\":\"1\",\"strength\":\"3\"}}");
        }
        finished.invoke(callbacks, "Found 3 networks");
        return page;
    }

    /** Chooses the home network in the list the scan gave and types its password. */
    static void choose(int network, String password) {
        AlertDialog list = dialog("Select Network: ");
        list.getListView().performItemClick(null, network, network);
        answer(dialog("WiFi password"), password);
    }

    /** Waits until the device is configured, then lets the app's minute of waiting for the phone to go back online pass. */
    static void configured(WiFiBeerDroidSetupActivity setup) {
        String title = setup.getString(R.string.wifi_setup_state_configured_title);
        waitFor("the configured state", () -> ((TextView) setup.findViewById(R.id.headerTextView)).getText().toString().equals(title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }

    /** Opens WiFi set-up from the welcome view with the phone on the given WiFi network. */
    static WiFiBeerDroidSetupActivity wifiSetup(MainActivity main, String ssid) {
        waitFor("the welcome view", () -> main.findViewById(R.id.brew_status_welcome_mode).isShown());
        joinWifi(ssid);
        main.findViewById(R.id.wifiSetupButton).performClick();
        return start(WiFiBeerDroidSetupActivity.class, nextStarted(main));
    }

    /** Waits until the main screen shows one brewer page with this name. */
    static void brewerShown(MainActivity main, String name) {
        BrewStatusFragment status = (BrewStatusFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        waitFor(name + "'s page", () -> status.getAdapter().getCount() == 1 && status.getAdapter().getItem(0).getView() != null
                && BrewJobsTest.text(status.getAdapter().getItem(0).getView(), R.id.nameView).equals(name));
    }

    /** Whether the REST side sees the BeerDroid online (droid/{serial} answers without an error code). */
    static boolean online(String serial) {
        return BeerDroidJobsTest.api().getDroidConnectionStatus(serial).toBlocking().value().getErrorCode() == 0;
    }

    static WiFiBeerDroidSetupActivity reconfigure() {
        joinWifi(Hosts.device().accessPointSsid());
        return start(WiFiBeerDroidSetupActivity.class, new Intent(app(), WiFiBeerDroidSetupActivity.class).putExtra("RECONFIGURE_MODEL", true));
    }

    @Test
    public void wifiSetupJoinsABuildOneBeerDroidToTheHomeNetworkAndRegistersIt() throws Exception {
        MainActivity main = logIn();
        WiFiBeerDroidSetupActivity setup = wifiSetup(main, Hosts.device().accessPointSsid());
        go(setup);
        scan();
        choose(0, "homebrew-wifi");
        configured(setup);
        answer(dialog("Name your BeerDroid"), "Cellar");
        dialog("BeerDroid added").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the set-up screen to close", setup::isFinishing);
        brewerShown(main, "Cellar");
    }

    /** WiFi set-up of a build 2 BeerDroid: the web guide opens, and once the user leaves it, serial set-up starts. */
    static SerialBeerDroidSetupActivity guideThenSerialSetup(MainActivity main, String ssid) {
        WiFiBeerDroidSetupActivity setup = wifiSetup(main, ssid);
        go(setup);
        ShadowActivity.IntentForResult guide = waitFor("the web guide", () -> shadowOf(setup).getNextStartedActivityForResult());
        WebActivity guidePage = start(WebActivity.class, guide.intent);
        WebView page = ShadowPageWebView.lastLoading(Hosts.DEVICE_URL + "/configure.htm");
        // an image of the page that fails to load leaves the guide open
        shadowOf(page).getWebViewClient().onReceivedError(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(Hosts.DEVICE_URL + "/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        }, null);
        assertFalse(guidePage.isFinishing());
        shadowOf(setup).receiveResult(guide.intent, Activity.RESULT_CANCELED, null);
        SerialBeerDroidSetupActivity serial = start(SerialBeerDroidSetupActivity.class, nextStarted(setup));
        assertTrue(setup.isFinishing());
        return serial;
    }

    @Test
    public void aBuildTwoBeerDroidGetsTheWebGuideThenSerialSetupLinksItOnceOnline() {
        MainActivity main = logIn();
        SerialBeerDroidSetupActivity serial = guideThenSerialSetup(main, "BeerDroid 01.02.03.0002.0044");
        assertEquals("01020300020044", ((EditText) serial.findViewById(R.id.serialField)).getText().toString());
        assertFalse(serial.findViewById(R.id.linkButton).isEnabled());
        waitFor("linking once the BeerDroid is online", serial::getLinkEnabled);
        assertFalse(serial.findViewById(R.id.linkButton).isEnabled()); // no name yet
        ((EditText) serial.findViewById(R.id.nameField)).setText("Attic");
        assertTrue(serial.findViewById(R.id.linkButton).isEnabled());
        serial.findViewById(R.id.linkButton).performClick();
        waitFor("the serial screen to close", serial::isFinishing);
        brewerShown(main, "Attic");
    }

    @Test
    public void serialSetupOffersTheWifiSetupAgainWhenTheBeerDroidStaysOffline() {
        SerialBeerDroidSetupActivity serial = guideThenSerialSetup(logIn(), "BeerDroid 01.02.03.0002.0099");
        // a screen the user left stops checking, and shows nothing when its half minute is over
        ActivityController<SerialBeerDroidSetupActivity> left = Robolectric.buildActivity(SerialBeerDroidSetupActivity.class,
                SerialBeerDroidSetupActivity.Companion.createIntent(app(), true)).setup();
        left.pause().stop().destroy();
        left.get().setStartTime(left.get().getStartTime() - 30_000);
        idleFor(1000);
        assertNull(shown("BeerDroid setup failed"));
        serial.setStartTime(serial.getStartTime() - 30_000); // half a minute of polling has passed
        AlertDialog retry = dialog("BeerDroid setup failed");
        assertFalse(serial.findViewById(R.id.linkButton).isEnabled());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(WiFiBeerDroidSetupActivity.class.getName(), nextStarted(serial).getComponent().getClassName());
        assertTrue(serial.isFinishing());
    }

    @Test
    public void otherNetworksThanASetUpBeerDroidShowTheNoBeerDroidDialog() {
        MainActivity main = logIn();
        WiFiBeerDroidSetupActivity setup = wifiSetup(main, "HomeNet");
        go(setup);
        dialog("No BeerDroid found").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        joinWifi("BeerDroid 01.02.03.0003.0042");
        go(setup);
        dialog("No BeerDroid found");
        assertFalse(setup.isFinishing());
    }

    @Test
    public void locationPermissionDeniedTwiceSendsTheUserToTheAppSettings() {
        WiFiBeerDroidSetupActivity setup = wifiSetup(logIn(), Hosts.device().accessPointSsid());
        for (int i = 0; i < 3; i++) {
            setup.findViewById(R.id.button).performClick();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (i < 2) setup.onRequestPermissionsResult(200, new String[]{ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        }
        Intent settings = nextStarted(setup);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.fentazo.app", settings.getDataString());
    }

    @Test
    public void reconfiguringFromTheBeerDroidSettingsSetsItsWifiAndClosesWithoutRegistering() throws Exception {
        Hosts.rest().linkedBrewer(AuthHost.ACCOUNT_EMAIL, "01020300010042");
        MainActivity main = logIn();
        BeerDroidJobsTest.myBeerDroids(main, 1).getChildAt(0).performClick();
        ActivityController<ConfigureBeerDroidActivity> screen = Robolectric.buildActivity(ConfigureBeerDroidActivity.class, nextStarted(main)).setup();
        ConfigureBeerDroidActivity settings = screen.get();
        settings.findViewById(R.id.reconfigureButton).performClick();
        joinWifi(Hosts.device().accessPointSsid());
        WiFiBeerDroidSetupActivity setup = start(WiFiBeerDroidSetupActivity.class, nextStarted(settings));
        go(setup);
        scan();
        Hosts.device().dropNextAnswer(); // the app sends the network again
        choose(1, "malty");
        configured(setup);
        waitFor("the set-up screen to close", setup::isFinishing);
        assertTrue(online("01020300010042"));
        assertEquals(1, BeerDroidJobsTest.api().getBrewers().toBlocking().value().getResponse().size());
        screen.pause().stop().destroy(); // the user leaves the settings, which stop refreshing
    }

    @Test
    public void anOpenNetworkJoinsAndAWepKeyTheDeviceDoesNotTakeEndsTheSetup() throws Exception {
        logIn();
        WiFiBeerDroidSetupActivity open = reconfigure();
        go(open);
        WebView page = scan();
        choose(2, "-");
        waitFor("the scanner page released", () -> shadowOf(page).wasDestroyCalled());
        configured(open);
        waitFor("the set-up screen to close", open::isFinishing);
        assertTrue(online("01020300010042"));

        WiFiBeerDroidSetupActivity wep = reconfigure();
        go(wep);
        scan();
        choose(1, "malty12");
        AlertDialog failed = dialog("BeerDroid setup failed");
        // after the last retry the device's own refusal is told, and the set-up is over: go shows again
        assertEquals("The BeerDroid did not respond correctly", ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, wep.findViewById(R.id.button).getVisibility());
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the set-up screen to close", wep::isFinishing);

        // cancelling the network list starts the screen again, still re-configuring
        WiFiBeerDroidSetupActivity cancelled = reconfigure();
        go(cancelled);
        scan();
        dialog("Select Network: ").cancel();
        assertTrue(nextStarted(cancelled).getBooleanExtra("RECONFIGURE_MODEL", false));
    }

    @Test
    public void theStateTextsListsNumberOnAfterANestedListAndIndentOnlyTheirItems() {
        ListTagHandler lists = new ListTagHandler();
        SpannableStringBuilder text = new SpannableStringBuilder("Then:");
        // <ol><li>Plug in</li><li>Join<ul><li>home</li></ul></li><li>Go</li></ol>, as Html hands it on
        for (String part : new String[] {"+ol", "+li", "Plug in", "-li", "+li", "Join", "+ul", "+li", "home", "-li", "-ul", "-li", "+li", "Go", "-li", "-ol"}) {
            if (part.startsWith("+") || part.startsWith("-")) lists.handleTag(part.startsWith("+"), part.substring(1), text, null);
            else text.append(part);
        }
        assertTrue(text.toString().contains("3. Go"));
        assertEquals("Then:\n".length(), text.getSpanStart(text.getSpans(0, text.length(), LeadingMarginSpan.class)[0]));
    }

    @Test
    public void serialSetupLinksABeerDroidAfterTheServerRefusedAWrongSerial() {
        MainActivity main = logIn();
        waitFor("the welcome view", () -> main.findViewById(R.id.brew_status_welcome_mode).isShown());
        main.findViewById(R.id.serialSetupButton).performClick();
        SerialBeerDroidSetupActivity serial = start(SerialBeerDroidSetupActivity.class, nextStarted(main));
        EditText name = serial.findViewById(R.id.nameField), number = serial.findViewById(R.id.serialField);
        assertFalse(serial.findViewById(R.id.linkButton).isEnabled()); // both fields empty
        name.setText("Shed");
        assertFalse(serial.findViewById(R.id.linkButton).isEnabled());
        number.setText("01-02-03-0001-9999");
        assertTrue(serial.findViewById(R.id.linkButton).isEnabled());
        serial.findViewById(R.id.linkButton).performClick();
        dialog("BeerDroid setup failed").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(serial.isFinishing());
        number.setText("01-02-03-0001-0043");
        serial.findViewById(R.id.linkButton).performClick();
        waitFor("the serial screen to close", serial::isFinishing);
        brewerShown(main, "Shed");
    }
}
