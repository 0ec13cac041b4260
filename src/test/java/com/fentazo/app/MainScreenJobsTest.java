/*
 * Drives MainActivity under Robolectric through drawer navigation, back handling, a menu-item
 * extra, the store WebView's client behaviour, settings for store region and temperature unit,
 * locale defaults and the offline dialog. Each test starts from logIn() in AppTest. The helpers
 * stand in for what the test environment does not do by itself: settle() runs due main-looper
 * work, slide() steps the drawer's animation, and navigate() hands a request to the WebViewClient
 * and, when the client lets it through, records it in the WebView's history.
 */
package com.fentazo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fentazo.app.activities.MainActivity;
import com.fentazo.app.activities.SettingActivity;
import com.fentazo.app.data.DataStore;
import com.fentazo.app.fragments.BrewJournalFragment;
import com.fentazo.app.fragments.BrewStatusFragment;
import com.fentazo.app.fragments.MyBeerdroidFragment;
import com.fentazo.app.fragments.MyShelfFragment;
import com.fentazo.app.fragments.WebFragment;
import com.fentazo.app.util.LocaleSettings;
import com.fentazo.app.views.BrewTemperaturesView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.hosts.StoreHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 drawer, back and deep links; J34/J35 store and web pages; J36 settings; J40 offline dialog. */
public class MainScreenJobsTest extends AppTest {
    /**
     * Store base address; each store page is asserted as this base plus a region and a path.
     */
    private static final String STORE = "https://localhost:9445";

