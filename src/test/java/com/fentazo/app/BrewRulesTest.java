/*
 * Checks, under Robolectric, how BrewerInfoPage picks a status text from the brewer's state, the
 * brew's zone and its temperature against the profile, how isInLimits decides, how BrewerInfoView
 * shows a dry-hop step, and how BrewTemperaturesView formats values in the chosen unit. Brews are
 * parsed from JSON with Gson, so their fields follow the server's JSON names. page() wraps a brew
 * with a brewer and an empty time series whose last flag marks that the end of fermentation is
 * being tested. The string assertions rely on the default-locale resources.
 */
package com.fentazo.app;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fentazo.app.data.BrewRecipeAndLogData;
import com.fentazo.app.data.BrewerInfoPage;
import com.fentazo.app.data.BrewerInfoPageKt;
import com.fentazo.app.network.model.Brew;
import com.fentazo.app.network.model.BrewTimeSeries;
import com.fentazo.app.network.model.Brewer;
import com.fentazo.app.network.model.BrewerFlag;
import com.fentazo.app.network.model.TimeSeriesLog;
import com.fentazo.app.views.BrewTemperaturesView;
import com.fentazo.app.views.BrewerInfoView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the brew pages rest on: status texts by state, zone and limits, the in-limits check, °C/°F. */
@RunWith(RobolectricTestRunner.class)
public class BrewRulesTest {
    /**
     * The pattern must match the dateCreated value written in brew(); the Z part reads the +0000
     * offset, and a mismatch would make fromJson fail.
     */
    static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    /**
     * Per-zone targets in the same tenths of °C as the brew temperature. Tests pass it as the more
     * argument with a leading comma, because brew() appends more right after the status object.
     */
    static final String PROFILE = "\"profile\":{\"zone1\":210,\"zone2\":180,\"zone3\":180,\"zone4\":40}";

    /** A brew as the server sends it, in the zone, with the brew temperature (tenths °C) and more JSON fields. */
    static Brew brew(String zone, double temp, String more) {
        // The zone goes into both currentZone and status.zone. The more argument must be empty or
        // begin with a comma to keep the JSON valid.
        return GSON.fromJson("{\"id\":7,\"brewerId\":3,\"dateCreated\":\"2024-01-31T12:00:00.000+0000\",\"currentZone\":\"" + zone
                + "\",\"status\":{\"zone\":\"" + zone + "\",\"tempAmbient\":200,\"tempBrew8L\":" + temp + ",\"flag\":\"cooling\"}" + more + "}", Brew.class);
    }

    /**
     * The brewer's currentBrewId matches the brew id 7. A null brew gives a page with no recipe or
     * log data, which is what the idle, busy and firmware cases use.
     */
    static BrewerInfoPage page(String brewerStatus, Brew brew, boolean testingEof) {
        Brewer brewer = GSON.fromJson("{\"id\":3,\"name\":\"Garage\",\"status\":\"" + brewerStatus + "\",\"currentBrewId\":7}", Brewer.class);
        return new BrewerInfoPage(brewer, brew == null ? null
                : new BrewRecipeAndLogData(brew, null, Collections.emptyList(), new BrewTimeSeries(7, new TimeSeriesLog[0], testingEof)));
    }

    /**
     * Shorthand for a page that is not testing the end of fermentation.
     */
    static int status(String brewerStatus, Brew brew) {
        return page(brewerStatus, brew, false).getBrewerStatusStringResId();
    }

