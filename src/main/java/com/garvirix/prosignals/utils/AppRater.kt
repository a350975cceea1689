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
        editor.putInt("launches_required", launches)
        editor.putInt("days_required", days)
        editor.apply()
    }
    fun resetCounting(context: Context) {
        val settings = getPreferences(context)
        val editor = settings.edit()
        editor.putLong("first_launch_time", System.currentTimeMillis())
        editor.putInt("launch_count", 0)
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
        editor.putInt("launches_required", 10)
        editor.putInt("days_required", 5)
        editor.apply()
    }

    /**
     * Track ( count and store in sp ) all data like app launched first time, app launch count
     */
    fun trackAppLaunch(context: Context) {
        val settings =
            getPreferences(context)
        val editor = settings.edit()
        val launchCount = settings.getInt("launch_count", 0)
        editor.putInt("launch_count", launchCount + 1)
        // First launch time is stamped only when the stored count was still 0 or missing, so later
        // launches keep the original start.
        if (launchCount <= 0)
            editor.putLong("first_launch_time", System.currentTimeMillis())
        editor.apply()
    }
    /**
     * Check minimum requirement to call rate us popup
     */
    fun shouldPrompt(context: Context): Boolean {
        val preferences =
            getPreferences(context)
        if (preferences.getBoolean("dont_show_again", false))
            return false
        val launchCount = preferences.getInt("launch_count", 0)
        if (launchCount < preferences.getInt("launches_required", 5))
            return false
        val dateFirstLaunch =
            preferences.getLong("first_launch_time", System.currentTimeMillis())
        val daysUntilPrompt = preferences.getInt("days_required", 7)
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
            .putBoolean("dont_show_again", true)
            .apply()
    }

    private fun getPreferences(context: Context): SharedPreferences {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("ProSignals", 0)
    }
}
