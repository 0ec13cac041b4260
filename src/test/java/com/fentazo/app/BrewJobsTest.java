/*
 * Drives the brew screens end to end: each test signs in from the launcher, sets up brewers and
 * brews over HTTP with the token the app saved, and only then starts the main screen, so its first
 * load already sees them. Views are reached by id, by a type search, or through the brew status
 * fragment's pager adapter, and every check waits on the main looper through waitFor. Tests
 * needing the once-a-minute refresh swap RxJava's computation scheduler for a TestScheduler; the
 * After method resets all RxJava hooks so no test inherits another's clock. Brew progress on the
 * server side is driven through Hosts.rest(), for instance advanceBrew.
 */
package com.fentazo.app;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentazo.app.activities.LoginActivity;
import com.fentazo.app.activities.MainActivity;
import com.fentazo.app.activities.NotesActivity;
import com.fentazo.app.activities.SerialBeerDroidSetupActivity;
import com.fentazo.app.activities.StartBrewActivity;
import com.fentazo.app.activities.WebActivity;
import com.fentazo.app.activities.WiFiBeerDroidSetupActivity;
import com.fentazo.app.fragments.BrewStatusFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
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
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8-J13 and J33: brewers and live brew status, brew detail, ferment temperature, kegging/storage, rename, notes, journal. */
public class BrewJobsTest extends AppTest {
    /**
     * Two serials let one user own two brewers; brewerWithBrew finds a brewer by its serial, so
     * they must differ.
     */
    static final String SERIAL_A = "01020300010042", SERIAL_B = "01020300010043";

    @After
    public void realClock() {
        // The reset also undoes any computation-scheduler hook set inside a signInWith set-up.
        RxJavaHooks.reset();
    }