    @Test
    public void theStatusTextFollowsTheBrewersStateTheZoneAndTheLimits() {
        // Zone 3 targets 180: at 190 the brew is 10 tenths off and so in limits, giving ready to
        // keg; at 191 it is 11 tenths off, giving preparing to keg.
        assertEquals(R.string.brewer_state_ready_to_keg, status("brew", brew("3", 190, "," + PROFILE)));
        assertEquals(R.string.brewer_state_preparing_to_keg, status("brew", brew("3", 191, "," + PROFILE)));
        // Zone 4 targets 40: on target the brew reads in storage, while at 180 it is still moving
        // to storage.
        assertEquals(R.string.brewer_state_in_storage, status("brew", brew("4", 40, "," + PROFILE)));
        assertEquals(R.string.brewer_state_moving_to_storage, status("brew", brew("4", 180, "," + PROFILE)));
        // Zone 2 reads brewing even at 250, far from its 180 target.
        assertEquals(R.string.brewer_state_brewing, status("brew", brew("2", 250, "," + PROFILE)));
        // With no brew, the status comes from the brewer's own state string alone.
        assertEquals(R.string.brewer_state_idle, status("idle", null));
        assertEquals(R.string.brewer_state_busy, status("busy", null));
        assertEquals(R.string.brewer_state_firmware_upgrading, status("fw_upgrade", null));
        // while the end of fermentation is tested, the brew temperature is hidden and the brew counts as in limits
        BrewerInfoPage testing = page("brew", brew("3", 180, "," + PROFILE), true);
        assertNull(testing.getTempNow());
        assertEquals(BrewerFlag.InLimits, testing.getBrewFlag());
        // The brew sits exactly on zone 3's target and is flagged in limits, yet while testing the
        // status stays preparing to keg rather than ready to keg.
        assertEquals(R.string.brewer_state_preparing_to_keg, testing.getBrewerStatusStringResId());
    }

    @Test
    public void inLimitsMeansWithinOneDegreeOfTheZoneTarget() {
        // Zone 2 targets 180: 170 is exactly 10 tenths (one degree) below and counts, while 169.9
        // is 10.1 below and does not.
        assertTrue(BrewerInfoPageKt.isInLimits(brew("2", 170, "," + PROFILE)));
        assertFalse(BrewerInfoPageKt.isInLimits(brew("2", 169.9, "," + PROFILE)));
        // Zone 0 has no entry in the profile, and a brew without a profile (the next line) is
        // never in limits.
        assertFalse(BrewerInfoPageKt.isInLimits(brew("0", 200, "," + PROFILE)));
        assertFalse(BrewerInfoPageKt.isInLimits(brew("2", 180, "")));
    }

    @Test
    public void aDryHoppedBrewShowsItsHopStepInsteadOfTheStatus() {
        // An activity built through setup() gives the view a themed context to inflate against.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BrewerInfoView view = new BrewerInfoView(activity);
        // With dryHop set, the hop_status text replaces the status text.
        view.bind(page("brew", brew("4", 40, "," + PROFILE + ",\"dryHop\":true,\"hop_status\":\"Add Hops\""), false));
        assertEquals("Add Hops", ((TextView) view.findViewById(R.id.statusView)).getText().toString());
        // This hop_status is not shown; the view falls back to zone 4's status, since 40 is on the
        // 40 target.
        view.bind(page("brew", brew("4", 40, "," + PROFILE + ",\"dryHop\":true,\"hop_status\":\"Hops gone\""), false));
        assertEquals("In storage", ((TextView) view.findViewById(R.id.statusView)).getText().toString());
    }

    @Test
    public void temperaturesShowInTheChosenUnit() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BrewTemperaturesView view = new BrewTemperaturesView(activity, null);
        // commit() writes synchronously, so the next updateTemperatures call already sees the new
        // unit.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("temperature_unit", "Celsius").commit();
        // The arguments are the testing flag, then now, target and ambient in tenths of °C: 185
        // shows as 18.5°, 180 as 18°, and a null ambient as "-".
        view.updateTemperatures(false, 185.0, 180.0, null);
        assertEquals("18.5° 18° -", temperatures(view));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("temperature_unit", "Fahrenheit").commit();
        view.updateTemperatures(true, 185.0, 180.0, 200.0);
        // Testing replaces the current temperature with "Testing". The 18 °C target becomes 64.4
        // °F and shows as 64°, and the 20 °C ambient shows as 68°.
        assertEquals("Testing 64° 68°", temperatures(view));
        view.updateTemperatures(false, 185.0, 0.0, 200.0);
        // 18.5 °C is 65.3 °F and keeps its decimal. A target of 0.0 is shown as "-", the same as
        // no value.
        assertEquals("65.3° - 68°", temperatures(view));
    }

    static String temperatures(View view) {
        // Joins now, target and ambient with single spaces, in the order the expected strings use.
        return ((TextView) view.findViewById(R.id.nowTemp)).getText() + " " + ((TextView) view.findViewById(R.id.targetTemp)).getText()
                + " " + ((TextView) view.findViewById(R.id.ambientTemp)).getText();
    }
}
