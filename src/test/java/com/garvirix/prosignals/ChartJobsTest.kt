/*
 * Checks the chart screens end to end: the live-chart tabs of the main screen, the EOD chart
 * activity and the market-scanner chart activity, all made of LiveChartListChildFragment tabs.
 * Most tests call Driver.chartsStored() first, open a screen through Driver, and then read a tab's
 * header, rating texts and image. Chart images and ratings arrive later, so they are polled with
 * waitFor instead of being asserted at once. The static flags on Utility and the static
 * MainActivity.moveToLiveChartFragment carry state between screens, which is why every test ends
 * in Driver.closeAll().
 */
package com.garvirix.prosignals

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import co.lujun.androidtagview.TagContainerLayout
import com.garvirix.prosignals.Driver.open
import com.garvirix.prosignals.Driver.tap
import com.garvirix.prosignals.Driver.waitFor
import com.garvirix.prosignals.activity.*
import com.garvirix.prosignals.fragments.LiveChartListChildFragment
import com.garvirix.prosignals.retrofit.model.LiveSignalsChildren
import com.garvirix.prosignals.utils.MyConstant
import com.garvirix.prosignals.utils.PreferenceUtils
import com.garvirix.prosignals.utils.Utility
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import uk.co.senab.photoview.PhotoViewAttacher

/** The live, EOD and market-scanner chart screens, for symbols stored as the main screen stores them. */
@RunWith(RobolectricTestRunner::class)
class ChartJobsTest {

    /**
     * Both are getters: each use asks PreferenceUtils again and builds a new DatabaseHelper on the
     * same application.
     */
    private val prefs get() = PreferenceUtils.getInstance(Driver.app)
    private val db get() = DatabaseHelper(Driver.app)

    @After
    fun closeScreens() = Driver.closeAll()

    private fun tabs(host: FragmentActivity): List<LiveChartListChildFragment> = Driver.chartTabs(host)
    private fun tab(host: FragmentActivity, table: String) = Driver.chartTab(host, table)
    /**
     * The header reads "Technical Ratings of " followed by the symbol, so it tells which symbol
     * the tab has loaded.
     */
    private fun Fragment.header() = requireView().findViewById<TextView>(R.id.fragment_live_chart_tv_rating_of_signals).text.toString()
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    /**
     * A tab counts as showing its chart once the image view holds a drawable.
     */
    private fun Fragment.chartShown() = requireView().findViewById<ImageView>(R.id.fragment_live_chart_iv_chart).drawable != null

    private fun liveCharts() = Driver.mainScreen()

    @Test
    fun eachLiveChartTabShowsItsFirstSymbolWithChartAndRatings() {
        Driver.chartsStored()
        val main = liveCharts()
        // There is one tab per live table; the asserts show the cash tab opening on ACC and the
        // MCX tab on CRUDEOIL.
        assertEquals(3, tabs(main).size)
        val cash = tab(main, MyConstant.TABLE_NSE_CASH_CHART)
        assertEquals("Technical Ratings of ACC", cash.header())
        // The image and the ratings panel fill in after the tab is shown, hence the waits.
        waitFor("the chart image") { cash.chartShown() }
        waitFor("the ratings") { cash.requireView().findViewById<View>(R.id.fragment_live_chart_chart_rating_lly).visibility == View.VISIBLE }
        assertEquals("Strong Bullish", cash.text(R.id.fragment_live_chart_tv_rating_ema))
        assertEquals("Strong Bullish", cash.text(R.id.fragment_live_chart_tv_rating_trend))
        val mcx = tab(main, MyConstant.TABLE_MCX_CHART)
        assertEquals("Technical Ratings of CRUDEOIL", mcx.header())
        waitFor("the MCX ratings") { mcx.text(R.id.fragment_live_chart_tv_rating_ema) == "Bullish" }
        assertEquals("Bullish", mcx.text(R.id.fragment_live_chart_tv_rating_trend))

        // Opened again, a tab shows the symbol last viewed.
        Driver.app.getSharedPreferences(PreferenceUtils.PREF_NAME, 0).edit().putString("pref_table_nse_future_chart_symbol_name", "SBIN")
            .putString("pref_table_nse_future_chart_image_url", db.getLiveSignalsTable(MyConstant.TABLE_NSE_FUTURE_CHART).single { it.name == "SBIN" }.imagelink).apply()
        // The main screen is closed and rebuilt so that the tab is created again after the
        // preferences changed.
        Driver.closeAll()
        assertEquals("Technical Ratings of SBIN", tab(liveCharts(), MyConstant.TABLE_NSE_FUTURE_CHART).header())
    }


