/*
 * Drives the market watch screen and its script selection screen under Robolectric, and checks
 * what they show against what BackendStandIn serves and counts. Each screen test starts from
 * marketWatch(), which signs in and returns only once the saved Default list's four rows are
 * shown. Small extensions then reach the list, the watchlist spinner and the spinner's drop-down
 * rows. Dialogs are always driven through the latest one Driver reports, and closeScreens runs
 * after every test so no activity carries over. The last test builds MarketWatchLiveRateAdapter
 * directly to check colours, expiry text and grid order without any screen fetching data.
 */
package com.garvirix.prosignals

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.garvirix.prosignals.Driver.open
import com.garvirix.prosignals.Driver.pick
import com.garvirix.prosignals.Driver.rows
import com.garvirix.prosignals.Driver.tap
import com.garvirix.prosignals.Driver.waitFor
import com.garvirix.prosignals.activity.MarketWatchLiveRateActivity
import com.garvirix.prosignals.activity.WatchListScriptSelection
import com.garvirix.prosignals.adapter.MarketWatchLiveRateAdapter
import com.garvirix.prosignals.retrofit.model.MarketWatchLiveRateResult
import com.garvirix.prosignals.utils.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import com.zenrevia.rgtslibrary.R as LibR

/** Market watch: watchlists, their scripts and live rates. */
@RunWith(RobolectricTestRunner::class)
class MarketWatchJobsTest {

    /**
     * Re-evaluated on every access, so the test keeps no preferences instance in a field of its
     * own.
     */
    private val prefs get() = PreferenceUtils.getInstance(Driver.app)

    /**
     * Runs after every test, pass or fail, so screens opened by one test do not remain for the
     * next.
     */
    @After
    fun closeScreens() = Driver.closeAll()

    private fun MarketWatchLiveRateActivity.list() = findViewById<RecyclerView>(R.id.activity_market_watch_live_rate_rly_view)
    private fun MarketWatchLiveRateActivity.spinner() = findViewById<Spinner>(R.id.activity_market_watch_live_rate_spinner)
    /**
     * Reads every spinner entry, not only the selected one; tests look up the "+ New WatchList"
     * entry in this list with indexOf, so a missing entry would give -1.
     */
    private fun MarketWatchLiveRateActivity.titles() = (0 until spinner().adapter.count).map { spinner().adapter.getItem(it).toString() }
    /**
     * Gives symbol names in the order rows(list) returns them, so assertions check both the
     * contents and the order of a list.
     */
    private fun symbolsOf(list: RecyclerView) = rows(list).map { it.findViewById<TextView>(R.id.watchlist_item_symbol_name).text.toString() }

    /** Taps a part of the spinner's row for the watchlist at a position, as in its open drop-down. */
    private fun MarketWatchLiveRateActivity.tapSpinnerRow(position: Int, id: Int) =
        tap(spinner().adapter.getDropDownView(position, null, spinner()).findViewById(id))

