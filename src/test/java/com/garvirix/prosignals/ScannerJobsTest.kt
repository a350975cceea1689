/*
 * Drives the signals scanner and market scanner pages of the main screen under Robolectric,
 * against data and failures set up through BackendStandIn and Driver. page() moves the main view
 * pager to a position, idles the looper and returns the activity together with that page's
 * fragment view. Unless an open main screen is passed in, page() first stores charts and opens a
 * new one. Tests compare fetch counts from served() to tell when a timer or button fetched again,
 * and read prefs and db to check what a choice saved. The adapter test at the end builds the
 * indicators adapter directly.
 */
package com.garvirix.prosignals

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendStandIn
import com.garvirix.prosignals.Driver.open
import com.garvirix.prosignals.Driver.pick
import com.garvirix.prosignals.Driver.rows
import com.garvirix.prosignals.Driver.tap
import com.garvirix.prosignals.Driver.waitFor
import com.garvirix.prosignals.activity.EODChartActivity
import com.garvirix.prosignals.activity.MainActivity
import com.garvirix.prosignals.activity.MarketScannerLiveChartActivity
import com.garvirix.prosignals.adapter.MarketScannerIndicatorsAdapter
import com.garvirix.prosignals.retrofit.model.MarketScannerIndicatorsResult
import com.garvirix.prosignals.utils.MyConstant
import com.garvirix.prosignals.utils.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import java.util.concurrent.TimeUnit

/** The signals scanner and market scanner pages of the main screen. */
@RunWith(RobolectricTestRunner::class)
class ScannerJobsTest {

    private val prefs get() = PreferenceUtils.getInstance(Driver.app)
    /**
     * Re-evaluated on each use, so every read of db builds a new DatabaseHelper.
     */
    private val db get() = DatabaseHelper(Driver.app)

    @After
    fun closeScreens() = Driver.closeAll()

    /**
     * The default runs only when no activity is passed, so passing main reuses an open screen
     * without storing charts again. Idling lets the page's fragment get a view before requireView,
     * and fragments[position] relies on the fragments being listed in page order.
     */
    private fun page(position: Int, main: MainActivity = run { Driver.chartsStored(); Driver.mainScreen() }): Pair<MainActivity, View> {
        main.findViewById<ViewPager>(R.id.activity_main_view_pager).currentItem = position
        ShadowLooper.idleMainLooper()
        return main to main.supportFragmentManager.fragments[position].requireView()
    }

    /**
     * A path never served counts as 0, so comparisons work even before the first fetch.
     */
    private fun served(path: String) = BackendStandIn.served[path] ?: 0
    private fun symbols(list: RecyclerView, id: Int) = rows(list).map { it.findViewById<TextView>(id).text.toString() }
    private fun signalSymbols(list: RecyclerView) = symbols(list, R.id.signals_scanner_item_symbol_name)

