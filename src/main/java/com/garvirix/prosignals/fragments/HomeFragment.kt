/*
 * Builds the home screen: a set of tiles that open feature screens or external apps, with most
 * network features checked for connectivity first and their taps logged to both Firebase Analytics
 * and the Facebook event logger. A Runnable posted on a main-thread Handler fetches two index
 * rates, shows them, colours them by the direction of the latest change and reposts itself every
 * 60 seconds. onResume, onPause, onDestroy and the network receiver callbacks stop that loop by
 * clearing the handler and cancelling the in-flight call, and some of them restart it. Logout and
 * account deletion call the API and, on success, clear preferences and the local database before
 * opening the login screen. The companion keeps the activity and one Dialog for the rate-us flow;
 * both are set in onCreateView and onViewCreated, so rateUs needs a created view first.
 */
package com.garvirix.prosignals.fragments

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zenrevia.rgtslibrary.LoadingDialog
import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.garvirix.prosignals.DatabaseHelper
import com.garvirix.prosignals.R
import com.garvirix.prosignals.activity.CalculatorActivity
import com.garvirix.prosignals.activity.ContactUsActivity
import com.garvirix.prosignals.activity.DematAccountActivity
import com.garvirix.prosignals.activity.EODChartActivity
import com.garvirix.prosignals.activity.LoginActivity
import com.garvirix.prosignals.activity.MarketWatchLiveRateActivity
import com.garvirix.prosignals.activity.PivotTechLevelsActivity
import com.garvirix.prosignals.activity.PlanAndPricingActivity
import com.garvirix.prosignals.activity.RGTSNewsActivity
import com.garvirix.prosignals.activity.SettingsActivity
import com.garvirix.prosignals.activity.TermsAndConditionsActivity
import com.garvirix.prosignals.receiver.NetworkStateReceiver
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.AccountDeleteResponse
import com.garvirix.prosignals.retrofit.model.IndexLiveRateResponse
import com.garvirix.prosignals.retrofit.model.LogoutResponse
import com.garvirix.prosignals.utils.AppRater
import com.garvirix.prosignals.utils.PreferenceUtils
import com.garvirix.prosignals.utils.Utility

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Implements the network listener so that the receiver registered in onViewCreated can pause and
 * resume the rate polling.
 */
class HomeFragment : Fragment(), NetworkStateReceiver.NetworkStateReceiverListener {
    private lateinit var llyMarketWatch: LinearLayout
    private lateinit var llyCalculators: LinearLayout
    private lateinit var llyPivotAndTechnicalLevel: LinearLayout
    private lateinit var llyPlanAndPricing: LinearLayout
    private lateinit var llyDematAccount: LinearLayout
    private lateinit var llySettings: LinearLayout
    private lateinit var llyEODChart: LinearLayout
    private lateinit var llyRGTSNews: LinearLayout
    private lateinit var llyHowToUse: LinearLayout
    private lateinit var llyWhatsAppUs: LinearLayout
    private lateinit var llyContactUs: LinearLayout
    private lateinit var llyDisclaimer: LinearLayout
    private lateinit var llyRateUs: LinearLayout
    private lateinit var llyShare: LinearLayout
    private lateinit var llyLogOut: LinearLayout
    private lateinit var llyDeleteAccount: LinearLayout
    private lateinit var tvVersion: TextView
    private var isRunning: Boolean = false
    /**
     * Most recent polling request; each run replaces it, so lifecycle and network callbacks cancel
     * only the latest one.
     */
    private var reqCall: Call<IndexLiveRateResponse>? = null
    /**
     * Built in onViewCreated; onResume and networkAvailable dereference it with !!, so they rely
     * on onViewCreated having already run.
     */
    private var runnable: Runnable? = null
    lateinit var tvLiveSignalTitle1: TextView
    lateinit var tvLiveSignalTitle2: TextView
    lateinit var tvLiveSignalLTP1: TextView
    lateinit var tvLiveSignalLTP2: TextView
    lateinit var tvLiveSignalChangesRate1: TextView
    lateinit var tvLiveSignalChangesRate2: TextView
    /**
     * Previous parsed change for each index slot, kept between polls. Both start at 0.0, so a
     * first poll whose change is 0.0 counts as unchanged and is drawn black.
     */
    var lastChange1: Double = 0.0
    var lastChange2: Double = 0.0
    /**
     * Read once in onViewCreated and reused by every poll and by account deletion; setLogout reads
     * the token from preferences again instead.
     */
    private var token: String? = null

