/*
 * Drives the BeerDroid screens end to end: each test logs in from the launcher, adds brewers
 * through the app's own REST client, then opens "my BeerDroids" from the drawer and the settings
 * screen of a cell, and checks what they show or send. The helpers build on one another: register
 * adds a brewer before the list opens, myBeerDroids waits for the exact number of cells, tapFirst
 * starts the screen that the first cell's intent names, and settings also waits for that screen's
 * loading view to go. The refresh test swaps RxJava's computation scheduler for a TestScheduler so
 * a minute passes only on demand, and restores it in a finally block. The last test checks
 * BrewerPage's firmware texts directly, with no screen.
 */
package com.fentazo.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.app.activities.ConfigureBeerDroidActivity;
import com.fentazo.app.activities.MainActivity;
import com.fentazo.app.activities.SerialBeerDroidSetupActivity;
import com.fentazo.app.activities.WiFiBeerDroidSetupActivity;
import com.fentazo.app.data.BrewerPage;
import com.fentazo.app.network.RestAPI;
import com.fentazo.app.network.model.Brewer;
import com.fentazo.app.network.model.BrewerStatus;
import com.fentazo.app.network.model.CreateBrewRequestBody;
import com.fentazo.app.network.model.FirmwareStatus;
import com.fentazo.app.network.model.RegisterBrewerRequestBody;
import com.fentazo.app.network.model.RenameBrewerRequestBody;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.github.salomonbrys.kodein.Kodein;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J18 my BeerDroids, J19 a BeerDroid's settings and firmware, J20 rename, J21 update firmware, J22 remove. */
public class BeerDroidJobsTest extends AppTest {
    /**
     * Tests that expect the settings screen to offer a firmware update register with OLD_FIRMWARE;
     * those that rename or remove use NEW_FIRMWARE.
     */
    static final String OLD_FIRMWARE = "01020300010042", NEW_FIRMWARE = "01020300010043";

    /** The app's own REST client, with the logged-in user's token. */
    static RestAPI api() {
        // The RestAPI comes from the application's Kodein container, so these calls go through the
        // same client the screens use rather than a separate one.
        Kodein kodein = ((BARTApplication) RuntimeEnvironment.getApplication()).getKodein();
        return (RestAPI) kodein.getContainer().nonNullProvider(new Kodein.Bind(RestAPI.class, null)).invoke();
    }

    /** Registers a known BeerDroid for the user, as serial setup does, and returns its brewer id. */
    static int register(String name, String serial) {
        // A non-zero error code fails the test here, so a registration the server refused never
        // reaches the list checks.
        assertEquals(0, api().registerBrewer(new RegisterBrewerRequestBody(name, serial)).toBlocking().value().getErrorCode());
        // The new brewer is taken as the last one listed, which holds only while the server lists
        // brewers in registration order.
        List<Brewer> brewers = api().getBrewers().toBlocking().value().getResponse();
        return brewers.get(brewers.size() - 1).getBrewerId();
    }

