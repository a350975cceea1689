/*
 * Shows three subscription plans and the user's current plan status, and takes a purchase through
 * an external payment kit. onCreate starts two requests at once: one fills the active-plan card,
 * the other fills arrayListPlans and the three plan prices. A Pay Now tap sets productInfo and
 * planId, asks the server for an access key for that plan's price, and opens the kit activity with
 * request code 100. onActivityResult copies the kit's JSON reply into fields, which
 * updatePaymentStatus then sends to the server before the expiry card is reloaded. These steps
 * share mutable fields across callbacks, so plans must have loaded before any tap.
 */
package com.garvirix.prosignals.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat

import com.easebuzz.payment.kit.PWECouponsActivity
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zenrevia.rgtslibrary.LoadingDialog
import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.zenrevia.rgtslibrary.interfaces.DialogInterface
import com.garvirix.prosignals.R
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.AccessKeyResponse
import com.garvirix.prosignals.retrofit.model.ExpiryResponse
import com.garvirix.prosignals.retrofit.model.ExpiryResult
import com.garvirix.prosignals.retrofit.model.PlanAndPricingResponse
import com.garvirix.prosignals.retrofit.model.PlanAndPricingResult
import com.garvirix.prosignals.retrofit.model.UpdatePaymentStatusResponse
import com.garvirix.prosignals.utils.PreferenceUtils
import com.garvirix.prosignals.utils.Utility

import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the click listener for all three Pay Now views, so onClick tells them apart by identity.
 */
class PlanAndPricingActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var toolbar: Toolbar
    private lateinit var tvPlanTitle1: TextView
    private lateinit var tvPlanTitle2: TextView
    private lateinit var tvPlanTitle3: TextView
    private lateinit var tvPlanAmount1: TextView
    private lateinit var tvPlanAmount2: TextView
    private lateinit var tvPlanAmount3: TextView
    private lateinit var tvPlanTime1: TextView
    private lateinit var tvPlanTime2: TextView
    private lateinit var tvPlanTime3: TextView
    private lateinit var tvPayNow1: TextView
    private lateinit var tvPayNow2: TextView
    private lateinit var tvPayNow3: TextView
    private lateinit var tvActivePlanName: TextView
    private lateinit var tvPlanExpiryAlert: TextView
    private lateinit var tvPlanExpireOn: TextView
    private lateinit var cvActivePlan: CardView
    /**
     * Built in onClick from the app name and the tapped plan's title, then sent as the product
     * description in getAccessKey.
     */
    private var productInfo: String? = null
    /**
     * These defaults hold until the plan response replaces them with parsed server amounts, for
     * example "7500" becoming 7500.0F.
     */
    private var plan1Payment = 1500F
    private var plan2Payment = 7500F
    private var plan3Payment = 12000F
    private var udf1 = ""
    private var udf2 = ""
    private var udf3 = ""
    private var udf4 = ""
    private var udf5 = ""
    private var udf6 = ""
    private var udf7 = ""
    private var udf8 = ""
    private var udf9 = ""
    private var udf10 = ""
    /**
     * Copied from the plan response with toString, so a null key or salt is stored as the text
     * "null".
     */
    private var key = ""
    private var salt = ""
    /**
     * Holds a millisecond timestamp from getAccessKey and openPaymentActivity, then the kit's
     * txnid once onActivityResult runs.
     */
    private var transactionID = ""
    /**
     * Id of the plan whose Pay Now was tapped. It must stay unchanged until updatePaymentStatus
     * sends it after the kit returns.
     */
    private var planId = ""
    /**
     * This field and the five after it, and status below, are filled only by onActivityResult and
     * read by updatePaymentStatus. onBackPressed also reads status.
     */
    private var bankReferenceNumber = ""
    private var status = ""
    private var netAmountDebit = ""
    private var uid = ""
    private var errorMSG = ""
    private var easepayid = ""
    private var paymentSource = ""
    /**
     * Indexes 0, 1 and 2 map to plan cards 1, 2 and 3. The plan response replaces the whole list.
     */
    private var arrayListPlans = ArrayList<PlanAndPricingResult>()
    private lateinit var preferenceUtils: PreferenceUtils
    private lateinit var mAlertDialog: MaterialAlertDialog
    private lateinit var loadingDialog: LoadingDialog
    private var isCouponAvailable = 0
    /**
     * Set to the application object and used for toasts and for the payment kit intent.
     */
    private lateinit var context: Context
    /**
     * Read once in onCreate. Each request sends it as "Bearer " followed by the token.
     */
    private var token: String? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private var expiryDay = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_pricing)
        // Logs a screen_view event with a fixed screen name and class before the views are set up.
        firebaseAnalytics = Firebase.analytics
        context = application
        AppEventsLogger.newLogger(applicationContext)
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Plan And Pricing Screen")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PlanAndPricingActivity")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
        initViews()
        // The preferences instance must exist before the token is read and before either request
        // is built.
        preferenceUtils = PreferenceUtils.getInstance(this)!!
        token = preferenceUtils.token
        setSupportActionBar(toolbar)
        supportActionBar!!
            .setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow)
        supportActionBar!!.title = resources.getString(R.string.activity_plan_pricing_toolbar_title)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack))
        toolbar.setNavigationOnClickListener { finish() }

        tvPayNow1.setOnClickListener(this)
        tvPayNow2.setOnClickListener(this)
        tvPayNow3.setOnClickListener(this)
        // Both requests are asynchronous and can answer in either order. They update different
        // views, and only the plans request shows the loading dialog.
        getUserExpiry()
        getPlanAndPricing()
        // Read after the requests are queued. It is only needed later, when updatePaymentStatus
        // sends it.
        uid = PreferenceUtils.userID!!
    }

    override fun onClick(v: View) {
        // Returns before changing productInfo or planId, so an offline tap leaves the state from
        // any earlier tap.
        if (!Utility.isInternetAvailable(this)) {
            Utility.showInternetCheckDialog(
                this
            )
            return
        }
        // With a plan titled "Gold", productInfo becomes the app name plus " Gold Subscription".
        // The tapped card's index selects both the plan id and the matching price field.
        val app_name = resources.getString(R.string.app_name)
        if (v === tvPayNow1) {
            productInfo = app_name + " " + tvPlanTitle1.text.toString() + " Subscription"
            // Requires at least three plans loaded. Indexing an empty or short list throws here.
            planId = arrayListPlans[0].id!!
            getAccessKey(plan1Payment)
        } else if (v === tvPayNow2) {
            productInfo = app_name + " " + tvPlanTitle2.text.toString() + " Subscription"
            planId = arrayListPlans[1].id!!
            getAccessKey(plan2Payment)
        } else if (v === tvPayNow3) {
            productInfo = app_name + " " + tvPlanTitle3.text.toString() + " Subscription"
            planId = arrayListPlans[2].id!!
            getAccessKey(plan3Payment)
        }
    }

    private fun initViews() {
        toolbar = findViewById(R.id.activity_plan_pricing_toolbar)
        tvPlanTitle1 = findViewById(R.id.activity_plan_pricing_tv_plan1_title)
        tvPlanTitle2 = findViewById(R.id.activity_plan_pricing_tv_plan2_title)
        tvPlanTitle3 = findViewById(R.id.activity_plan_pricing_tv_plan3_title)
        tvPlanAmount1 = findViewById(R.id.activity_plan_pricing_tv_plan1_amount)
        tvPlanAmount2 = findViewById(R.id.activity_plan_pricing_tv_plan2_amount)
        tvPlanAmount3 = findViewById(R.id.activity_plan_pricing_tv_plan3_amount)
        tvPlanTime1 = findViewById(R.id.activity_plan_pricing_tv_plan1_time)
        tvPlanTime2 = findViewById(R.id.activity_plan_pricing_tv_plan2_time)
        tvPlanTime3 = findViewById(R.id.activity_plan_pricing_tv_plan3_time)
        tvPayNow1 = findViewById(R.id.activity_plan_pricing_tv_pay_now_plan1)
        tvPayNow2 = findViewById(R.id.activity_plan_pricing_tv_pay_now_plan2)
        tvPayNow3 = findViewById(R.id.activity_plan_pricing_tv_pay_now_plan3)
        tvActivePlanName = findViewById(R.id.activity_plan_pricing_tv_active_plan_name)
        tvPlanExpireOn = findViewById(R.id.activity_plan_pricing_tv_active_plan_expiry_date)
        tvPlanExpiryAlert = findViewById(R.id.activity_plan_pricing_tv_active_plan_expiry_alert)
        cvActivePlan = findViewById(R.id.activity_plan_pricing_cv_active_plan)
        // Built non-cancelable. Later steps reuse this one dialog and change its message before
        // showing it.
        loadingDialog = LoadingDialog.Builder(this).setCancelable(false).setMessage("Loading Plans & Pricing").build()
    }

    private fun getUserExpiry() {
        // The literal "21" is passed through as given, together with the stored user id and bearer
        // token.
        ApiClient.getClient()?.create(ApiInterface::class.java)?.getUserExpiry(preferenceUtils.userID, "21", "Bearer " + token!!)?.enqueue(object : Callback<ExpiryResponse> {
            override fun onResponse(call: Call<ExpiryResponse>, response: Response<ExpiryResponse>) {
                // Reads the body and its data without null checks, so any reply without a body
                // does not reach the view updates.
                val expiryResponse: ExpiryResponse = response.body()!!
                val expiryResult: ExpiryResult = expiryResponse.data!!
                // The expired flag is saved to preferences before the badge is updated, so other
                // screens can read it.
                preferenceUtils.setPlanExpiry(expiryResult.is_expired)
                if (expiryResult.is_expired){
                    tvPlanExpiryAlert.text = "Plan Expired"
                    tvPlanExpiryAlert.setTextColor(ResourcesCompat.getColor(resources,R.color.colorWhite, null))
                    tvPlanExpiryAlert.setBackgroundColor(ResourcesCompat.getColor(resources,R.color.colorRedPayment, null))
                }else{
                    tvPlanExpiryAlert.text = "Plan Active"
                    tvPlanExpiryAlert.setTextColor(ResourcesCompat.getColor(resources,R.color.colorWhite, null))
                    tvPlanExpiryAlert.setBackgroundColor(ResourcesCompat.getColor(resources,R.color.colorGreenPayment, null))
                }
                tvActivePlanName.text = expiryResult.plan_name.toString()
                tvPlanExpireOn.text = expiryResult.plan_expiry.toString()
            }

            // Only the plan name and expiry date fall back to "--". The badge keeps its layout
            // text.
            override fun onFailure(call: Call<ExpiryResponse>, t: Throwable) {
                tvActivePlanName.text = "--"
                tvPlanExpireOn.text = "--"
            }
        })
    }

    private fun getAccessKey(amount: Float) {
        loadingDialog.setMessage("Loading Payment...")
        loadingDialog.show()
        // A tap at 1700000000000 ms gives transactionID "1700000000000", and amount 1500F is sent
        // as "1500.0".
        transactionID = System.currentTimeMillis().toString()
        ApiClient.getClient()?.create(ApiInterface::class.java)?.getAccessKey(
            transactionID, amount.toString().trim(),
            preferenceUtils.userName!!.trim(), preferenceUtils.email!!.trim(), preferenceUtils.mobile!!.trim(),
            productInfo, "https://company.example/", "https://company.example/", "Bearer " + token!!
        )?.enqueue(object : Callback<AccessKeyResponse> {
            override fun onResponse(call: Call<AccessKeyResponse>, response: Response<AccessKeyResponse>) {
                val accessKeyResponse: AccessKeyResponse = response.body()!!
                // When the error flag is false, the returned data is the access key for the kit.
                // The dialog is dismissed after either branch.
                if (!accessKeyResponse.error) {
                    openPaymentActivity(accessKeyResponse.data!!)
                } else {
                    Toast.makeText(context, "Something went wrong, try again!", Toast.LENGTH_LONG).show()
                }
                loadingDialog.dismiss()
            }

            // A network or parse failure only shows a toast. No payment screen opens.
            override fun onFailure(call: Call<AccessKeyResponse>, t: Throwable) {
                loadingDialog.dismiss()
                Toast.makeText(context, "Failed to load", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun openPaymentActivity(access_key: String) {
        // Logs payment_initiated to both Firebase and the Facebook app events logger before the
        // kit opens.
        val appEventsLogger: AppEventsLogger = AppEventsLogger.newLogger(applicationContext)
        firebaseAnalytics.logEvent("payment_initiated", null)
        appEventsLogger.logEvent("payment_initiated")
        // Replaces the timestamp again. onActivityResult later overwrites it with the txnid the
        // kit reports.
        transactionID = "" + System.currentTimeMillis()
        val intent = Intent(context, PWECouponsActivity::class.java)
        // Brings an existing kit activity to the front instead of stacking a second one.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.putExtra("access_key", access_key)
        intent.putExtra("pay_mode", "production")
        // Request code 100 is the only code onActivityResult handles.
        startActivityForResult(intent, 100)
    }

    private fun getHash(amount: Float): String {
        val hashSequence = key + "|" + transactionID + "|" + amount + "|" + productInfo + "|" +
                    preferenceUtils.userName + "|" + preferenceUtils.email + "|" + udf1 + "|" + udf2 + "|" +
                    udf3 + "|" + udf4 + "|" + udf5 + "|" + udf6 + "|" + udf7 + "|" + udf8 + "|" + udf9 + "|" + udf10 + "|" + salt + "|" + key
        return getSHA512(hashSequence)
    }

    private fun getSHA512(input: String): String {
        val md = MessageDigest.getInstance("SHA-512")
        val messageDigest = md.digest(input.toByteArray())
        val no = BigInteger(1, messageDigest)
        var hashText = no.toString(16)
        while (hashText.length < 32) {
            hashText = "0$hashText"
        }
        return hashText
    }

    private fun getPlanAndPricing() {
        loadingDialog.show()
       // Shows the loading dialog first. Both callbacks dismiss it, so it never stays open after a
       // reply or failure.
       ApiClient.getClient()?.create(ApiInterface::class.java)?.getPlanAndPricing("Bearer " + token!!)?.enqueue(object : Callback<PlanAndPricingResponse> {
            override fun onResponse(call: Call<PlanAndPricingResponse>, response: Response<PlanAndPricingResponse>) {
                val planAndPricingResponse: PlanAndPricingResponse = response.body()!!
                if (!planAndPricingResponse.error) {
                    // Empties the old list object, then points the field at the response's list.
                    arrayListPlans.clear()
                    arrayListPlans = planAndPricingResponse.data!!
                    key = planAndPricingResponse.key.toString()
                    salt = planAndPricingResponse.salt.toString()
                    // Fills exactly three cards by index, so the response must hold at least three
                    // plans. Extra plans are ignored.
                    tvPlanTitle1.text = arrayListPlans[0].name
                    tvPlanTitle2.text = arrayListPlans[1].name
                    tvPlanTitle3.text = arrayListPlans[2].name
                    // The amount string is shown with a rupee prefix, such as "₹ 7500", and also
                    // parsed to Float for the access-key request.
                    tvPlanAmount1.text = "₹ " + arrayListPlans[0].amount
                    tvPlanAmount2.text = "₹ " + arrayListPlans[1].amount
                    tvPlanAmount3.text = "₹ " + arrayListPlans[2].amount
                    plan1Payment = arrayListPlans[0].amount!!.toFloat()
                    plan2Payment = arrayListPlans[1].amount!!.toFloat()
                    plan3Payment = arrayListPlans[2].amount!!.toFloat()
                    // A duration of "30 Days" shows as " / 30 Days" next to the price.
                    tvPlanTime1.text = " / " + arrayListPlans[0].duration
                    tvPlanTime2.text = " / " + arrayListPlans[1].duration
                    tvPlanTime3.text = " / " + arrayListPlans[2].duration
                }
                // When the error flag is true, the cards keep their layout text and the prices
                // keep their defaults.
                loadingDialog.dismiss()
            }

            override fun onFailure(call: Call<PlanAndPricingResponse>, t: Throwable) {
                loadingDialog.dismiss()
                Toast.makeText(context, "Failed to load", Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //Payment Kit Response
        if (requestCode == 100 && data != null) {
            data.getStringExtra("result")
            val payment_response = data.getStringExtra("payment_response")
            val jsonObject = JSONObject(payment_response)
            Log.e("Nils", "-->$payment_response")
            // Each get throws a JSONException when its key is absent. That skips the remaining
            // fields, the status update and the expiry refresh.
            try {
                val txnt_id: String = jsonObject.get("txnid").toString()
                transactionID = txnt_id
                val bankRefNo: String = jsonObject.get("bank_ref_num").toString()
                bankReferenceNumber = bankRefNo
                val status: String = jsonObject.get("status").toString()
                this.status = status
                val netAmountDebit: String = jsonObject.get("net_amount_debit").toString()
                this.netAmountDebit = netAmountDebit
                val errorMSG: String = jsonObject.get("error_Message").toString()
                this.errorMSG = errorMSG
                val easyPayId: String = jsonObject.get("easepayid").toString()
                easepayid = easyPayId
                val payment_source: String = jsonObject.get("payment_source").toString()
                paymentSource = payment_source
                // Both calls are enqueued back to back, with no ordering between their responses.
                updatePaymentStatus()
                getUserExpiry()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    private fun updatePaymentStatus() {
        loadingDialog.setMessage("Updating payment status")
        loadingDialog.show()
        // transactionID is passed in two argument positions, together with planId, uid and the
        // kit's result fields.
        ApiClient.getClient()?.create(ApiInterface::class.java)?.
        updatePaymentStatus(transactionID, planId, transactionID, bankReferenceNumber, status, netAmountDebit,
            uid, errorMSG, easepayid, paymentSource, "Bearer " + token!!)?.enqueue(object : Callback<UpdatePaymentStatusResponse> {
            override fun onResponse(call: Call<UpdatePaymentStatusResponse>, response: Response<UpdatePaymentStatusResponse>) {
                val updatePaymentStatus = response.body()
                val appEventsLogger: AppEventsLogger = AppEventsLogger.newLogger(applicationContext)
                // A false error flag means the server accepted the record. The dialog then depends
                // on the kit's status string.
                if (!updatePaymentStatus!!.error) {
                    // Logs payment_success to both analytics loggers, shows a confirmation, then
                    // stores the returned plan expiry in PreferenceUtils.
                    if (status == "success") {
                        firebaseAnalytics.logEvent("payment_success", null)
                        appEventsLogger.logEvent("payment_success")
                        mAlertDialog = MaterialAlertDialog.Builder(this@PlanAndPricingActivity)
                            .setTitle(status.uppercase(Locale.ROOT))
                            .setMessage("Payment successfully accepted!")
                            .setCancelable(true)
                            .setPositiveButton(
                                "OK"
                            ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                            .build()
                        mAlertDialog.show()
                        PreferenceUtils.expiryDate = updatePaymentStatus.data!!.plan_expiry
                    } else if (status == "failure") {
                        firebaseAnalytics.logEvent("payment_failure", null)
                        appEventsLogger.logEvent("payment_failure")
                        mAlertDialog = MaterialAlertDialog.Builder(this@PlanAndPricingActivity)
                            .setTitle(
                                status.uppercase(
                                    Locale.ROOT
                                )
                            )
                            .setMessage(errorMSG)
                            .setCancelable(true)
                            .setNegativeButton(
                                "OK"
                            ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                            .build()
                        mAlertDialog.show()
                    } else if (status == "userCancelled") {
                        firebaseAnalytics.logEvent("payment_userCancelled", null)
                        appEventsLogger.logEvent("payment_userCancelled")
                        mAlertDialog = MaterialAlertDialog.Builder(this@PlanAndPricingActivity)
                            .setTitle(
                                status.uppercase(
                                    Locale.ROOT
                                )
                            )
                            .setMessage("You have cancelled this transaction.")
                            .setCancelable(true)
                            .setNegativeButton(
                                "OK"
                            ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                            .build()
                        mAlertDialog.show()
                    } else {
                        mAlertDialog = MaterialAlertDialog.Builder(this@PlanAndPricingActivity)
                            .setTitle(status.uppercase(Locale.ROOT)).setMessage("Contact Support team for Payment.")
                            .setCancelable(true)
                            .setNegativeButton(
                                "OK"
                            ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                            .build()
                        mAlertDialog.show()
                    }
                } else {
                    // The server rejected the record, so its message is shown and the kit status
                    // is not checked.
                    mAlertDialog = MaterialAlertDialog.Builder(this@PlanAndPricingActivity).setMessage(
                        updatePaymentStatus.message!!
                    )
                        .setCancelable(true)
                        .setNegativeButton(
                            "OK"
                        ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                        .build()
                    mAlertDialog.show()
                }
                loadingDialog.dismiss()
            }

            // Only dismisses the dialog. The payment fields keep their values and the user sees no
            // message.
            override fun onFailure(call: Call<UpdatePaymentStatusResponse>, t: Throwable) {
                loadingDialog.dismiss()
            }
        })
    }

    override fun onBackPressed() {
        // The result must be set before the activity finishes, or it is not delivered.
        if (status == "success") {
            setResult(RESULT_OK, Intent())
        } else {
            setResult(RESULT_CANCELED, Intent())
        }
        // The result is set before super.onBackPressed. The explicit finish follows it.
        super.onBackPressed()
        finish()
    }
}