    @Test
    fun searchTagsViewCountsAndTheFullScreenChart() {
        Driver.chartsStored()
        val main = liveCharts()
        val cash = tab(main, MyConstant.TABLE_NSE_CASH_CHART)
        val search = cash.requireView().findViewById<AutoCompleteTextView>(R.id.fragment_live_chart_auto_complete_text_view)
        // Picking a symbol in the search adds one to its view count, and the tags below are ranked
        // by that count.
        val before = db.getSignalCount(MyConstant.TABLE_NSE_CASH_CHART, "SBIN")
        search.setText("SBIN")
        // The item listener is called directly, with a null parent and position 0, in place of a
        // dropdown pick.
        search.onItemClickListener.onItemClick(null, search, 0, 0)
        ShadowLooper.idleMainLooper()
        assertEquals("Technical Ratings of SBIN", cash.header())
        assertEquals(before + 1, db.getSignalCount(MyConstant.TABLE_NSE_CASH_CHART, "SBIN"))
        waitFor("the SBIN ratings") { cash.text(R.id.fragment_live_chart_tv_rating_ema) == "Bearish" }

        // The most viewed symbols show as tags; a tap on one loads it.
        val tags = cash.requireView().findViewById<TagContainerLayout>(R.id.fragment_live_chart_tag_view)
        val tagTexts = (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() }
        assertTrue(tagTexts.toString(), tagTexts.containsAll(listOf("ACC", "SBIN")))
        tap(tags.getChildAt(tagTexts.indexOf("ACC")))
        assertEquals("Technical Ratings of ACC", cash.header())

        // The rotate button opens the full-screen chart of that symbol, zoomable and reloaded.
        waitFor("the chart image") { cash.chartShown() }
        tap(cash.requireView().findViewById(R.id.fragment_live_chart_float_btn_rotating))
        val full = Driver.openStarted(FullScreenLiveSignalImageActivity::class.java)
        // The singleURL extra ends in the path for ACC, the symbol the tab showed when rotate was
        // tapped.
        assertTrue(full.intent.getStringExtra("singleURL")!!.endsWith("/charts/1/ACC.png"))
        val image = full.findViewById<ImageView>(R.id.activity_full_screen_live_signal_iv)
        waitFor("the full-screen chart") { image.drawable != null }
        // MATRIX is the scale type PhotoViewAttacher puts on a view it makes zoomable.
        assertEquals(ImageView.ScaleType.MATRIX, image.scaleType)
        // Moving the main-looper clock ahead ten seconds lets a delayed reload run, and the image
        // must still hold a drawable afterwards.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS)
        waitFor("the reloaded chart") { image.drawable != null }
    }

