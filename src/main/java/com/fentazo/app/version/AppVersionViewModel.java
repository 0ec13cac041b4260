package com.fentazo.app.version;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.fentazo.app.util.WifiNetworkHelper;

import kotlin.text.StringsKt;

import java.util.List;

public final class AppVersionViewModel extends AndroidViewModel {
    public AppVersionViewModel(Application application) {
        super(application);
    }

    // Returns the fourth dot-separated component as a number, or null if absent or not numeric.
    private final Integer parseBuildNumber(String version) {
        // No limit: every dot splits, so "1.2.3.4.5" yields "4" as the fourth part.
        List parts = StringsKt.split(version, new String[]{"."}, true, 0);
        if (parts.size() < 4) {
            return null;
        }
        try {
            return Integer.parseInt((String) parts.get(3));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads the build number from the current Wi-Fi SSID. Returns null when there is no SSID, or
     * when the SSID has no numeric fourth component.
     */
    public final Integer getBuildNumber() {
        Application app = getApplication();
        WifiNetworkHelper wifiHelper = new WifiNetworkHelper(app);
        String ssid = wifiHelper.getCurrentSsid();
        if (ssid == null) {
            return null;
        }
        // The SSID is saved before parsing, so it is stored even when no build number can be read
        // from it.
        wifiHelper.saveSsid(ssid);
        return parseBuildNumber(ssid);
    }
}
