/*
 * Robolectric tests that start brews: a custom brew with dragged sliders, preset ale and lager,
 * the no-idle-brewer and two-minute timeout errors, a shelf recipe, and a journal re-brew. Each
 * test logs in through the auth host and registers a brewer over the REST host with the session's
 * token. It then drives MainActivity and StartBrewActivity by clicks, and checks both what the
 * screen shows (shown) and what the REST host stored (newestBrew, profile). rest acts as another
 * phone of the same user, so it can only run after a login has stored the token. Profiles are
 * compared as the four zones joined by slashes.
 */
package com.fentazo.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.fentazo.app.activities.LoginActivity;
import com.fentazo.app.activities.MainActivity;
import com.fentazo.app.activities.StartBrewActivity;
import com.fentazo.app.data.SessionStore;
import com.fentazo.app.data.StartBrewAction;
import com.fentazo.app.data.StartBrewDataStore;
import com.fentazo.app.views.BrewTempSliderView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stubs.hosts.AuthHost;
import stubs.hosts.Hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 start an ale / lager / custom brew, J15 brew a shelf recipe, J16 brew again from the journal. */
public class StartBrewJobsTest extends AppTest {
    /**
     * The serial number the test brewer is registered under in logInWithIdleBrewer; later lookups
     * go through brewerId instead.
     */
    static final String SERIAL = "01020300010043";

    /** The REST host's answer to a request made with the logged-in user's token, as another of their phones would. */
    static JsonElement rest(String method, String path, String json) {
        // The token is read from the session the app stored at login, so rest is only usable after
        // a login.
        String token = new SessionStore(RuntimeEnvironment.getApplication()).getAuthToken().getToken();
        // A null json gives a bodiless request, as GET needs; OkHttp's method() rejects a null
        // body for POST and PUT, and any body for GET.
        RequestBody body = json == null ? null : RequestBody.create(MediaType.get("application/json"), json);
        Request request = new Request.Builder().url(Hosts.REST_URL + "/" + path)
                .header("Authorization", "Bearer " + token).method(method, body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The REST host wraps each answer in an object; only its response member is returned,
            // an array for lists and an object for single items, as the callers read it.
            return JsonParser.parseString(response.body().string()).getAsJsonObject().get("response");
        } catch (java.io.IOException e) {
            // Turns an I/O failure into an AssertionError, so the test fails without every caller
            // declaring IOException.
            throw new AssertionError(e);
        }
    }

    /** Logs in; the user's BeerDroid is registered (idle) before the main screen opens. Returns the main screen. */
    static MainActivity logInWithIdleBrewer(Runnable before) {
        LoginActivity login = launch();
        typeAndLogIn(login, AuthHost.ACCOUNT_EMAIL, AuthHost.ACCOUNT_PASSWORD);
        // The main screen's intent is taken but not started until the brewer exists and before has
        // run, so the screen's first load already sees the idle brewer and any history that before
        // added.
        Intent main = nextStarted(login);
        rest("POST", "brewer", "{\"name\":\"Kitchen\",\"serialNumber\":\"" + SERIAL + "\"}");
        before.run();
        return start(MainActivity.class, main);
    }

    static MainActivity logInWithIdleBrewer() {
        return logInWithIdleBrewer(() -> { });
    }

    static int brewerId() {
        // Takes the first brewer the REST host lists, which the callers use as the one registered
        // at login.
        return rest("GET", "brewer", null).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt();
    }

    /** On the idle brewer's page: "select a brew", then the given row of the program dialog. */
    static void selectProgram(MainActivity main, int row) {
        // The button appears only once the brewer's page has loaded, so it is polled until it is
        // present and shown.
        View button = waitFor("select a brew", () -> {
            View b = main.findViewById(R.id.brew_status_brewer_select_a_brew_button);
            return b != null && b.isShown() ? b : null;
        });
        button.performClick();
        // row is the id of a view inside the program dialog, such as
        // R.id.select_program_start_custom_brew.
        dialog().findViewById(row).performClick();
    }

