/*
 * Hosts the settings screen. It logs a screen-view event, sets up the toolbar with a back arrow
 * that finishes the activity, and places a SettingsFragment in the layout's container.
 */
package com.garvirix.prosignals.activity

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.garvirix.prosignals.R
import com.garvirix.prosignals.fragments.SettingsFragment

/**
 * This activity is used to show user settings.
 */
class SettingsActivity : AppCompatActivity() {
    private lateinit var context: Context
    private lateinit var toolbar: Toolbar
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        firebaseAnalytics = Firebase.analytics

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Setting Screen")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingActivity")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

        // Must precede setSupportActionBar, which uses the toolbar that initViews assigns.
        initViews()

        context = application

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow);
        supportActionBar!!.title = resources.getString(R.string.activity_settings_toolbar_title)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack));
        toolbar.setNavigationOnClickListener { finish() }

        // Uses the framework fragment manager, not the support one, so SettingsFragment must be a
        // framework fragment. replace removes whatever the container already holds, so a recreated
        // activity still ends with a single new SettingsFragment.
        fragmentManager
            .beginTransaction()
            .replace(R.id.activity_settings_fragment_container, SettingsFragment())
            .commit()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.activity_settings_toolbar)
    }
}
