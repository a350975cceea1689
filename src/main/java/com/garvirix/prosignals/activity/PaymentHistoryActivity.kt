/*
 * Shows the signed-in user's payment records in a list, fetched once when the screen is created.
 * onCreate logs a screen-view analytics event, binds the toolbar and loading dialog through
 * initViews, reads the token and user id from PreferenceUtils, then starts getPaymentHistory. That
 * method enqueues a Retrofit call. Its callback either hands the returned list to a
 * PaymentHistoryAdapter or shows an alert dialog. Each of its paths dismisses the loading dialog
 * that was shown before the request.
 */
package com.garvirix.prosignals.activity

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zenrevia.rgtslibrary.LoadingDialog
import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.garvirix.prosignals.R
import com.garvirix.prosignals.adapter.PaymentHistoryAdapter
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.PaymentHistoryResponse
import com.garvirix.prosignals.retrofit.model.PaymentHistoryResult
import com.garvirix.prosignals.utils.PreferenceUtils
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Displays the user's payment history, if any.
 */
class PaymentHistoryActivity : AppCompatActivity() {
    /**
     * Set to the activity itself in onCreate and used to build the layout manager and the
     * server-error dialog.
     */
    private lateinit var context: Context
    /**
     * Reassigned each time a dialog is shown, either for a server-reported error message or for a
     * failed request.
     */
    private lateinit var mAlertDialog: MaterialAlertDialog
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var recyclerView: RecyclerView
    private lateinit var preferenceUtils: PreferenceUtils
    private lateinit var toolbar: Toolbar
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Copied from PreferenceUtils in onCreate before the request; uId is sent as is and token
     * becomes the Bearer header.
     */
    private var token: String? = null
    private var uId: String? = null
    private var adapter: PaymentHistoryAdapter? = null
    /**
     * Starts empty and is replaced by the response's data list on success, so the adapter receives
     * the list the server returned.
     */
    private var arrayListPaymentHistory: ArrayList<PaymentHistoryResult>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_history)

        firebaseAnalytics = Firebase.analytics

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Payment History Screen")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PaymentHistoryActivity")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

        // Must run before setSupportActionBar and getPaymentHistory, since both use the toolbar
        // and loading dialog that initViews assigns; reading either earlier throws for an
        // uninitialized lateinit.
        initViews()

        context = this

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow);
        supportActionBar!!.title =
            resources.getString(R.string.activity_payment_history_toolbar_title)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack));
        toolbar.setNavigationOnClickListener { finish() }

        preferenceUtils = PreferenceUtils.getInstance(context)
        token = preferenceUtils.token
        uId = preferenceUtils.userID

        // Runs only after token and uId are set, because the request reads both.
        getPaymentHistory()
    }

    fun initViews() {
        toolbar = findViewById(R.id.activity_payment_history_toolbar)
        recyclerView = findViewById(R.id.activity_payment_history_recycler_view)

        // Not cancelable, so back or an outside touch cannot close it; only the request callbacks
        // dismiss it.
        loadingDialog = LoadingDialog.Builder(this)
            .setCancelable(false)
            .setTitle("Please wait...")
            .setMessage("Loading payment history.")
            .build();
    }

    private fun getPaymentHistory() {
        loadingDialog.show()

        val apiInterface = ApiClient.getClient()?.create(ApiInterface::class.java)
        // The header value is the stored token prefixed with "Bearer ".
        val call = apiInterface?.getPaymentHistory(uId, "Bearer ${token!!}")

        call?.enqueue(object : Callback<PaymentHistoryResponse> {
            override fun onResponse(
                call: Call<PaymentHistoryResponse>,
                response: Response<PaymentHistoryResponse>
            ) {
                // Retrofit leaves body() null for non-2xx responses, so a 401, for example, is
                // routed through onFailure with an HttpException and shows the same generic dialog
                // as a network error.
                val paymentHistoryResponse: PaymentHistoryResponse = response.body() ?: return onFailure(call, HttpException(response))
                // The error flag separates a server-reported failure, whose message is shown as
                // is, from a list to display.
                if (!paymentHistoryResponse.error) {
                    // Clears the previous list before the reference is swapped to the new data
                    // list.
                    arrayListPaymentHistory!!.clear()
                    arrayListPaymentHistory = paymentHistoryResponse.data
                    adapter = PaymentHistoryAdapter(
                        this@PaymentHistoryActivity,
                        arrayListPaymentHistory!!
                    )
                    // The layout manager and adapter are attached only here, so the list stays
                    // empty until a successful response arrives.
                    val linearLayoutManager = LinearLayoutManager(context)
                    recyclerView.layoutManager = linearLayoutManager
                    recyclerView.clearOnScrollListeners()
                    recyclerView.adapter = adapter
                } else {
                    mAlertDialog = MaterialAlertDialog.Builder(context)
                        .setMessage(paymentHistoryResponse.message!!)
                        .setCancelable(true)
                        .setNegativeButton("OK") { dialog, _ -> dialog.dismiss() }
                        .build()
                    mAlertDialog.show()
                }
                // Dismissed after either branch so the blocking dialog does not remain over the
                // list or the error message.
                loadingDialog.dismiss()
            }

            override fun onFailure(call: Call<PaymentHistoryResponse>, t: Throwable) {
                // Dismissed before the alert is shown, both for network errors and for the
                // HttpException passed from onResponse.
                loadingDialog.dismiss()
                mAlertDialog = MaterialAlertDialog.Builder(this@PaymentHistoryActivity)
                    .setMessage("Failed to load history, please try again.")
                    .setCancelable(true)
                    .setNegativeButton("OK") { dialog, _ -> dialog.dismiss() }
                    .build()
                mAlertDialog.show()
            }
        })
    }
}
