/*
 * Reads the user's temperature and store-region preferences from the default shared preferences
 * and combines them with the current locale's country. The result is a temperature unit, rounded
 * or formatted temperatures, and store or account URLs. Every temperature call reads the unit
 * afresh through getTemperatureUnit. URL lookups run from getStoreUrl through getStoreRegion to
 * getUrlForRegion, which picks the US or AU table.
 */
package com.fentazo.app.util

import android.content.Context
import android.preference.PreferenceManager
import com.fentazo.app.R
import com.fentazo.app.config.ConfigHelper
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/*
 * Provides a set of methods for accessing locale information
 */
object LocaleSettings {

/**
 * Stored value meaning "follow the locale"; it is also the fallback when a preference is unset.
 */
fun localeDefault(): String = "Default"

fun celsiusName(): String = "Celsius"

fun fahrenheitName(): String = "Fahrenheit"

/**
 * Format a date as the short date followed by the 24-hour time
 */
fun formatDateAndTime(date: Date): String {
    return "${dateFormat.format(date)} ${timeFormat.format(date)}"
}

/**
 * Get the iso 3166-1 alpha 2 country code i.e. US,AU,CA that matches the current locale
 */
private fun getCountryCode(context: Context): String {
    val resources = context.resources
    val config = resources.configuration
    val locale = config.locale
    return locale.country.uppercase(Locale.getDefault())
}

/**
 * A custom getter, so each access builds a new short-style formatter for the default locale.
 */
private val dateFormat: DateFormat
    get() = SimpleDateFormat.getDateInstance(DateFormat.SHORT)

@JvmStatic
fun getTemperatureUnit(context: Context): TemperatureUnit {

    val pref = getTemperaturePref(context)
    val locale = getCountryCode(context)

    // With the default preference only a country code of "US" or "USA" gives Fahrenheit; a stored
    // value matching no known name also ends in Celsius.
    return if (pref == localeDefault()) {
        when (locale) {
            "US", "USA" -> TemperatureUnit.FAHRENHEIT
            else -> TemperatureUnit.CELSIUS
        }
    } else if (pref == celsiusName()) {
        TemperatureUnit.CELSIUS
    } else if (pref == fahrenheitName()) {
        TemperatureUnit.FAHRENHEIT
    } else {
        TemperatureUnit.CELSIUS
    }
}

@JvmStatic
fun roundTemperature(d: Double, context: Context): Double {
    return when (getTemperatureUnit(context)) {
        TemperatureUnit.FAHRENHEIT -> {
            val v = String.format(Locale.US, "%.1f", TemperatureUnit.FAHRENHEIT.convert(d))
            v.toDouble()
        }
        else -> {
            val v = String.format(Locale.US, "%.1f", TemperatureUnit.CELSIUS.convert(d))
            v.toDouble()
        }
    }
}


@JvmStatic
fun formatTemperature(d: Double, context: Context): String {
    return when (getTemperatureUnit(context)) {
        // Rounds to whole degrees, so a converted 21.6 prints as "22°".
        TemperatureUnit.FAHRENHEIT -> "${String.format("%.0f°", TemperatureUnit.FAHRENHEIT.convert(d))}"
        else -> "${String.format("%.0f°", TemperatureUnit.CELSIUS.convert(d))}"
    }
}

private fun getTemperaturePref(context: Context): String {
    val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    return sharedPrefs.getString(context.getString(R.string.temperature_unit), localeDefault())!!
}

private fun getStoreRegion(context: Context): RegionPair {
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    val regionPref = prefs.getString(context.getString(R.string.stores_region), localeDefault())
    val locale = getCountryCode(context)
    return RegionPair(regionPref, locale)
}

/**
 * "H:mm" gives a 24-hour clock with no leading zero on the hour, e.g. 9:05 or 21:05.
 */
private val timeFormat: SimpleDateFormat
    get() = SimpleDateFormat("H:mm")

/**
 * A preference other than AU or US falls back to the locale. If the two match, the AU table is
 * used; otherwise the call repeats once with the locale as both arguments. So "Default" with
 * locale "US" gives US URLs, and with "CA" gives AU URLs.
 */
private fun getUrlForRegion(id: Int, regionPreference: String, localeRegion:String): String? {
    return when (regionPreference) {
        "AU", "AUS" -> getAuUrl(id)
        "US", "USA" -> getUsUrl(id)
        else -> {
            return if (regionPreference == localeRegion) getAuUrl(id) else getUrlForRegion(id, localeRegion, localeRegion)
        }
    }
}

/**
 * Returns null for ids not listed; the account creation, password reset and 101 links are the same
 * in both region tables.
 */
private fun getUsUrl(id: Int): String? {
    return when (id) {
        R.id.url_create_account -> ConfigHelper.getAuthHostUrl() + "/simplesaml/module.php/selfregister/newUser.php"
        R.id.url_login_account_settings -> ConfigHelper.getStoreHostUrl() + "/us/customer/account/login/"
        R.id.url_account_settings -> ConfigHelper.getStoreHostUrl() + "/us/customer/account/"
        R.id.url_forgot_password -> ConfigHelper.getAuthHostUrl() + "/simplesaml/module.php/selfregister/lostPassword.php"
        R.id.url_store -> ConfigHelper.getStoreHostUrl() + "/us/store/"
        R.id.url_contact -> ConfigHelper.getStoreHostUrl() + "/us/contact/"
        R.id.url_101 -> ConfigHelper.getStoreHostUrl() + "/101/"
        else -> {
            null
        }
    }
}

private fun getAuUrl(id: Int): String? {
    return when (id) {
        R.id.url_create_account -> ConfigHelper.getAuthHostUrl() + "/simplesaml/module.php/selfregister/newUser.php"
        R.id.url_login_account_settings -> ConfigHelper.getStoreHostUrl() + "/au/customer/account/login/"
        R.id.url_account_settings -> ConfigHelper.getStoreHostUrl() + "/au/customer/account/"
        R.id.url_forgot_password -> ConfigHelper.getAuthHostUrl() + "/simplesaml/module.php/selfregister/lostPassword.php"
        R.id.url_store -> ConfigHelper.getStoreHostUrl() + "/au/store/"
        R.id.url_contact -> ConfigHelper.getStoreHostUrl() + "/au/contact/"
        R.id.url_101 -> ConfigHelper.getStoreHostUrl() + "/101/"
        else -> {
            null
        }
    }
}

@JvmStatic
fun getStoreUrl(id: Int, context: Context): String {
    val regionPair = getStoreRegion(context)
    // The non-null assertion throws when the id has no entry in the chosen region table.
    return getUrlForRegion(id, regionPair.regionPreference, regionPair.localeRegion)!!
}

}