    @Test
    fun signalsScannerLoadsRefreshesSearchesAndResets() {
        val (_, view) = page(2)
        val list = view.findViewById<RecyclerView>(R.id.frag_signals_scanner_recycler_view)
        // Seven signals are served; the first two rows are a buy and a sell.
        waitFor("the signals") { list.adapter?.itemCount == 7 }
        // A buy signal reads Buy Above its price, a sell signal Sell Below its price.
        assertEquals(listOf("Buy Above 2240.50", "Sell Below 806.00"), rows(list).take(2).map { row ->
            listOf(R.id.signals_scanner_item_tv_buy_sell_title, R.id.signals_scanner_item_buy_sell_value).joinToString(" ") { row.findViewById<TextView>(it).text }
        })

        // It refreshes on its timer while shown.
        Thread.sleep(300)
        val before = served("signal/signal_scanner")
        // Each poll pushes the main looper 151 seconds ahead, so the refresh timer fires without
        // real waiting.
        waitFor("the refresh") { ShadowLooper.idleMainLooper(151, TimeUnit.SECONDS); served("signal/signal_scanner") > before }

        // A search filters by symbol and stops the refresh.
        view.findViewById<EditText>(R.id.frag_signals_scanner_controls_et_symbol_name).setText("sb")
        // The search text is lower case, yet SBIN matches, so matching ignores case.
        tap(view.findViewById(R.id.frag_signals_scanner_controls_iv_search))
        assertEquals(listOf("SBIN"), signalSymbols(list))
        val afterSearch = served("signal/signal_scanner")
        // The same 151-second jump that caused a refresh above must now cause none.
        ShadowLooper.idleMainLooper(151, TimeUnit.SECONDS)
        Thread.sleep(200)
        assertEquals(afterSearch, served("signal/signal_scanner"))

        // Reset and Refresh bring the full list back.
        tap(view.findViewById(R.id.frag_signals_scanner_controls_iv_reset))
        waitFor("the full list") { list.adapter?.itemCount == 7 }
        // Position 3 of the segment spinner keeps one signal, CRUDEOIL, as the segment test's
        // table shows.
        view.findViewById<Spinner>(R.id.frag_signals_scanner_controls_spinner).setSelection(3)
        ShadowLooper.idleMainLooper()
        assertEquals(1, list.adapter!!.itemCount)
        // Refresh must bring back all seven signals even with a segment chosen.
        tap(view.findViewById(R.id.frag_signals_scanner_tv_refresh_btn))
        waitFor("the full list") { list.adapter?.itemCount == 7 }

        // A row expands to its levels.
        tap(rows(list)[0])
        assertEquals(View.VISIBLE, rows(list)[0].findViewById<View>(R.id.signals_scanner_item_child_lly).visibility)
        // Row 0 is the buy at 2240.50, and its first target reads 2258.00.
        assertEquals("2258.00", rows(list)[0].findViewById<TextView>(R.id.signals_scanner_item_target_1_value).text.toString())
    }

    @Test
    fun segmentSpinnerKeepsTheSignalsOfThatSegment() {
        val (_, view) = page(2)
        val list = view.findViewById<RecyclerView>(R.id.frag_signals_scanner_recycler_view)
        waitFor("the signals") { list.adapter?.itemCount == 7 }
        val spinner = view.findViewById<Spinner>(R.id.frag_signals_scanner_controls_spinner)
        // Position 0 keeps all seven signals; each later position keeps the symbols of one
        // segment, with ACC and SBIN sharing position 1.
        val expected = listOf(listOf("ACC", "SBIN", "NIFTY", "CRUDEOIL", "TCS", "BANKNIFTY", "GOLD"), listOf("ACC", "SBIN"), listOf("NIFTY"),
            listOf("CRUDEOIL"), listOf("TCS"), listOf("BANKNIFTY"), listOf("GOLD"))
        for ((position, symbols) in expected.withIndex()) {
            spinner.setSelection(position)
            ShadowLooper.idleMainLooper()
            // The selected item's text is the assertion message, so a failure names the segment.
            assertEquals(spinner.selectedItem.toString(), symbols, signalSymbols(list))
        }
    }

