/*
 * Application subclass that, on process start, stores itself for static context access, logs an
 * app-open event to Firebase Analytics, and initializes the Facebook SDK with automatic event
 * logging, auto-init and advertiser ID collection enabled.
 */
package com.garvirix.prosignals

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.facebook.FacebookSdk
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

open class App : Application() {
    private lateinit var firebaseAnalytics : FirebaseAnalytics

    companion object {
            @SuppressLint("StaticFieldLeak")
            private var instance: App? = null
            fun applicationContext(): Context {
                return instance!!.applicationContext
            }
        }

    /**
     * Runs at construction, before onCreate, so the static context is already usable inside
     * onCreate.
     */
    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()

        firebaseAnalytics = Firebase.analytics
        // Logs one "app_open" event per onCreate call, carrying a single APP_OPEN parameter.
        firebaseAnalytics.logEvent("app_open",ParametersBuilder().apply {
            param("APP_OPEN","App Started")
        }.bundle)

        applicationContext()
        // Initialize the Facebook SDK
        FacebookSdk.fullyInitialize()

       FacebookSdk.setAdvertiserIDCollectionEnabled(true)
       FacebookSdk.setAutoLogAppEventsEnabled(true)
       FacebookSdk.setAutoInitEnabled(true)
    }
}
