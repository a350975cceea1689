package com.garvirix.prosignals.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Launch counter and thresholds live in the "ProSignals" preferences; the popup is due only once
 * both the launch count and the days since first launch reach their required values.
 */
object AppRater {

    /**
     * Sets the launches and days required before the rate us popup is shown.
     */
    fun setPromptRequirements(context: Context, launches: Int, days: Int) {
        val settings = getPreferences(context)
        val editor = settings.edit()
        editor.putInt(PreferenceUtils.LAUNCHES_REQUIRED, launches)
        editor.putInt(PreferenceUtils.DAYS_REQUIRED, days)
        editor.apply()
    }
    fun resetCounting(context: Context) {
        val settings = getPreferences(context)
        val editor = settings.edit()
        editor.putLong(PreferenceUtils.KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis())
        editor.putInt(PreferenceUtils.KEY_LAUNCH_COUNT, 0)
        editor.apply()
    }

    /**
     * To reset data. From next 5 days and 10 launches popup will be called
     */
    fun resetMinimumRequirement(context: Context) {
        // Runs as its own edit before the thresholds below, so counting restarts from now with
        // zero launches.
        resetCounting(context)

        val settings = getPreferences(context)
        val editor = settings.edit()
        // These replace the defaults of 5 launches and 7 days that shouldPrompt falls back to.
        editor.putInt(PreferenceUtils.LAUNCHES_REQUIRED, 10)
        editor.putInt(PreferenceUtils.DAYS_REQUIRED, 5)
        editor.apply()
    }

    /**
     * Track ( count and store in sp ) all data like app launched first time, app launch count
     */
    fun trackAppLaunch(context: Context) {
        val settings =
            getPreferences(context)
        val editor = settings.edit()
        val launchCount = settings.getInt(PreferenceUtils.KEY_LAUNCH_COUNT, 0)
        editor.putInt(PreferenceUtils.KEY_LAUNCH_COUNT, launchCount + 1)
        // First launch time is stamped only when the stored count was still 0 or missing, so later
        // launches keep the original start.
        if (launchCount <= 0)
            editor.putLong(PreferenceUtils.KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis())
        editor.apply()
    }
    /**
     * Check minimum requirement to call rate us popup
     */
    fun shouldPrompt(context: Context): Boolean {
        val preferences =
            getPreferences(context)
        if (preferences.getBoolean(PreferenceUtils.KEY_DO_NOT_SHOW_AGAIN, false))
            return false
        val launchCount = preferences.getInt(PreferenceUtils.KEY_LAUNCH_COUNT, 0)
        if (launchCount < preferences.getInt(PreferenceUtils.LAUNCHES_REQUIRED, 5))
            return false
        val dateFirstLaunch =
            preferences.getLong(PreferenceUtils.KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis())
        val daysUntilPrompt = preferences.getInt(PreferenceUtils.DAYS_REQUIRED, 7)
        // Converting to Long before multiplying avoids Int overflow past about 24 days; 7 days
        // gives 604,800,000 ms.
        return System.currentTimeMillis() >=
                dateFirstLaunch + daysUntilPrompt.toLong() * 24 * 60 * 60 * 1000
    }

    /**
     * Stops the rate us popup from being shown again
     */
    fun dontShowAgain(context: Context) {
        getPreferences(context).edit()
            .putBoolean(PreferenceUtils.KEY_DO_NOT_SHOW_AGAIN, true)
            .apply()
    }

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PreferenceUtils.PREF_NAME, Context.MODE_PRIVATE)
    }
}