    lateinit var dbHelper: DatabaseHelper

    /**
     * Companion values are shared by every HomeFragment instance, so the most recently created one
     * overwrites them.
     */
    companion object {

        /**
         * Set in onCreateView; the listeners and callbacks below use it for resources, dialogs and
         * launches.
         */
        var activityContext: Activity? = null
        /**
         * Set to true when the rate button is tapped and not reset anywhere in this class, so
         * after the first tap the dismiss listener no longer calls resetMinimumRequirement for the
         * rest of the process.
         */
        private var isRateOnPlayStore = false
        /**
         * Created in onViewCreated; rateUs dereferences it with !!, so it must not be called
         * before a HomeFragment has created its view.
         */
        var dialog: Dialog? = null

        /**
         * Reuses the single shared Dialog and sets its content view again on every call, so each
         * call starts from a freshly inflated layout. A rating of 4 or more sends the user to the
         * store; anything lower offers a feedback email instead.
         */
        fun rateUs() {
            dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog!!.setCancelable(true)
            dialog!!.setCanceledOnTouchOutside(true)
            dialog!!.setContentView(R.layout.custom_rate_us)
            val tvTitle = dialog!!.findViewById<TextView>(R.id.dialog_rate_us_tv_title)
            val tvSubTitle = dialog!!.findViewById<TextView>(R.id.dialog_rate_us_tv_sub_title)
            val tvRateUs = dialog!!.findViewById<TextView>(R.id.dialog_rate_us_tv_rateus)
            val ratingBar = dialog!!.findViewById<RatingBar>(R.id.dialog_rate_us_rating_bar)

            // Dismissing without ever tapping the rate button calls
            // AppRater.resetMinimumRequirement, so the prompt can appear again later.
            dialog!!.setOnDismissListener {
                if (!isRateOnPlayStore) {
                    AppRater.resetMinimumRequirement(activityContext!!)
                }
            }
            ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, _, _ ->

            }
            tvRateUs.setOnClickListener {
                isRateOnPlayStore = true
                // Example: a rating of 4.0 or 4.5 opens the store; 3.5 or 0 (nothing selected)
                // takes the feedback branch.
                if (ratingBar.rating >= 4) {
                    val uri = Uri.parse("market://details?id=com.garvirix.prosignals")
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    // These flags open the store in its own task and keep it out of the history,
                    // so returning does not land back in the store page.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    try {
                        activityContext!!.startActivity(goToMarket)
                    } catch (e: ActivityNotFoundException) {
                        activityContext!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.garvirix.prosignals")))
                    }
                    // The toast and dontShowAgain run 1.5 seconds later, after the store launch
                    // has been requested, on a Handler built on the current (main) thread.
                    Handler().postDelayed({
                        Toast.makeText(activityContext!!, activityContext!!.resources.getString(R.string.rate_us_toast_scroll_down), Toast.LENGTH_LONG).show()
                        AppRater.dontShowAgain(activityContext!!)
                    }, 1500)
                    dialog!!.dismiss()
                } else {
                    // A low rating also stops future prompts, before the feedback offer is shown.
                    AppRater.dontShowAgain(activityContext!!)
                    // The feedback alert is built on the activity because the rating dialog is
                    // dismissed before it is shown.
                    val feedbackDialog = AlertDialog.Builder(activityContext!!)
                    feedbackDialog.setCancelable(true)
                    feedbackDialog.setMessage(activityContext!!.resources.getString(R.string.feedback_dialog_msg))
                    feedbackDialog.setPositiveButton("FEEDBACK") { _, _ ->
                        try {
                            // The first attempt targets the Gmail app through setPackage; if
                            // launching throws, the catch block sends the same mail without a
                            // package restriction.
                            val sendMailViaGmail = Intent(Intent.ACTION_SEND)
                            sendMailViaGmail.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@company.example"))
                            sendMailViaGmail.putExtra(Intent.EXTRA_SUBJECT, activityContext!!.resources.getString(R.string.app_name) + " " + activityContext!!.resources.getString(R.string.rate_us_feedback))
                            // The body starts with two blank lines, then the app name with a fixed
                            // version string, the Android release and the device model, so replies
                            // carry device details.
                            sendMailViaGmail.putExtra(Intent.EXTRA_TEXT, "\n\n" + activityContext!!.resources.getString(R.string.app_name) + " " + "1.7.8" + "\n" +
                                    activityContext!!.resources.getString(R.string.version_detail) + " " + Build.VERSION.RELEASE + "  " + Build.MODEL)
                            sendMailViaGmail.type = "text/html"
                            sendMailViaGmail.setPackage("com.google.android.gm")
                            activityContext!!.startActivity(Intent.createChooser(sendMailViaGmail, activityContext!!.resources.getString(R.string.select_email_client)))
                        } catch (e: Exception) {
                            val sendMail = Intent(Intent.ACTION_SEND)
                            sendMail.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@company.example"))
                            sendMail.putExtra(Intent.EXTRA_SUBJECT, activityContext!!.resources.getString(R.string.app_name) + " " + activityContext!!.resources.getString(R.string.rate_us_feedback))
                            sendMail.putExtra(Intent.EXTRA_TEXT, "\n\n" + activityContext!!.resources.getString(R.string.app_name) + " " + "1.7.8" + "\n" +
                                    activityContext!!.resources.getString(R.string.version_detail) + " " + Build.VERSION.RELEASE + "  " + Build.MODEL)
                            // With the message/rfc822 type and no package set, any installed mail
                            // client can appear in the chooser.
                            sendMail.type = "message/rfc822"
                            activityContext!!.startActivity(Intent.createChooser(sendMail, activityContext!!.resources.getString(R.string.select_email_client)))
                        }
                    }
                    // The rating dialog is closed first so that only the feedback alert remains on
                    // screen.
                    dialog!!.dismiss()

                    val alertDialog = feedbackDialog.create()
                    // The positive button exists only after show, so its colour is applied in the
                    // show listener.
                    alertDialog.setOnShowListener {
                        val pButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        pButton.setTextColor(activityContext!!.resources.getColor(R.color.colorPrimary))
                    }

                    alertDialog.show()
                }
            }

