/*
 * Shows support and complaint contacts plus Facebook and YouTube links, all fetched from a remote
 * endpoint. onCreate binds views, sets up the toolbar, wires the two link rows and then starts an
 * asynchronous Retrofit call. Its callback fills the text views, stores the four link strings in
 * fields and loads the logo with Glide. The click handlers read those fields only when tapped, so
 * they open whatever the last successful response stored.
 */
package com.garvirix.prosignals.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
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

class ContactUsActivity : AppCompatActivity() {
    private lateinit var context: Context
    private lateinit var toolbar: Toolbar
    private lateinit var llyFacebook: LinearLayout
    private lateinit var llyYouTube: LinearLayout
    private lateinit var tvSupportNumber: TextView
    private lateinit var tvSupportEmail: TextView
    private lateinit var tvComplaintNumber: TextView
    private lateinit var tvComplaintEmail: TextView
    private lateinit var ivIconLogo: ImageView
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Primary and secondary Facebook links, written only by the response callback.
     */
    private var fb_1: String = ""
    private var fb_2: String = ""
    /**
     * Primary and secondary YouTube links, set the same way as the Facebook pair.
     */
    private var youtube_1: String = ""
    private var youtube_2: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        firebaseAnalytics = Firebase.analytics
        initViews()
        context = application

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow)
        supportActionBar!!.title = resources.getString(R.string.activity_contact_us_toolbar_title)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack))

        toolbar.setNavigationOnClickListener { finish() }

        // Open the primary link, falling back to the secondary one if that fails
        llyFacebook.setOnClickListener {
            // If no app can handle the URI, startActivity throws, which sends control to the catch
            // and the secondary link.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fb_1)))
            } catch (e: Exception) {
                // runCatching absorbs a second failure, so a tap on this row cannot crash the
                // activity.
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
        // Started last, so all views and listeners exist before the callback can touch them.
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

    private fun getContactUtility() {
        // Either step may yield null. The safe calls then skip the request without raising an
        // error.
        var apiClient = ApiClient.getClient()?.create(ApiInterface::class.java)
        var call = apiClient?.getContactUtility()
        call?.enqueue(object : Callback<ContactUtilityResponse> {
            override fun onResponse(
                call: Call<ContactUtilityResponse>,
                response: Response<ContactUtilityResponse>
            ) {
                // Retrofit gives a null body for unsuccessful responses, and in that case the
                // screen is left as laid out.
                response.body()?.let { body ->
                    tvSupportNumber.text = body.support_number.toString()
                    tvSupportEmail.text = body.support_email.toString()

                    tvComplaintNumber.text = body.complaint_number.toString()
                    tvComplaintEmail.text = body.complaint_email.toString()

                    fb_1 = body.facebook_1.toString()
                    fb_2 = body.facebook_2.toString()

                    youtube_1 = body.youtube_1.toString()
                    youtube_2 = body.youtube_2.toString()

                    // The icon path from the response is appended to a fixed base address. Glide
                    // is bound to this activity, so the load follows its lifecycle.
                    Glide.with(this@ContactUsActivity).load("https://www.vendor.example/app_api/" + body.icon_url)
                        .into(ivIconLogo)

                }

            }

            // Network or parsing errors are ignored, so the views keep their layout defaults and
            // the link fields keep their initial values.
            override fun onFailure(call: Call<ContactUtilityResponse>, t: Throwable) {

            }
        })
    }
}
