/*
 * Shows a static how-to-use screen from its layout, with a toolbar whose back arrow finishes the
 * activity. It reads no extras and logs no event; it only fetches the analytics instance.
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

class HowToUseActivity : AppCompatActivity() {
    private lateinit var context: Context
    private lateinit var toolbar: Toolbar
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_use)
        firebaseAnalytics = Firebase.analytics
        initViews()

        //context
        context = application

        // initViews must find the toolbar before it is set as the action bar, and the order of
        // steps in onCreate keeps that.
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow)
        supportActionBar!!.title = this.resources.getString(R.string.activity_how_to_use_toolbar_title)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack))
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun initViews()
    {
        toolbar= findViewById(R.id.activity_how_to_use_toolbar)
    }

}
