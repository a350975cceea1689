/*
 * Runs the main screen: a five-page ViewPager with a matching bottom bar, plus a header with a
 * notification bell and a profile button. onCreate sends users who are not logged in to
 * LoginActivity or LaunchActivity. On the first run it downloads live-signal categories into the
 * local database, then calls recreate once they are stored. The companion object holds the pager,
 * the bell view and the access flag, so other code can switch pages or animate the bell. When
 * access is false, every page change shows the paid-access dialog and forces page 4 instead.
 */
package com.garvirix.prosignals.activity

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.zenrevia.rgtslibrary.LoadingDialog
import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.garvirix.prosignals.DatabaseHelper
import com.garvirix.prosignals.R
import com.garvirix.prosignals.adapter.ViewPagerAdapter
import com.garvirix.prosignals.customviews.nicebottombarview.NiceBottomBar
import com.garvirix.prosignals.fragments.HomeFragment
import com.garvirix.prosignals.fragments.LiveChartFragment
import com.garvirix.prosignals.fragments.MarketScannerFragment
import com.garvirix.prosignals.fragments.RecentAlertsFragment
import com.garvirix.prosignals.fragments.SignalsScannerFragment
import com.garvirix.prosignals.receiver.NetworkStateReceiver
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.ExpiryResponse
import com.garvirix.prosignals.retrofit.model.LiveSignalsResponse
import com.garvirix.prosignals.retrofit.model.UpdateDeviceTokenResponse
import com.garvirix.prosignals.utils.AppRater
import com.garvirix.prosignals.utils.PreferenceUtils
import com.garvirix.prosignals.utils.Utility
import java.text.SimpleDateFormat
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Implements the network listener so that the NetworkStateReceiver registered in onCreate can call
 * networkAvailable, which drives the plan-expiry check.
 */
class MainActivity : AppCompatActivity(), NetworkStateReceiver.NetworkStateReceiverListener {

    /**
     * Bearer token read from preferences after the login checks in onCreate.
     * getCategoryLiveSignals and getUserExpiry dereference it with !!, so they only work once
     * onCreate has assigned it.
     */
    private var token: String? = null
    private lateinit var bottomBar: NiceBottomBar
    private lateinit var tvTitleFragmentName: TextView
    private lateinit var preferenceUtils: PreferenceUtils
    private lateinit var liveChartFragment: LiveChartFragment
    private lateinit var recentAlertsFragment: RecentAlertsFragment
    private lateinit var signalsScannerFragment: SignalsScannerFragment
    private lateinit var marketScannerFragment: MarketScannerFragment
    private lateinit var homeFragment: HomeFragment
    /**
     * Request codes that onActivityResult matches. The in-app update flow uses a separate literal,
     * 5555.
     */
    private var REQ_CODE_ADMIN_MESSAGE_ACTIVITY = 1000
    private var REQ_CODE_PLAN_PRICING_ACTIVITY = 2000
    /**
     * Holds whichever MaterialAlertDialog was built last: failure, expiry, paid-access or update.
     * Each builder call replaces the reference.
     */
    private var mAlertDialog: MaterialAlertDialog? = null
    /**
     * Built and shown only in the first-run fetch branch of onCreate. Both callbacks in
     * getCategoryLiveSignals dismiss it with !!, which holds because that request starts only
     * right after the dialog is shown.
     */
    private var mLoadingDialog: LoadingDialog? = null
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable
    private lateinit var dbHelper: DatabaseHelper
    private var networkStateReceiver: NetworkStateReceiver? = null
    /**
     * Created early in onCreate so that the !! check in onDestroy finds a dialog even when
     * onCreate returns early through a login redirect.
     */
    var riskDialog: Dialog? = null