    static StartBrewActivity startBrewScreen(MainActivity main, int row) {
        selectProgram(main, row);
        // The screen is started from the intent the main screen fired, then polled until its
        // loading view is gone, that is, until the profile has arrived.
        StartBrewActivity screen = start(StartBrewActivity.class, nextStarted(main));
        waitFor("the profile", () -> screen.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return screen;
    }

    /** The profile on screen in tenths of a degree, whether its sliders can be moved, and the dry-hop switch. */
    static String shown(StartBrewActivity screen) {
        StringBuilder text = new StringBuilder();
        // Zones one to four map to propagate, ferment, kegging and storage, the same order in
        // which profile() reads zone1 to zone4, so the screen and server strings compare directly,
        // e.g. 220/120/180/40.
        for (int id : new int[] {R.id.propagate, R.id.ferment, R.id.kegging, R.id.storage}) {
            text.append(text.length() > 0 ? "/" : "").append(slider(screen, id).getProgress());
        }
        // Only the propagate slider is asked whether it is editable.
        text.append(slider(screen, R.id.propagate).getEditable() ? " editable" : " locked");
        SwitchCompat dryHop = screen.findViewById(R.id.dryHop);
        // The dry-hop part is left out while the switch is hidden, so a preset gives e.g.
        // "210/170/180/40 locked".
        return text + (dryHop.isShown() ? dryHop.isChecked() ? " dry-hop" : " no dry-hop" : "");
    }

    static BrewTempSliderView slider(StartBrewActivity screen, int id) {
        return screen.findViewById(R.id.brewProfileConfigureView).findViewById(id);
    }

    /** The user drags a slider's bar to the given position (clamped to the bar's ends as a drag is). */
    static void drag(StartBrewActivity screen, int id, int position) {
        SeekBar bar = slider(screen, id).findViewById(R.id.slider);
        assertTrue(bar.isShown());
        // setProgressInternal(progress, fromUser, animate) is SeekBar's non-public setter:
        // fromUser true makes listeners treat the change as the user's drag, and the bar clamps
        // the value to its range, so 10_000 lands on the maximum and -5 on the minimum.
        ReflectionHelpers.callInstanceMethod(bar, "setProgressInternal", ClassParameter.from(int.class, position),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
    }

    /** Presses "start brew" and waits until the screen has returned to the brew status page. */
    static MainActivity startBrew(StartBrewActivity screen) {
        screen.findViewById(R.id.startBrewButton).performClick();
        Intent back = nextStarted(screen);
        assertTrue(screen.isFinishing());
        // The extra defaults to -1, so an intent without the menu item fails the check.
        assertEquals(R.id.nav_brewstatus, back.getIntExtra(MainActivity.ARG_MENU_ITEM_ID, -1));
        return start(MainActivity.class, back);
    }

    static JsonObject newestBrew() {
        JsonArray brews = rest("GET", "brew", null).getAsJsonArray();
        // The last element of the REST host's brew list is taken as the newest brew.
        return brews.get(brews.size() - 1).getAsJsonObject();
    }

    static String profile(JsonObject brew) {
        JsonObject p = brew.getAsJsonObject("profile");
        // " dry-hop" is added only when the stored flag is true; otherwise just the four zones
        // remain, e.g. "210/200/180/40".
        return p.get("zone1").getAsInt() + "/" + p.get("zone2").getAsInt() + "/" + p.get("zone3").getAsInt() + "/"
                + p.get("zone4").getAsInt() + (brew.get("dryHop").getAsBoolean() ? " dry-hop" : "");
    }

    @Test
    public void startsACustomBrewWithTheChosenProfileAndShowsIt() {
        MainActivity main = logInWithIdleBrewer();
        StartBrewActivity screen = startBrewScreen(main, R.id.select_program_start_custom_brew);
        assertEquals(screen.getString(R.string.brew_name_custom),
                ((TextView) screen.findViewById(R.id.recipeTitle)).getText().toString());
        // The custom screen starts from 220/120/180/40, the same values the lager preset shows.
        assertEquals("220/120/180/40 editable no dry-hop", shown(screen));
        drag(screen, R.id.ferment, 133);      // snaps to 18.0
        drag(screen, R.id.kegging, 10_000);   // the bar ends at 30.0
        drag(screen, R.id.storage, -5);       // the bar starts at 3.0
        SwitchCompat dryHop = screen.findViewById(R.id.dryHop);
        assertTrue(dryHop.isShown());
        dryHop.performClick();

        MainActivity status = startBrew(screen);
        JsonObject brew = newestBrew();
        // A custom brew is stored with type "cus"; the other tests expect "ale" and "lgr" for the
        // presets.
        assertEquals("cus", brew.get("type").getAsString());
        // Traced from the drags above: propagate stays 220, ferment 133 snaps to 180, kegging
        // clamps to 300, storage clamps to 30, and the switch adds dry-hop.
        assertEquals("220/180/300/30 dry-hop", profile(brew));
        // The select-a-brew view hides once the brewer's page shows the new brew.
        waitFor("the new brew on the brewer's page", () ->
                status.findViewById(R.id.brew_status_brewer_select_a_brew_view).getVisibility() == View.GONE);
    }

    @Test
    public void aleAndLagerShowTheirPresetProfilesLockedAndStartByType() {
        MainActivity main = logInWithIdleBrewer();
        StartBrewActivity lager = startBrewScreen(main, R.id.select_program_start_lager_brew);
        assertEquals("220/120/180/40 locked", shown(lager));
        // The lager screen is closed unstarted before the ale screen opens from the same main
        // screen.
        lager.finish();
        StartBrewActivity ale = startBrewScreen(main, R.id.select_program_start_ale_brew);
        assertEquals("210/170/180/40 locked", shown(ale));
        startBrew(ale);
        assertEquals("ale", newestBrew().get("type").getAsString());
        // the start-brew store's own create action sends its request too, once the ale has ended
        int aleBrew = newestBrew().get("id").getAsInt();
        // Each advanceBrew call moves the brew on; the loop stops at the answer "0", after which
        // the ale has ended and the brewer is free for the lager.
        while (!"0".equals(Hosts.rest().advanceBrew(aleBrew))) { }
        // The create action goes straight to the app's StartBrewDataStore from Kodein, with no
        // screen involved, and the test then polls until the REST host lists an "lgr" brew.
        StartAndLoginTest.instance(StartBrewDataStore.class).dispatch(new StartBrewAction.CreateLager(brewerId()));
        waitFor("the dispatched lager brew", () -> "lgr".equals(newestBrew().get("type").getAsString()));
    }

    @Test
    public void withoutAnIdleBrewerTheScreenSaysSoAndCloses() {
        MainActivity main = logInWithIdleBrewer();
        selectProgram(main, R.id.select_program_start_ale_brew);
        // The intent is taken but the screen is not yet started, leaving room to make the brewer
        // busy first.
        Intent intent = nextStarted(main);
        // meanwhile the BeerDroid was started from another phone
        rest("POST", "brewer/" + brewerId() + "/brew", "{\"zone1\":0,\"zone2\":0,\"zone3\":0,\"zone4\":0,\"type\":\"ale\"}");
        StartBrewActivity screen = start(StartBrewActivity.class, intent);
        AlertDialog dialog = dialog();
        assertEquals(screen.getString(R.string.error_no_idle_brewers_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen's closing after the positive button is polled rather than asserted at once.
        waitFor("the screen to close", screen::isFinishing);
    }

    @Test
    public void whenTheBrewerNeverTakesUpTheBrewTheWaitEndsAfterTwoMinutesWithAnError() {
        MainActivity main = logInWithIdleBrewer();
        selectProgram(main, R.id.select_program_start_lager_brew);
        // A first screen is built from the first selection's intent; its wait is left running when
        // the screen is destroyed below, while the second screen stays open.
        ActivityController<StartBrewActivity> left = Robolectric.buildActivity(StartBrewActivity.class, nextStarted(main)).setup();
        StartBrewActivity screen = startBrewScreen(main, R.id.select_program_start_lager_brew);
        // With this off, the REST host accepts brews that the brewer never takes up, so the app
        // keeps waiting.
        Hosts.rest().droidsTakeUpBrews(false);
        TestScheduler clock = new TestScheduler();
        // The app's computation timers from here on run on this TestScheduler, whose virtual time
        // moves only when the test advances it.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        try {
            // the wait of a screen the user left ends with it: only the open screen shows the error
            waitFor("the profile", () -> left.get().findViewById(R.id.loadingView).getVisibility() == View.GONE);
            left.get().findViewById(R.id.startBrewButton).performClick();
            left.pause().stop().destroy();
            screen.findViewById(R.id.startBrewButton).performClick();
            // Each poll advances the virtual clock by one second; the error may appear only after
            // at least 120 virtual seconds, which the assertion below checks.
            AlertDialog dialog = waitFor("the error", () -> {
                clock.advanceTimeBy(1, TimeUnit.SECONDS);
                android.app.Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
            });
            assertEquals(screen.getString(R.string.error_starting_brew_msg),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // TestScheduler.now() is in milliseconds, so 120_000 is the two-minute wait.
            assertTrue(clock.now() >= 120_000);
            assertFalse(screen.isFinishing());
            // Twenty more virtual seconds let the destroyed screen's wait run out as well; exactly
            // one showing AlertDialog, the open screen's, must remain.
            for (int s = 0; s < 20; s++) {
                clock.advanceTimeBy(1, TimeUnit.SECONDS);
                idleFor(20);
            }
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()).count());
        } finally {
            // Restores the default schedulers even when an assertion failed, so later tests do not
            // run on the paused clock.
            RxJavaHooks.reset();
        }
    }

    @Test
    public void brewsAShelfRecipeWithItsProfileAsCustomAndTakesItOffTheShelf() {
        MainActivity main = logInWithIdleBrewer();
        selectProgram(main, R.id.select_program_gotoshelf);
        MainActivity shelf = start(MainActivity.class, nextStarted(main));
        View cell = waitFor("the in-stock Pale Ale", () -> {
            TextView name = shelf.findViewById(R.id.brewprint_cell_brew_name);
            // The name's parent is the clickable cell; polling goes on until a cell named Pale Ale
            // is present.
            return name != null && "Pale Ale".contentEquals(name.getText()) ? (View) name.getParent() : null;
        });
        cell.performClick();
        dialog().findViewById(R.id.shelf_start_brew_button).performClick();
        StartBrewActivity screen = start(StartBrewActivity.class, nextStarted(shelf));
        waitFor("the recipe", () -> "Pale Ale".contentEquals(((TextView) screen.findViewById(R.id.recipeTitle)).getText()));
        assertEquals("210/180/180/40 locked", shown(screen));
        // Menu item 1 is Edit, which unlocks the recipe's sliders and shows the profile warning.
        shadowOf(screen).clickMenuItem(1); // Edit
        assertTrue(screen.findViewById(R.id.profileWarningView).isShown());
        // This drag ends up as zone2 = 200 in the stored brew, while the other zones keep the
        // recipe's 210, 180 and 40.
        drag(screen, R.id.ferment, 150);

        startBrew(screen);
        JsonObject brew = newestBrew();
        // The edited shelf recipe is stored as a custom brew ("cus") but keeps recipeId 1 and has
        // the recipe's name as customName.
        assertEquals("cus 1 Pale Ale 210/200/180/40", brew.get("type").getAsString() + " " + brew.get("recipeId") + " "
                + brew.get("customName").getAsString() + " " + profile(brew));
        // The whole shelf JSON is searched for the name, polling until the brewed recipe has left
        // the shelf.
        waitFor("the shelf entry gone", () -> rest("GET", "shelf", null).toString().indexOf("Pale Ale") < 0);
    }

    @Test
    public void brewsAgainFromTheJournalWithTheBrewsProfileAndDryHop() {
        // Before the main screen opens, a finished brew is made over REST: started with a custom
        // profile and dry hop, named My IPA with recipe 3, then advanced to its end, so the
        // journal lists it.
        MainActivity main = logInWithIdleBrewer(() -> {
            rest("POST", "brewer/" + brewerId() + "/brew", "{\"zone1\":200,\"zone2\":150,\"zone3\":120,\"zone4\":50,"
                    + "\"recipeId\":3,\"type\":\"custom\",\"dryHop\":\"true\"}");
            int brew = rest("GET", "brewer/" + brewerId(), null).getAsJsonObject().get("currentBrewId").getAsInt();
            rest("PUT", "brew/" + brew + "/initial", "{\"name\":\"My IPA\",\"note\":\"\",\"recipeId\":3}");
            while (!"0".equals(Hosts.rest().advanceBrew(brew))) { }
        });
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // performIdentifierAction opens the journal page as a tap on the drawer item would.
        drawer.getMenu().performIdentifierAction(R.id.nav_journal, 0);
        View brewAgain = waitFor("the journal's brew button", () -> (View) main.findViewById(R.id.brew_journal_cell_brew_button));
        brewAgain.performClick();
        StartBrewActivity screen = start(StartBrewActivity.class, nextStarted(main));
        waitFor("the brew", () -> "My IPA".contentEquals(((TextView) screen.findViewById(R.id.recipeTitle)).getText()));
        // Unlike a shelf recipe, a journal brew opens editable, showing its stored profile and dry
        // hop.
        assertEquals("200/150/120/50 editable dry-hop", shown(screen));

        startBrew(screen);
        JsonObject brew = newestBrew();
        // The re-brew keeps the journal brew's recipeId 3, its name and its dry hop.
        assertEquals("cus 3 My IPA 200/150/120/50 dry-hop", brew.get("type").getAsString() + " " + brew.get("recipeId") + " "
                + brew.get("customName").getAsString() + " " + profile(brew));
    }
}