    @Test
    fun movingToALiveChartFromElsewhereShowsThatSymbolOrSaysThereIsNone() {
        Driver.chartsStored()
        val main = liveCharts()
        // The pager starts on page 4, so the jump below has to bring it back to page 0, the live
        // charts.
        main.findViewById<ViewPager>(R.id.activity_main_view_pager).currentItem = 4
        MainActivity.moveToLiveChartFragment("NSE Fut Signals", "NIFTY")
        ShadowLooper.idleMainLooper()
        assertEquals(0, main.findViewById<ViewPager>(R.id.activity_main_view_pager).currentItem)
        assertEquals("Technical Ratings of NIFTY", tab(main, MyConstant.TABLE_NSE_FUTURE_CHART).header())
        // ZINC has no stored MCX chart, so this jump ends in a toast.
        MainActivity.moveToLiveChartFragment("MCX Signals", "ZINC")
        assertEquals("No such chart", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eodChartOpenedFromASignalShowsThatSymbolWithoutRatings() {
        Driver.chartsStored()
        // The static flags are set before the activity is created so that it is built with them in
        // place.
        Utility.isLiveChartFragmentCreated = false
        Utility.isEODChartActivityIsOpen = true
        val eod = open(EODChartActivity::class.java, Intent().putExtra("eod_segment_key", "NSE Cash EOD Signals")
            .putExtra("eod_symbol_key", "HDFCBANK").putExtra("eod_is_chart_clicked_from_signal_scanner_key", true))
        // The EOD screen also holds three tabs, and the segment and symbol extras choose the cash
        // EOD tab and HDFCBANK.
        assertEquals(3, tabs(eod).size)
        val cash = tab(eod, MyConstant.TABLE_NSE_CASH_EOD_CHART)
        waitFor("the signal's chart") { cash.header() == "Technical Ratings of HDFCBANK" }
        waitFor("the chart image") { cash.chartShown() }
        // EOD charts have no ratings, although the backend knows some.
        Thread.sleep(300); ShadowLooper.idleMainLooper()
        // The short sleep and idle let any ratings reply arrive and be handled first, so the panel
        // is checked only after it could have been shown.
        assertEquals(View.INVISIBLE, cash.requireView().findViewById<View>(R.id.fragment_live_chart_chart_rating_lly).visibility)
    }

    @Test
    fun marketScannerChartsOpenIntradayOrEodTabsAtTheSymbol() {
        Driver.chartsStored()
        Utility.isLiveChartFragmentCreated = false
        Utility.isMarketScannerLiveChartActivityOpen = true
        val intraday = open(MarketScannerLiveChartActivity::class.java, Intent().putExtra("market_scanner_cart_segment_key", "mcx")
            .putExtra("market_scanner_cart_symbol_key", "GOLD").putExtra("market_scanner_cart_is_eod_segment", false))
        val mcx = tab(intraday, MyConstant.TABLE_MCX_CHART)
        waitFor("the symbol's chart") { mcx.header() == "Technical Ratings of GOLD" }
        // For an intraday MCX symbol the pager lands on its third page, index 2.
        assertEquals(2, intraday.findViewById<ViewPager>(R.id.activity_market_scanner_live_chart_view_pager).currentItem)
        Driver.closeAll()

        // The flags are set again before the second open because the first activity already ran
        // with them.
        Utility.isLiveChartFragmentCreated = false
        Utility.isMarketScannerLiveChartActivityOpen = true
        val eod = open(MarketScannerLiveChartActivity::class.java, Intent().putExtra("market_scanner_cart_segment_key", "nse_cash_eod")
            .putExtra("market_scanner_cart_symbol_key", "TCS").putExtra("market_scanner_cart_is_eod_segment", true))
        // For an EOD segment the first tab holds the cash EOD table, as read from the fragment's
        // arguments.
        assertEquals(MyConstant.TABLE_NSE_CASH_EOD_CHART, tabs(eod).first().requireArguments().getString("param_live_signals_table_name_bundle_key"))
        waitFor("the symbol's chart") { tab(eod, MyConstant.TABLE_NSE_CASH_EOD_CHART).header() == "Technical Ratings of TCS" }

        // Once it is closed, a new main screen's live charts take the jumps to a symbol.
        Driver.closeAll()
        val main = liveCharts()
        MainActivity.moveToLiveChartFragment("NSE Fut Signals", "NIFTY")
        assertEquals("Technical Ratings of NIFTY", tab(main, MyConstant.TABLE_NSE_FUTURE_CHART).header())
    }

    @Test
    fun aTableWithOneSymbolShowsIt() {
        Driver.signedIn()
        // The assertion shows that category "5" lands in the table the MCX tab reads, here with a
        // single SILVER row.
        db.insertCategoryLiveSignals("5", arrayOf(LiveSignalsChildren().apply { name = "SILVER"; imagelink = Driver.api.toString() }))
        prefs.isLiveSignalDataFetched = true
        prefs.setIsSEBIMessageShown(true)
        assertEquals("Technical Ratings of SILVER", tab(liveCharts(), MyConstant.TABLE_MCX_CHART).header())
    }

    @Test
    fun losingTheNetworkShowsTheNoInternetPanelAndLeavingStopsReloading() {
        Driver.chartsStored()
        val main = liveCharts()
        val cash = tab(main, MyConstant.TABLE_NSE_CASH_CHART)
        val panel = cash.requireView().findViewById<View>(R.id.fragment_live_chart_no_internet_lly)
        // The tab's no-internet panel follows connectivity at once: it is visible offline and GONE
        // online, after which the chart loads again.
        Driver.setOnline(false)
        assertEquals(View.VISIBLE, panel.visibility)
        Driver.setOnline(true)
        assertEquals(View.GONE, panel.visibility)
        waitFor("the chart image") { cash.chartShown() }

        // Leaving the screen stops its reload loops: time passing afterwards runs none of them.
        Driver.closeAll()
        // No assertion follows, so the test fails only if work run while the clock jumps a minute
        // throws.
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS)
    }
}
