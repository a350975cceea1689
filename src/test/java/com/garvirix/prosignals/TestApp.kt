/*
 * Sets up the test process in a fixed order and only then calls App's own onCreate, so App's
 * start-up already finds the local backend URL, the content providers, the sticky broadcast and
 * the reset flags.
 */
package com.garvirix.prosignals

import android.content.ContentProvider
import android.content.Intent
import android.net.ConnectivityManager
import android.content.pm.PackageManager
import backend.BackendStandIn
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.utils.Utility
import org.robolectric.Robolectric

/**
 * Robolectric starts this in place of App, and does first what the platform does before
 * Application.onCreate and Robolectric does not: it creates the manifest's content providers
 * (Firebase's and Facebook's start-up) and holds the sticky connectivity broadcast.
 */
class TestApp : App() {
    override fun onCreate() {
        // The app talks to the backend stand-in on this machine, never to the outside host.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, BackendStandIn.start())
        // BackendStandIn and its failing set live for the whole process, so a path marked as
        // failing earlier in the process is cleared here and every path answers normally again.
        BackendStandIn.failing.clear()
        // providers is null when the manifest declares none, and orEmpty turns that into an empty
        // loop.
        val providers = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        // Higher initOrder comes first, as in the platform's provider start-up: a provider with
        // initOrder 100 is set up before one with 0.
        for (provider in providers.sortedByDescending { it.initOrder }) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(provider.name) as Class<ContentProvider>, provider.authority)
        }
        // The platform keeps a sticky CONNECTIVITY_ACTION broadcast, so a receiver registered for it
        // hears the network state at once; Robolectric has none until one is sent.
        @Suppress("DEPRECATION")
        sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Each test is a new start of the app, but Robolectric keeps the app's static state from
        // test to test: the process-wide flags start again at their defaults.
        Utility.isLiveChartFragmentCreated = true
        Utility.isEODChartActivityIsOpen = false
        Utility.isMarketScannerLiveChartActivityOpen = false
        super.onCreate()
    }
}
