package com.fentazo.app.util

import android.content.Context
import android.net.wifi.WifiManager
import com.fentazo.app.R
import java.util.Locale

/**
 * Helper class for managing WiFi network connectivity and SSID validation.
 * Provides utilities for checking and storing allowed network names.
 * 
 * @property context Context used for WiFi and SharedPreferences access
 */
class WifiNetworkHelper(private val context: Context) {

    /**
     * Checks if a given SSID is allowed based on the application's pattern rules.
     * An SSID is allowed if it contains "beerdroid" (case-insensitive) and matches
     * the brew code pattern.
     * 
     * @param ssid The Service Set Identifier (network name) to validate
     * @return true if the SSID matches allowed patterns, false otherwise
     */
    private fun isAllowedSsid(ssid: String): Boolean {
        // The pattern check runs only for SSIDs containing "beerdroid" in any case.
        return (ssid.lowercase(Locale.getDefault()).contains("beerdroid")) && BrewUtils.getBrewCodePattern().matches(ssid)
    }

    /**
     * Retrieves the current WiFi network SSID if connected and allowed.
     * 
     * @return The current SSID if connected to an allowed network, null otherwise
     */
    fun getCurrentSsid(): String? {
        // This returns null when there is no WifiManager or the network is not allowed.
        return (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.let { wifiManager ->
            @Suppress("DEPRECATION")
            val ssid = wifiManager.connectionInfo.ssid
            // The SSID is checked exactly as returned, with no trimming.
            if (ssid != null && isAllowedSsid(ssid)) {
                ssid
            } else {
                null
            }
        }
    }

    /**
     * Retrieves the previously saved SSID from shared preferences.
     * 
     * @return The saved SSID, or null if none is stored
     */
    fun getSavedSsid(): String? =
        context.getSharedPreferences(
            context.getString(R.string.default_shared_preference),
            Context.MODE_PRIVATE
        )
            .getString("saved_ssid", null)

    /**
     * Saves an SSID to shared preferences for future reference.
     * 
     * @param ssid The SSID to store
     */
    fun saveSsid(ssid: String) {
        // apply writes in the background, but getSavedSsid sees the new value at once through the
        // same "saved_ssid" key.
        context.getSharedPreferences(
            context.getString(R.string.default_shared_preference),
            Context.MODE_PRIVATE
        )
            .edit()
            .putString("saved_ssid", ssid)
            .apply()
    }

    companion object
}