    /**
     * Both lookups take the latest dialog, so the text and the button tap go to the same dialog;
     * when a dialog stays open on an error, a second call types into it again, as the rename test
     * does.
     */
    private fun typeInDialog(text: String) {
        Driver.latestDialog()!!.findViewById<EditText>(LibR.id.edit_text).setText(text)
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_positive_lly))
    }

    /** Opens "+ New WatchList" and leaves its name dialog with back. */
    private fun MarketWatchLiveRateActivity.cancelNewWatchlist() {
        // Finds the entry by its title rather than by a fixed position, since its position depends
        // on how many lists exist.
        tapSpinnerRow(titles().indexOf("+ New WatchList"), R.id.item_spinner_mw_name)
        // Back cancels the name dialog, and the looper is idled so that whatever the cancel posts
        // has run before the caller checks the selection.
        Driver.latestDialog()!!.onBackPressed()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Checks the no-item panel rather than the adapter count, so it tells an empty list that was
     * loaded apart from one that has not loaded yet.
     */
    private fun MarketWatchLiveRateActivity.showsEmptyList() =
        findViewById<View>(R.id.activity_market_watch_live_rate_recycler_view_rly_no_item).visibility == View.VISIBLE

    /**
     * Four is the number of rates served for Default, so a change to that data must change this
     * count too.
     */
    private fun marketWatch(): MarketWatchLiveRateActivity {
        Driver.signedIn()
        val watch = open(MarketWatchLiveRateActivity::class.java)
        waitFor("the live rates") { watch.list().adapter?.itemCount == 4 }
        return watch
    }

    /**
     * Checks the stored watchlists, the spinner, the four symbols and that a price was filled,
     * then that the rates keep refreshing while the screen is open and stop once it is closed.
     */
    @Test
    fun openingLoadsTheWatchlistsAndTheLiveRatesOfTheSavedOne() {
        val watch = marketWatch()
        assertEquals(listOf("Default"), DatabaseHelper(Driver.app).getMarketWatchlist().map { it.mwName })
        assertEquals("Default", watch.titles().first())
        assertEquals(listOf("RELIANCE", "SBIN", "NIFTY", "GOLD"), symbolsOf(watch.list()))
        assertTrue(rows(watch.list())[0].findViewById<TextView>(R.id.watchlist_item_ltp).text.isNotEmpty())
        // The rates refresh while the screen is shown.
        val before = BackendStandIn.served["marketwatch/getMarketwatchLiveRate"]!!
        // The counter must pass before + 1, so at least two fetches after the reading are needed:
        // with before at 3, the wait ends only at 5.
        waitFor("a refresh") { BackendStandIn.served["marketwatch/getMarketwatchLiveRate"]!! > before + 1 }
        Driver.closeAll()
        // After closing, the looper is run five seconds ahead and the thread sleeps briefly,
        // giving both posted and background work time to fetch; an unchanged counter shows that
        // refreshing stopped.
        val after = BackendStandIn.served["marketwatch/getMarketwatchLiveRate"]!!
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        Thread.sleep(200)
        assertEquals(after, BackendStandIn.served["marketwatch/getMarketwatchLiveRate"]!!)
    }

    /**
     * Takes one list through create, rename and delete, checking along the way that Default cannot
     * be renamed, that a rename to Default is refused inside the dialog, and that after deletion
     * Default's rows are shown again.
     */
    @Test
    fun watchlistsAreCreatedRenamedAndDeleted() {
        val watch = marketWatch()
        // A cancelled "+ New WatchList" leaves Default as it was: it still cannot be renamed.
        watch.cancelNewWatchlist()
        // Default is still selected here, so the edit button answers with a message instead of a
        // rename dialog.
        tap(watch, R.id.activity_market_watch_live_rate_edit_view)
        assertEquals("You can't edit Default watchlist, please select other watchlist", Driver.dismissDialogMessage())
        watch.tapSpinnerRow(watch.titles().indexOf("+ New WatchList"), R.id.item_spinner_mw_name)
        typeInDialog("Banks")
        waitFor("the new list") { watch.titles().contains("Banks") }
        // Creating a list also selects it, and the empty-list wait below relies on that.
        assertEquals("Banks", watch.spinner().selectedItem.toString())
        waitFor("the new, empty list") { watch.showsEmptyList() }
        // A second cancel, now with Banks selected, must keep Banks selected and its list empty
        // rather than falling back to Default.
        watch.cancelNewWatchlist()
        assertEquals("Banks", watch.spinner().selectedItem.toString())
        assertTrue(watch.showsEmptyList())

        tap(watch, R.id.activity_market_watch_live_rate_edit_view)
        typeInDialog("Default")
        assertEquals("You can't change the name: Default watchlist", Driver.dialogText(LibR.id.textView_error_msg))
        typeInDialog("Bank Stocks")
        waitFor("the new name") { watch.titles().contains("Bank Stocks") }

        // The delete icon sits in the list's own drop-down row, so a list is deleted by its
        // position in the spinner.
        watch.tapSpinnerRow(watch.titles().indexOf("Bank Stocks"), R.id.item_spinner_delete_image)
        assertEquals("Are you sure want to delete: Bank Stocks ?", Driver.dialogText())
        // The deletion goes ahead after the tap on button_negative_lly, as the wait below shows.
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_negative_lly))
        waitFor("the deletion") { !watch.titles().contains("Bank Stocks") }
        waitFor("Default's rows") { watch.findViewById<View>(R.id.activity_market_watch_live_rate_recycler_view_rly).visibility == View.VISIBLE }
        assertEquals(listOf("RELIANCE", "SBIN", "NIFTY", "GOLD"), symbolsOf(watch.list()))
        // Reads the lists back through the API client, so the deletion is checked at
        // BackendStandIn as well as in the spinner.
        assertEquals(listOf("Default"), Driver.api.getMarketWatchList(prefs.userID, "Bearer ${prefs.token}").execute().body()!!.data!!.map { it.title })
    }

    /**
     * Shows that Default rejects new scripts, that a chosen user list is selected again when the
     * screen reopens, and that a script picked on the selection screen comes back through the
     * activity result and can be deleted with a long press.
     */
    @Test
    fun scriptsAreAddedToAUserListThroughTheSelectionScreenAndDeleted() {
        val first = marketWatch()
        tap(first, R.id.activity_market_watch_live_rate_plus_view)
        assertEquals("You can't add script in Default watchlist, please select other watchlist to add script", Driver.dialogText())
        first.tapSpinnerRow(first.titles().indexOf("+ New WatchList"), R.id.item_spinner_mw_name)
        typeInDialog("Options")
        waitFor("the new list") { first.spinner().selectedItem.toString() == "Options" }
        Driver.closeAll()
        // Opened again, the saved list is restored, and a cancelled "+ New WatchList" returns to it.
        val watch = open(MarketWatchLiveRateActivity::class.java)
        waitFor("the empty list") { watch.showsEmptyList() }
        watch.cancelNewWatchlist()
        assertEquals("Options", watch.spinner().selectedItem.toString())

        tap(watch, R.id.activity_market_watch_live_rate_plus_view)
        // The plus button starts the selection screen for a result; its intent is kept so the
        // selection screen can be opened from it and the result handed back by hand.
        val request = Driver.startedForResult(watch, WatchListScriptSelection::class.java)
        val options = Driver.api.getMarketWatchList(prefs.userID, "Bearer ${prefs.token}").execute().body()!!.data!!.single { it.title == "Options" }
        // The mwid extra carries the server id of the selected list, compared here with the id the
        // list API reports for Options.
        assertEquals(options.id, request.intent.getStringExtra("mwid"))
        /** Adds the first symbol's first CE strike of a segment's options, which must read as given. */
        fun addCallOption(segment: Int, instrumentType: Int, strikes: Int, strike: String): WatchListScriptSelection {
            // Each call opens a fresh selection screen from the same intent, so both strikes go to
            // the list whose id that intent carries.
            val selection = open(WatchListScriptSelection::class.java, request.intent)
            fun spinner(id: Int) = selection.findViewById<Spinner>(id)
            spinner(R.id.activity_watchlist_selection_spinner_segment).setSelection(segment)
            ShadowLooper.idleMainLooper()
            spinner(R.id.activity_watchlist_selection_spinner_instrument_type).setSelection(instrumentType)
            ShadowLooper.idleMainLooper()
            // The sleep and the second idle give work started by the instrument choice time to
            // post its results before the symbol field is tapped.
            Thread.sleep(300); ShadowLooper.idleMainLooper()
            tap(selection, R.id.activity_watchlist_selection_tv_symbol)
            pick(Driver.latestDialog()!!.findViewById<ListView>(R.id.spinner_dialog_list), 0)
            spinner(R.id.activity_watchlist_selection_spinner_option_type).setSelection(1)        // CE
            // The strike count includes position 0, but the first strike is read from position 1;
            // likewise, the expiry spinner needs two entries for position 1 to exist.
            waitFor("the strikes") { spinner(R.id.activity_watchlist_selection_spinner_strike_rate).adapter?.count == strikes }
            assertEquals(strike, spinner(R.id.activity_watchlist_selection_spinner_strike_rate).adapter.getItem(1).toString())
            spinner(R.id.activity_watchlist_selection_spinner_strike_rate).setSelection(1)
            waitFor("the expiries") { spinner(R.id.activity_watchlist_selection_spinner_expiry_date).adapter?.count == 2 }
            spinner(R.id.activity_watchlist_selection_spinner_expiry_date).setSelection(1)
            ShadowLooper.idleMainLooper()
            tap(selection, R.id.activity_watchlist_selection_tv_add_script)
            // Success is read from the latest toast, because the selection screen stays open after
            // adding.
            waitFor("the script added") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "Script added successfully" }
            return selection
        }
        val selection = addCallOption(1, 3, 3, "24000")                                      // FONSE OPTIDX NIFTY
        selection.onBackPressed()
        // Leaving with back sets RESULT_OK, and that result is what the market watch screen
        // receives below.
        assertEquals(Activity.RESULT_OK, shadowOf(selection).resultCode)

        // The result is delivered through the shadow, as the market watch screen would receive it
        // from the selection screen, using the request's intent.
        shadowOf(watch).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(selection).resultIntent)
        waitFor("the new script") { watch.list().adapter?.itemCount == 1 }
        assertEquals("NIFTY 2400000 CE", symbolsOf(watch.list()).single())

        // On a user list, a long press asks to delete the script, while on Default it is refused.
        rows(watch.list())[0].performLongClick()
        assertEquals("Are you sure want to delete: NIFTY ?", Driver.dialogText())
        tap(Driver.latestDialog()!!.findViewById(LibR.id.button_negative_lly))
        waitFor("the deletion") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "Script deleted." }
        waitFor("the empty list") { watch.showsEmptyList() }

        // A strike that is no whole multiple of its multiplier is shown and added as it is.
        addCallOption(4, 2, 2, "83.5")                                                         // NSECD OPTCUR USDINR
    }

    /**
     * Checks that each failing step ends in a message or a closed dialog and leaves the screen
     * usable: the list load, creating a list, the symbol load on the selection screen, and opening
     * with no network.
     */
    @Test
    fun failingAndOfflineLoadsLeaveTheScreenUsable() {
        Driver.signedIn()
        Driver.serverAnswersErrors("marketwatch/getMarketWatchList")
        open(MarketWatchLiveRateActivity::class.java)
        // With the list call failing, the loading dialog closing is the only sign that the failure
        // was handled.
        waitFor("the loading dialog to close") { Driver.latestDialog()?.isShowing == false }
        Driver.closeAll()
        // Clearing failing lets the next open load the rates normally.
        BackendStandIn.failing.clear()
        val watch = open(MarketWatchLiveRateActivity::class.java)
        waitFor("the live rates") { watch.list().adapter?.itemCount == 4 }
        Driver.serverAnswersErrors("marketwatch/Addmarketwatch", "marketwatch/listsymbol")
        watch.tapSpinnerRow(watch.titles().indexOf("+ New WatchList"), R.id.item_spinner_mw_name)
        typeInDialog("Banks")
        assertEquals("Failed to add new watchlist, please retry.", Driver.dismissDialogMessage())
        // The selection screen is opened directly with hand-built uid and mwid extras, so this
        // test needs no list of its own.
        val selection = open(WatchListScriptSelection::class.java, android.content.Intent().putExtra("uid", prefs.userID).putExtra("mwid", "1"))
        selection.findViewById<Spinner>(R.id.activity_watchlist_selection_spinner_segment).setSelection(3)            // NSE
        ShadowLooper.idleMainLooper()
        selection.findViewById<Spinner>(R.id.activity_watchlist_selection_spinner_instrument_type).setSelection(1)    // EQ
        // Choosing the instrument type starts the symbol load, which fails because listsymbol was
        // set to answer errors above.
        assertEquals("Failed to load, please try again.", Driver.dismissDialogMessage())
        Driver.closeAll()

        // Opened without a network, the screen says so and its loading dialog closes.
        Driver.setOnline(false)
        val offline = open(MarketWatchLiveRateActivity::class.java)
        // The no-internet panel and the closed loading dialog are checked straight after open,
        // with no wait.
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.activity_market_watch_live_rate_no_internet_lly).visibility)
        assertTrue(Driver.latestDialog()?.isShowing == false)
    }

    /**
     * Expands a row to its detail panel and checks that Default refuses script deletion, then that
     * the grid choice is saved and used again when the screen reopens.
     */
    @Test
    fun rowsExpandAndTheGridViewIsRemembered() {
        val watch = marketWatch()
        tap(rows(watch.list())[1])
        // Row 1 is SBIN in Default's order; its detail panel shows the previous close.
        val sbin = rows(watch.list())[1]
        assertEquals(View.VISIBLE, sbin.findViewById<View>(R.id.watch_list_item_child_lly).visibility)
        assertEquals("815.90", sbin.findViewById<TextView>(R.id.watchlist_item_pclose_value).text.toString())
        rows(watch.list())[1].performLongClick()
        assertEquals("You can't delete script in Default watchlist", Driver.dialogText())

        tap(watch, R.id.activity_market_watch_live_rate_grid_list_view)
        // Grid mode is saved as 2 in marketWatchlistItemViewTypeListGrid, the same value the
        // adapter test sets before building its grid.
        assertEquals(2, prefs.marketWatchlistItemViewTypeListGrid)
        assertTrue(watch.list().layoutManager is GridLayoutManager)
        Driver.closeAll()
        val again = open(MarketWatchLiveRateActivity::class.java)
        assertTrue(again.list().layoutManager is GridLayoutManager)
    }

    /**
     * Sets ltp, bid and ask to the same text and change to the same text as changepercent; exch is
     * always FONSE, and expiry defaults to empty.
     */
    private fun rate(symbol: String, ltp: String, percent: String, expiry: String = "") = MarketWatchLiveRateResult().apply {
        this.symbol = symbol; exch = "FONSE"; this.ltp = ltp; bid = ltp; ask = ltp; changepercent = percent; change = percent; this.expiry = expiry
    }

    /**
     * An unrelated activity serves as host and the RecyclerView is bare, so only the adapter's own
     * binding and ordering are tested.
     */
    @Test
    fun adapterColoursRisesAndFallsFormatsExpiriesAndOrdersTheGrid() {
        Driver.signedIn()
        val host = open(com.garvirix.prosignals.activity.CalculatorActivity::class.java)
        val adapter = MarketWatchLiveRateAdapter(host)
        val list = RecyclerView(Driver.app).apply { layoutManager = LinearLayoutManager(Driver.app); this.adapter = adapter }
        // Rates are sent twice, with UP going from 100.00 to 101.00 at change 1.5 and DOWN from
        // 50.00 to 49.00 at -2.5, so both the price move and the change sign point to green for UP
        // and red for DOWN.
        adapter.refreshAdapterLiveRateData(arrayListOf(rate("UP", "100.00", "1.0", "20261226"), rate("DOWN", "50.00", "-2.0")))
        adapter.refreshAdapterLiveRateData(arrayListOf(rate("UP", "101.00", "1.5", "20261226"), rate("DOWN", "49.00", "-2.5")))
        val (up, down) = rows(list)
        val green = Driver.app.getColor(R.color.colorGreen)
        val red = Driver.app.getColor(R.color.colorRed)
        assertEquals(green, up.findViewById<TextView>(R.id.watchlist_item_ltp).currentTextColor)
        assertEquals(red, down.findViewById<TextView>(R.id.watchlist_item_ltp).currentTextColor)
        // The expiry 20261226, read as year, month and day, is shown as 26 Dec 2026.
        assertEquals("26 Dec 2026", up.findViewById<TextView>(R.id.watchlist_item_exp_date).text.toString())

        // Grid mode is set in preferences before this adapter is built and fed.
        prefs.marketWatchlistItemViewTypeListGrid = 2
        val grid = MarketWatchLiveRateAdapter(host)
        val gridList = RecyclerView(Driver.app).apply { layoutManager = GridLayoutManager(Driver.app, 3); this.adapter = grid }
        grid.refreshAdapterLiveRateData(arrayListOf(rate("B", "10", "-1.5"), rate("A", "10", "2.0"), rate("C", "10", "0.5"), rate("D", "10", "-0.2")))
        // In grid mode the rows are sorted by changepercent from highest to lowest, whatever order
        // they were sent in: A 2.0, C 0.5, D -0.2, B -1.5.
        assertEquals(listOf("A", "C", "D", "B"), symbolsOf(gridList))
    }
}
