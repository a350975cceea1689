/*
 * Holds app-wide helpers and mutable flags in one singleton. There is a connectivity check that
 * scans every network for a connected state, and a no-internet dialog built with a library builder
 * and kept in a field. A day check compares today's formatted date with one stored in preferences,
 * and an email check matches the platform's address pattern. The flags are plain process-wide
 * fields with no synchronization.
 */
package com.garvirix.prosignals.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Patterns

import androidx.core.content.res.ResourcesCompat

import com.zenrevia.rgtslibrary.InternetCheckDialog
import com.garvirix.prosignals.R

import java.text.SimpleDateFormat
import java.util.Date

object Utility {

    private var mInternetCheckDialog: InternetCheckDialog? = null
    var isMarketScannerLiveChartActivityOpen: Boolean = false // true while the market scanner live chart activity is open
    var isLiveChartFragmentCreated: Boolean = true
    var isEODChartActivityIsOpen: Boolean = false // true while the EOD chart activity is open
    @SuppressLint("MissingPermission")
    fun isInternetAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns true at the first connected network. If there are no networks, or none are
        // connected, it falls through to false.
        for (mNetwork in cm.allNetworkInfo) {
            if (mNetwork.state == NetworkInfo.State.CONNECTED) {
                return true
            }
        }
        return false
    }

    fun showInternetCheckDialog(context: Activity?) {
        // A null activity throws here because of !!. Each call replaces the stored dialog
        // reference with the new one.
        mInternetCheckDialog = InternetCheckDialog.Builder(context!!)
            .setCancelable(true)
            .setInternetCheckImage(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_no_internet, null))
            .setPositiveButton("OK"){dialog, _ ->  dialog.dismiss()}
            .build()
        mInternetCheckDialog!!.show()
    }

    fun isDayChanged(context: Activity?) : Boolean {
        // Uses the default locale and time zone, so "today" follows the device clock.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        val currentDate: Date = Date()

        val currentDateFromApp = dateFormat.format(currentDate)

        val preference = PreferenceUtils.getInstance(context!!)
        val currentDateFromPreferenceUtils = preference!!.currentDate

       // Compares two strings in day/month/year form. It returns true only when the stored date
       // equals today's date, and false when nothing is stored.
       return currentDateFromPreferenceUtils == currentDateFromApp

    }

    fun emailValidator(target: CharSequence?): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }
}
