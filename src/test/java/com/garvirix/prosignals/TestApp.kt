package com.garvirix.prosignals

import android.content.ContentProvider
import android.content.pm.PackageManager
import backend.BackendStandIn
import com.garvirix.prosignals.retrofit.ApiClient
import org.robolectric.Robolectric

/**
 * Robolectric starts this in place of App. The platform creates the manifest's content providers
 * (Firebase's and Facebook's start-up) before Application.onCreate; Robolectric does not, so this
 * does it first.
 */
class TestApp : App() {
    override fun onCreate() {
        // The app talks to the backend stand-in on this machine, never to the outside host.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, BackendStandIn.start())
        val providers = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        for (provider in providers.sortedByDescending { it.initOrder }) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(provider.name) as Class<ContentProvider>, provider.authority)
        }
        super.onCreate()
    }
}
