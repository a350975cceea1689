/*
 * Exercises alert features through the main screen's alerts page and the messaging service:
 * subscribing to and deleting alerts, listing triggered alerts, handling each push type and gating
 * admin alerts. Tests prepare state through Driver and the backend API, then act through UI taps
 * or Driver.push. Results are checked in the local database, dialogs, posted notifications and
 * preferences. The alerts page is the view pager's second item, and its fragment holds the active
 * and triggered tabs as child fragments.
 */
package com.garvirix.prosignals

import android.app.NotificationManager
import android.content.Intent
import android.preference.PreferenceFragment
import android.preference.SwitchPreference
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garvirix.prosignals.Driver.open
import com.garvirix.prosignals.Driver.pick
import com.garvirix.prosignals.Driver.push
import com.garvirix.prosignals.Driver.rows
import com.garvirix.prosignals.Driver.tap
import com.garvirix.prosignals.Driver.waitFor
import com.garvirix.prosignals.activity.*
import com.garvirix.prosignals.fragments.ActiveRecentAlertFragment
import com.garvirix.prosignals.fragments.TriggeredRecentAlertFragment
import com.garvirix.prosignals.utils.MyConstant
import com.garvirix.prosignals.utils.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import com.zenrevia.rgtslibrary.R as LibR

/** Alert subscriptions, triggered alerts, push messages and the admin-alert setting. */
@RunWith(RobolectricTestRunner::class)
class AlertJobsTest {

    /**
     * Getters, so each use reads the current preferences instance and builds a new DatabaseHelper.
     */
    private val prefs get() = PreferenceUtils.getInstance(Driver.app)
    private val db get() = DatabaseHelper(Driver.app)

    @After
    fun closeScreens() = Driver.closeAll()

    /**
     * Moves the view pager to index 1 and drains the main looper so the alerts page and its tabs
     * exist before a test looks them up.
     */
    private fun alertsPage(): MainActivity {
        val main = Driver.mainScreen()
        main.findViewById<ViewPager>(R.id.activity_main_view_pager).currentItem = 1
        ShadowLooper.idleMainLooper()
        return main
    }

    /**
     * Finds the single child fragment of type T inside the pager's second fragment; single throws
     * if the tab is missing or appears twice.
     */
    private inline fun <reified T> MainActivity.tab(): T = supportFragmentManager.fragments[1].childFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * Sends a type 1 trade-alert push built from alertData. The title defaults to the symbol
     * followed by alert, and tests find notifications by that title.
     */
    private fun alert(segment: String, symbol: String, isAdminAlert: String, title: String = "$symbol alert") =
        push(*alertData(segment, symbol, isAdminAlert, title))
    /**
     * Key and value pairs for a trade-alert push with fixed price levels; target1 is 2258, which
     * the expanded row is later checked for.
     */
    private fun alertData(segment: String, symbol: String, isAdminAlert: String, title: String) = arrayOf(
        "notification_type" to "1", "isAdminAlert" to isAdminAlert, "title" to title, "message" to "Buy $symbol above 2240",
        "segment" to segment, "symbol" to symbol, "buyAbove" to "2240", "sellBelow" to "0", "stopLoss" to "2205",
        "target1" to "2258", "target2" to "2276", "target3" to "2300", "timeFrame" to "15 Minutes", "time" to "10:15", "date" to "16-12-2026")

