/*
 * Displays a simple screen with a toolbar and one text view. Tapping the text view opens a fixed
 * account-opening web page in whatever app handles ACTION_VIEW. onCreate inflates the layout,
 * binds both views through initViews and sets the toolbar's back arrow to finish the activity.
 */
package com.garvirix.prosignals.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.garvirix.prosignals.R

class DematAccountActivity : AppCompatActivity() {
    private lateinit var context: Context
    private lateinit var toolbar: Toolbar
    private lateinit var tvOpenDematAccount: TextView
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demat_account)
        firebaseAnalytics = Firebase.analytics
        initViews()
        context = application

        setSupportActionBar(toolbar)
        // Non-null because the toolbar was installed as the action bar on the previous line.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow)
        supportActionBar!!.title = resources.getString(R.string.activity_demat_account_toolbar_title)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack))

        toolbar.setNavigationOnClickListener { finish() }

        tvOpenDematAccount.setOnClickListener {
            // The address is constant, so every tap starts a new view intent for the same page.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/open_account.php")))
        }
    }

    private fun initViews() {
        toolbar = findViewById(R.id.activity_demat_account_toolbar)
        tvOpenDematAccount = findViewById(R.id.activity_open_demat_account_tv_open)
    }
}
