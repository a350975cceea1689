/*
 * Shows a paged list of admin messages fetched over Retrofit, inserting a date-header entry
 * wherever the date changes. onCreate wires the views and logs a screen view, then asks
 * getAdminMessages for page "1", which builds the adapter over the shared arrayList. After that, a
 * scroll listener bumps page and calls loadMoreAdminMessages whenever the last row shows; that
 * call appends to the same list and refreshes the adapter, so the first page must have set the
 * adapter before any later page arrives. The lifecycle callbacks keep a preference flag recording
 * whether this screen is open.
 */
package com.garvirix.prosignals.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.zenrevia.rgtslibrary.LoadingDialog
import com.garvirix.prosignals.DatabaseHelper
import com.garvirix.prosignals.R
import com.garvirix.prosignals.adapter.AdminAlertAdapter
import com.garvirix.prosignals.model.TriggeredAlertModel
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.AdminMessagesResponse
import com.garvirix.prosignals.utils.PreferenceUtils

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Class-level state lives in the companion object, so it outlives one instance of this screen;
 * onDestroy clears arrayList and sets page and lastDate back to their first values.
 */
class AdminMessageActivity : AppCompatActivity() {
    companion object {
        /**
         * Set in onCreate to this activity; getAdminMessages casts it back to Activity for the
         * adapter, and both callbacks use it for toasts.
         */
        private lateinit var context: Context
        private lateinit var recyclerView: RecyclerView
        private lateinit var linearLayoutManager: LinearLayoutManager
        private lateinit var preferenceUtils: PreferenceUtils
        private lateinit var dbHelper: DatabaseHelper
        private lateinit var scrollListener: RecyclerView.OnScrollListener
        private lateinit var adapter: AdminAlertAdapter
        /**
         * Number of the last page requested: the scroll listener adds one before asking, and
         * loadMoreAdminMessages' onFailure takes one back.
         */
        private var page: Int? = 1
        /**
         * Compared with each message's date string; because it starts at "11", the first message
         * whose date differs from that opens a header.
         */
        private var lastDate = "11"
        private lateinit var rlyNoItem: RelativeLayout
        private var arrayList: ArrayList<TriggeredAlertModel> = ArrayList()
    }