    private lateinit var ivUserProfile: ImageView
    /**
     * Indexes 3 to 5 are the EOD segments. The notification runnable opens EODChartActivity for
     * those three and the live chart fragment for any other segment.
     */
    private var segmentArray = arrayOf(
        "NSE Signals",
        "NSE Fut Signals",
        "MCX Signals",
        "NSE Cash EOD Signals",
        "NSE Fut EOD Signals",
        "MCX EOD Signals"
    )
    /**
     * Replaced by the messaging token once it arrives. setDeviceToken saves this field, not its
     * parameter, on success; the two match because it is only called with this field.
     */
    private var deviceID = "12345"

    /**
     * Process-wide state that outlives any single MainActivity instance. initViews and onCreate
     * fill it in, and static helpers here dereference it without checks, so they need a created
     * activity.
     */
    companion object {
        var ivNotification: ImageView? = null
        var viewPager: ViewPager? = null
        var context: Context? = null
        /**
         * Gates navigation. It becomes false from either expiry dialog button or
         * stopAccessAfterExpiry. It returns to true when PlanAndPricingActivity finishes with
         * RESULT_OK, and onDestroy also sets it back so the next instance starts unlocked.
         */
        var access: Boolean? = true

        /**
         * Selects page 0, the live chart in setupViewPager's order, and then lets
         * LiveChartFragment pick the segment and symbol. Throws if the pager has not been bound by
         * initViews.
         */
        fun moveToLiveChartFragment(segment: String?, symbol: String?) {
            Log.e("NAction", "In Main Activity moveToLiveChartFragment")
            viewPager!!.currentItem = 0
            LiveChartFragment.moveToRequiredSegmentChartFragment(segment, symbol)
        }

        /**
         * The only helper here that checks for a null bell first. resetImageNotification and
         * onShakeImage assume it is set.
         */
        fun shakeImageNotification() {
            if (ivNotification != null) {
                ivNotification!!.setImageResource(R.drawable.ic_bell_ring_vibrate)
                onShakeImage()
            }
        }

        fun resetImageNotification() {
            ivNotification!!.setImageResource(R.drawable.ic_bell_ring)
        }

        /**
         * Loads the shake animation with the companion context, so onCreate must have stored
         * context first. The listener callbacks are all empty.
         */
        fun onShakeImage() {
            val shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake)
            ivNotification!!.startAnimation(shakeAnimation)
            shakeAnimation.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {

                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

            })
        }
    }

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Set from the permission result on API 33 and above. Below that it is set to true directly in
     * onCreate, since there is no runtime permission to ask for.
     */
    var hasPostNotificationPermissionGranted = false

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the result
     * API requires. After a denial on API 33+: if the system says a rationale should be shown, the
     * rationale dialog asks again. Otherwise the settings dialog points the user to the app's
     * system settings.
     */
    private val postNotificationPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        hasPostNotificationPermissionGranted = isGranted;
        if (!isGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                showNotificationPermissionRationale()
            } else {
                showSettingDialog()
            }
        }
    }

    /**
     * Runs after every return to the screen. It marks the app as open, redraws the bell from the
     * unread flag, and asks Play for an update each time, so a declined immediate update is
     * offered again on the next resume.
     */
    override fun onResume() {
        super.onResume()
        preferenceUtils.setIsAppOpen(true)
        val notificationNewStatus = preferenceUtils.isNewNotificationUnread!!
        if (notificationNewStatus) {
            ivNotification!!.setImageResource(R.drawable.ic_bell_ring_vibrate)
            onShakeImage()
        } else {
            ivNotification!!.setImageResource(R.drawable.ic_bell_ring)
        }
        checkForUpdateAndRequestUpdate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored in the companion before anything loads animations or builds dialogs through it.
        context = this
        preferenceUtils = PreferenceUtils.getInstance(this)
        dbHelper = DatabaseHelper(this)
        firebaseAnalytics = Firebase.analytics
        riskDialog = Dialog(context!!)
        val bundle = ParametersBuilder().apply {
            param("screen_name", "Main Screen")
            param("screen_class", "MainActivity")
        }
        firebaseAnalytics.logEvent("screen_view", bundle.bundle)
        // Routing example: logged-in false and new-device true goes to LoginActivity. Logged-in
        // false and new-device false falls through to LaunchActivity below. The clear-task flags
        // drop this screen from the back stack. The return skips setContentView, so no views are
        // ever bound on these paths.
        if (!preferenceUtils.isUserLogIn!! && preferenceUtils.isNewDeviceLogIn!!) {
            val intent = Intent(this, LoginActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            return
        }

        if (!preferenceUtils.isUserLogIn!!){
            val intent = Intent(this, LaunchActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            return;

        }
        // initViews needs the inflated layout for findViewById. Everything below it, including the
        // bottom bar, pager and bell, depends on those lookups.
        setContentView(R.layout.activity_main)
        initViews()
        token = preferenceUtils.token
        handler = Handler()
        // Token fetch runs asynchronously. A failed task is ignored. The server is contacted only
        // when the token differs from the one saved after the last successful upload, so an
        // unchanged token sends no request.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }
            deviceID = task.result
            if (preferenceUtils.deviceToken != deviceID) {
                setDeviceToken(deviceID)
            }
        }
        AppRater.trackAppLaunch(applicationContext)

        // First-run gate. With no connection, only the internet dialog shows and the flag stays
        // false, so the next launch tries again. Otherwise the fetch runs behind the loading
        // dialog. On success, recreate re-enters onCreate with the flag true, skipping this block.
        if (!preferenceUtils.isLiveSignalDataFetched!!) {
            if (!Utility.isInternetAvailable(this)) {
                Utility.showInternetCheckDialog(this)
            } else {
                mLoadingDialog = LoadingDialog.Builder(this)
                    .setMessage("Loading Data, Please Wait...")
                    .setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_loading_setting,
                            null
                        )
                    ).build()
                mLoadingDialog!!.show()
                getCategoryLiveSignals("0")
            }
        }

        // The initial title matches page 0, because the pager starts on its first page.
        bottomBar.setActiveItem(0)
        tvTitleFragmentName.text =
            resources.getText(R.string.activity_main_title_frag_live_chart)

        // Positions 0 to 4 must follow the adapter order in setupViewPager. The same title mapping
        // is repeated in the page-change listener below.
        bottomBar.setOnItemSelected(onItemSelected = { position ->
            if (access == true) {
                viewPager!!.currentItem = position
                when (position) {
                    0 -> tvTitleFragmentName.text =
                        resources.getText(R.string.activity_main_title_frag_live_chart)
                    1 -> tvTitleFragmentName.text =
                        resources.getText(R.string.activity_main_title_frag_recent_alerts)
                    2 -> tvTitleFragmentName.text =
                        resources.getText(R.string.activity_main_title_frag_signal_scanner)
                    3 -> tvTitleFragmentName.text =
                        resources.getText(R.string.activity_main_title_frag_market_scanner)
                    4 -> tvTitleFragmentName.text =
                        resources.getText(R.string.activity_main_title_frag_home)
                }
            } else {
                // Locked state: the tap is refused and both pager and bar are forced to page 4,
                // whatever page was chosen.
                showAccessNotAllowedDialog()
                viewPager!!.currentItem = 4
                bottomBar.setActiveItem(4)
            }
        })

        // Mirrors the bottom-bar handler so that swiping between pages follows the same title and
        // access rules as tapping the bar.
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                if (access == true) {
                    bottomBar.setActiveItem(position)
                    when (position) {
                        0 -> tvTitleFragmentName.text =
                            resources.getText(R.string.activity_main_title_frag_live_chart)
                        1 -> tvTitleFragmentName.text =
                            resources.getText(R.string.activity_main_title_frag_recent_alerts)
                        2 -> tvTitleFragmentName.text =
                            resources.getText(R.string.activity_main_title_frag_signal_scanner)
                        3 -> tvTitleFragmentName.text =
                            resources.getText(R.string.activity_main_title_frag_market_scanner)
                        4 -> tvTitleFragmentName.text =
                            resources.getText(R.string.activity_main_title_frag_home)
                    }
                } else {
                    showAccessNotAllowedDialog()
                    viewPager!!.currentItem = 4
                    bottomBar.setActiveItem(4)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        // The adapter is attached only after both listeners are wired.
        setupViewPager(viewPager!!)

        // The bell is reset as soon as it is tapped. onActivityResult resets it again on
        // RESULT_OK, but only if no unread notification remains.
        ivNotification!!.setOnClickListener {
            ivNotification!!.setImageResource(R.drawable.ic_bell_ring)
            startActivityForResult(
                Intent(this, AdminMessageActivity::class.java),
                REQ_CODE_ADMIN_MESSAGE_ACTIVITY
            )
        }

        ivUserProfile.setOnClickListener {
            startActivity(Intent(this, UserProfileActivity::class.java))
        }

        if (preferenceUtils.isNewNotificationUnread!!) {
            ivNotification!!.setImageResource(R.drawable.ic_bell_ring_vibrate)
            onShakeImage()
        } else {
            ivNotification!!.setImageResource(R.drawable.ic_bell_ring)
        }

        //Click from Push Notification
        runnable = Runnable {
            val intent = intent
            // The default of 100 means an intent without this extra matches neither 1 here nor 5
            // below.
            if (intent.getIntExtra("notification_recent_alert_click_id", 100) == 1) {
                viewPager!!.currentItem = 1
                Log.e(
                    "NAction", "Main Activity In runnable before function call : " +
                            "Symbol:" + intent.getStringExtra("notification_recent_alert_symbol")
                        .toString() +
                            " Segment:" + intent.getStringExtra("notification_recent_alert_segment")
                        .toString()
                )
                // Example: segment "MCX Signals" matches none of indexes 3 to 5, so the pager goes
                // to page 1 and then to page 0 through moveToLiveChartFragment. "MCX EOD Signals"
                // stays on page 1 and opens EODChartActivity. A missing segment (null) also takes
                // the live-chart branch.
                if (intent.getStringExtra("notification_recent_alert_segment") != segmentArray[3]
                    && intent.getStringExtra("notification_recent_alert_segment") != segmentArray[4]
                    && intent.getStringExtra("notification_recent_alert_segment") != segmentArray[5]
                ) {
                    moveToLiveChartFragment(
                        intent.getStringExtra("notification_recent_alert_segment"),
                        intent.getStringExtra("notification_recent_alert_symbol")
                    )
                } else {
                    // Sets shared Utility flags before EODChartActivity starts.
                    Utility.isLiveChartFragmentCreated = false
                    Utility.isEODChartActivityIsOpen = true
                    Utility.isMarketScannerLiveChartActivityOpen = false
                    val eodIntent = Intent(context!!, EODChartActivity::class.java)
                    eodIntent.putExtra(
                        "eod_segment_key",
                        intent.getStringExtra("notification_recent_alert_segment")
                    )
                    eodIntent.putExtra(
                        "eod_symbol_key",
                        intent.getStringExtra("notification_recent_alert_symbol")
                    )
                    eodIntent.putExtra("eod_is_chart_clicked_from_signal_scanner_key", true)
                    startActivity(eodIntent)
                }
            }
            // Independent of the alert branch, so an intent carrying both extras triggers both
            // actions.
            if (intent.getIntExtra("notification_admin_click_id", 100) == 5) {
                startActivity(Intent(this, AdminMessageActivity::class.java))
            }
        }
        handler.postDelayed(runnable, 100)

        // Registered for connectivity broadcasts. Its callbacks reach networkAvailable below.
        // onDestroy removes the listener and unregisters it.
        networkStateReceiver = NetworkStateReceiver()
        networkStateReceiver!!.addListener(this)
        registerReceiver(
            networkStateReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
        // Asks for the notification permission on every onCreate on API 33+. The result arrives in
        // postNotificationPermissionLauncher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            postNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            hasPostNotificationPermissionGranted = true
        }

        // Logs the same "main_screen" event to both Firebase Analytics and the Facebook app-events
        // logger.
        val logger = AppEventsLogger.newLogger(applicationContext)
        firebaseAnalytics.logEvent("main_screen", null)
        logger.logEvent("main_screen")

        // Shown only once the live-signal data exists, so on a first run the disclaimer appears
        // after recreate. It cannot be cancelled. Only the understand button closes it, storing
        // status "1" and the shown flag so it never returns. It uses a local Dialog, not the
        // riskDialog field.
        if (!preferenceUtils.isSEBIMessageShown!!) {
            if (preferenceUtils.isLiveSignalDataFetched!!) {
                val riskDialog = Dialog(context!!)
                riskDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                riskDialog.setCancelable(false)
                riskDialog.setContentView(R.layout.dialog_risk_desclaimer)
                riskDialog.findViewById<TextView>(R.id.dialog_risk_disclaimer_title).text =
                    "Risk Disclaimer"
                riskDialog.findViewById<TextView>(R.id.dialog_risk_disclaimer_message).text =
                    "● Pro Signals is a Charting app, similar to TradingView and other data analysis platforms.\n\n● The displayed data is algorithmically processed, serving as informative content rather than trading advice.\n\n● We encourage for learning and practice before actual trading\n\n● App is not a source of trading tips; it's for an independent analysis.\n\n● Pro Signals is not liable for financial losses from app use.\n\n● Users should invest only what they can afford to lose.\n\n● Information is provided for educational purposes only.\n"
                riskDialog.findViewById<LinearLayout>(R.id.dialog_risk_disclaimer_lly_understand)
                    .setOnClickListener {
                        riskDialog.dismiss()
                        preferenceUtils.status = "1"
                        preferenceUtils.setIsSEBIMessageShown(true);
                    }
                Log.e("NDialogCheck", "Risk Dialog called")
                riskDialog.show()
            }
        }
    }

    /**
     * Binds the header, bar and pager views from activity_main. The pager and bell are written
     * into the companion so static helpers can reach them.
     */
    private fun initViews() {
        bottomBar = findViewById(R.id.activity_main_bottom_bar)
        tvTitleFragmentName = findViewById(R.id.activity_main_header_tv_title_frag_name)
        viewPager = findViewById(R.id.activity_main_view_pager)
        ivUserProfile = findViewById(R.id.activity_main_header_iv_user_profile)
        ivNotification = findViewById(R.id.activity_main_header_iv_notification_bell)
    }

    /**
     * Clears stored category "0" rows, fetches the categories and inserts each category's id with
     * its children. It then dismisses the loading dialog, sets the fetched flag and calls recreate
     * so onCreate runs again with data present.
     */
    private fun getCategoryLiveSignals(cat_id: String) {
        dbHelper.deleteCategoryLiveSignals("0")
        val retrofit = ApiClient.getClient()
        val apiInterface = retrofit?.create(ApiInterface::class.java)
        val call: Call<LiveSignalsResponse>? =
            apiInterface?.liveSignalsCategories(cat_id, "Bearer ${token!!}")
        call?.enqueue(object : Callback<LiveSignalsResponse?> {
            override fun onResponse(
                call: Call<LiveSignalsResponse?>,
                response: Response<LiveSignalsResponse?>
            ) {
                // A null body, as for non-2xx replies, is wrapped in HttpException and passed to
                // onFailure, so both error kinds end in the same dialog.
                val liveSignalsResponse = response.body() ?: return onFailure(call, HttpException(response))
                val categories = liveSignalsResponse.data
                for (i in categories!!.indices) {
                    val cateName = categories[i].id
                    val symbols = categories[i].children
                    dbHelper.insertCategoryLiveSignals(cateName, symbols)
                }
                mLoadingDialog!!.dismiss()
                preferenceUtils.isLiveSignalDataFetched = true
                // The fetched flag is set before recreate, so the new onCreate skips the download
                // and can show the disclaimer.
                recreate()
            }

            override fun onFailure(call: Call<LiveSignalsResponse?>, t: Throwable) {
                mLoadingDialog!!.dismiss()
                mAlertDialog = MaterialAlertDialog.Builder(this@MainActivity)
                    .setMessage("Failed to load Live Signal, please try again.")
                    .setCancelable(true).setNegativeButton("OK") { dialog, which -> dialog.dismiss() }
                    .build()
                // Skips showing the dialog when the activity is already finishing.
                if (!isFinishing) mAlertDialog!!.show()
            }
        })
    }

    /**
     * Sends the user id, the literal "21" and the bearer token. A non-error reply stores the
     * expiry flag, the admin contact and today's date, then may show the expiry dialog or a
     * forced-update dialog. Network failures are ignored.
     */
    private fun getUserExpiry() {
        val retrofit = ApiClient.getClient()
        val apiInterface = retrofit?.create(ApiInterface::class.java)
        val call: Call<ExpiryResponse>? = apiInterface?.getUserExpiry(
            preferenceUtils.userID, "21",
            "Bearer ${token!!}"
        )
        call?.enqueue(object : Callback<ExpiryResponse?> {
            override fun onResponse(
                call: Call<ExpiryResponse?>,
                response: Response<ExpiryResponse?>
            ) {
                val expiryResponse = response.body()
                if (!expiryResponse!!.error) {
                    if (expiryResponse.data != null) {
                        val data = expiryResponse.data
                        preferenceUtils.setPlanExpiry(data!!.is_expired())
                        preferenceUtils.setAdminWhatsApp(data.admin_whatsapp)
                        // Pattern gives two-digit day, two-digit month and four-digit year,
                        // separated by slashes, formatted in the device's default time zone.
                        val df = SimpleDateFormat("dd/MM/yyyy")
                        val date = Date()
                        preferenceUtils.currentDate = df.format(date)
                        if (data.is_expired()) {
                            showUserExpiryDialog()
                        }
                        // Both conditions are needed. app_version 22 with the necessary flag false
                        // shows nothing, and app_version 21 never passes the first check.
                        if (expiryResponse.data!!.app_version > 21) {
                            if (expiryResponse.data!!.app_version_update_necessary) {
                                mAlertDialog = MaterialAlertDialog.Builder(this@MainActivity)
                                    .setMessage("The new version of your application is available on the Google Play Store. Please download it from there.")
                                    .setCancelable(false)
                                    .setPositiveButton("Update") { dialog, which ->
                                        dialog.dismiss()
                                        // Tries the Play Store app through the market scheme first
                                        // and falls back to the web details page on
                                        // ActivityNotFoundException. Both starts go through
                                        // HomeFragment.activityContext, which must be set.
                                        val uri = Uri.parse("market://details?id=com.garvirix.prosignals")
                                        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                                        goToMarket.addFlags(
                                            Intent.FLAG_ACTIVITY_NO_HISTORY
                                                    or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                                    or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                        )
                                        try {
                                            HomeFragment.activityContext!!
                                                .startActivity(goToMarket)
                                        } catch (e: ActivityNotFoundException) {
                                            HomeFragment.activityContext!!
                                                .startActivity(Intent(
                                                    Intent.ACTION_VIEW, Uri.parse(
                                                        "http://play.google.com/store/apps/details?id=com.garvirix.prosignals"
                                                    )
                                                ))
                                        }
                                    }
                                    .build()
                                mAlertDialog!!.show()
                            }
                        }
                    }
                }
            }

            // On failure the stored expiry and date keep their previous values.
            override fun onFailure(call: Call<ExpiryResponse?>, t: Throwable) {}
        })
    }

    /**
     * Uploads the messaging token for the stored user id. Only a non-null, non-error reply saves
     * it locally, so a null body or a failure leaves the old value and the next onCreate tries
     * again.
     */
    private fun setDeviceToken(device_token: String) {
        val retrofit = ApiClient.getClient()
        val apiInterface = retrofit?.create(ApiInterface::class.java)

        val setDeviceToken: Call<UpdateDeviceTokenResponse>? = apiInterface?.setDeviceToken(
            preferenceUtils.userID,
            device_token,
            "Bearer $token"
        )
        setDeviceToken?.enqueue(object : Callback<UpdateDeviceTokenResponse?> {
            override fun onResponse(
                call: Call<UpdateDeviceTokenResponse?>,
                response: Response<UpdateDeviceTokenResponse?>
            ) {
                val updateDeviceTokenResponse = response.body() ?: return
                if (!updateDeviceTokenResponse.error) {
                    preferenceUtils.deviceToken = deviceID
                }
            }

            override fun onFailure(call: Call<UpdateDeviceTokenResponse?>, t: Throwable) {}
        })
    }

    /**
     * Both buttons lock navigation to page 4. Buy Plan also opens PlanAndPricingActivity for a
     * result that can unlock it. Later calls stopAccessAfterExpiry and dismisses the dialog held
     * in mAlertDialog.
     */
    fun showUserExpiryDialog() {
        mAlertDialog = MaterialAlertDialog.Builder(this)
            .setMessage("Your Plan has been Expired, please renew the plan or buy new plan")
            .setCancelable(false)
            .setPositiveButton("Buy Plan") { dialog, which ->
                dialog.dismiss()
                startActivityForResult(
                    Intent(this, PlanAndPricingActivity::class.java),
                    REQ_CODE_PLAN_PRICING_ACTIVITY
                )
                viewPager!!.currentItem = 4
                bottomBar.setActiveItem(4)
                access = false
            }
            .setNegativeButton("Later") { dialog, which ->
                dialog.dismiss()
                stopAccessAfterExpiry()
                mAlertDialog!!.dismiss()
            }
            .build()
        if (!isFinishing) {
            mAlertDialog!!.show()
        }
    }

    /**
     * Unlike the expiry dialog, neither button here changes access. Later just closes it and the
     * user stays on page 4.
     */
    fun showAccessNotAllowedDialog() {
        mAlertDialog = MaterialAlertDialog.Builder(this)
            .setMessage("This Functions are only available in Paid Version. Go to Plan & Pricing for more Details.")
            .setCancelable(false).setPositiveButton("Go to Plans") { dialog, which ->
                dialog.dismiss()
                startActivityForResult(
                    Intent(this, PlanAndPricingActivity::class.java),
                    REQ_CODE_PLAN_PRICING_ACTIVITY
                )
            }
            .setNegativeButton("Later") { dialog, which ->
                dialog.dismiss()
            }
            .build()
        if (!isFinishing) {
            mAlertDialog!!.show()
        }
    }

    /**
     * Moves to page 4 before clearing access. The page listener therefore still sees access as
     * true during the move and only updates the bar and title, without raising the paid-access
     * dialog.
     */
    private fun stopAccessAfterExpiry() {
        viewPager!!.currentItem = 4
        bottomBar.setActiveItem(4)
        access = false
    }

    /**
     * Admin messages with RESULT_OK reset the bell only when nothing unread remains. A paid plan
     * result unlocks access. A non-OK result from the immediate update flow (5555) starts the
     * update check again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CODE_ADMIN_MESSAGE_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                if (!preferenceUtils.isNewNotificationUnread!!) {
                    resetImageNotification()
                }
            }
        } else if (requestCode == REQ_CODE_PLAN_PRICING_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                access = true
            }
        } else if (requestCode == 5555) {
            if (resultCode != RESULT_OK) {
                checkForUpdateAndRequestUpdate()
            }
        }
    }

    /**
     * Adding order sets positions 0 to 4: live chart, recent alerts, signals scanner, market
     * scanner, home. The title mappings and page-4 lock rely on this order. A limit of 4 keeps all
     * five pages alive around any current page.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(this, supportFragmentManager)
        liveChartFragment = LiveChartFragment()
        recentAlertsFragment = RecentAlertsFragment()
        signalsScannerFragment = SignalsScannerFragment()
        marketScannerFragment = MarketScannerFragment()
        homeFragment = HomeFragment()
        adapter.addFragment(liveChartFragment)
        adapter.addFragment(recentAlertsFragment)
        adapter.addFragment(signalsScannerFragment)
        adapter.addFragment(marketScannerFragment)
        adapter.addFragment(homeFragment)
        viewPager.offscreenPageLimit = 4
        viewPager.adapter = adapter
    }

    /**
     * Back first closes an open HomeFragment dialog. Otherwise it may show the rating prompt
     * instead of leaving. Only when neither applies does it mark the app closed and finish.
     */
    override fun onBackPressed() {
        if (HomeFragment.dialog != null && HomeFragment.dialog!!.isShowing) {
            HomeFragment.dialog!!.dismiss()
        } else {
            if (AppRater.shouldPrompt(HomeFragment.activityContext!!)) {
                HomeFragment.rateUs()
            } else {
                preferenceUtils.setIsAppOpen(false)
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Resets the companion access flag because it outlives this instance. It also marks the app
     * closed and detaches the network receiver registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        access = true
        preferenceUtils.setIsAppOpen(false)
        if (networkStateReceiver != null) {
            networkStateReceiver!!.removeListener(this)
            unregisterReceiver(networkStateReceiver)
        }
        if (riskDialog!!.isShowing) {
            riskDialog!!.dismiss()
        }
    }

    /**
     * When Utility.isDayChanged returns false, old triggered alerts are deleted and expiry is
     * fetched. When it returns true, expiry is fetched only if the stored plan is already marked
     * expired.
     */
    override fun networkAvailable() {
        if (!Utility.isDayChanged(this)) {
            dbHelper!!.deleteOldTriggeredAlerts()
            getUserExpiry()
        } else {
            if (preferenceUtils!!.planExpired) {
                getUserExpiry()
            }
        }
    }

    override fun networkUnavailable() {}

    /**
     * Asks Play Core for update info and, when an update is available, starts an IMMEDIATE flow
     * with request code 5555. onActivityResult calls this again if that flow does not return
     * RESULT_OK.
     */
    private fun checkForUpdateAndRequestUpdate() {
        val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.getAppUpdateInfo()
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo, AppUpdateType.IMMEDIATE, this, 5555
                    )
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Opens this package's system app-details page, where notifications can be turned on by hand.
     * Cancel does nothing, and the dialog cannot be dismissed any other way.
     */
    private fun showSettingDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Notification Permission")
        builder.setMessage("Would you like to receive buy and sell alerts from Pro Signals? Simply allow us to send them to you.")
        builder.setPositiveButton(
            "Settings"
        ) { di, i ->
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:" + packageName)
            startActivity(intent)
        }

        builder.setNegativeButton("Cancel") { di, i ->

        }

        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * OK asks for the permission again through the same launcher, so a second denial returns to
     * its callback and may show this dialog or the settings dialog.
     */
    private fun showNotificationPermissionRationale() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setMessage("Notification permission is required to get Alert and Push Notifications.")
        builder.setPositiveButton(
            "OK Allow"
        ) { di, i ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                postNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        builder.setNegativeButton("Cancel") { di, i ->

        }

        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.show()

        alertDialog.show()
    }
}
