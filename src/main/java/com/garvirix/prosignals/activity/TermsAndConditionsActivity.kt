/*
 * Shows the terms and conditions layout under a toolbar whose back arrow finishes the activity;
 * there is no request or fragment, only view setup in onCreate.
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

class TermsAndConditionsActivity : AppCompatActivity() {
    private lateinit var context: Context
    private lateinit var toolbar: Toolbar
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_conditions)

        // Binds the toolbar first, since setSupportActionBar below needs it initialized.
        initViews()

        firebaseAnalytics = Firebase.analytics

        context = application

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow)
        supportActionBar!!.title = resources.getString(R.string.activity_terms_and_condition_toolbar_title)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack))
        toolbar.setNavigationOnClickListener { finish() }
    }

    /**
     * Looks the toolbar up by the activity_disclaimer_toolbar id, which must exist in the
     * activity_terms_and_conditions layout or the later toolbar calls fail.
     */
    private fun initViews() {
        toolbar = findViewById(R.id.activity_disclaimer_toolbar)
    }
}