    /** Opens "my BeerDroids" from the drawer; waits for the given number of cells. */
    static LinearLayout myBeerDroids(MainActivity main, int cells) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_mydevices, 0);
        // The container exists only once the drawer item's fragment is in place, so this wait
        // returns the view itself instead of null.
        LinearLayout list = waitFor("the BeerDroid list", () -> (LinearLayout) main.findViewById(R.id.my_beerdroid_brewer_container));
        // Cells arrive after the brewers load; waiting for the exact count keeps the indexes used
        // later valid.
        waitFor(cells + " BeerDroids", () -> list.getChildCount() == cells);
        return list;
    }

    /** Taps the first cell of "my BeerDroids" and starts the settings screen it opens. */
    static ConfigureBeerDroidActivity tapFirst(MainActivity main, LinearLayout list) {
        // Under Robolectric the click only records the intent; start then builds the activity from
        // it.
        list.getChildAt(0).performClick();
        return start(ConfigureBeerDroidActivity.class, nextStarted(main));
    }

    /** Opens "my BeerDroids" with the user's one brewer and its settings, once they have loaded. */
    static ConfigureBeerDroidActivity settings(MainActivity main) {
        ConfigureBeerDroidActivity screen = tapFirst(main, myBeerDroids(main, 1));
        // The loading view turning GONE marks the end of the brewer page load, so callers read
        // fields only after it.
        waitFor("the brewer page", () -> screen.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return screen;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String message(androidx.appcompat.app.AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Depth-first search for the first EditText under a view, returning null when there is none;
     * it reaches the rename dialog's field without knowing its id.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        // The ViewGroup check in the loop condition ends the search at once for a plain view.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void myBeerDroidsListsTheBrewersOpensOneAndOffersSetup() {
        MainActivity main = logIn();
        register("Shed", OLD_FIRMWARE);
        int kitchen = register("Kitchen", NEW_FIRMWARE);
        LinearLayout list = myBeerDroids(main, 2);
        // The second cell is Kitchen, so the list keeps the order in which the brewers were
        // registered.
        assertEquals("Kitchen", ((TextView) list.getChildAt(1).findViewById(R.id.nameView)).getText().toString());

        list.getChildAt(1).performClick();
        Intent intent = nextStarted(main);
        assertEquals(ConfigureBeerDroidActivity.class.getName(), intent.getComponent().getClassName());
        ConfigureBeerDroidActivity screen = start(ConfigureBeerDroidActivity.class, intent);
        waitFor("Kitchen's settings", () -> text(screen, R.id.nameField).equals("Kitchen"));
        // The intent carries the registered brewer's id under BREWER_ID.
        assertEquals(kitchen, intent.getIntExtra("BREWER_ID", -1));

        main.findViewById(R.id.my_beerdroid_serial_setup_button).performClick();
        assertEquals(SerialBeerDroidSetupActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.my_beerdroid_wifi_setup_button).performClick();
        assertEquals(WiFiBeerDroidSetupActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void settingsShowTheBrewerAndItsFirmwareEachMinuteOrTheLoadError() {
        MainActivity main = logIn();
        int id = register("Shed", OLD_FIRMWARE);
        LinearLayout list = myBeerDroids(main, 1);
        // The screen's minute refresh runs on the computation scheduler; the hook is set before
        // tapFirst so the screen subscribes on the test clock.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        try {
            ConfigureBeerDroidActivity screen = tapFirst(main, list);
            // triggerActions runs only work already due at the clock's current time, here the
            // first load.
            clock.triggerActions();
            waitFor("the brewer page", () -> text(screen, R.id.nameField).equals("Shed"));
            assertEquals("01020300010042", text(screen, R.id.serialField));
            assertEquals("Firmware 2.0.3", text(screen, R.id.firmwareLabel));
            assertEquals("Firmware 2.1.0 is available", text(screen, R.id.updateLabel));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.updateButton).getVisibility());

            // The rename goes through the API, not the screen, so only the minute's refresh can
            // bring "Garage" onto it.
            api().updateBrewerName(id, new RenameBrewerRequestBody("Garage")).toBlocking().value();
            clock.advanceTimeBy(60, TimeUnit.SECONDS);
            waitFor("the minute's refresh", () -> text(screen, R.id.nameField).equals("Garage"));
        } finally {
            // Cleared in finally so a failed assertion leaves no later code on the paused clock.
            RxJavaHooks.setOnComputationScheduler(null);
        }

        api().deleteBrewer(id).toBlocking().value(); // removed from another phone while the list shows it
        // The list still holds the deleted brewer's cell, so its settings fail to load and show
        // the error dialog.
        tapFirst(main, list);
        assertEquals("Could not load Brewer data", message(dialog()));
    }

    @Test
    public void renameChangesTheNameOnScreenAndInTheList() {
        MainActivity main = logIn();
        register("Shed", NEW_FIRMWARE);
        ConfigureBeerDroidActivity screen = settings(main);
        LinearLayout list = main.findViewById(R.id.my_beerdroid_brewer_container);
        screen.findViewById(R.id.renameButton).performClick();
        androidx.appcompat.app.AlertDialog rename = dialog();
        // The dialog's field is found by type under its decor view.
        editText(rename.getWindow().getDecorView()).setText("Garage");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the new name", () -> text(screen, R.id.nameField).equals("Garage"));
        // Both the cell count and the first cell's name are checked, so the list must have
        // reloaded, not only the settings screen.
        waitFor("the list to follow", () -> list.getChildCount() == 1
                && ((TextView) list.getChildAt(0).findViewById(R.id.nameView)).getText().toString().equals("Garage"));
    }

    @Test
    public void updateFirmwareSendsTheUpdateAndShowsUpdating() {
        MainActivity main = logIn();
        register("Shed", OLD_FIRMWARE);
        ConfigureBeerDroidActivity screen = settings(main);
        screen.findViewById(R.id.updateButton).performClick();
        waitFor("updating", () -> text(screen, R.id.updateLabel).equals("Updating firmware…"));
        assertEquals(View.GONE, screen.findViewById(R.id.updateButton).getVisibility());
        // While updating, the firmware label is cleared and the update button is gone.
        assertEquals("", text(screen, R.id.firmwareLabel));
    }

    @Test
    public void removeAsksThenDeletesTheIdleBrewerAndCloses() {
        MainActivity main = logIn();
        register("Shed", NEW_FIRMWARE);
        ConfigureBeerDroidActivity screen = settings(main);
        screen.findViewById(R.id.removeButton).performClick();
        // The positive button confirms the removal the dialog asks about.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", screen::isFinishing);
        waitFor("the brewer to go", () -> api().getBrewers().toBlocking().value().getResponse().isEmpty());
    }

    @Test
    public void aBusyBrewerIsNotRemoved() {
        MainActivity main = logIn();
        int id = register("Shed", NEW_FIRMWARE);
        // A started brew makes the brewer busy, so removing it must be refused.
        api().createBrew(id, new CreateBrewRequestBody(210, 180, 180, 40, null, CreateBrewRequestBody.BrewType.Ale, "false"))
                .toBlocking().value();
        ConfigureBeerDroidActivity screen = settings(main);
        screen.findViewById(R.id.removeButton).performClick();
        assertEquals("Your BeerDroid must be idle before you can remove it", message(dialog()));
        // The screen stays open and the server still lists the brewer.
        assertFalse(screen.isFinishing());
        assertEquals(1, api().getBrewers().toBlocking().value().getResponse().size());
    }

    @Test
    public void firmwareTextsFollowTheBrewerAndItsFirmwareStatus() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        Brewer upgrading = new Brewer(1, "Shed", "42", null, null, BrewerStatus.FwUpgrade, null, 25);
        Brewer idle = new Brewer(1, "Shed", "42", null, null, BrewerStatus.Idle, null, 0);
        FirmwareStatus available = new FirmwareStatus(true, "2.1.0", "2.0.3");
        BrewerPage updating = new BrewerPage(upgrading, available, null);
        assertEquals("Updating firmware…", updating.firmwareString(c));
        // A brewer already upgrading offers no update, even when the firmware status says one is
        // available.
        assertFalse(updating.getFirmwareUpdateAvailable());
        assertEquals("Firmware 2.1.0 is available", new BrewerPage(idle, available, null).firmwareString(c));
        BrewerPage upToDate = new BrewerPage(idle, new FirmwareStatus(false, "2.1.0", "2.1.0"), null);
        assertEquals("Firmware is up to date", upToDate.firmwareString(c));
        assertFalse(upToDate.getFirmwareUpdateAvailable());
        // With no firmware status the version text falls back to "Unknown".
        assertEquals("Firmware Unknown", new BrewerPage(idle, null, null).firmwareVersionString(c));
    }
}