    private lateinit var toolbar: Toolbar
    private lateinit var mLoadingDialog: LoadingDialog
    private lateinit var llyLoadingMore: LinearLayout
    private lateinit var ivLoadingArrow: ImageView
    /**
     * Set once a later page comes back with no data; from then on the scroll listener makes no
     * more requests for this instance.
     */
    private var isEnd: Boolean = false
    /**
     * Guards against a second page request while one is in flight; cleared at the end of
     * loadMoreAdminMessages' onResponse and in its onFailure.
     */
    private var isLoading: Boolean = false
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_alerts)
        context = this@AdminMessageActivity

        firebaseAnalytics = Firebase.analytics
        // Records a screen-view analytics event with fixed screen name and class values each time
        // the screen is created.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "Admin Message Screen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, "AdminMessageActivity")
        }

        initViews()
        preferenceUtils = PreferenceUtils.getInstance(context)
        dbHelper = DatabaseHelper(this@AdminMessageActivity)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow)
        supportActionBar!!.title =
            resources.getString(R.string.activity_admin_alerts_toolbar_title)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack))
        // The toolbar's back arrow returns RESULT_OK with an empty Intent and closes the screen.
        toolbar.setNavigationOnClickListener { v ->
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }

        linearLayoutManager = LinearLayoutManager(context)
        mLoadingDialog =
            LoadingDialog.Builder(this@AdminMessageActivity).setTitle("Please Wait...").build()
        Glide.with(this@AdminMessageActivity)
            .load(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_loading_arrow,
                    null
                )
            )
            .into(ivLoadingArrow)
        // Safe before scrollListener is assigned below, because the Retrofit callback that adds
        // the listener runs on the main thread only after onCreate returns.
        getAdminMessages()
        // Cleared as soon as the first request is queued, whether or not it later succeeds.
        PreferenceUtils.getInstance(context).isNewNotificationUnread = false
        // Loads the next page once the last item is fully scrolled into view
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val totalItemCount: Int = linearLayoutManager.itemCount
                val lastVisible: Int = linearLayoutManager.findLastVisibleItemPosition()
                val visibleItemCount: Int = linearLayoutManager.childCount
                val firstVisibleItemPosition: Int = linearLayoutManager.findFirstVisibleItemPosition()
                if (!isEnd && !isLoading) {
                    // With 20 items, last visible 19, first visible 12 and 8 children: 19 + 1 ==
                    // 20 and 8 + 12 >= 20, so page 2 is loaded; firstVisibleItemPosition >= 0
                    // skips the -1 that an empty list returns.
                    if (totalItemCount == lastVisible + 1 && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                        page = page?.plus(1)
                        loadMoreAdminMessages(page!!)
                        llyLoadingMore.visibility = View.VISIBLE
                        // Setting this after the call still blocks duplicates, since the response
                        // cannot be delivered until this handler finishes.
                        isLoading = true
                    }
                }
            }
        }

        recyclerView.addOnScrollListener(scrollListener)
    }

    private fun getAdminMessages() {
        var apiInterface: ApiInterface? = ApiClient.getClient()?.create(ApiInterface::class.java)
        mLoadingDialog.setMessage("Loading Admin Messages...")
        mLoadingDialog.show()
        val call: Call<AdminMessagesResponse?>? =
            apiInterface?.getAdminMessages("1", preferenceUtils.userID, "Bearer " + preferenceUtils.token!!)
        call?.enqueue(object : Callback<AdminMessagesResponse?> {
            override fun onResponse(
                call: Call<AdminMessagesResponse?>,
                response: Response<AdminMessagesResponse?>
            ) {
                // A response with no body is passed to onFailure, which only dismisses the dialog,
                // so the list stays as it was.
                val adminMessagesResponse: AdminMessagesResponse = response.body() ?: return onFailure(call, HttpException(response))
                mLoadingDialog.dismiss()
                // An error flag that is null or true is treated as failure and shown as a toast.
                if (adminMessagesResponse.error == false) {
                    for (result in adminMessagesResponse.data!!) {
                        val triggeredAlertModel = TriggeredAlertModel()
                        triggeredAlertModel.setMessage(result.getMessage())
                        triggeredAlertModel.setTitle(result.getDate())
                        triggeredAlertModel.setTime(result.getTime())
                        triggeredAlertModel.setAdminAlert(false)
                        // The first message of a new date is added as a date-header entry
                        if (lastDate != result.getDate().toString()) {
                            val triggeredAlertModel = TriggeredAlertModel()
                            triggeredAlertModel.setMessage(result.getMessage())
                            triggeredAlertModel.setTitle(result.getDate())
                            triggeredAlertModel.setTime(result.getTime())
                            triggeredAlertModel.setAdminAlert(true)
                            lastDate = result.getDate().toString()
                            arrayList.add(triggeredAlertModel)
                        } else {
                            arrayList.add(triggeredAlertModel)
                        }
                    }
                    if (arrayList.size != 0) {
                        rlyNoItem.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                        // The adapter is created only here, on first-page success; later pages
                        // reuse it through refreshArrayList.
                        adapter = AdminAlertAdapter(context as Activity, arrayList)
                        recyclerView.layoutManager = linearLayoutManager
                        recyclerView.adapter = adapter
                    } else {
                        rlyNoItem.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    }
                    // Re-registers the same listener object that onCreate already added.
                    recyclerView.addOnScrollListener(scrollListener)
                } else {
                    Toast.makeText(
                        context,
                        "Something went wrong. Please try again later.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun onFailure(call: Call<AdminMessagesResponse?>, t: Throwable) {
                mLoadingDialog.dismiss()
            }

        })
    }

    override fun onPause() {
        super.onPause()
        // The open flag reads true from onStart until onPause and false after that.
        preferenceUtils.setIsAdminMessageActivityIsOpen(false)
    }

    override fun onStop() {
        super.onStop()
        preferenceUtils.setIsAdminMessageActivityIsOpen(false)
    }

    override fun onStart() {
        super.onStart()
        preferenceUtils.setIsAdminMessageActivityIsOpen(true)
    }

    override fun onResume() {
        super.onResume()
        preferenceUtils.setIsAdminMessageActivityIsOpen(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        preferenceUtils.setIsAdminMessageActivityIsOpen(false)
        // Companion state outlives the activity, so the list, page and lastDate are reset here;
        // otherwise a new instance would start with old rows and a later page number.
        arrayList.clear()
        page = 1
        lastDate = "11"
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_OK, Intent())
    }

    private fun initViews() {
        toolbar = findViewById(R.id.activity_user_profile_toolbar)
        recyclerView = findViewById(R.id.activity_admin_alert_rcy_lly)
        rlyNoItem = findViewById(R.id.activity_admin_alert_rly_no_item)
        llyLoadingMore = findViewById(R.id.frag_recent_alert_lly_loading)
        ivLoadingArrow = findViewById(R.id.activity_admin_alert_iv_loading_arrow)
    }

    /**
     * Fetches one further page, appends its rows to arrayList with the same date-header rule, and
     * refreshes the adapter, hiding the loading strip when done.
     */
    private fun loadMoreAdminMessages(pageNo: Int) {
        var apiInterface: ApiInterface? = ApiClient.getClient()?.create(ApiInterface::class.java)
        val call: Call<AdminMessagesResponse?>? =
            apiInterface?.getAdminMessages(pageNo.toString(), preferenceUtils.userID, "Bearer " + preferenceUtils.token!!)
        call?.enqueue(object : Callback<AdminMessagesResponse?> {
            override fun onResponse(
                call: Call<AdminMessagesResponse?>,
                response: Response<AdminMessagesResponse?>
            ) {
                val adminMessagesResponse: AdminMessagesResponse = response.body() ?: return onFailure(call, HttpException(response))
                if (adminMessagesResponse.error == false) {
                    // An empty page marks the end; the flags are reset here because the return
                    // skips the shared reset at the bottom.
                    if (adminMessagesResponse.data!!.size == 0) {
                        isEnd = true
                        isLoading = false
                        llyLoadingMore.visibility = View.GONE
                        return
                    } else {
                        for (result in adminMessagesResponse.data!!) {
                            val triggeredAlertModel: TriggeredAlertModel =
                                TriggeredAlertModel()
                            triggeredAlertModel.setMessage(result.getMessage())
                            triggeredAlertModel.setTitle(result.getDate())
                            triggeredAlertModel.setTime(result.getTime())
                            triggeredAlertModel.setAdminAlert(false)
                            if (lastDate != result.getDate().toString()) {
                                val triggeredAlertModel: TriggeredAlertModel =
                                    TriggeredAlertModel()
                                triggeredAlertModel.setMessage(result.getMessage())
                                triggeredAlertModel.setTitle(result.getDate())
                                triggeredAlertModel.setTime(result.getTime())
                                triggeredAlertModel.setAdminAlert(true)
                                lastDate = result.getDate().toString()
                                arrayList.add(triggeredAlertModel)
                            } else {
                                arrayList.add(triggeredAlertModel)
                            }
                        }
                        if (arrayList.size != 0) {
                            Log.e("Torben","ArrayListSize : "+arrayList.size)
                            // Passes the same shared list that the adapter already holds, now
                            // grown by this page.
                            adapter.refreshArrayList(arrayList)
                            recyclerView.addOnScrollListener(scrollListener)
                        }
                    }
                } else {
                    Toast.makeText(
                        context,
                        "Something went wrong. Please try again later.",
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Runs after both a successful page and an error flag, so only transport failures
                // and empty bodies step page back.
                isLoading = false
                llyLoadingMore.visibility = View.GONE
            }

            // A missing body also ends up here through the elvis return above, so page 3 failing
            // sets page back to 2 and the next scroll asks for 3 again.
            override fun onFailure(call: Call<AdminMessagesResponse?>, t: Throwable) {
                Toast.makeText(context, "Failed to load", Toast.LENGTH_LONG).show()
                // The same page is asked for again at the next scroll.
                page = page?.minus(1)
                isLoading = false
                llyLoadingMore.visibility = View.GONE
            }

        })
    }
}