    /** Lets the main looper run, animations and delayed posts included. */
    static void settle() {
        // Runs every task posted to the main looper that falls due within one second of looper
        // time, so short delays and animations finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps a drawer item, and returns the fragment then shown. */
    static Fragment select(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Goes through the menu's item listener just as a tap in the drawer would.
        nav.getMenu().performIdentifierAction(item, 0);
        settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** Runs the drawer's slide as the display's frames would (Robolectric draws no frames). */
    static void slide(DrawerLayout drawer) {
        // Each step advances the drawer's scroll and lets 16 ms pass, roughly one frame at 60 per
        // second, so about a second of sliding in all.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static WebView web(Fragment fragment) {
        // Throws ClassCastException if the selected item did not show a WebFragment.
        return ((WebFragment) fragment).getWebView();
    }

    static boolean navigate(WebView view, String url) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A main-frame GET with a user gesture and no redirect, as a tapped link would produce.
        boolean consumed = client.shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });
        // When the client does not consume the URL, the WebView itself would load it, so the URL
        // is pushed into history; later back presses then find a page to go back to.
        if (!consumed) shadowOf(view).pushEntryToHistory(url);
        settle();
        return consumed;
    }

    static boolean shareOffered(MainActivity main) {
        // Forces the toolbar menu to be rebuilt. The share action is the item with id 1, the same
        // id the store test taps.
        main.invalidateOptionsMenu();
        settle();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(1) != null;
    }

    @Test
    public void drawerOpensEachItemBackOpensTheDrawerAndASecondBackExits() {
        MainActivity main = logIn();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof BrewStatusFragment);
        assertTrue(select(main, R.id.nav_mydevices) instanceof MyBeerdroidFragment);
        assertTrue(select(main, R.id.nav_myshelf) instanceof MyShelfFragment);
        assertTrue(select(main, R.id.nav_journal) instanceof BrewJournalFragment);
        // With the test's default locale, store pages fall under the us region.
        assertEquals(STORE + "/us/store/", shadowOf(web(select(main, R.id.nav_store))).getLastLoadedUrl());
        assertEquals("STORE", main.getTitle().toString());
        assertEquals(STORE + "/101/", shadowOf(web(select(main, R.id.nav_gettingstarted))).getLastLoadedUrl());
        assertEquals(STORE + "/us/customer/account/", shadowOf(web(select(main, R.id.nav_myaccount))).getLastLoadedUrl());
        assertEquals(STORE + "/us/contact/", shadowOf(web(select(main, R.id.nav_contact))).getLastLoadedUrl());
        assertTrue(select(main, R.id.nav_brewstatus) instanceof BrewStatusFragment);
        select(main, R.id.nav_setting);
        // Settings opens a separate activity instead of swapping the fragment.
        assertEquals(SettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // On the brew status page, the first back press opens the drawer instead of leaving.
        // slide() is needed because the drawer only counts as open once its animation has run.
        main.onBackPressed();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        // With the drawer open, a further back press finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuItemExtraOpensThatItem() {
        MainActivity first = logIn();
        // The extra picks which drawer item the new MainActivity shows first.
        Intent toShelf = new Intent(first, MainActivity.class).putExtra(MainActivity.ARG_MENU_ITEM_ID, R.id.nav_myshelf);
        MainActivity main = start(MainActivity.class, toShelf);
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof MyShelfFragment);
    }

    @Test
    public void storeAnswersBasicAuthSharesAfterCheckoutHandsOffLinksAndStepsBack() {
        MainActivity main = logIn();
        WebView view = web(select(main, R.id.nav_store));
        // Records what the client answers: the credentials passed to proceed, or "cancelled" after
        // cancel.
        String[] answered = new String[2];
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override public void proceed(String user, String password) { answered[0] = user; answered[1] = password; }
            @Override public void cancel() { answered[0] = "cancelled"; }
        };
        // The store's own host gets the stub store credentials; any other host, on the next call,
        // is cancelled.
        shadowOf(view).getWebViewClient().onReceivedHttpAuthRequest(view, handler, "localhost", "Restricted localhost");
        assertEquals(StoreHost.STORE_USERNAME, answered[0]);
        assertEquals(StoreHost.STORE_PASSWORD, answered[1]);
        shadowOf(view).getWebViewClient().onReceivedHttpAuthRequest(view, handler, "example.com", "Restricted example.com");
        assertEquals("cancelled", answered[0]);

        assertFalse(shareOffered(main));
        // The checkout success page loads in the WebView, and only after it has been reached is
        // sharing offered.
        assertFalse(navigate(view, STORE + "/us/checkout/onepage/success/"));
        assertTrue(shareOffered(main));
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
        Intent share = nextStarted(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_message_store_purchase), share.getStringExtra(Intent.EXTRA_TEXT));
        // Leaving the success page withdraws the share item again.
        assertFalse(navigate(view, STORE + "/us/store/"));
        assertFalse(shareOffered(main));

        // tel: and mailto: links are consumed and handed to the dialer and mail apps as
        // ACTION_DIAL and ACTION_SENDTO intents.
        assertTrue(navigate(view, "tel:+10000000000"));
        assertEquals(Intent.ACTION_DIAL, nextStarted(main).getAction());
        assertTrue(navigate(view, "mailto:support@example.com"));
        assertEquals(Intent.ACTION_SENDTO, nextStarted(main).getAction());

        // With pages in the WebView's history, back goes back one page and leaves the drawer
        // closed.
        main.onBackPressed();
        settle();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void storeLoginPageRevalidatesAndReturnsLogoutLinkIsNotLoaded() {
        MainActivity main = logIn();
        WebView view = web(select(main, R.id.nav_store));
        // An ordinary store page is loaded by the WebView itself.
        assertFalse(navigate(view, STORE + "/us/contact/"));
        // The login page is consumed; afterwards the page shown before it is loaded again.
        assertTrue(navigate(view, STORE + "/us/customer/account/login/"));
        waitFor("the page before the login page reloaded", () -> shadowOf(view).getLastLoadedUrl().equals(STORE + "/us/contact/"));
        // The logout link is consumed as well, so the last loaded page stays the contact page.
        assertTrue(navigate(view, STORE + "/us/customer/account/logout/"));
        assertEquals(STORE + "/us/contact/", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void checkoutFilterOffersShareOnlyOnTheStore() {
        MainActivity main = logIn();
        WebView view = web(select(main, R.id.nav_gettingstarted));
        // A checkout success path outside the store, or one that appears only in a store query
        // string, offers no sharing.
        assertFalse(navigate(view, STORE + "/us/checkout/onepage/success/"));
        assertFalse(shareOffered(main));
        view = web(select(main, R.id.nav_store));
        assertFalse(navigate(view, STORE + "/us/store/?next=checkout/onepage/success/"));
        assertFalse(shareOffered(main));
    }

    /** Taps the settings row at the position and picks the choice at the index in its dialog. */
    static void choose(SettingActivity settings, int row, int choice) {
        // The settings screen uses the framework fragment manager; its preference rows sit in
        // android.R.id.list, and the click passes the row as both position and id.
        ListView list = settings.getFragmentManager().findFragmentById(R.id.setting_content).getView().findViewById(android.R.id.list);
        list.performItemClick(null, row, row);
        settle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        settle();
    }

    static String targetShown(Activity activity) {
        BrewTemperaturesView temperatures = new BrewTemperaturesView(activity, null);
        // The 180 target is 18 °C, so the text shows which unit is in effect: "18°" in Celsius,
        // "64°" in Fahrenheit.
        temperatures.updateTemperatures(false, 200.0, 180.0, 0.0);
        return ((TextView) temperatures.findViewById(R.id.targetTemp)).getText().toString();
    }

    @Test
    public void settingsChangeTheStoreRegionAndTemperatureUnit() {
        MainActivity main = logIn();
        // Before any change, the test locale defaults to Fahrenheit.
        assertEquals("64°", targetShown(main));
        select(main, R.id.nav_setting);
        SettingActivity settings = start(SettingActivity.class, nextStarted(main));
        // Row 0 is the store region and row 1 the temperature unit; choice 1 picks au and Celsius,
        // as the assertions below show.
        choose(settings, 0, 1);
        choose(settings, 1, 1);
        settings.finish();
        assertEquals(STORE + "/au/store/", shadowOf(web(select(main, R.id.nav_store))).getLastLoadedUrl());
        assertEquals("18°", targetShown(main));
    }

    @Test
    public void regionAndUnitDefaultFollowTheLocaleWithFahrenheitOnlyForTheUs() {
        Context app = RuntimeEnvironment.getApplication();
        // Changing the qualifiers changes the locale that the defaults are read from, with no
        // saved setting involved.
        RuntimeEnvironment.setQualifiers("en-rAU");
        assertEquals(STORE + "/au/store/", LocaleSettings.getStoreUrl(R.id.url_store, app));
        assertEquals("18°", LocaleSettings.formatTemperature(18.0, app));
        RuntimeEnvironment.setQualifiers("en-rGB");
        // A GB locale still maps to the au store region and Celsius; only the US locale gives
        // Fahrenheit, where 18 °C becomes 64.4 °F, shown as 64°.
        assertEquals(STORE + "/au/contact/", LocaleSettings.getStoreUrl(R.id.url_contact, app));
        assertEquals("18°", LocaleSettings.formatTemperature(18.0, app));
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertEquals(STORE + "/us/contact/", LocaleSettings.getStoreUrl(R.id.url_contact, app));
        assertEquals("64°", LocaleSettings.formatTemperature(18.0, app));
    }

    @Test
    public void offlineDialogBlocksUntilTheNetworkReturnsThenDataRefreshes() {
        MainActivity main = logIn();
        AtomicInteger kegLists = new AtomicInteger();
        ((DataStore) main.getDispatcher()).getKegsObservable().subscribe(r -> kegLists.incrementAndGet());
        waitFor("the keg list", () -> kegLists.get() > 0);
        int before = kegLists.get();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the device reads as offline; the broadcast makes the app check
        // connectivity again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AlertDialog offline = dialog();
        assertEquals(main.getString(R.string.error_internet_unavailable_title),
                ((TextView) offline.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The dialog cannot be cancelled, so it stays until the network returns.
        assertFalse(shadowOf(offline).isCancelable());

        // Restores the network info saved before going offline, so the device reads as online
        // again.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the offline dialog gone", () -> !offline.isShowing());
        // Coming back online triggers a fresh keg list.
        waitFor("a refreshed keg list", () -> kegLists.get() > before);
    }
}
