/*
 * Robolectric tests that drive the account flows of the login and main screens through the stubbed
 * auth, REST and store hosts. The flows covered are the login screen's two web-page buttons, a
 * silent re-login when the REST token has expired, the store signing in again, logging out, and
 * starting the main screen with nothing saved. Each test gets its screens from the inherited
 * launch, logIn, start and nextStarted helpers. It polls with waitFor for anything that happens
 * off the test thread. The saved session and the CookieManager singleton are the shared state
 * whose contents the tests check.
 */
package com.fentazo.app;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentazo.app.activities.LoginActivity;
import com.fentazo.app.activities.MainActivity;
import com.fentazo.app.activities.WebActivity;
import com.fentazo.app.data.SessionStore;
import com.fentazo.app.network.RestAPI;
import com.fentazo.app.network.model.UserSession;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import rx.schedulers.Schedulers;
import stubs.hosts.AuthHost;
import stubs.hosts.Hosts;

import static com.fentazo.app.StartAndLoginTest.instance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 create an account page, J4 forgotten password page, J5 silent re-login, J6 log out. */
public class SessionJobsTest extends AppTest {
    /**
     * Page the drawer's My account item must load. It is also the URL whose cookies are read, and
     * the base that "logout/" is appended to, so the trailing slash matters.
     */
    private static final String ACCOUNT_PAGE = Hosts.STORE_URL + "/us/customer/account/";

    /** Presses the login screen's button and returns the page the web screen it opens loads. */
    private static String pageOpenedBy(int button) {
        // A fresh login screen per call keeps the two button checks independent of each other.
        LoginActivity login = launch();
        login.findViewById(button).performClick();
        // The click only records an intent, so the web screen is built from it by hand. Its shadow
        // then reports the URL it was asked to load, since nothing is really fetched.
        WebActivity web = start(WebActivity.class, nextStarted(login));
        WebView view = web.findViewById(R.id.web_view);
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void createAccountAndForgottenPasswordOpenTheAuthHostsPages() {
        assertEquals(Hosts.AUTH_URL + "/simplesaml/module.php/selfregister/newUser.php", pageOpenedBy(R.id.createAccountButton));
        assertEquals(Hosts.AUTH_URL + "/simplesaml/module.php/selfregister/lostPassword.php", pageOpenedBy(R.id.forgotPasswordButton));
    }

    /** Logs in and opens My account from the drawer; returns the page's WebView. */
    private static WebView accountPage(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_myaccount, 0);
        // The web view appears only once the drawer action has swapped in the account page, so it
        // is polled for rather than looked up once.
        WebView web = waitFor("the account page", () -> (WebView) main.findViewById(R.id.web_view));
        assertEquals(ACCOUNT_PAGE, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    @Test
    public void anExpiredTokenLogsInAgainAndRetriesTheRequest() {
        LoginActivity login = launch();
        typeAndLogIn(login, AuthHost.ACCOUNT_EMAIL, AuthHost.ACCOUNT_PASSWORD);
        nextStarted(login);
        SessionStore session = instance(SessionStore.class);
        String token = session.getAuthToken().getToken();
        // From here on, the stub REST host rejects the token saved at login.
        Hosts.rest().expireTokens();
        Object[] answer = new Object[1];
        // The call runs on the io scheduler so the test thread can poll. An error also lands in
        // answer, so the wait ends either way, and the cast below then fails instead of hanging.
        instance(RestAPI.class).getUserSession().subscribeOn(Schedulers.io()).subscribe(r -> answer[0] = r, e -> answer[0] = e);
        RestAPI.Response<?> response = (RestAPI.Response<?>) waitFor("the user session", () -> answer[0]);
        assertEquals(AuthHost.ACCOUNT_EMAIL, ((UserSession) response.throwIfInvalidOtherwiseReturn()).getAuthId());
        // A different token proves the app logged in again rather than reusing the old one.
        assertNotEquals(token, session.getAuthToken().getToken());
    }

    @Test
    public void aPageLandingOnTheStoreLoginSignsTheStoreInAgain() {
        WebView web = accountPage(logIn());
        CookieManager cookies = CookieManager.getInstance();
        // Dropping every cookie forces the intercepted login URL to set up a fresh store session.
        cookies.removeAllCookies(null);
        // The client is called directly as if the page had navigated there. True means the app
        // took over the load instead of the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Hosts.STORE_URL + "/us/customer/account/login/"));
        // String.valueOf turns a missing cookie into "null", so the check polls until a frontend
        // cookie exists.
        waitFor("the store session cookie", () -> String.valueOf(cookies.getCookie(ACCOUNT_PAGE)).contains("frontend="));
        assertEquals(ACCOUNT_PAGE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theStoresLogoutLinkLogsOutAndReturnsToTheLoginScreen() {
        MainActivity main = logIn();
        WebView web = accountPage(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The store's logout link is caught by the client just as the login link is.
        assertTrue(client.shouldOverrideUrlLoading(web, ACCOUNT_PAGE + "logout/"));
        waitFor("the main screen closing", main::isFinishing);
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK means the finished main screen is not left underneath the login screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(instance(SessionStore.class).getCredentials());
        assertNull(CookieManager.getInstance().getCookie(ACCOUNT_PAGE));
        // the login screen now stays to be filled in
        LoginActivity login = start(LoginActivity.class, next);
        // With the credentials cleared, the login screen neither closes nor starts anything, so it
        // waits for input.
        assertTrue(!login.isFinishing() && shadowOf(login).getNextStartedActivity() == null);
    }

    @Test
    public void withoutSavedCredentialsTheMainScreenReturnsToTheLoginScreen() {
        // No login happens first, so there are no saved credentials.
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor("the main screen closing", main::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