            dialog!!.show()
        }
    }

    /**
     * Used by setLogout only; it is built non-cancelable in onViewCreated, and setLogout replaces
     * its message and title before showing it.
     */
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Single slot reused by every alert in this class; each new alert overwrites the reference to
     * the previous one.
     */
    var mAlertDialog: MaterialAlertDialog? = null
    var mLoadingDialog: LoadingDialog? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the polling runnable and its view updates run there.
     */
    private val handler: Handler = Handler()

    private var networkStateReceiver: NetworkStateReceiver? = null


    private var REQ_CODE_ADMIN_MESSAGE_ACTIVITY: Int = 1000
    /**
     * Passed with the plans screen launch in showAccessNotAllowedDialog; because the activity
     * starts it, the result goes to the activity rather than this fragment.
     */
    private var REQ_CODE_PLAN_PRICING_ACTIVITY: Int = 2000

    private var preferenceUtils: PreferenceUtils? = null
    /**
     * Same activity as activityContext; here it is used only for the connectivity check before
     * logout.
     */
    private var myContext: Context? = null

    /**
     * Captures the host activity before inflating, so every later step that reads activityContext
     * with !! depends on this running first. Inflating with a null parent returns the layout root
     * itself, whatever the third argument says.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activityContext = activity
        myContext = activity
        firebaseAnalytics = Firebase.analytics
        return inflater.inflate(R.layout.fragment_home, null, true)
    }

    /**
     * Order matters: initView binds the lateinit views that the listeners and the polling runnable
     * touch, and dialog and preferenceUtils must exist before any tile can be tapped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)

        token = PreferenceUtils.getInstance(activityContext!!).token

        dbHelper = DatabaseHelper(activityContext!!)
        dialog = Dialog(activityContext!!)
        preferenceUtils = PreferenceUtils.getInstance(activityContext!!)


        // Non-cancelable so the user cannot dismiss it while a logout request is still running.
        loadingDialog = LoadingDialog.Builder(activityContext!!).setCancelable(false)
                .setMessage("Loading Plans & Pricing")
                .build()

        // Pattern shared by the network tiles: offline shows the connectivity dialog and nothing
        // else; online opens the screen and logs the same event name to Firebase and to the
        // Facebook logger.
        llyMarketWatch.setOnClickListener {
            if (!Utility.isInternetAvailable(activityContext!!)) {
                Utility.showInternetCheckDialog(activityContext!!)
            } else {
                activityContext?.startActivity(Intent(activityContext!!, MarketWatchLiveRateActivity::class.java))
                val logger = AppEventsLogger.newLogger(requireContext().applicationContext)
                firebaseAnalytics.logEvent("click_marketwatch", null)
                logger.logEvent("click_marketwatch")
            }

        }

        llyEODChart.setOnClickListener {
            if (!Utility.isInternetAvailable(activityContext!!)) {
                Utility.showInternetCheckDialog(activityContext!!)
            } else {
                // Shared Utility flags are set before the launch, and the extras carry an empty
                // segment and symbol plus a false scanner flag for EODChartActivity to read.
                Utility.isLiveChartFragmentCreated = false
                Utility.isEODChartActivityIsOpen = true
                Utility.isMarketScannerLiveChartActivityOpen = false
                val eodIntent = Intent(activityContext!!, EODChartActivity::class.java)
                eodIntent.putExtra("eod_segment_key", "")
                eodIntent.putExtra("eod_symbol_key", "")
                eodIntent.putExtra("eod_is_chart_clicked_from_signal_scanner_key", false)
                activityContext?.startActivity(eodIntent)
                val logger = AppEventsLogger.newLogger(requireContext().applicationContext)
                firebaseAnalytics.logEvent("click_eodchart", null)
                logger.logEvent("click_eodchart")
            }

        }

        llyPivotAndTechnicalLevel.setOnClickListener {
            if (!Utility.isInternetAvailable(activityContext!!)) {
                Utility.showInternetCheckDialog(activityContext!!)
            } else {
                activityContext?.startActivity(Intent(activityContext!!, PivotTechLevelsActivity::class.java))
                val logger = AppEventsLogger.newLogger(requireContext().applicationContext)
                firebaseAnalytics.logEvent("click_pivotandtechnical_leval", null)
                logger.logEvent("click_pivotandtechnical_leval")
            }
        }

        llyRGTSNews.setOnClickListener {
            if (!Utility.isInternetAvailable(activityContext!!)) {
                Utility.showInternetCheckDialog(activityContext!!)
            } else {
                activityContext?.startActivity(Intent(activityContext!!, RGTSNewsActivity::class.java))
                val logger = AppEventsLogger.newLogger(requireContext().applicationContext)
                firebaseAnalytics.logEvent("click_rgts_news", null)
                logger.logEvent("click_rgts_news")
            }

        }

        // Calculators, demat, settings, contact and disclaimer open without a connectivity check.
        llyCalculators.setOnClickListener {
            activityContext?.startActivity(Intent(activityContext!!, CalculatorActivity::class.java))
            val logger = AppEventsLogger.newLogger(requireContext().applicationContext)
            firebaseAnalytics.logEvent("click_calculator", null)
            logger.logEvent("click_calculator")

        }

        llyDematAccount.setOnClickListener {
            activityContext?.startActivity(Intent(activityContext!!, DematAccountActivity::class.java))
        }

        llyPlanAndPricing.setOnClickListener {
            if (!Utility.isInternetAvailable(activityContext!!)) {
                Utility.showInternetCheckDialog(activityContext!!)
            } else {
                activityContext?.startActivity(Intent(activityContext!!, PlanAndPricingActivity::class.java))
                val logger = AppEventsLogger.newLogger(requireContext().applicationContext)
                firebaseAnalytics.logEvent("click_plan_and_pricing", null)
                logger.logEvent("click_plan_and_pricing")
            }
        }

        llySettings.setOnClickListener {
            activityContext?.startActivity(Intent(activityContext!!, SettingsActivity::class.java))
        }

        // Tries the video app scheme first and falls back to the web playlist page when no app
        // handles it; both use the fragment's startActivity.
        llyHowToUse.setOnClickListener {
            val appIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + "PLVUFkDM8hIubckCXVI6dbR4GhWLY_kG_O"))
            val webIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/" + "playlist?list=PLVUFkDM8hIubckCXVI6dbR4GhWLY_kG_O"))
            try {
                startActivity(appIntent)
            } catch (ex: ActivityNotFoundException) {
                startActivity(webIntent)
            }
        }

        llyWhatsAppUs.setOnClickListener {
            // The digits 91 are placed before the admin number read from preferences, and the
            // message text is already URL-encoded.
            val uri =
                Uri.parse("https://api.whatsapp.com/send?phone=91${preferenceUtils!!.adminWhatsApp}&text=Hi%2C+I%27m+Pro+Signals+User")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            activityContext?.startActivity(intent)
        }

        llyContactUs.setOnClickListener {

            activityContext?.startActivity(Intent(activityContext!!, ContactUsActivity::class.java))
        }

        llyDisclaimer.setOnClickListener {
            activityContext?.startActivity(Intent(activityContext!!, TermsAndConditionsActivity::class.java))
        }

        llyRateUs.setOnClickListener {
            rateUs()
        }

        llyShare.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            // trimIndent strips the shared leading whitespace of the raw string; the store link
            // carries the user ID as a referral parameter.
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                """
                    Hey, I am using Pro Signal App. It's make my Stock and Commodity trading easy. Download now.
                    https://play.google.com/store/apps/details?id=com.garvirix.prosignals&referrer=referralCode%3D${preferenceUtils!!.userID}
                    """.trimIndent()
            )
            activityContext?.startActivity(Intent.createChooser(shareIntent, "Share via"))
        }

        // Online, a confirmation alert appears whose negative button, labelled Logout, runs
        // setLogout; offline, only a message with OK is shown.
        llyLogOut.setOnClickListener {
            if (Utility.isInternetAvailable(myContext!!)) {
                mAlertDialog = MaterialAlertDialog.Builder(activityContext!!).setMessage("Are you sure want to Logout?")
                        .setCancelable(true).setNegativeButton("Logout") { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            setLogout()
                        }.build()
                mAlertDialog!!.show()
            } else {
                mAlertDialog = MaterialAlertDialog.Builder(activityContext!!).setMessage("No Internet Available!")
                        .setCancelable(true).setNegativeButton("OK") { dialogInterface, _ ->
                            dialogInterface.dismiss()
                        }.build()
                mAlertDialog!!.show()
            }

        }

        // Polls the two index rates. Each run enqueues one request and then schedules itself again
        // on the same handler after 60000 ms, so removeCallbacksAndMessages(null) on that handler
        // is what ends the loop.
        runnable = Runnable {
            // Each run builds a new call with the token read in onViewCreated; token!! throws if
            // no token was stored.
            reqCall = ApiClient.getClient()?.create(ApiInterface::class.java)?.getIndexLiveRate("Bearer ${token!!}")
            reqCall?.enqueue(object :
                    Callback<IndexLiveRateResponse> {

                override fun onResponse(call: Call<IndexLiveRateResponse>, response: Response<IndexLiveRateResponse>) {
                    // A missing body, as on a non-2xx response, goes to onFailure, which leaves
                    // the views showing their last values.
                    val indexLiveRateResponse = response.body() ?: return onFailure(call, HttpException(response))
                    if (!indexLiveRateResponse.error) {
                        // The response must hold at least two entries: index 0 fills the first
                        // slot and index 1 the second.
                        val indexLiveRateData = indexLiveRateResponse.data!!
                        tvLiveSignalTitle1.text = indexLiveRateData[0].symbol
                        tvLiveSignalTitle2.text = indexLiveRateData[1].symbol
                        tvLiveSignalLTP1.text = indexLiveRateData[0].LTP
                        tvLiveSignalLTP2.text = indexLiveRateData[1].LTP
                        // The change string is parsed for comparison only; the views show the raw
                        // strings. A value that does not parse as a number throws here.
                        val statuschange1 = indexLiveRateData[0].change!!.toDouble()
                        val statuschange2 = indexLiveRateData[1].change!!.toDouble()
                        tvLiveSignalChangesRate1.text = indexLiveRateData[0].change + " (" + indexLiveRateData[0].changep + "%" + ")"
                        tvLiveSignalChangesRate2.text = indexLiveRateData[1].change + " (" + indexLiveRateData[1].changep + "%" + ")"

                        // Example: lastChange1 is 0.0 and the new change is 12.5, so text and
                        // background turn green; the next poll returns 12.5 again, so text turns
                        // black with no background; then -3.0 turns both red. In the unchanged
                        // case the change text keeps its earlier colour.
                        if (lastChange1 == statuschange1) {
                            tvLiveSignalLTP1.setTextColor(ResourcesCompat.getColor(activityContext!!.resources, R.color.colorBlack, null))
                            tvLiveSignalLTP1.setBackgroundColor(Color.TRANSPARENT)
                        } else {
                            // A change of exactly 0 that differs from the previous value falls
                            // into the red branch.
                            if (statuschange1 > 0) {
                                tvLiveSignalLTP1.setTextColor(ResourcesCompat.getColor(activityContext!!.resources, R.color.colorGreen, null))
                                tvLiveSignalLTP1.background = ResourcesCompat.getDrawable(activityContext!!.resources, R.drawable.rounded_corner_bg_green, null)
                                tvLiveSignalChangesRate1.setTextColor(ResourcesCompat.getColor(activityContext!!.resources, R.color.colorGreen, null))
                            } else {
                                tvLiveSignalLTP1.setTextColor(ResourcesCompat.getColor(activityContext!!.resources, R.color.colorRed, null))
                                tvLiveSignalLTP1.background = ResourcesCompat.getDrawable(activityContext!!.resources, R.drawable.rounded_corner_bg_red, null)
                                tvLiveSignalChangesRate1.setTextColor(ResourcesCompat.getColor(activityContext!!.resources, R.color.colorRed, null))
                            }
                        }
                        // Saved after the comparison so the next poll compares against this value.
                        lastChange1 = statuschange1

                        if (lastChange2 == statuschange2) {
                            tvLiveSignalLTP2.setTextColor(ResourcesCompat.getColor(activityContext!!.resources, R.color.colorBlack, null))
                            tvLiveSignalLTP2.setBackgroundColor(Color.TRANSPARENT)
                        } else {
                            if (statuschange2 > 0) {
                                tvLiveSignalLTP2.setTextColor(ResourcesCompat.getColor(activityContext!!.resources, R.color.colorGreen, null))
                                tvLiveSignalLTP2.background = ResourcesCompat.getDrawable(activityContext!!.resources, R.drawable.rounded_corner_bg_green, null)
                                tvLiveSignalChangesRate2.setTextColor(ResourcesCompat.getColor(activityContext!!.resources, R.color.colorGreen, null))
                            } else {
                                tvLiveSignalLTP2.setTextColor(ResourcesCompat.getColor(activityContext!!.resources, R.color.colorRed, null))
                                tvLiveSignalLTP2.background = ResourcesCompat.getDrawable(activityContext!!.resources, R.drawable.rounded_corner_bg_red, null)
                                tvLiveSignalChangesRate2.setTextColor(ResourcesCompat.getColor(activityContext!!.resources, R.color.colorRed, null))
                            }
                        }
                        lastChange2 = statuschange2
                    }
                }

                override fun onFailure(call: Call<IndexLiveRateResponse>, t: Throwable) {

                }
            })
            //repeat the task after 60 seconds
            handler.postDelayed(runnable!!, 60000L)
        }

        // start it with:
        handler.post(runnable!!)

        // Registered on the activity for connectivity broadcasts, with this fragment as the
        // listener; onDestroy removes both.
        networkStateReceiver = NetworkStateReceiver()
        networkStateReceiver!!.addListener(this)
        activityContext!!.registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        // The label is fixed text and is not read from the package info.
        tvVersion.text = "Version 1.7.8"

        // The confirm action is on the negative button labelled Delete Account; Cancel Deletion
        // only closes the alert, which cannot be dismissed by touching outside.
        llyDeleteAccount.setOnClickListener {
            mAlertDialog = MaterialAlertDialog.Builder(activityContext!!)
                    .setTitle("Delete your Account!")
                    .setMessage("Are you sure you want to permanently delete your account? If so, you can reconsider your account within 90 days by logging in at any time before the final deletion date.")
                    .setCancelable(false)
                    .setNegativeButton("Delete Account") { dialogInterface, _ ->
                        dialogInterface.dismiss()

                        // A new loading dialog is built for each attempt and dismissed in both
                        // onResponse and onFailure.
                        mLoadingDialog = LoadingDialog.Builder(activityContext!!)
                                .setTitle("Please wait...")
                                .build()
                        mLoadingDialog!!.setMessage("Deleting Account..!")
                        mLoadingDialog!!.show()
                        // Sends the stored user ID together with the token read in onViewCreated.
                        val reqCall: Call<AccountDeleteResponse>? = ApiClient.getClient()?.create(ApiInterface::class.java)
                            ?.deleteAccount(preferenceUtils!!.userID, "Bearer ${token!!}")
                        reqCall?.enqueue(object : Callback<AccountDeleteResponse> {
                            override fun onResponse(call: Call<AccountDeleteResponse>, response: Response<AccountDeleteResponse>) {
                                // A missing body is routed to onFailure, which shows the generic
                                // error alert.
                                val mResponse = response.body() ?: return onFailure(call, HttpException(response))
                                mLoadingDialog!!.dismiss()
                                if (!mResponse.error) {
                                    // On success the server message is shown, and only its OK
                                    // button clears preferences and the local database and opens
                                    // login.
                                    mAlertDialog = MaterialAlertDialog.Builder(activityContext!!).setMessage(mResponse.message!!).setCancelable(false)
                                            .setPositiveButton("OK") { dialogInterface, _ ->
                                                dialogInterface.dismiss()
                                                PreferenceUtils.logoutAndClearAllPreferences()
                                                dbHelper.logoutAndWipeAllData()
                                                val loginIntent = Intent(activityContext!!, LoginActivity::class.java)
                                                // CLEAR_TASK together with NEW_TASK replaces the
                                                // whole back stack, so Back cannot return to
                                                // signed-in screens.
                                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                startActivity(loginIntent)
                                            }.build()
                                    mAlertDialog!!.show()
                                } else {
                                    // If the server reports an error, only its message is shown
                                    // and nothing local changes.
                                    mAlertDialog = MaterialAlertDialog.Builder(activityContext!!).setMessage(mResponse.message!!).setCancelable(false)
                                            .setNegativeButton("OK") { dialogInterface, _ ->
                                                dialogInterface.dismiss()
                                            }.build()
                                    mAlertDialog!!.show()
                                }
                            }

                            // A network failure or an HTTP error status leaves the account and all
                            // local data untouched.
                            override fun onFailure(call: Call<AccountDeleteResponse>, t: Throwable) {
                                mLoadingDialog!!.dismiss()
                                mAlertDialog = MaterialAlertDialog.Builder(activityContext!!).setMessage("Failed, Something went wrong")
                                        .setCancelable(true).setNegativeButton("OK") { dialogInterface, _ ->
                                            dialogInterface.dismiss()
                                        }.build()
                                mAlertDialog!!.show()
                            }
                        })
                    }
                    .setPositiveButton("Cancel Deletion") { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }.build()
            mAlertDialog!!.show()
        }

    }

    /**
     * Must run before anything reads these lateinit views; reading one before assignment throws
     * UninitializedPropertyAccessException.
     */
    private fun initView(view: View) {
        tvLiveSignalTitle1 = view.findViewById(R.id.frag_home_tv_live_rate_1_symbol)
        tvLiveSignalTitle2 = view.findViewById(R.id.frag_home_tv_live_rate_2_symbol)
        tvLiveSignalLTP1 = view.findViewById(R.id.frag_home_tv_live_rate_1_rate)
        tvLiveSignalChangesRate1 = view.findViewById(R.id.frag_home_tv_live_rate_1_changes)
        tvLiveSignalLTP2 = view.findViewById(R.id.frag_home_tv_live_rate_2_rate)
        tvLiveSignalChangesRate2 = view.findViewById(R.id.frag_home_tv_live_rate_2_changes)
        llyMarketWatch = view.findViewById(R.id.frag_home_market_watch_lly)
        llyCalculators = view.findViewById(R.id.frag_home_calculators_lly)
        llyPivotAndTechnicalLevel = view.findViewById(R.id.frag_home_pivot_and_technical_level_lly)
        llyPlanAndPricing = view.findViewById(R.id.frag_home_plan_and_pricing_lly)
        llyDematAccount = view.findViewById(R.id.frag_home_demat_account_lly)
        llySettings = view.findViewById(R.id.frag_home_settings_lly)
        llyEODChart = view.findViewById(R.id.frag_home_eod_chart_lly)
        llyRGTSNews = view.findViewById(R.id.frag_home_rgts_news_lly)
        llyHowToUse = view.findViewById(R.id.frag_home_how_to_use_lly)
        llyWhatsAppUs = view.findViewById(R.id.frag_home_whatsapp_us_lly)
        llyContactUs = view.findViewById(R.id.frag_home_contact_us_lly)
        llyDisclaimer = view.findViewById(R.id.frag_home_disclaimer_lly)
        llyRateUs = view.findViewById(R.id.frag_home_rate_us_lly)
        llyShare = view.findViewById(R.id.frag_home_share_lly)
        llyLogOut = view.findViewById(R.id.frag_home_logout_lly)
        llyDeleteAccount = view.findViewById(R.id.frag_home_delete_account_lly)
        tvVersion = view.findViewById(R.id.frag_home_tv_version)
    }

    /**
     * Ends the polling loop and detaches the receiver. receiver!! relies on onViewCreated having
     * run, and the catch absorbs an unregister of a receiver that is no longer registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)

        networkStateReceiver!!.removeListener(this)
        try {
            activityContext!!.unregisterReceiver(networkStateReceiver)
        } catch (e: Exception) {
        }
    }

    /**
     * Clears any pending run, including the first post made in onViewCreated if it is still
     * queued, so only one loop runs, then starts a poll at once. Cancelling an executed call sends
     * it to onFailure, which does nothing.
     */
    override fun onResume() {
        super.onResume()

        handler.removeCallbacksAndMessages(null)
        if (reqCall != null) {
            if (reqCall!!.isExecuted) {
                reqCall!!.cancel()
            }
        }
        handler.postDelayed(runnable!!, 0)
    }

    /**
     * Stops the loop and the in-flight call, so no polls run while the fragment is not resumed.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
        if (reqCall != null) {
            if (reqCall!!.isExecuted) {
                reqCall!!.cancel()
            }
        }
    }

    /**
     * Same restart as onResume: clear, cancel, then poll at once on the handler.
     */
    override fun networkAvailable() {
        handler.removeCallbacksAndMessages(null)
        if (reqCall != null) {
            if (reqCall!!.isExecuted) {
                reqCall!!.cancel()
            }
        }
        handler.postDelayed(runnable!!, 0)
    }

    /**
     * Stops polling and shows 0.0 in neutral colours. lastChange1 and lastChange2 are kept, so the
     * first poll after reconnecting still compares against the values from before the outage.
     */
    override fun networkUnavailable() {
        handler.removeCallbacksAndMessages(null)
        if (reqCall != null) {
            if (reqCall!!.isExecuted) {
                reqCall!!.cancel()
            }
        }
        tvLiveSignalLTP1.text = "0.0"
        tvLiveSignalLTP2.text = "0.0"
        tvLiveSignalChangesRate1.text = "0.0"
        tvLiveSignalChangesRate2.text = "0.0"
        tvLiveSignalLTP1.setTextColor(ResourcesCompat.getColor(activityContext!!.resources, R.color.colorBlack, null))
        tvLiveSignalLTP1.setBackgroundColor(Color.TRANSPARENT)
        tvLiveSignalLTP2.setTextColor(ResourcesCompat.getColor(activityContext!!.resources, R.color.colorBlack, null))
        tvLiveSignalLTP2.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Launches the plans screen through the activity's startActivityForResult with request code
     * 2000, so the host activity receives the result.
     */
    fun showAccessNotAllowedDialog() {
        mAlertDialog = MaterialAlertDialog.Builder(activityContext!!)
            .setMessage("This functions are only available in Paid Version. Go to Plan & Pricing for more details.!")
            .setCancelable(false)
            .setPositiveButton("Go to Plans") { dialogInterface, _ ->
                dialogInterface.dismiss()

                val intent = Intent(activityContext, PlanAndPricingActivity::class.java)
                activityContext!!.startActivityForResult(intent, REQ_CODE_PLAN_PRICING_ACTIVITY)
            }
            .setNegativeButton("Later") { dialogInterface, _ ->
                dialogInterface.dismiss()
            }.build()
        mAlertDialog!!.show()
    }


    /**
     * Reads the token from preferences at call time rather than the cached field. On success it
     * clears preferences and the database, opens login and finishes the host activity; a
     * server-side error flag is passed to onFailure, which shows a generic message instead of the
     * server's.
     */
    private fun setLogout() {
        loadingDialog.setMessage("Please wait, Logging out...")
        loadingDialog.setTitle("Log out")
        loadingDialog.show()

        val reqCall: Call<LogoutResponse>? = ApiClient.getClient()?.create(ApiInterface::class.java)
                ?.setLogout(preferenceUtils!!.userID, "Bearer ${preferenceUtils!!.token}")
        reqCall?.enqueue(object : Callback<LogoutResponse> {
            override fun onResponse(call: Call<LogoutResponse>, response: Response<LogoutResponse>) {
                val mResponse = response.body() ?: return onFailure(call, HttpException(response))
                if (!mResponse.error) {
                    PreferenceUtils.logoutAndClearAllPreferences()
                    dbHelper.logoutAndWipeAllData()
                    val loginIntent = Intent(activityContext!!, LoginActivity::class.java)
                    activityContext?.startActivity(loginIntent)
                    activityContext?.finish()

                    loadingDialog.dismiss()
                } else onFailure(call, Throwable(mResponse.message))
            }

            override fun onFailure(call: Call<LogoutResponse>, t: Throwable) {
                loadingDialog.dismiss()
                mAlertDialog = MaterialAlertDialog.Builder(activityContext!!).setMessage("Something went wrong, please try again.").setCancelable(true).setNegativeButton("OK") { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }.build()
                mAlertDialog!!.show()
            }
        })
    }


}
