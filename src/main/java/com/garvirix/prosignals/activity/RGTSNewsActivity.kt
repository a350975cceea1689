/*
 * Fetches news items with the stored token and lists them with a divider between rows. onCreate
 * logs a screen-view event and calls initViews to bind the toolbar, add the divider and build the
 * loading dialog. It then reads the token and calls getNews. The Retrofit callback copies the
 * returned items into the activity's own list and attaches a NewsAdapter over it. A response
 * flagged as an error just closes the loading dialog, while a failed or non-2xx request also logs
 * the error and shows a toast.
 */
package com.garvirix.prosignals.activity

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zenrevia.rgtslibrary.LoadingDialog
import com.garvirix.prosignals.R
import com.garvirix.prosignals.adapter.NewsAdapter
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.NewsResponse
import com.garvirix.prosignals.retrofit.model.NewsResult
import com.garvirix.prosignals.utils.PreferenceUtils
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class RGTSNewsActivity : AppCompatActivity() {
    private lateinit var context: Context
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var recyclerView: RecyclerView
    private lateinit var preferenceUtils: PreferenceUtils
    private lateinit var toolbar: Toolbar
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Null until the first successful response creates it.
     */
    private var adapter: NewsAdapter? = null
    private var token: String? = null
    /**
     * The one list instance handed to the adapter; responses are copied into it rather than
     * replacing it.
     */
    private var arrayListNews: ArrayList<NewsResult> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rgts_news)

        firebaseAnalytics = Firebase.analytics

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "News Screen")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Newstivity")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

        // Runs before setSupportActionBar and getNews because both use the views and the dialog
        // that initViews assigns.
        initViews()

        context = this

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow);
        supportActionBar!!.title = resources.getString(R.string.activity_rgts_news_toolbar_title)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack));
        toolbar.setNavigationOnClickListener { finish() }

        preferenceUtils = PreferenceUtils.getInstance(context)
        token = preferenceUtils.token

        getNews()
    }

    /**
     * Initialize all views
     */
    private fun initViews() {
        toolbar = findViewById(R.id.activity_rgts_news_toolbar)
        recyclerView = findViewById(R.id.activity_rgts_news_recycler_view)

        // Added once when the views are bound, independent of whether the request later succeeds.
        val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        val drawable: Drawable? =
            ResourcesCompat.getDrawable(resources, R.drawable.divider_list_view, null)
        dividerItemDecoration.setDrawable(drawable!!)
        recyclerView.addItemDecoration(dividerItemDecoration)

        // Not cancelable, so it stays up until a callback dismisses it.
        loadingDialog = LoadingDialog.Builder(this)
            .setCancelable(false)
            .setMessage("Getting latest news !!")
            .build()
    }

    /**
     * Retrieve news from API
     */
    private fun getNews() {
        loadingDialog.show()

        val apiInterface = ApiClient.getClient()?.create(ApiInterface::class.java)
        // Only the token is sent, as a Bearer header; unlike the payment request, no user id is
        // passed.
        val call = apiInterface?.getNews("Bearer ${token!!}")

        call?.enqueue(object : Callback<NewsResponse> {
            override fun onResponse(call: Call<NewsResponse>, response: Response<NewsResponse>) {
                // Non-2xx responses leave body() null and are redirected to onFailure, so they get
                // the same log entry and toast as a network failure.
                val newsResponse = response.body() ?: return onFailure(call, HttpException(response))
                if (!newsResponse.error) {
                    // Clearing first keeps items from an earlier response from being appended to;
                    // with three items returned, the list holds exactly those three.
                    arrayListNews.clear()
                    for (newsResult in newsResponse.data!!) {
                        arrayListNews.add(newsResult)
                    }
                    // A new adapter is built on each successful response over the same list
                    // instance.
                    adapter = NewsAdapter(this@RGTSNewsActivity, arrayListNews)
                    val linearLayoutManager = LinearLayoutManager(context)
                    recyclerView.layoutManager = linearLayoutManager
                    recyclerView.adapter = adapter
                }
                // Reached for both the success and the error-flag cases; when error is set,
                // nothing else is shown to the user.
                loadingDialog.dismiss()
            }

            override fun onFailure(call: Call<NewsResponse>, t: Throwable) {
                loadingDialog.dismiss()
                // Logs the throwable's message, which for a redirected non-2xx response comes from
                // the HttpException.
                Log.e("NLog", "-->" + t.message)
                Toast.makeText(context, "Failed to load news", Toast.LENGTH_LONG).show()
            }
        })
    }
}