    /** Calls the REST stand-in with the token the app signed in with; returns the envelope's response. */
    static JsonElement rest(String method, String path, String json) throws Exception {
        // The token is read from the app's preferences under TOKEN, which is only set after login,
        // so rest is called only after typeAndLogIn.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("com.fentazo.app.preferences", 0).getString("TOKEN", null);
        Request.Builder request = new Request.Builder().url(Hosts.REST_URL + path).header("Authorization", "Bearer " + token);
        // Without a body the builder keeps OkHttp's default GET, so reads pass null json and only
        // writes set the method.
        if (json != null) request.method(method, RequestBody.create(MediaType.get("application/json"), json));
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // Only the envelope's "response" member is returned; the rest of the envelope is
            // dropped.
            return JsonParser.parseString(response.body().string()).getAsJsonObject().get("response");
        }
    }

    /**
     * Registers a BeerDroid (as the serial setup screen does) and starts a brew on it (as the start-brew screen does:
     * custom from the recipe, or an ale without one); returns the brew's id.
     */
    static int brewerWithBrew(String name, String serial, Integer recipeId) throws Exception {
        rest("POST", "/brewer", "{\"name\":\"" + name + "\",\"serialNumber\":\"" + serial + "\"}");
        // The brewer id is found by matching the serial among all listed brewers; it stays -1 if
        // none matches, and the last match wins.
        int brewer = -1;
        for (JsonElement b : rest("GET", "/brewer", null).getAsJsonArray()) {
            if (serial.equals(b.getAsJsonObject().get("serialNumber").getAsString())) brewer = b.getAsJsonObject().get("id").getAsInt();
        }
        // A null recipeId concatenates as JSON null and picks type "ale"; any id picks "custom".
        rest("POST", "/brewer/" + brewer + "/brew", "{\"zone1\":210,\"zone2\":180,\"zone3\":180,\"zone4\":40,\"recipeId\":" + recipeId
                + ",\"type\":\"" + (recipeId == null ? "ale" : "custom") + "\",\"dryHop\":\"false\"}");
        // The brew's id is read back from the brewer's currentBrewId rather than from the POST
        // reply.
        return rest("GET", "/brewer/" + brewer, null).getAsJsonObject().get("currentBrewId").getAsInt();
    }

    /** Signs in from the launcher; before the main screen opens, brews are set up through {@code setUp}. */
    static MainActivity signInWith(ThrowingRunnable setUp) throws Exception {
        LoginActivity login = launch();
        typeAndLogIn(login, AuthHost.ACCOUNT_EMAIL, AuthHost.ACCOUNT_PASSWORD);
        Intent main = nextStarted(login);
        // Set-up runs after the login has sent the main screen's intent but before that screen
        // starts, so its first load sees what set-up created.
        setUp.run();
        return start(MainActivity.class, main);
    }

    /**
     * Lets set-up lambdas call rest, which throws checked exceptions.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The main screen with the brew page of the one BeerDroid, once its brew has loaded. */
    static View brewPage(MainActivity main, String brewName) {
        // Waits until the name view exists, is shown and holds the brew name, then returns the
        // window's decor view as the root for later lookups.
        return waitFor("the brew page of " + brewName, () -> {
            TextView name = main.findViewById(R.id.brewNameView);
            return name != null && name.isShown() && brewName.equals(name.getText().toString()) ? main.getWindow().getDecorView() : null;
        });
    }

    /**
     * Pre-order depth-first collection of every view of the type, the root included.
     */
    static <V extends View> List<V> find(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    static String started(MainActivity main) {
        return nextStarted(main).getComponent().getClassName();
    }

    @Test
    public void withoutBrewersTheWelcomeViewOffersTheSetupScreens() throws Exception {
        MainActivity main = signInWith(() -> { });
        waitFor("the welcome view", () -> main.findViewById(R.id.brew_status_welcome_mode).isShown());
        main.findViewById(R.id.serialSetupButton).performClick();
        assertEquals(SerialBeerDroidSetupActivity.class.getName(), started(main));
        main.findViewById(R.id.wifiSetupButton).performClick();
        assertEquals(WiFiBeerDroidSetupActivity.class.getName(), started(main));
    }

    @Test
    public void brewersHaveAPageEachTheSelectedOneRefreshesEveryMinuteAndSwipingSelects() throws Exception {
        TestScheduler clock = new TestScheduler();
        int[] brews = new int[2];
        MainActivity main = signInWith(() -> {
            // The hook is set inside set-up, before the main screen starts, so its refresh is
            // scheduled on the test clock.
            RxJavaHooks.setOnComputationScheduler(s -> clock);
            brews[0] = brewerWithBrew("Garage", SERIAL_A, 1);
            brews[1] = brewerWithBrew("Shed", SERIAL_B, null);
        });
        BrewStatusFragment status = (BrewStatusFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        ViewPager pager = main.findViewById(R.id.brew_status_brewer_mode);
        View garage = waitFor("Garage's brew", () -> {
            // Each pass runs due work at the clock's current time without advancing it.
            clock.triggerActions();
            // the adapter is empty until the brewers have come
            View page = status.getAdapter().getCount() > 0 ? status.getAdapter().getItem(0).getView() : null;
            return page != null && text(page, R.id.brewNameView).equals("Pale Ale") ? page : null;
        });
        // One pager page per brewer.
        assertEquals(2, status.getAdapter().getCount());
        assertEquals("Garage", text(garage, R.id.nameView));

        // The server-side brew changes first; advancing 60 s then fires the refresh that enables
        // the ferment view.
        Hosts.rest().advanceBrew(brews[0]);
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        waitFor("the minute's refresh on the shown page", () -> garage.findViewById(R.id.fermentView).isEnabled());

        pager.setCurrentItem(1, true);
        // Swiping to page 1 gives Shed its own view, distinct from Garage's.
        View shed = waitFor("Shed's page", () -> status.getAdapter().getItem(1).getView());
        assertNotSame(garage, shed);
        waitFor("Shed's brew once swiped to", () -> {
            // Shed's brew loads only once its page is selected, so the loop keeps running due
            // work.
            clock.triggerActions();
            return text(shed, R.id.brewNameView).equals("Ale") && text(shed, R.id.nameView).equals("Shed");
        });
    }

    @Test
    public void aFinishedBrewTheServerStillReportsAsCurrentRefreshesTheBrewersOnce() throws Exception {
        signInWith(() -> {
            int brew = brewerWithBrew("Garage", SERIAL_A, 1);
            Hosts.rest().brewersLag(true);
            // advanceBrew is called until it returns "0", which this test treats as the brew
            // having finished while brewersLag is set.
            while (!"0".equals(Hosts.rest().advanceBrew(brew))) { }
        });
        // Each brewer refresh for a finished brew logs under this tag; after the first, 2 s of
        // real time must pass with the count still one.
        waitFor("the brewers refreshed for the finished brew", () -> !ShadowLog.getLogsForTag("currentBrewObservable").isEmpty());
        idleFor(2000);
        assertEquals(1, ShadowLog.getLogsForTag("currentBrewObservable").size());
    }

    @Test
    public void aBrewPageShowsTheBrew() throws Exception {
        // One advanceBrew before the main screen starts puts the brew into the Brewing state the
        // page shows.
        MainActivity main = signInWith(() -> Hosts.rest().advanceBrew(brewerWithBrew("Garage", SERIAL_A, 1)));
        View page = brewPage(main, "Pale Ale");
        assertEquals("Garage", text(page, R.id.nameView));
        assertEquals("Brewing", text(page, R.id.statusView));
        assertTrue(text(page, R.id.brewTimeView).startsWith("Less than an hour"));
        assertTrue(page.findViewById(R.id.fermentView).isEnabled() && !page.findViewById(R.id.propagateView).isEnabled());
        // in the US locale's default unit, °F: 18.0 °C now and as the target, 20.0 °C around
        assertEquals("64.4°", text(page, R.id.nowTemp));
        // 18.0 °C is 64.4 °F; the target is shown with no decimal, as "64°", and 20.0 °C ambient
        // as "68°".
        assertEquals("64°", text(page, R.id.targetTemp));
        assertEquals("68°", text(page, R.id.ambientTemp));
        assertTrue(page.findViewById(R.id.inlimitsView).isEnabled() && !page.findViewById(R.id.heatingView).isEnabled());
        assertEquals(View.GONE, page.findViewById(R.id.brew_status_brewer_statistics_loading).getVisibility());
        ImageView image = page.findViewById(R.id.recipeImageView);
        // Picasso's dispatcher thread batches its results for 200 ms of the (paused) clock
        waitFor("the recipe image from the store", () -> {
            // Each pass moves the paused looper clock 200 ms so Picasso's batched result is
            // delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        ViewGroup cells = page.findViewById(R.id.brew_status_brewer_notifications);
        // Four notification cells, oldest first: the first reads "Brew started" and the last
        // "Fermentation started".
        assertEquals(4, cells.getChildCount());
        assertEquals("Brew started", text(cells.getChildAt(0), R.id.brew_status_notification_cell_body));
        assertEquals("Fermentation started", text(cells.getChildAt(3), R.id.brew_status_notification_cell_body));
    }

    @Test
    public void changingTheFermentTemperatureSetsTheNewTarget() throws Exception {
        MainActivity main = signInWith(() -> Hosts.rest().advanceBrew(brewerWithBrew("Garage", SERIAL_A, 1)));
        View page = brewPage(main, "Pale Ale");
        page.findViewById(R.id.brew_status_brewer_change_target_temp_button).performClick();
        AlertDialog dialog = dialog();
        // The first SeekBar in the dialog sets the new target.
        find(dialog.getWindow().getDecorView(), SeekBar.class).get(0).setProgress(115);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 16.5 °C is 61.7 °F, which the page shows rounded as "62°".
        waitFor("the new target, 16.5 °C", () -> text(page, R.id.targetTemp).equals("62°"));
        ViewGroup cells = page.findViewById(R.id.brew_status_brewer_notifications);
        // The newest notification is the last cell, the temperature change.
        assertEquals("Ferment temperature changed to 62°", text(cells.getChildAt(cells.getChildCount() - 1), R.id.brew_status_notification_cell_body));
    }

    @Test
    public void aStoredBrewMovesToKeggingAndBackToStorage() throws Exception {
        MainActivity main = signInWith(() -> {
            int brew = brewerWithBrew("Garage", SERIAL_A, 1);
            // Two advances before the main screen starts bring the brew to storage.
            Hosts.rest().advanceBrew(brew);
            Hosts.rest().advanceBrew(brew);
        });
        View page = brewPage(main, "Pale Ale");
        assertEquals("In storage", text(page, R.id.statusView));
        page.findViewById(R.id.brew_status_brewer_move_to_kegging_button).performClick();
        // Both the kegging zone and the status must change before the move-to-storage button is
        // pressed.
        waitFor("the kegging zone", () -> page.findViewById(R.id.kegView).isEnabled() && text(page, R.id.statusView).equals("Ready to keg"));
        assertTrue(page.findViewById(R.id.brew_status_brewer_move_to_storage_view).isShown());
        page.findViewById(R.id.brew_status_brewer_move_to_storage_button).performClick();
        waitFor("the storage zone", () -> page.findViewById(R.id.storageView).isEnabled());
    }

    @Test
    public void tappingTheBrewNameRenamesTheBrew() throws Exception {
        MainActivity main = signInWith(() -> brewerWithBrew("Garage", SERIAL_A, 1));
        View page = brewPage(main, "Pale Ale");
        page.findViewById(R.id.brewNameView).performClick();
        AlertDialog dialog = dialog();
        find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("Friday Ale");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the page shows the new name.
        brewPage(main, "Friday Ale");
    }

    @Test
    public void notesLoadAndAreSavedOnBack() throws Exception {
        // The note is put on the server before the main screen starts.
        MainActivity main = signInWith(() -> rest("PUT", "/brew/" + brewerWithBrew("Garage", SERIAL_A, 1) + "/note", "{\"note\":\"Hops on day 3\"}"));
        brewPage(main, "Pale Ale").findViewById(R.id.brew_status_brewer_notes_button).performClick();
        Intent intent = nextStarted(main);
        NotesActivity notes = start(NotesActivity.class, intent);
        waitFor("the brew's note", () -> text(notes, R.id.notesActivityNoteView).equals("Hops on day 3"));
        ((EditText) notes.findViewById(R.id.notesActivityNoteView)).setText("Smells of citrus");
        // Back saves the note; the screen finishing shows the save succeeded.
        notes.onBackPressed();
        waitFor("the note saved", notes::isFinishing);
        // Restarting with the same intent reloads the note from the server, proving it was saved.
        NotesActivity again = start(NotesActivity.class, intent);
        waitFor("the saved note", () -> text(again, R.id.notesActivityNoteView).equals("Smells of citrus"));
        // opened without a brew, the screen loads nothing and shows no loading dialog
        start(NotesActivity.class, new Intent(main, NotesActivity.class));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFinishedBrewsNotesSaveFromTheJournal() throws Exception {
        int[] brew = new int[1];
        MainActivity main = signInWith(() -> {
            // A finished brew is made through Hosts.rest() rather than brewerWithBrew so it
            // appears in the journal; its note is then put over HTTP.
            brew[0] = Hosts.rest().finishedBrew(Hosts.rest().linkedBrewer(AuthHost.ACCOUNT_EMAIL, SERIAL_A), 1, "Summer Ale");
            rest("PUT", "/brew/" + brew[0] + "/note", "{\"note\":\"Hops on day 3\"}");
        });
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_journal, 0);
        // The notes button exists only once the journal has a cell, and the returned button is
        // pressed.
        waitFor("the journal's notes button", () -> (View) main.findViewById(R.id.brew_journal_cell_notes_button)).performClick();
        NotesActivity notes = start(NotesActivity.class, nextStarted(main));
        waitFor("the brew's note", () -> text(notes, R.id.notesActivityNoteView).equals("Hops on day 3"));
        ((EditText) notes.findViewById(R.id.notesActivityNoteView)).setText("Best batch yet");
        notes.onBackPressed();
        waitFor("the note saved", notes::isFinishing);
        // The saved note is checked on the server, not on screen.
        assertEquals("Best batch yet", rest("GET", "/brew/" + brew[0], null).getAsJsonObject().get("note").getAsString());
    }

    @Test
    public void notesWithoutABrewShowTheSaveError() throws Exception {
        signInWith(() -> { });
        // The intent carries no brew id.
        NotesActivity notes = start(NotesActivity.class, new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class));
        notes.onBackPressed();
        AlertDialog error = dialog();
        assertEquals("Could not save the notes.", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the error closes the notes screen.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the notes screen closed", notes::isFinishing);
    }

    @Test
    public void theJournalListsBrewsNewestFirstWithTheirButtons() throws Exception {
        int[] brews = new int[2];
        MainActivity main = signInWith(() -> {
            brews[0] = brewerWithBrew("Garage", SERIAL_A, 1);
            // Keeps the two brews' start times apart so their newest-first order is decided.
            Thread.sleep(5);
            brews[1] = brewerWithBrew("Shed", SERIAL_B, null);
        });
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_journal, 0);
        RecyclerView list = waitFor("the journal", () -> {
            RecyclerView l = main.findViewById(R.id.list);
            // Waits for both journal cells.
            return l != null && l.getChildCount() == 2 ? l : null;
        });
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) cells.add(list.getChildAt(i));
        // RecyclerView child order need not match what is on screen; sorting by top gives the
        // on-screen order.
        cells.sort(Comparator.comparingInt(View::getTop));
        View newest = cells.get(0), older = cells.get(1);
        // The newest brew is Shed's recipe-less ale, the older one Garage's Pale Ale.
        assertEquals("Ale", text(newest, R.id.brew_journal_cell_title));
        assertEquals("Pale Ale", text(older, R.id.brew_journal_cell_title));

        older.findViewById(R.id.brew_journal_cell_info_button).performClick();
        Intent web = nextStarted(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // A brew with a recipe opens the store's brewprint page in the web screen.
        assertEquals(Hosts.STORE_URL + "/brewprints/pale-ale.html", web.getStringExtra("url"));
        newest.findViewById(R.id.brew_journal_cell_info_button).performClick();
        // A brew without a recipe has no details to show, so a dialog says so.
        assertEquals("There are no details for this brew.", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        newest.findViewById(R.id.brew_journal_cell_notes_button).performClick();
        Intent notes = nextStarted(main);
        assertEquals(NotesActivity.class.getName(), notes.getComponent().getClassName());
        // The notes intent carries the newest brew's id.
        assertEquals(brews[1], notes.getIntExtra("ARG_BREW_ID", -1));
        older.findViewById(R.id.brew_journal_cell_brew_button).performClick();
        Intent again = nextStarted(main);
        assertEquals(StartBrewActivity.class.getName(), again.getComponent().getClassName());
        // Brewing again carries the older brew's id and its recipe id, 1, as registered.
        assertEquals(brews[0], again.getIntExtra("ARG_BREW_ID", -1));
        assertEquals(1, again.getIntExtra("ARG_RECIPE_ID", -1));
    }
}
