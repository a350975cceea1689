/*
 * Tests the main screen: the first start that loads chart data and then shows the risk disclaimer,
 * moving between pages, and the lock that keeps an expired user on Home until a plan is paid. It
 * also covers payments and their history, admin message paging, and the rating prompt on back.
 * Each test begins with a fresh user through Driver. returningUser skips the first-start work, and
 * dismissExpiryDialog must follow it, since every start for such a user shows the plan-expired
 * dialog. Payments run by building the payment kit's activity from the intent the plans screen
 * started and handing its result back.
 */
package com.garvirix.prosignals

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.easebuzz.payment.kit.PWECouponsActivity
import com.garvirix.prosignals.Driver.awaitDialogMessage
import com.garvirix.prosignals.Driver.open
import com.garvirix.prosignals.Driver.tap
import com.garvirix.prosignals.Driver.waitFor
import com.garvirix.prosignals.activity.*
import com.garvirix.prosignals.customviews.nicebottombarview.NiceBottomBar
import com.garvirix.prosignals.utils.MyConstant
import com.garvirix.prosignals.utils.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.file.Files
import com.zenrevia.rgtslibrary.R as LibR

/** The main screen, the plan-expiry lock, plans and payments, and admin messages. */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {

    /**
     * Read afresh on each use, from the current test's application.
     */
    private val prefs get() = PreferenceUtils.getInstance(Driver.app)
    private val db get() = DatabaseHelper(Driver.app)

    /**
     * Runs after every test, so no screen or Glide state carries over.
     */
    @After
    fun closeScreens() = Driver.closeAll()

    /** A signed-in user whose chart data and disclaimer are behind them. */
    private fun returningUser(): MainActivity {
        // Both flags skip the chart loading and the risk disclaimer, so the first dialog shown is
        // the plan-expiry one.
        Driver.signedIn()
        prefs.isLiveSignalDataFetched = true
        prefs.setIsSEBIMessageShown(true)
        return open(MainActivity::class.java)
    }

    private fun title(main: MainActivity) = main.findViewById<TextView>(R.id.activity_main_header_tv_title_frag_name).text.toString()
    private fun pager(main: MainActivity) = main.findViewById<ViewPager>(R.id.activity_main_view_pager)
    /**
     * The bar is read as a ViewGroup, so a child's position equals its item position.
     */
    private fun bottomItem(main: MainActivity, position: Int) =
        (main.findViewById<NiceBottomBar>(R.id.activity_main_bottom_bar) as ViewGroup).getChildAt(position)

    /**
     * The button decides the path: negative closes the dialog, while positive opens the plans
     * screen for a result.
     */
    private fun dismissExpiryDialog(button: Int) {
        waitFor("the plan-expired dialog") { Driver.dialogText()?.startsWith("Your Plan has been Expired") == true }
        tap(Driver.latestDialog()!!.findViewById(button))
    }

    @Test
    fun firstStartLoadsTheChartsThenShowsTheRiskDisclaimerOnce() {
        Driver.signedIn()
        // The flags are not set, so this start loads the chart data.
        val main = open(MainActivity::class.java)
        // getShownDialogs holds every dialog shown so far, so the loading dialog counts even after
        // it has closed.
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().any {
            it.findViewById<TextView>(LibR.id.textView_message)?.text?.toString() == "Loading Data, Please Wait..." })
        // The flag turns true once the symbols are stored.
        waitFor("the chart symbols") { prefs.isLiveSignalDataFetched == true }
        // The NSE cash symbols, in alphabetical order.
        assertEquals(listOf("ACC", "ADANIPORTS", "AXISBANK", "HDFCBANK", "RELIANCE", "SBIN", "TCS"),
            db.getLiveSignalsTable(MyConstant.TABLE_NSE_CASH_CHART).map { it.name })
        // All six chart tables get rows.
        assertEquals(6, listOf(MyConstant.TABLE_NSE_CASH_CHART, MyConstant.TABLE_NSE_CASH_EOD_CHART, MyConstant.TABLE_NSE_FUTURE_CHART,
            MyConstant.TABLE_NSE_FUTURE_EOD_CHART, MyConstant.TABLE_MCX_CHART, MyConstant.TABLE_MCX_EOD_CHART)
            .count { db.getLiveSignalsTable(it).isNotEmpty() })
        assertTrue(db.getLiveSignalsTable(MyConstant.TABLE_MCX_CHART)[0].imagelink!!.endsWith("/service_api/charts/5/CRUDEOIL.png"))

        // The disclaimer shows only after the load has finished.
        waitFor("the disclaimer") { Driver.showingDialog(R.id.dialog_risk_disclaimer_title, "Risk Disclaimer") != null }
        tap(Driver.showingDialog(R.id.dialog_risk_disclaimer_title, "Risk Disclaimer")!!.findViewById(R.id.dialog_risk_disclaimer_lly_understand))
        // Tapping "understand" records that the disclaimer was shown, so later starts skip it, and
        // the main screen stays open.
        assertTrue(prefs.isSEBIMessageShown!!)
        assertFalse(main.isFinishing)
    }

    @Test
    fun bottomBarAndSwipesMoveBetweenPagesAndTheHeaderOpensBellAndProfile() {
        val main = returningUser()
        dismissExpiryDialog(LibR.id.button_negative_lly)
        // Without this the bar stays on Home, as the expired-user test shows.
        MainActivity.access = true
        tap(bottomItem(main, 2))
        assertEquals(2, pager(main).currentItem)
        assertEquals(main.getString(R.string.activity_main_title_frag_signal_scanner), title(main))
        // Setting the pager's page directly, as a swipe does, updates the title and the selected
        // bottom item.
        pager(main).currentItem = 1
        ShadowLooper.idleMainLooper()
        assertEquals(main.getString(R.string.activity_main_title_frag_recent_alerts), title(main))
        assertTrue(bottomItem(main, 1).isSelected)

        tap(main, R.id.activity_main_header_iv_notification_bell)
        // The bell starts the message screen for a result; other starts in that queue are skipped.
        Driver.startedForResult(main, AdminMessageActivity::class.java)
        tap(main, R.id.activity_main_header_iv_user_profile)
        // The profile screen opens with a plain start.
        assertEquals(UserProfileActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // The Home page's two tickers show the index prices.
        val home = main.supportFragmentManager.fragments[4].requireView()
        // Page 4 is Home, the fragment read above.
        pager(main).currentItem = 4
        // Waits for the first ticker's price from the index-rates call.
        waitFor("the index prices") { home.findViewById<TextView>(R.id.frag_home_tv_live_rate_1_rate).text.toString() == "24180.60" }
        assertEquals("NIFTY BANK", home.findViewById<TextView>(R.id.frag_home_tv_live_rate_2_symbol).text.toString())
        assertEquals("-169.40 (-0.33%)", home.findViewById<TextView>(R.id.frag_home_tv_live_rate_2_changes).text.toString())
    }

    /** Runs the payment kit stand-in for the checkout the plans screen started, and hands back its answer. */
    private fun checkout(plans: PlanAndPricingActivity, status: String? = null) {
        // Plan 1 is the one paid for; the reopened plans screen later names it Monthly.
        tap(plans, R.id.activity_plan_pricing_tv_pay_now_plan1)
        val started = Driver.startedForResult(plans, PWECouponsActivity::class.java)
        // Given a status, the kit's next payment answers with it. Without one, the kit's own
        // default answer is used, which the test below reads as cancelled.
        status?.let { PWECouponsActivity.answerNextPayment(it) }
        // Only created: its result is read right away, so the kit sets it during onCreate.
        val kit = Robolectric.buildActivity(PWECouponsActivity::class.java, started.intent).create().get()
        // Hands the kit's result to the plans screen, as returning from the kit does.
        shadowOf(plans).receiveResult(started.intent, shadowOf(kit).resultCode, shadowOf(kit).resultIntent)
    }

    @Test
    fun anExpiredUserIsLockedToHomeUntilAPlanIsPaid() {
        val main = returningUser()
        dismissExpiryDialog(LibR.id.button_negative_lly)
        // An expired user starts on page 4, Home.
        assertEquals(4, pager(main).currentItem)
        tap(bottomItem(main, 0))
        // The tap on page 0 leaves the pager on Home.
        assertEquals(4, pager(main).currentItem)
        assertTrue(Driver.dialogText()!!.startsWith("This Functions are only available in Paid Version"))
        // The positive button of the paid-version dialog opens the plans screen for a result.
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_positive_lly))
        val request = Driver.startedForResult(main, PlanAndPricingActivity::class.java)

        // Opened with the request's intent, so the plans screen can return its result to the main
        // screen.
        val plans = open(PlanAndPricingActivity::class.java, request.intent)
        val badge = plans.findViewById<TextView>(R.id.activity_plan_pricing_tv_active_plan_expiry_alert)
        // The plan titles come from the backend, and plan 3 is Yearly.
        waitFor("the plans") { plans.findViewById<TextView>(R.id.activity_plan_pricing_tv_plan3_title).text.toString() == "Yearly" }
        waitFor("the plan state") { badge.text.toString() == "Plan Expired" }
        assertEquals("No plan", plans.findViewById<TextView>(R.id.activity_plan_pricing_tv_active_plan_name).text.toString())

        // The payment kit's stand-in answers unpaid.
        checkout(plans)
        // The unpaid answer gives this message, and the negative button closes it.
        assertEquals("You have cancelled this transaction.", awaitDialogMessage())
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_negative_lly))

        checkout(plans, "success")
        waitFor("the payment answer") { Driver.dialogText() == "Payment successfully accepted!" }
        // Back after a successful payment returns RESULT_OK.
        plans.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(plans).resultCode)
        // The main screen receives that result, and after it the bottom bar can leave Home.
        shadowOf(main).receiveResult(request.intent, shadowOf(plans).resultCode, shadowOf(plans).resultIntent)
        tap(bottomItem(main, 0))
        assertEquals(0, pager(main).currentItem)

        // The history lists both transactions with their statuses.
        val history = open(PaymentHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.activity_payment_history_recycler_view)
        waitFor("the transactions") { list.adapter?.itemCount == 2 }
        // measure(0, 0) passes an unspecified spec, and the layout then gives the list 1000 by
        // 4000 px.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        val statuses = (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.item_payment_history_indicator_tv_status).text.toString()
        }
        // Newest first: the successful payment sits above the cancelled one.
        assertEquals(listOf("Successful", "Cancelled"), statuses)

        // The next expiry check reports the plan active.
        val again = open(PlanAndPricingActivity::class.java)
        val badgeAgain = again.findViewById<TextView>(R.id.activity_plan_pricing_tv_active_plan_expiry_alert)
        // A new plans screen asks again and finds the plan active.
        waitFor("the plan state") { badgeAgain.text.toString() == "Plan Active" }
        // The plan bought with plan 1's button.
        assertEquals("Monthly", again.findViewById<TextView>(R.id.activity_plan_pricing_tv_active_plan_name).text.toString())
    }

    @Test
    fun buyPlanFromTheExpiredDialogOpensThePlans() {
        val main = returningUser()
        dismissExpiryDialog(LibR.id.button_positive_lly)
        Driver.startedForResult(main, PlanAndPricingActivity::class.java)
        // Opening the plans from the dialog doesn't unlock the pages.
        assertFalse(MainActivity.access!!)
    }

    @Test
    fun adminMessagesComeInPagesWithDateHeaders() {
        // Set before the screen opens, so the test can see that opening the screen clears it.
        prefs.isNewNotificationUnread = true
        Driver.signedIn()
        val messages = open(AdminMessageActivity::class.java)
        assertFalse(prefs.isNewNotificationUnread!!)
        val list = messages.findViewById<RecyclerView>(R.id.activity_admin_alert_rcy_lly)
        // The first page holds ten messages.
        waitFor("the first page") { list.adapter?.itemCount == 10 }
        fun scrollToTheEnd() {
            // Scrolling to the top first means the later scroll to the end always moves the list,
            // even when it already sat at the end after a failed page.
            list.smoothScrollToPosition(0)
            // Two seconds of looper time let the smooth scroll finish.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
            list.smoothScrollToPosition(list.adapter!!.itemCount - 1)
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        }
        // A next page that fails is asked for again at the next scroll.
        Driver.serverAnswersErrors("notifications/getMessages")
        scrollToTheEnd()
        waitFor("the failure") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "Failed to load" }
        // The failed page is asked for again at the next scroll, which is now answered.
        backend.BackendStandIn.failing.clear()
        scrollToTheEnd()
        waitFor("the next page") { list.adapter?.itemCount == 20 }
        messages.onBackPressed()
        // Back returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(messages).resultCode)

        // Opened again, once the pages asked for have come, the screen pages from the start.
        Thread.sleep(300)
        // After the sleep, answers for pages already asked for reach the main thread before the
        // screens close.
        ShadowLooper.idleMainLooper()
        Driver.closeAll()
        // A new screen starts again from page one.
        val again = open(AdminMessageActivity::class.java).findViewById<RecyclerView>(R.id.activity_admin_alert_rcy_lly)
        waitFor("the first page") { again.adapter?.itemCount == 10 }
        // Scrolling to the tenth row, the last one on the page, asks for the second page.
        again.smoothScrollToPosition(9)
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        waitFor("the second page") { again.adapter?.itemCount == 20 }
    }

    @Test
    fun failingFirstLoadsShowAMessage() {
        Driver.signedIn()
        // Both the live-signal call and the message call fail.
        Driver.serverAnswersErrors("signal/live_signal", "notifications/getMessages")
        open(MainActivity::class.java)
        // The main screen's first load shows this message.
        waitFor("the failure") { Driver.showingDialog(LibR.id.textView_message, "Failed to load Live Signal, please try again.") != null }
        Driver.closeAll()
        open(AdminMessageActivity::class.java)
        // With its first call failing, the message screen still closes its loading dialog.
        waitFor("the loading dialog to close") { Driver.latestDialog()?.isShowing == false }
    }

    @Test
    fun noAdminMessagesShowTheEmptyPanel() {
        // The backend's data is copied to a temporary folder, so the change stays out of the
        // shared files.
        val data = Files.createTempDirectory("backend-data").toFile()
        File("stubs/backend/data").copyRecursively(data)
        // An empty array, meaning no messages.
        File(data, "admin_messages.json").writeText("[]")
        // Points the backend at the copy; the property is cleared in finally so later tests read
        // the usual data.
        System.setProperty("prosignals.backend.data", data.path)
        try {
            Driver.signedIn()
            val messages = open(AdminMessageActivity::class.java)
            val empty = messages.findViewById<android.view.View>(R.id.activity_admin_alert_rly_no_item)
            waitFor("the empty panel") { empty.visibility == android.view.View.VISIBLE }
        } finally {
            System.clearProperty("prosignals.backend.data")
        }
    }

    @Test
    fun backFromTheMainScreenAsksForARatingWhenDueElseCloses() {
        val main = returningUser()
        dismissExpiryDialog(LibR.id.button_negative_lly)
        // No rating is due yet, so back closes the screen.
        main.onBackPressed()
        assertTrue(main.isFinishing)

        val again = open(MainActivity::class.java)
        dismissExpiryDialog(LibR.id.button_negative_lly)
        Driver.app.getSharedPreferences("ProSignals", 0).edit()
            .putInt(PreferenceUtils.KEY_LAUNCH_COUNT, 5).putLong(PreferenceUtils.KEY_FIRST_LAUNCH_TIME, 0).apply()
        again.onBackPressed()
        ShadowLooper.idleMainLooper()
        // Back now shows the prompt and keeps the screen open.
        assertFalse(again.isFinishing)
        assertEquals("Enjoying Pro Signals?", Driver.dialogText(R.id.dialog_rate_us_tv_title))
    }
}
