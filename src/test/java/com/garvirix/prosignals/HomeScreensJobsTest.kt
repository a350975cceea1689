/*
 * Tests the Home page and the screens it leads to by driving them as a user does. Each test signs
 * in a fresh user through Driver, opens screens, taps rows and checks what they show, start or
 * store. started() takes started intents off the application's queue one at a time, so each check
 * matches the tap just made. Backend failures are switched on per path with
 * Driver.serverAnswersErrors, and closeScreens tears the screens down after every test.
 */
package com.garvirix.prosignals

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.ListView
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garvirix.prosignals.Driver.open
import com.garvirix.prosignals.Driver.pick
import com.garvirix.prosignals.Driver.rows
import com.garvirix.prosignals.Driver.tap
import com.garvirix.prosignals.Driver.waitFor
import com.garvirix.prosignals.activity.*
import com.garvirix.prosignals.adapter.PivotTechScriptListAdapter
import com.garvirix.prosignals.fragments.HomeFragment
import com.garvirix.prosignals.retrofit.model.PivotTechLevelResult
import com.garvirix.prosignals.utils.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import com.zenrevia.rgtslibrary.R as LibR

/** Pivot and technical levels, news, contact and the other screens of the Home page. */
@RunWith(RobolectricTestRunner::class)
class HomeScreensJobsTest {

    /**
     * Getters, so each use reads the current test's application; db builds a new DatabaseHelper on
     * every access.
     */
    private val prefs get() = PreferenceUtils.getInstance(Driver.app)
    private val db get() = DatabaseHelper(Driver.app)

    /**
     * Runs after every test, so that screens and Glide state don't carry over into the next one.
     */
    @After
    fun closeScreens() = Driver.closeAll()

    /**
     * Takes one intent off the application's queue per call. With nothing started it returns null,
     * and the caller's dereference then fails the test.
     */
    private fun started(): Intent = shadowOf(Driver.app).nextStartedActivity
    private fun levelRows(pivot: PivotTechLevelsActivity) = rows(pivot.findViewById(R.id.activity_pivot_technical_levels_recycler_view))
    /**
     * The symbol names in row order, as laid out by rows.
     */
    private fun symbolsOf(pivot: PivotTechLevelsActivity) = levelRows(pivot).map { it.findViewById<TextView>(R.id.pivot_tech_item_symbol_name).text.toString() }

    @Test
    fun failingPivotCallsShowTheirMessage() {
        Driver.signedIn()
        // Both pivot calls answer with an error: the first while the screen opens, the second when
        // a segment is picked.
        Driver.serverAnswersErrors("technicals/getPivotTechnical", "technicals/getPivotTechnicalSymbol")
        val pivot = open(PivotTechLevelsActivity::class.java)
        // The failure on opening shows the HTTP status text, while the symbol-list failure below
        // shows a fixed message.
        assertTrue(Driver.dismissDialogMessage().startsWith("HTTP 500"))
        tap(pivot, R.id.activity_pivot_technical_levels_iv_plus_view)
        pick(Driver.latestDialog()!!.findViewById<ListView>(R.id.activity_pivot_technical_levels_list_view), 1)   // NSE Future
        assertEquals("Failed to load, please try again.", Driver.dismissDialogMessage())
    }