    @Test
    fun signalChartIconsOpenTheLiveOrEodChartAndOfflineShowsThePanel() {
        // In the served order, row 4 is TCS, whose chart icon starts the EOD chart.
        val eodSignals = page(2).second.findViewById<RecyclerView>(R.id.frag_signals_scanner_recycler_view)
        waitFor("the signals") { eodSignals.adapter?.itemCount == 7 }
        tap(rows(eodSignals)[4].findViewById<View>(R.id.signals_scanner_item_iv_chart))
        Driver.openStarted(EODChartActivity::class.java)

        // After the EOD chart and the app are left and the app is started again, in the same
        // process, a live signal's chart icon moves the new live chart to that symbol.
        Driver.closeAll()
        // The new main screen is passed in, so charts are not stored again.
        val (main, view) = page(2, Driver.mainScreen())
        val list = view.findViewById<RecyclerView>(R.id.frag_signals_scanner_recycler_view)
        waitFor("the signals") { list.adapter?.itemCount == 7 }
        // Row 2 is NIFTY; its icon switches the pager to page 0 and the NSE future chart header to
        // NIFTY instead of starting an activity.
        tap(rows(list)[2].findViewById<View>(R.id.signals_scanner_item_iv_chart))
        assertEquals(0, main.findViewById<ViewPager>(R.id.activity_main_view_pager).currentItem)
        assertEquals("Technical Ratings of NIFTY", Driver.chartHeader(main, MyConstant.TABLE_NSE_FUTURE_CHART))

        // Going offline while the page is shown brings up the no-internet panel without the page
        // being reopened.
        Driver.setOnline(false)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.frag_signals_scanner_rly_no_internet).visibility)
    }

    /**
     * Each indicator, segment and time frame choice is saved in preferences and fetches its own
     * rows, and choosing the segment at position 3 hides the time frame spinner.
     */
    @Test
    fun marketScannerFiltersByIndicatorSegmentAndTimeFrame() {
        val (_, view) = page(3)
        val list = view.findViewById<RecyclerView>(R.id.activity_market_scanner_indicators_recycler_view)
        fun scanned() = symbols(list, R.id.item_market_scanner_item_symbol_name)
        // The indicator list lands in the database first, and its first indicator becomes the
        // saved one.
        waitFor("the indicator list") { db.getMarketScannerList().size == 3 }
        assertEquals("1", prefs.marketScannerSavedIndicatorsID)
        assertEquals("RSI Overbought / Oversold", prefs.marketScannerSavedIndicatorsName)
        assertEquals("RSI Overbought / Oversold", view.findViewById<TextView>(R.id.activity_market_scanner_indicators_tv_indicators_name).text.toString())
        waitFor("the scanner rows") { list.adapter?.itemCount == 2 }
        val acc = rows(list)[0]
        assertEquals(listOf("ACC", "nse_cash", "16-12-2026 10:15", "2231.80", "Strong Bullish"), listOf(
            R.id.item_market_scanner_item_symbol_name, R.id.item_market_scanner_item_segment_name, R.id.item_market_scanner_item_entry,
            R.id.item_market_scanner_item_ltp_value, R.id.item_market_scanner_item_market_trend_value).map { acc.findViewById<TextView>(it).text.toString() })

        // Time frame position 1 gives the 15 minute rows and is saved as 1.
        view.findViewById<Spinner>(R.id.activity_market_scanner_indicators_controls_spinner_time_frame).setSelection(1)
        waitFor("the 15 minute rows") { scanned() == listOf("TCS") }
        assertEquals(1, prefs.marketScannerIndicatorsSpinnerTimeFrameSavedItem)

        view.findViewById<Spinner>(R.id.activity_market_scanner_indicators_controls_spinner).setSelection(3)
        waitFor("the EOD rows") { scanned() == listOf("HDFCBANK") }
        assertEquals(View.GONE, view.findViewById<View>(R.id.activity_market_scanner_indicators_controls_spinner_time_frame_lly).visibility)
        assertEquals(3, prefs.marketScannerIndicatorsSpinnerSavedItem)

        // Back on segment 0, the time frame saved earlier is still 1, so the 15 minute rows
        // return.
        view.findViewById<Spinner>(R.id.activity_market_scanner_indicators_controls_spinner).setSelection(0)
        waitFor("the 15 minute rows") { scanned() == listOf("TCS") }
        tap(view.findViewById(R.id.activity_market_scanner_indicators_controls_iv_filter_scanner))
        // Row 1 of the dialog picks the second indicator, whose name shows at once. Its rows are
        // empty at first, then AXISBANK once time frame 0 is chosen.
        pick(Driver.latestDialog()!!.findViewById<ListView>(R.id.dialog_frag_market_scanner_list_view), 1)
        assertEquals("MACD Crossover", view.findViewById<TextView>(R.id.activity_market_scanner_indicators_tv_indicators_name).text.toString())
        waitFor("no rows") { list.adapter?.itemCount == 0 }
        view.findViewById<Spinner>(R.id.activity_market_scanner_indicators_controls_spinner_time_frame).setSelection(0)
        waitFor("the MACD rows") { scanned() == listOf("AXISBANK") }

        // Reset and Refresh fetch again; the chart icon opens that symbol's chart.
        val before = served("notifications/indictors_alert")
        tap(view.findViewById(R.id.activity_market_scanner_indicators_controls_iv_reset))
        tap(view.findViewById(R.id.activity_market_scanner_indicators_tv_refresh_btn))
        // Reset and Refresh each fetch once, so the count must grow by exactly two.
        waitFor("two more fetches") { served("notifications/indictors_alert") == before + 2 }
        waitFor("the MACD rows") { scanned() == listOf("AXISBANK") }
        tap(rows(list)[0].findViewById<View>(R.id.item_market_scanner_item_iv_chart))
        // The chart is started as an activity, read from the application's started-activity queue;
        // its extras carry row 0's symbol and segment.
        val chart = shadowOf(Driver.app).nextStartedActivity
        assertEquals(MarketScannerLiveChartActivity::class.java.name, chart.component!!.className)
        assertEquals("AXISBANK", chart.getStringExtra("market_scanner_cart_symbol_key"))
        assertEquals("nse_cash", chart.getStringExtra("market_scanner_cart_segment_key"))
    }

    @Test
    fun failingScannerAndRatingCallsShowTheirErrorPanels() {
        Driver.chartsStored()
        Driver.serverAnswersErrors("notifications/indictors_alert_list", "notifications/indictors_alert", "signal/signal_scanner", "notifications/ratting")
        val main = Driver.mainScreen()
        // Waiting for the ratings call shows the main screen has loaded far enough before its
        // pages are checked.
        waitFor("the ratings call") { served("notifications/ratting") > 0 }
        val (_, signals) = page(2, main)
        waitFor("the signals error") { signals.findViewById<TextView>(R.id.frag_signals_scanner_tv_error_msg_no_item).text.toString() == "Error Found\nWhile fetching signal" }
        val (_, scanner) = page(3, main)
        waitFor("the scanner error") { scanner.findViewById<TextView>(R.id.activity_market_scanner_indicators_tv_error_msg_no_item).text.toString() == "Error Found\nWhile fetching scanner" }
        // With no indicator list yet, the filter offers none.
        tap(scanner.findViewById(R.id.activity_market_scanner_indicators_controls_iv_filter_scanner))
        assertEquals(0, Driver.latestDialog()!!.findViewById<ListView>(R.id.dialog_frag_market_scanner_list_view).adapter.count)

        // Closing the main screen lets its chart pager and activity go.
        Driver.closeAll()
        // The static activityContext and viewPager on LiveChartFragment must be null once the
        // screen closes, so no closed activity is still held through them.
        assertEquals(null, com.garvirix.prosignals.fragments.LiveChartFragment.activityContext)
        assertEquals(null, com.garvirix.prosignals.fragments.LiveChartFragment.viewPager)
    }

    @Test
    fun scoresReadAsTrendLabels() {
        val adapter = MarketScannerIndicatorsAdapter(Driver.app)
        // Scores 0 to 8 map to labels: 0 Strong Bearish, 1 and 2 Bearish, 3 and 4 Neutral, 5 and 6
        // Bullish, 7 and 8 Strong Bullish.
        adapter.updateArrayList(ArrayList((0..8).map { score -> MarketScannerIndicatorsResult().apply { this.score = score.toString() } }))
        val list = RecyclerView(Driver.app).apply { layoutManager = LinearLayoutManager(Driver.app); this.adapter = adapter }
        assertEquals(listOf("Strong Bearish", "Bearish", "Bearish", "Neutral", "Neutral", "Bullish", "Bullish", "Strong Bullish", "Strong Bullish"),
            symbols(list, R.id.item_market_scanner_item_market_trend_value))
    }
}