    /**
     * Titles in the order getTriggeredAlerts returns them, which the tests expect to be newest
     * first.
     */
    private fun titles() = db.getTriggeredAlerts().map { it.title }
    /**
     * The option list of the newest alert dialog, reused for the segment, alert type, indicator
     * and time frame steps.
     */
    private fun dialogList() = Driver.latestDialog()!!.findViewById<ListView>(R.id.recent_alert_active_frag_dialog_list_view)
    /**
     * Messages of every dialog shown so far, closed ones included, so a brief loading dialog can
     * still be checked after it has gone.
     */
    private fun shownMessages() = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(LibR.id.textView_message)?.text?.toString() }

    @Test
    fun activeTabSyncsSubscriptionsThenAddsAndDeletesOne() {
        Driver.chartsStored()
        Driver.api.saveRecentAlert(prefs.userID, "1", "1", "NSE Cash", "ACC", "0", "Bearer ${prefs.token}").execute()
        val main = alertsPage()
        val active = main.tab<ActiveRecentAlertFragment>().requireView()
        // The first-launch flag is set once the initial sync has finished.
        waitFor("the first sync") { prefs.isRecentActiveAlertFirstTimeLaunch }
        assertEquals(listOf("ACC"), db.getActiveRecentAlerts().map { it.symbol })

        tap(active.findViewById(R.id.frag_recent_alert_active_tv_select_alerts))
        pick(dialogList(), 0)                                   // NSE Cash
        val search = Driver.latestDialog()!!.findViewById<ListView>(R.id.spinner_dialog_list)
        // Finds SBIN's index in the searchable symbol list instead of relying on a fixed position.
        pick(search, (0 until search.adapter.count).first { search.adapter.getItem(it) == "SBIN" })
        waitFor("the alert types") { Driver.dialogText(R.id.recent_alert_active_frag_dialog_tv_title) == "Select Alert Type" }
        pick(dialogList(), 1)                                   // Indicator Alert
        assertEquals("Select Indicator type", Driver.dialogText(R.id.recent_alert_active_frag_dialog_tv_title))
        pick(dialogList(), 0)                                   // RSI
        assertEquals("Select alert time frame", Driver.dialogText(R.id.recent_alert_active_frag_dialog_tv_title))
        pick(dialogList(), 0)                                   // 5 Minutes
        // The saving dialog may already be closed, hence the search over all shown dialogs.
        assertTrue(shownMessages().contains("Saving recent alerts."))
        waitFor("the saved alert") { Driver.dialogText() == "SBIN successfully added for alert." }
        val list = active.findViewById<RecyclerView>(R.id.frag_recent_alert_recycle_view)
        // Two rows: the synced ACC plus the newly added SBIN.
        assertEquals(2, list.adapter!!.itemCount)
        val saved = db.getActiveRecentAlerts().single { it.symbol == "SBIN" }
        assertEquals("RSI", saved.isName)
        assertEquals("5 Minutes", saved.time)

        val row = rows(list).first { it.findViewById<TextView>(R.id.item_active_recent_alerts_symbol).text == "SBIN" }
        row.performLongClick()
        assertEquals("Delete SBIN?", Driver.dialogText(LibR.id.textView_title))
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_negative_lly))
        assertTrue(shownMessages().contains("Please wait, deleting this alerts!"))
        waitFor("the deletion") { db.getActiveRecentAlerts().none { it.symbol == "SBIN" } }
        // The server's list keeps only ACC, so the delete reached the server and not just the
        // database.
        assertEquals(listOf("ACC"), Driver.api.getActiveRecentAlerts(prefs.userID, "Bearer ${prefs.token}").execute().body()!!.data!!.map { it.symbol })
    }

    @Test
    fun triggeredTabListsStoredAlertsNewestFirstAndOpensTheirCharts() {
        Driver.chartsStored()
        alert("NSE Signals", "ACC", "1", "first")
        alert("NSE Cash EOD Signals", "TCS", "1", "second")
        val main = alertsPage()
        val list = main.tab<TriggeredRecentAlertFragment>().requireView().findViewById<RecyclerView>(R.id.frag_recent_alerts_triggered_recycler_view)
        var shown = rows(list)
        assertEquals(listOf("TCS", "ACC"), shown.map { it.findViewById<TextView>(R.id.signals_scanner_item_symbol_name).text.toString() })

        // Tapping the older ACC row expands it; the rows are read again after the tap before
        // checking.
        tap(shown[1])
        shown = rows(list)
        assertEquals(View.VISIBLE, shown[1].findViewById<View>(R.id.signals_scanner_item_child_lly).visibility)
        assertEquals("2258", shown[1].findViewById<TextView>(R.id.signals_scanner_item_target_1_value).text.toString())

        // While the app is open, a new alert refreshes the list.
        alert("MCX EOD Signals", "GOLD", "1", "third")
        assertEquals(3, list.adapter!!.itemCount)
        // A push comes on the messaging service's own thread; the list changes on the main thread.
        val service = org.robolectric.Robolectric.buildService(com.garvirix.prosignals.pushnotification.MyFirebaseMessagingService::class.java).create().get()
        val fourth = com.google.firebase.messaging.RemoteMessage.Builder("sender").setData(alertData("NSE Signals", "SBIN", "1", "fourth").toMap()).build()
        // Joining the thread means the push was fully handled before the count is checked, so a
        // count of 3 shows the list waits for the main thread.
        kotlin.concurrent.thread { service.onMessageReceived(fourth) }.join()
        assertEquals(3, list.adapter!!.itemCount)
        ShadowLooper.idleMainLooper()
        assertEquals(4, list.adapter!!.itemCount)

        // After four alerts, row 3 is the oldest, ACC. Its chart icon turns the pager back to the
        // chart page at index 0.
        tap(rows(list)[3].findViewById<View>(R.id.signals_scanner_item_iv_chart))
        assertEquals(0, main.findViewById<ViewPager>(R.id.activity_main_view_pager).currentItem)
        // An EOD alert's chart icon, and later the tap on its notification, open the EOD chart at its symbol.
        val notificationTap = tapIntentOf("third")
        tap(rows(list)[1].findViewById<View>(R.id.signals_scanner_item_iv_chart))
        assertEodChartAtGold()
        Driver.closeAll()
        // Opening the main screen with that intent makes it start the EOD chart, which the loop
        // picks out of the started activities.
        Driver.open(MainActivity::class.java, notificationTap)
        var started: Intent? = null
        waitFor("the EOD chart") { started = shadowOf(Driver.app).nextStartedActivity?.takeIf { it.component?.className == EODChartActivity::class.java.name }; started != null }
        assertEodChartAtGold(Driver.open(EODChartActivity::class.java, started!!))
    }

    /**
     * Waits until the EOD pager shows index 2, the MCX tab, with GOLD's header. By default it
     * opens the activity that the previous tap started.
     */
    private fun assertEodChartAtGold(eod: EODChartActivity = Driver.openStarted(EODChartActivity::class.java)) {
        waitFor("GOLD's chart on the MCX tab") { eod.findViewById<ViewPager>(R.id.activity_eod_chart_view_pager).currentItem == 2 &&
            Driver.chartHeader(eod, MyConstant.TABLE_MCX_EOD_CHART) == "Technical Ratings of GOLD" }
    }

    /**
     * Every notification posted so far through the system notification manager.
     */
    private fun notifications() = shadowOf(Driver.app.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * The saved intent behind the content intent of the one notification with this title; single
     * fails if the title is missing or repeated.
     */
    private fun tapIntentOf(title: String) = shadowOf(notifications().single {
        it.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString() == title }.contentIntent).savedIntent

    @Test
    fun pushMessagesOfEachType() {
        Driver.chartsStored()
        val main = alertsPage()

        // "0": a website notice opens its link; an admin message sets the unread flag, shakes the bell
        // and opens the main screen at the messages, unless the messages screen is open.
        push("notification_type" to "0", "is_website_notify" to "1", "title" to "Webinar", "message" to "Join us", "refURL" to "https://company.example/webinar")
        assertEquals("https://company.example/webinar", tapIntentOf("Webinar").dataString)
        push("notification_type" to "0", "is_website_notify" to "0", "title" to "Admin", "message" to "Levels for today")
        assertTrue(prefs.isNewNotificationUnread!!)
        // The admin notice's tap intent carries id 5 for the messages page.
        assertEquals(5, tapIntentOf("Admin").getIntExtra("notification_admin_click_id", 0))
        val bell = main.findViewById<android.widget.ImageView>(R.id.activity_main_header_iv_notification_bell)
        assertEquals(R.drawable.ic_bell_ring_vibrate, shadowOf(bell.drawable).createdFromResId)
        prefs.isNewNotificationUnread = false
        prefs.setIsAdminMessageActivityIsOpen(true)
        // With the messages screen marked open, a new admin push posts no notification and leaves
        // the unread flag false.
        val count = notifications().size
        push("notification_type" to "0", "is_website_notify" to "0", "title" to "Admin", "message" to "Later levels")
        assertEquals(count, notifications().size)
        assertFalse(prefs.isNewNotificationUnread!!)
        prefs.setIsAdminMessageActivityIsOpen(false)

        // "1": stored, and its notification opens the main screen at that alert's chart.
        alert("NSE Signals", "SBIN", "1")
        assertEquals("SBIN alert", titles().first())
        val tapIntent = tapIntentOf("SBIN alert")
        assertEquals(MainActivity::class.java.name, tapIntent.component!!.className)
        assertEquals("SBIN", tapIntent.getStringExtra("notification_recent_alert_symbol"))
        assertEquals("NSE Signals", tapIntent.getStringExtra("notification_recent_alert_segment"))

        // "3", "4", "6": watchlists, scanner indicators and subscriptions are fetched again; "5" marks
        // the chart symbols for fetching.
        push("notification_type" to "3")
        waitFor("the watchlists") { db.getMarketWatchlist().map { it.mwName } == listOf("Default") }
        push("notification_type" to "4")
        waitFor("the scanner indicators") { db.getMarketScannerList().size == 3 }
        // A GOLD subscription is saved on the server so the type 6 refresh has something new to
        // copy.
        Driver.api.saveRecentAlert(prefs.userID, "1", "2", "MCX", "GOLD", "0", "Bearer ${prefs.token}").execute()
        push("notification_type" to "6")
        waitFor("the subscriptions") { db.getActiveRecentAlerts().any { it.symbol == "GOLD" } }
        push("notification_type" to "5")
        assertFalse(prefs.isLiveSignalDataFetched!!)

        // Answered with an error status, those fetches leave the stored data as it was.
        val paths = listOf("marketwatch/getMarketWatchList", "notifications/indictors_alert_list", "users/getUserNotification")
        Driver.serverAnswersErrors(*paths.toTypedArray())
        // Request counts per path before the pushes, taking 0 for a path not yet served.
        val before = paths.map { backend.BackendStandIn.served[it] ?: 0 }
        for (type in listOf("3", "4", "6")) push("notification_type" to type)
        // Waits until each of the three paths has been requested again.
        waitFor("the three fetches") { paths.map { backend.BackendStandIn.served[it] ?: 0 }.zip(before).all { (now, was) -> now > was } }
        // The fetches are answered off the main thread; the short sleep and the looper drain let
        // any handling finish before the data is checked.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Default"), db.getMarketWatchlist().map { it.mwName })
        assertEquals(3, db.getMarketScannerList().size)
        assertTrue(db.getActiveRecentAlerts().any { it.symbol == "GOLD" })
    }

    @Test
    fun failingAlertCallsCloseTheirLoadingDialogs() {
        Driver.chartsStored()
        // One local subscription, TCS, gives the delete step a row to long-press.
        db.addRecentAlerts("9", "NSE Cash", "TCS", "Buy/Sell Signal", "0", "15 Minutes")
        // Fetching, adding, deleting and config calls all fail.
        Driver.serverAnswersErrors("users/getUserNotification", "users/addUserNotification", "users/deleteUserNotification", "users/config")
        val main = alertsPage()
        val active = main.tab<ActiveRecentAlertFragment>().requireView()
        // With fetching failing, the test can only wait for the request count, not for synced
        // data.
        waitFor("the first sync") { (backend.BackendStandIn.served["users/getUserNotification"] ?: 0) > 0 }
        fun allClosed() = ShadowDialog.getShownDialogs().none { it.isShowing }
        // Opens the select dialog and picks NSE Cash and then SBIN; while config fails, the
        // alert-type list never appears.
        fun chooseSbin() {
            tap(active.findViewById(R.id.frag_recent_alert_active_tv_select_alerts))
            pick(dialogList(), 0)                                   // NSE Cash
            val search = Driver.latestDialog()!!.findViewById<ListView>(R.id.spinner_dialog_list)
            pick(search, (0 until search.adapter.count).first { search.adapter.getItem(it) == "SBIN" })
        }
        chooseSbin()
        waitFor("the failed alert types") { allClosed() }
        // Letting config succeed takes the flow on through the type, indicator and frame steps, so
        // that it is the add call that fails instead.
        backend.BackendStandIn.failing.remove("users/config")
        chooseSbin()
        waitFor("the alert types") { Driver.dialogText(R.id.recent_alert_active_frag_dialog_tv_title) == "Select Alert Type" }
        pick(dialogList(), 1)                                   // Indicator Alert
        pick(dialogList(), 0)                                   // RSI
        pick(dialogList(), 0)                                   // 5 Minutes
        waitFor("the failed save") { allClosed() }

        val list = active.findViewById<RecyclerView>(R.id.frag_recent_alert_recycle_view)
        rows(list).first { it.findViewById<TextView>(R.id.item_active_recent_alerts_symbol).text == "TCS" }.performLongClick()
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_negative_lly))
        waitFor("the failed deletion") { allClosed() }
        // TCS is still stored because its delete failed.
        assertEquals(listOf("TCS"), db.getActiveRecentAlerts().map { it.symbol })
    }

    @Test
    fun tradeAlertsAreGatedByTheAdminSettingAndTheSubscriptions() {
        // A signed-in session is needed, since nothing is stored for a logged-out user.
        Driver.signedIn()
        // Admin alerts ("0") are kept while the setting is on...
        alert("NSE Signals", "ACC", "0", "admin on")
        // ...but not for a symbol the user has subscribed to, whose own alert comes anyway...
        db.addRecentAlerts("9", "NSE Signals", "TCS", "Buy/Sell Signal", "0", "15 Minutes")
        alert("NSE Signals", "TCS", "0", "admin subscribed")
        // ...nor while the setting is off; the user's own alerts ("1") always are.
        PreferenceManager.getDefaultSharedPreferences(Driver.app).edit().putBoolean("setting_pref_admin_recent_alert", false).apply()
        alert("NSE Signals", "SBIN", "0", "admin off")
        alert("NSE Signals", "SBIN", "1", "own")
        // Newest first: own, then admin on. The subscribed-symbol and setting-off admin alerts
        // were dropped.
        assertEquals(listOf("own", "admin on"), titles())
        // Nothing is stored for a logged-out user.
        PreferenceUtils.logoutAndClearAllPreferences()
        alert("NSE Signals", "SBIN", "1", "logged out")
        assertEquals(listOf("own", "admin on"), titles())
    }

    @Test
    fun adminAlertSwitchIsKeptInTheDefaultPreferencesAndLogoutTurnsItBackOn() {
        Driver.signedIn()
        val settings = open(SettingsActivity::class.java)
        val fragment = settings.fragmentManager.findFragmentById(R.id.activity_settings_fragment_container) as PreferenceFragment
        val switch = fragment.findPreference("setting_pref_admin_recent_alert") as SwitchPreference
        assertTrue(switch.isChecked)
        // The change is visible through PreferenceUtils at once, and an admin alert sent
        // afterwards is not stored.
        switch.isChecked = false
        assertFalse(prefs.isAdminRecentAlertEnable!!)
        alert("NSE Signals", "ACC", "0", "admin")
        assertTrue(titles().isEmpty())

        PreferenceUtils.logoutAndClearAllPreferences()
        assertTrue(prefs.isAdminRecentAlertEnable!!)
    }
}
