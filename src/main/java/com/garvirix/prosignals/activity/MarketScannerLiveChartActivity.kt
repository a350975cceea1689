/*
 * Opens a chart screen for a market-scanner pick and forwards the chosen segment and symbol to the
 * matching chart tab. The intent's EOD flag decides whether the three LiveChartListChildFragment
 * pages are the live or the EOD set. Listeners passed to the companion's
 * setChartClickMarketScanner fill the NSE cash, NSE futures and MCX slots in call order. A
 * Runnable on the Handler checks every 100 ms until all three slots are set, then selects the page
 * and calls that slot's listener. onDestroy cancels the check and clears the static slots.
 */
package com.garvirix.prosignals.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter
import com.garvirix.prosignals.Interface.ChartClickListenerMarketScanner
import com.garvirix.prosignals.R
import com.garvirix.prosignals.fragments.LiveChartListChildFragment
import com.garvirix.prosignals.utils.Utility

class MarketScannerLiveChartActivity : AppCompatActivity() {
    private lateinit var context: Context
    private lateinit var toolbar: Toolbar
    private lateinit var smartTabLayout: SmartTabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Segment keys matched in moveToRequiredSegmentChartFragment; keys at index n and n+3 map to
     * the same page (0 cash, 1 futures, 2 MCX), so the EOD keys reuse the live page positions.
     */
    var segmentArray = arrayOf(
        "nse_cash",
        "nse_futures",
        "mcx",
        "nse_cash_eod",
        "nse_futures_eod",
        "mcx_eod"
    )
    /**
     * Created in onCreate with the no-argument constructor, so it posts to the main thread's
     * looper; runnable reposts itself through it until the listeners are ready.
     */
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_scanner_live_chart)

        firebaseAnalytics = Firebase.analytics
        initViews()
        // FragmentPagerItems.with(context) below reads this field, so it must be assigned before
        // either adapter is built.
        context = this

        // Missing extras give null segment and symbol, and a false EOD flag, which selects the
        // live tabs.
        val segment = intent.getStringExtra("market_scanner_cart_segment_key")
        val symbol = intent.getStringExtra("market_scanner_cart_symbol_key")
        val isEodSegment = intent.getBooleanExtra("market_scanner_cart_is_eod_segment", false)

        handler = Handler()

        // supportActionBar is only non-null after setSupportActionBar, so the `!!` calls below
        // depend on this order.
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow)
        if (!isEodSegment) {
            supportActionBar!!.title = "Live Chart"
        } else {
            supportActionBar!!.title = "EOD Live Chart"
        }
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack))
        // Cancelling the pending check before finish keeps it from calling into the tab listeners
        // after the user leaves.
        toolbar.setNavigationOnClickListener {
            handler.removeCallbacksAndMessages(null) // for remove runnable
            finish()
        }

        // Each tab gets a Bundle with the same three keys and per-segment values; tabs are added
        // as cash, futures, MCX, and that order must match the page indexes used in
        // moveToRequiredSegmentChartFragment.
        if (!isEodSegment) {
            val bundleNseCash = Bundle()
            bundleNseCash.putString(
                "param_live_signals_table_name_bundle_key",
                "NSE_Cash_Chart"
            )
            bundleNseCash.putString(
                "param_live_signals_table_name_symbol_name",
                "pref_table_nse_cash_chart_symbol_name"
            )
            bundleNseCash.putString(
                "param_live_signals_table_name_image_url",
                "pref_table_nse_cash_chart_image_url"
            )

            val bundleNseFut = Bundle()
            bundleNseFut.putString(
                "param_live_signals_table_name_bundle_key",
                "NSE_Future_Chart"
            )
            bundleNseFut.putString(
                "param_live_signals_table_name_symbol_name",
                "pref_table_nse_future_chart_symbol_name"
            )
            bundleNseFut.putString(
                "param_live_signals_table_name_image_url",
                "pref_table_nse_future_chart_image_url"
            )

            val bundleMcx = Bundle()
            bundleMcx.putString(
                "param_live_signals_table_name_bundle_key",
                "MCX_Chart"
            )
            bundleMcx.putString(
                "param_live_signals_table_name_symbol_name",
                "pref_table_mcx_chart_symbol_name"
            )
            bundleMcx.putString(
                "param_live_signals_table_name_image_url",
                "pref_table_mcx_chart_image_url"
            )

            // The order of add calls sets the page index, and each Bundle becomes the arguments of
            // its fragment.
            val pagerAdapter = FragmentStatePagerItemAdapter(
                supportFragmentManager,
                FragmentPagerItems.with(context)
                    .add(R.string.live_chart_nse_cash, LiveChartListChildFragment::class.java, bundleNseCash)
                    .add(R.string.live_chart_nse_future, LiveChartListChildFragment::class.java, bundleNseFut)
                    .add(R.string.live_chart_mcx, LiveChartListChildFragment::class.java, bundleMcx)
                    .create()
            )

            viewPager.adapter = pagerAdapter
            // With three pages, a limit of 2 keeps every page loaded from page 0, so all three
            // fragments exist without the user swiping.
            viewPager.offscreenPageLimit = 2
            smartTabLayout.setViewPager(viewPager)
        }else {
            // this is for NSE CASH EOD, FUT EOD & MCX EOD
            val bundleNseCashEod = Bundle()
            bundleNseCashEod.putString(
                "param_live_signals_table_name_bundle_key",
                "NSE_Cash_Eod_Chart"
            )
            bundleNseCashEod.putString(
                "param_live_signals_table_name_symbol_name",
                "pref_table_nse_cash_eod_chart_symbol_name"
            )
            bundleNseCashEod.putString(
                "param_live_signals_table_name_image_url",
                "pref_table_nse_cash_eod_chart_image_url"
            )

            val bundleNseFutEod = Bundle()
            bundleNseFutEod.putString(
                "param_live_signals_table_name_bundle_key",
                "NSE_Future_Eod_Chart"
            )
            bundleNseFutEod.putString(
                "param_live_signals_table_name_symbol_name",
                "pref_table_nse_future_eod_chart_symbol_name"
            )
            bundleNseFutEod.putString(
                "param_live_signals_table_name_image_url",
                "pref_table_nse_future_eod_chart_image_url"
            )

            val bundleMcxEod = Bundle()
            bundleMcxEod.putString(
                "param_live_signals_table_name_bundle_key",
                "MCX_Eod_Chart"
            )
            bundleMcxEod.putString(
                "param_live_signals_table_name_symbol_name",
                "pref_table_mcx_eod_chart_symbol_name"
            )
            bundleMcxEod.putString(
                "param_live_signals_table_name_image_url",
                "pref_table_mcx_eod_chart_image_url"
            )

            // Same layout as the live branch, with EOD values and titles; the cash, futures, MCX
            // order must also hold here.
            val pagerAdapter = FragmentStatePagerItemAdapter(
                supportFragmentManager,
                FragmentPagerItems.with(context)
                    .add(R.string.eod_chart_nse_cash, LiveChartListChildFragment::class.java, bundleNseCashEod)
                    .add(R.string.eod_chart_nse_future, LiveChartListChildFragment::class.java, bundleNseFutEod)
                    .add(R.string.eod_chart_mcx, LiveChartListChildFragment::class.java, bundleMcxEod)
                    .create()
            )

            viewPager.adapter = pagerAdapter
            viewPager.offscreenPageLimit = 2
            smartTabLayout.setViewPager(viewPager)
        }

        // wait until all three tab fragments have registered their listeners
        runnable = Runnable {
            // Runs only once all three slots are set; if one never registers, the check repeats
            // every 100 ms until onDestroy or the back arrow removes it.
            if (clickChartMCX != null && clickChartNSECash != null && clickChartNSEFut != null) {
                moveToRequiredSegmentChartFragment(segment, symbol)
            } else {
                // Reposts itself, so listeners ready after 250 ms are found on the third check, at
                // about 300 ms.
                handler.postDelayed(runnable, 100)
            }
        }
        // The first check is delayed rather than run now, because the tab fragments are not yet
        // registered while onCreate runs.
        handler.postDelayed(runnable, 100)


    }

    /**
     * Picks the page and listener from the segment key alone, without the EOD flag. For example,
     * "nse_cash_eod" matches index 3, selects page 0 and calls the cash listener. A null or
     * unknown segment matches nothing, so no page changes and no call is made. The `!!` relies on
     * the caller having confirmed that all three slots are set.
     */
    fun moveToRequiredSegmentChartFragment(segment: String?, symbol: String?) {
        if (segment == segmentArray[0]) {
            viewPager.currentItem = 0
            clickChartNSECash!!.onClickChartFromMarketScanner(segment, symbol)
        } else if (segment == segmentArray[1]) {
            viewPager.currentItem = 1
            clickChartNSEFut!!.onClickChartFromMarketScanner(segment, symbol)
        } else if (segment == segmentArray[2]) {
            viewPager.currentItem = 2
            clickChartMCX!!.onClickChartFromMarketScanner(segment, symbol)
        } else if (segment == segmentArray[3]) {
            viewPager.currentItem = 0
            clickChartNSECash!!.onClickChartFromMarketScanner(segment, symbol)
        } else if (segment == segmentArray[4]) {
            viewPager.currentItem = 1
            clickChartNSEFut!!.onClickChartFromMarketScanner(segment, symbol)
        } else if (segment == segmentArray[5]) {
            viewPager.currentItem = 2
            clickChartMCX!!.onClickChartFromMarketScanner(segment, symbol)
        }
    }


    /**
     * Must run after setContentView in onCreate, since the lateinit views are used right after.
     */
    private fun initViews() {
        toolbar = findViewById(R.id.activity_market_scanner_live_chart_toolbar)
        smartTabLayout = findViewById(R.id.activity_market_scanner_live_chart_smart_tab_layout)
        viewPager = findViewById(R.id.activity_market_scanner_live_chart_view_pager)
    }

    override fun onDestroy() {
        super.onDestroy()
        chartClickListenerCount = 0 // so the next registered listener is taken as the first tab again
        // The next instance waits for its own tabs' listeners, not this one's.
        clickChartNSECash = null
        clickChartNSEFut = null
        clickChartMCX = null
        // Removes the pending check so it cannot fire against a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        Utility.isMarketScannerLiveChartActivityOpen = false
        Utility.isLiveChartFragmentCreated = true
    }

    /**
     * These slots and the counter are shared by every instance of the activity, not held per
     * instance.
     */
    companion object {
        private var clickChartNSECash: ChartClickListenerMarketScanner? = null
        private var clickChartNSEFut: ChartClickListenerMarketScanner? = null
        private var clickChartMCX: ChartClickListenerMarketScanner? = null
        /**
         * Holds 0, 1 or 2: the slot the next registered listener will fill.
         */
        var chartClickListenerCount = 0

        /**
         * The slot is chosen only by call order, not by which listener calls. The first call fills
         * cash, the second futures and the third MCX, then the counter wraps to 0. A fourth call
         * would overwrite the cash slot, so registration order must match tab order.
         */
        fun setChartClickMarketScanner(chartClickListener: ChartClickListenerMarketScanner) {
            if (chartClickListenerCount == 0) {
                clickChartNSECash = chartClickListener
                chartClickListenerCount = 1
            } else if (chartClickListenerCount == 1) {
                clickChartNSEFut = chartClickListener
                chartClickListenerCount = 2
            } else if (chartClickListenerCount == 2) {
                clickChartMCX = chartClickListener
                chartClickListenerCount = 0
            }
        }
    }
}
