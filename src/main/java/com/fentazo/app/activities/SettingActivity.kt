/*
 * Shows the settings screen: the activity puts a framework PreferenceFragment into its content
 * area, and the fragment loads its preferences from XML. The region and temperature unit list
 * preferences show their current entry as their summary when the screen opens. A shared change
 * listener then updates that summary on each new selection.
 */
package com.fentazo.app.activities

import android.os.Bundle
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import androidx.appcompat.app.AppCompatActivity
import com.fentazo.app.R

class SettingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setSupportActionBar(findViewById(R.id.toolbar))

        // PreferenceFragment is a framework fragment, so it goes through fragmentManager rather
        // than the support fragment manager.
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.setting_content, PreferencesFragment())
        transaction.commit()
    }

    class PreferencesFragment : PreferenceFragment() {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.setting_pref)


            val regionPref = findPreference("stores_region") as ListPreference
            // entry is the label for the stored value, so the summary shows the current choice
            // before any change.
            regionPref.summary = regionPref.entry

            val temperaturePref = findPreference("temperature_unit") as ListPreference
            temperaturePref.summary = temperaturePref.entry

            // shows the entry matching the newly selected value as the summary
            val summaryUpdater = Preference.OnPreferenceChangeListener { preference, newValue ->
                val lpref = preference as ListPreference
                val entries = lpref.entries
                val values = lpref.entryValues

                var index = -1

                // entries and entryValues are parallel arrays, so a new value found at index 1
                // takes its label from entries[1].
                for (i in values.indices) {
                    if (values[i] == newValue) {
                        index = i
                        break
                    }
                }
                lpref.summary = entries[index]
                // Returning true lets the preference store the new value.
                true
            }

            regionPref.onPreferenceChangeListener = summaryUpdater
            temperaturePref.onPreferenceChangeListener = summaryUpdater

        }
    }
}
