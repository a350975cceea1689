/*
 * Loads the settings screen from an XML resource and keeps a reference to the admin recent-alert
 * switch found by its key.
 */
package com.garvirix.prosignals.fragments

import android.os.Bundle
import android.preference.PreferenceFragment
import android.preference.SwitchPreference
import com.garvirix.prosignals.R

class SettingsFragment : PreferenceFragment() {

    private var switchAdminRecentAlerts: SwitchPreference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.fragment_settings)
        initComponent()
    }

    private fun initComponent() {

        // The nullable cast gives null when the key is absent, but it throws if that key belongs
        // to a preference that is not a SwitchPreference.
        switchAdminRecentAlerts =
            preferenceManager.findPreference("setting_pref_admin_recent_alert") as SwitchPreference?
    }
}