    @Test
    fun pivotLevelsOfSavedScriptsAreListedFilteredSharedAndDeleted() {
        Driver.signedIn()
        // The past date marks this script as expired; opening the screen removes it, which the
        // database check below confirms.
        db.insertPivotAndTechnicalLevelScript("MCX", "SILVER", "01 Jan 2020")   // expired: removed on opening
        val pivot = open(PivotTechLevelsActivity::class.java)
        // The backend sends them in this order, so row 1 is ACC.
        waitFor("the levels") { symbolsOf(pivot) == listOf("ADANIPORTS", "ACC") }
        assertTrue(db.getPivotTechnicalSavedLevel("All Script").none { it.symbol == "SILVER" })
        // ACC: high 2245.5, low 2198.2, close 2205.4 give the pivot 2216.37.
        val acc = levelRows(pivot)[1]
        tap(acc)
        // The row is read again after the tap instead of reusing acc, so the check sees the list
        // after the click's work has run.
        assertEquals(View.VISIBLE, levelRows(pivot)[1].findViewById<View>(R.id.pivot_tech_item_child_lly).visibility)
        assertEquals("2216.37", levelRows(pivot)[1].findViewById<TextView>(R.id.pivot_tech_item_tv_pivot_point_value).text.toString())

        // The plus icon lists a segment's symbols and saves the pick.
        tap(pivot, R.id.activity_pivot_technical_levels_iv_plus_view)
        pick(Driver.latestDialog()!!.findViewById<ListView>(R.id.activity_pivot_technical_levels_list_view), 1)   // NSE Future
        // The symbol dialog becomes the latest dialog; the wait ends once its list holds four
        // items.
        waitFor("the symbols") { Driver.latestDialog()?.findViewById<ListView>(R.id.spinner_dialog_list)?.adapter?.count == 4 }
        val search = Driver.latestDialog()!!.findViewById<ListView>(R.id.spinner_dialog_list)
        // Picked by its text, so the symbol's position in the dialog doesn't matter.
        pick(search, (0 until search.adapter.count).first { search.adapter.getItem(it) == "NIFTY - 26 Dec 2028" })
        // The newly saved script heads the list.
        waitFor("the new levels") { symbolsOf(pivot) == listOf("NIFTY", "ADANIPORTS", "ACC") }

        // Sharing sends the adapter's text.
        tap(levelRows(pivot)[0].findViewById<View>(R.id.pivot_tech_item_iv_share))
        // The started intent is a chooser, and its EXTRA_INTENT holds the share intent itself.
        val share = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Pivot & Technical levels for NIFTY (Futures)"))
        tap(levelRows(pivot)[0].findViewById<View>(R.id.pivot_tech_item_iv_whatsapp))
        // The second icon addresses its intent to a single app's package.
        assertEquals("com.whatsapp", started().`package`)

        // The segment spinner filters and is remembered.
        pivot.findViewById<Spinner>(R.id.activity_pivot_technical_levels_spinner).setSelection(2)
        // Position 2 of the spinner is the NSE Future segment, and that name is also what the
        // screen saves in preferences.
        waitFor("the futures") { symbolsOf(pivot) == listOf("NIFTY") }
        assertEquals("NSE Future", prefs.pivotTechnicalLevelsSpinnerItemName)
        pivot.findViewById<Spinner>(R.id.activity_pivot_technical_levels_spinner).setSelection(0)
        // Back to all scripts: NIFTY, ADANIPORTS and ACC.
        waitFor("all scripts") { symbolsOf(pivot).size == 3 }

        // A long press deletes the script of the row pressed.
        levelRows(pivot)[1].performLongClick()
        // Row 1 is ADANIPORTS here, since NIFTY sits at 0. The library dialog's negative button
        // confirms the deletion.
        assertEquals("Are you sure want to delete: ADANIPORTS ?", Driver.dialogText())
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_negative_lly))
        waitFor("the deletion") { symbolsOf(pivot) == listOf("NIFTY", "ACC") }
        // The deletion reaches the database, not just the list.
        assertEquals(listOf("NIFTY", "ACC"), db.getPivotTechnicalSavedLevel("All Script").map { it.symbol })

        // Each MCX script offered can be added, and the screen opens again with their levels.
        for (position in 0 until 4) {
            // Each round adds the MCX script at the next position. Two rows remain after the
            // deletion, so round k brings the count to 3 + k: 3, 4, 5 and then 6.
            tap(pivot, R.id.activity_pivot_technical_levels_iv_plus_view)
            pick(Driver.latestDialog()!!.findViewById<ListView>(R.id.activity_pivot_technical_levels_list_view), 2)   // MCX
            waitFor("the MCX symbols") { Driver.latestDialog()?.findViewById<ListView>(R.id.spinner_dialog_list)?.adapter?.count == 4 }
            pick(Driver.latestDialog()!!.findViewById(R.id.spinner_dialog_list), position)
            waitFor("the added levels") { symbolsOf(pivot).size == 3 + position }
        }
        // A new screen reads the saved scripts again. The four MCX ones come first with the last
        // one added on top, just as NIFTY topped the list after it was added.
        val again = open(PivotTechLevelsActivity::class.java)
        waitFor("the MCX levels") { symbolsOf(again).take(4) == listOf("SILVER", "NATURALGAS", "GOLD", "CRUDEOIL") }
    }

    @Test
    fun shareTextAndNumberFormatOfTheLevels() {
        // No sign-in is needed here: the screen only serves as the adapter's context.
        val host = open(CalculatorActivity::class.java)
        val adapter = PivotTechScriptListAdapter(host)
        adapter.updateArrayList(arrayListOf(PivotTechLevelResult().apply {
            SYMBOL = "ACC"; segment = "Cash"; Previous_Day_Close = "2205.4"; Previous_Day_Low = "2198.2"; Previous_Day_High = "2245.5"
            BUY_Above = "1234.567"; BTGT1 = "1"; BTGT2 = "0.125"; BTGT3 = ""; BSL = "2216.366"; SELL_Below = "2187"; STGT1 = "1"; STGT2 = "2"
            STGT3 = "3"; SSL = "4"; Pivot_Point = "2216.366"; Resistance_1 = "5"; Resistance_2 = "6"; Resistance_3 = "7"
            Support_1 = "8"; Support_2 = "9"; Support_3 = "10"; update = "16-12-2026"
        }))
        // "1" is padded to "1.00" and "" stays empty. "0.125" is exact in binary, so getting
        // "0.12" shows that an exact half rounds to the even digit rather than up.
        assertEquals(listOf("1234.57", "1.00", "0.12", ""), listOf("1234.567", "1", "0.125", "").map { adapter.decimalFormatter(it) })
        val text = adapter.shareLevels(0)
        // The previous-day prices get two decimals as well, so "2205.4" shows as "2205.40".
        assertTrue(text.startsWith("Pivot & Technical levels for ACC (Cash)\n\nP Close : 2205.40\nP Low   : 2198.20\nP High  : 2245.50\n"))
        // BSL "2216.366" becomes "2216.37", and the empty T3 leaves nothing after its colon.
        assertTrue(text.contains("Buy Above : 1234.57\nT1 : 1.00\nT2 : 0.12\nT3 : \nSL : 2216.37\n"))
        assertTrue(text.contains("Pivot Point : 2216.37\n"))
        assertTrue(text.contains("Levels Updated for : 16-12-2026\n"))
        // A list built in code around the same adapter shows that bound rows use the same format.
        val list = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host); this.adapter = adapter }
        assertEquals("1234.57", rows(list)[0].findViewById<TextView>(R.id.pivot_tech_item_tv_buy_above_value).text.toString())
    }

    @Test
    fun newsListOpensItsLinks() {
        Driver.signedIn()
        val news = open(RGTSNewsActivity::class.java)
        val list = news.findViewById<RecyclerView>(R.id.activity_rgts_news_recycler_view)
        // The backend sends three news items.
        waitFor("the news") { list.adapter?.itemCount == 3 }
        val first = rows(list)[0]
        assertEquals("Markets end higher as banks gain", first.findViewById<TextView>(R.id.item_news_tv_title).text.toString())
        assertEquals("Market Desk", first.findViewById<TextView>(R.id.item_news_tv_source).text.toString())
        tap(first.findViewById(R.id.item_news_lly))
        // Opens the web screen with the very intent the tap started, so it receives that item's
        // link.
        val page = Driver.openStarted(FullWebViewActivity::class.java)
        assertEquals("https://news.example/markets-end-higher", shadowOf(page.findViewById<android.webkit.WebView>(R.id.activity_full_web_view_web_view)).lastLoadedUrl)
    }

    @Test
    fun contactAndTheSimpleScreensOpenTheirLinks() {
        Driver.signedIn()
        // Both screens are checked through the contact layout's ids, in the same way.
        for (type in listOf(ContactUsActivity::class.java, LiveSessionActivity::class.java)) {
            val contact = open(type)
            // The number arrives from the backend, so this wait also covers the contact call.
            waitFor("the contact details") { contact.findViewById<TextView>(R.id.activity_contact_us_tv_support_number).text.toString() == "+91 5550100000" }
            assertEquals("complaints@company.example", contact.findViewById<TextView>(R.id.activity_contact_us_tv_complaint_email).text.toString())
            tap(contact, R.id.activity_contact_us_lly_facebook)
            // Each link tap starts a view intent whose data is the link.
            assertEquals("https://facebook.example/prosignals", started().dataString)
            tap(contact, R.id.activity_contact_us_lly_youtube)
            assertEquals("https://youtube.example/prosignals", started().dataString)
        }
        val demat = open(DematAccountActivity::class.java)
        tap(demat, R.id.activity_open_demat_account_tv_open)
        assertEquals("https://www.vendor.example/open_account.php", started().dataString)
        // Back finishes each of these screens, as on a device.
        for (type in listOf(DematAccountActivity::class.java, TermsAndConditionsActivity::class.java, HowToUseActivity::class.java)) {
            val screen = open(type)
            screen.onBackPressed()
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun failingCallsShowTheirMessageAndLeaveTheScreensUsable() {
        val home = home()
        // Set after home() has opened the main screen, so only the calls made from here on fail.
        Driver.serverAnswersErrors("dashboard/watchlist", "users/accountDelete", "users/logout", "news/rgtsnews", "users/ContactUtility")
        // The index rates poll gets an error status and keeps polling.
        val polls = backend.BackendStandIn.served["dashboard/watchlist"] ?: 0
        // Moves the looper's clock a minute forward, so the delayed next poll becomes due.
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS)
        waitFor("the next poll") { (backend.BackendStandIn.served["dashboard/watchlist"] ?: 0) > polls }
        // Gives the poll's error answer time to arrive, then runs it on the main thread, so it
        // lands before the taps below.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()

        tap(home.findViewById(R.id.frag_home_delete_account_lly))
        // In the library's dialog, the negative button confirms.
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_negative_lly))
        assertEquals("Failed, Something went wrong", Driver.dismissDialogMessage())
        tap(home.findViewById(R.id.frag_home_logout_lly))
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_negative_lly))
        assertEquals("Something went wrong, please try again.", Driver.dismissDialogMessage())
        // A logout the backend refuses (a stale token) says so too.
        backend.BackendStandIn.failing.remove("users/logout")
        // With the logout call answering normally again, a token the backend doesn't accept still
        // fails the logout.
        prefs.token = "stale"
        tap(home.findViewById(R.id.frag_home_logout_lly))
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_negative_lly))
        assertEquals("Something went wrong, please try again.", Driver.dismissDialogMessage())
        // The user stays logged in after a failed logout.
        assertTrue(prefs.isUserLogIn!!)

        open(RGTSNewsActivity::class.java)
        waitFor("the failure") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "Failed to load news" }
        // Contact links tapped before any arrived open nothing, where no app takes an empty link.
        shadowOf(Driver.app).checkActivities(true)
        for (type in listOf(ContactUsActivity::class.java, LiveSessionActivity::class.java)) {
            val contact = open(type)
            // Runs the looper once and then sleeps 100 ms, giving the failing contact call its
            // turn.
            waitFor("the contact call") { Thread.sleep(100); true }
            tap(contact, R.id.activity_contact_us_lly_facebook)
            tap(contact, R.id.activity_contact_us_lly_youtube)
            // Neither tap started anything.
            assertEquals(null, Driver.startedNext())
        }
    }

    /**
     * Signs a user in, opens the main screen past its expiry dialog, and returns the root view of
     * its single Home fragment.
     */
    private fun home(): View {
        Driver.signedIn()
        // Skips the chart loading and the risk disclaimer on this start.
        prefs.isLiveSignalDataFetched = true
        prefs.setIsSEBIMessageShown(true)
        val main = open(MainActivity::class.java)
        waitFor("the expiry check") { Driver.dialogText()?.startsWith("Your Plan has been Expired") == true }
        // Closed through its negative button, unlike Driver.mainScreen's dismiss, so the button's
        // handler runs.
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_negative_lly))
        ShadowLooper.idleMainLooper()
        // single fails the test unless exactly one HomeFragment is among the top-level fragments.
        return main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()
    }

    @Test
    fun homeRowsOpenTheirScreensAndLinks() {
        val home = home()
        val screens = mapOf(R.id.frag_home_calculators_lly to CalculatorActivity::class.java, R.id.frag_home_settings_lly to SettingsActivity::class.java,
            R.id.frag_home_contact_us_lly to ContactUsActivity::class.java, R.id.frag_home_disclaimer_lly to TermsAndConditionsActivity::class.java,
            R.id.frag_home_demat_account_lly to DematAccountActivity::class.java, R.id.frag_home_plan_and_pricing_lly to PlanAndPricingActivity::class.java,
            R.id.frag_home_market_watch_lly to MarketWatchLiveRateActivity::class.java, R.id.frag_home_pivot_and_technical_level_lly to PivotTechLevelsActivity::class.java,
            R.id.frag_home_rgts_news_lly to RGTSNewsActivity::class.java, R.id.frag_home_eod_chart_lly to EODChartActivity::class.java)
        // Each tap takes one start off the queue, so every row is checked against its own screen.
        for ((row, screen) in screens) {
            tap(home.findViewById(row))
            assertEquals(screen.name, started().component!!.className)
        }
        tap(home.findViewById(R.id.frag_home_how_to_use_lly))
        // The how-to row opens a link in the vnd.youtube scheme.
        assertTrue(started().dataString!!.startsWith("vnd.youtube:"))
        prefs.setAdminWhatsApp("5550100009")
        tap(home.findViewById(R.id.frag_home_whatsapp_us_lly))
        // The stored number goes into the chat link after a fixed prefix.
        assertTrue(started().dataString!!.startsWith("https://api.whatsapp.com/send?phone=915550100009"))
        tap(home.findViewById(R.id.frag_home_share_lly))
        val shared = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // %3D is the URL-encoded "=", so the share text ends with the referrer
        // referralCode=<userID>.
        assertTrue(shared.endsWith("referrer=referralCode%3D${prefs.userID}"))

        // Offline, the rows that need the network say so.
        Driver.setOnline(false)
        // Offline, the news row shows the no-internet dialog instead of starting a screen.
        tap(home.findViewById(R.id.frag_home_rgts_news_lly))
        assertEquals("No Internet Available", Driver.dialogText(LibR.id.textView_title))
    }

    @Test
    fun rateUsSendsHighRatingsToTheStoreAndLowOnesToFeedback() {
        val home = home()
        // The rate prompt's launch count is kept in the "ProSignals" preferences file.
        Driver.app.getSharedPreferences("ProSignals", 0).edit().putInt(PreferenceUtils.KEY_LAUNCH_COUNT, 7).apply()
        tap(home.findViewById(R.id.frag_home_rate_us_lly))
        // HomeFragment keeps the prompt in a static field, which is read here.
        HomeFragment.dialog!!.dismiss()
        ShadowLooper.idleMainLooper()
        // Dismissing it starts the prompt's counting again, with higher requirements.
        assertEquals(0, Driver.app.getSharedPreferences("ProSignals", 0).getInt(PreferenceUtils.KEY_LAUNCH_COUNT, -1))
        // Dismissing the prompt with 7 launches stored resets the count to 0 and raises the
        // required launches to 10.
        assertEquals(10, Driver.app.getSharedPreferences("ProSignals", 0).getInt(PreferenceUtils.LAUNCHES_REQUIRED, -1))

        tap(home.findViewById(R.id.frag_home_rate_us_lly))
        // A rating of 5 leads to the store listing; the rating of 2 below leads to feedback
        // instead.
        HomeFragment.dialog!!.findViewById<RatingBar>(R.id.dialog_rate_us_rating_bar).rating = 5f
        tap(HomeFragment.dialog!!.findViewById(R.id.dialog_rate_us_tv_rateus))
        assertEquals("market://details?id=com.garvirix.prosignals", started().dataString)

        tap(home.findViewById(R.id.frag_home_rate_us_lly))
        HomeFragment.dialog!!.findViewById<RatingBar>(R.id.dialog_rate_us_rating_bar).rating = 2f
        tap(HomeFragment.dialog!!.findViewById(R.id.dialog_rate_us_tv_rateus))
        // The low rating opens an AlertDialog whose message is the feedback string.
        val feedback = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(Driver.app.getString(R.string.feedback_dialog_msg), feedback.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Its positive button starts a mail chooser addressed to the feedback address.
        tap(feedback.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE))
        val mail = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("feedback@company.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The feedback dialog is closed after that.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing)
    }
}
