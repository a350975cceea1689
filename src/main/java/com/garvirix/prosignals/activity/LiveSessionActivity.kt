/*
 * Shows the contact screen. It sets up a toolbar whose navigation button closes the screen, then
 * fetches contact details through Retrofit. When the response arrives it fills four text views,
 * stores the Facebook and YouTube links, and loads the logo with Glide. Each link button opens its
 * first link and falls back to the second if starting the first throws. The link fields are only
 * written by the response callback, so they hold whatever the last successful response provided.
 */
package com.garvirix.prosignals.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.garvirix.prosignals.R
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.ContactUtilityResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveSessionActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var llyFacebook: LinearLayout
    private lateinit var llyYouTube: LinearLayout

    private lateinit var tvSupportNumber: TextView
    private lateinit var tvSupportEmail: TextView
    private lateinit var tvComplaintNumber: TextView
    private lateinit var tvComplaintEmail: TextView

    private lateinit var ivIconLogo: ImageView

    private lateinit var context: Context
    /**
     * These form two pairs, a first and a fallback link for each button. Both buttons read them at
     * click time, not when the listener is attached.
     */
    private var fb_1 = ""
    private var fb_2 = ""
    private var youtube_1 = ""
    private var youtube_2 = ""
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        firebaseAnalytics = Firebase.analytics
        // Has to run before setSupportActionBar and the listeners below, because those read
        // lateinit view fields that throw if they are not yet assigned.
        initViews()

        context = this.application
        setSupportActionBar(toolbar)
        // After setSupportActionBar(toolbar) the support action bar is the toolbar, so the !!
        // asserts that it is set.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow)
        supportActionBar!!.title =
            resources.getString(R.string.activity_contact_us_toolbar_title)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack))
        toolbar.setNavigationOnClickListener {
            finish()
        }

        llyFacebook.setOnClickListener {
            // Any exception from starting the first link triggers the second. runCatching swallows
            // a failure of the second one as well, so in the worst case the tap does nothing.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fb_1)))
            } catch (e: Exception) {
                runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fb_2))) }
            }
        }

        llyYouTube.setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(youtube_1)))
            } catch (e: Exception) {
                runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(youtube_2))) }
            }
        }

        // Issued last, after the listeners are in place. Taps that happen before the response
        // arrives use the link values the fields hold at that moment.
        getContactUtility()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.activity_contact_us_toolbar)
        llyFacebook = findViewById(R.id.activity_contact_us_lly_facebook)
        llyYouTube = findViewById(R.id.activity_contact_us_lly_youtube)
        tvSupportNumber = findViewById(R.id.activity_contact_us_tv_support_number)
        tvSupportEmail = findViewById(R.id.activity_contact_us_tv_support_email)
        tvComplaintNumber = findViewById(R.id.activity_contact_us_tv_complaint_number)
        tvComplaintEmail = findViewById(R.id.activity_contact_us_tv_complaint_email)

        ivIconLogo = findViewById(R.id.activity_contact_us_iv_icon_logo)
    }

    // get Contact Utility data
    private fun getContactUtility() {
        // With safe calls, a null client or interface means no request is sent. The views then
        // keep their layout content.
        val apiInterface = ApiClient.getClient()?.create(ApiInterface::class.java)

        val call = apiInterface?.getContactUtility()
        call?.enqueue(object : Callback<ContactUtilityResponse?> {

            override fun onResponse(
                call: Call<ContactUtilityResponse?>,
                response: Response<ContactUtilityResponse?>
            ) {
                // error responses carry no body
                val contactUtilityResponse: ContactUtilityResponse = response.body() ?: return
                // If a response field is null, toString turns it into the literal text "null" and
                // shows that.
                tvSupportNumber.text = contactUtilityResponse.support_number.toString()
                tvSupportEmail.text = contactUtilityResponse.support_email.toString()
                tvComplaintNumber.text = contactUtilityResponse.complaint_number.toString()
                tvComplaintEmail.text = contactUtilityResponse.complaint_email.toString()
                fb_1 = contactUtilityResponse.facebook_1.toString()
                fb_2 = contactUtilityResponse.facebook_2.toString()
                youtube_1 = contactUtilityResponse.youtube_1.toString()
                youtube_2 = contactUtilityResponse.youtube_2.toString()

                // Glide ties the load to this activity's lifecycle. icon_url is appended to a
                // fixed base path to build the image address.
                Glide.with(this@LiveSessionActivity)
                    .load("https://www.contact-host.example/service_api/" + contactUtilityResponse.icon_url)
                    .into(ivIconLogo)
            }

            // Failures are ignored, so the text views and the link fields keep the values they
            // already had.
            override fun onFailure(call: Call<ContactUtilityResponse?>, t: Throwable) {

            }
        })
    }
}
