/*
 * Shows three EOD chart tabs (NSE Cash, NSE Fut, MCX) in a ViewPager, each a
 * LiveChartListChildFragment given its own table and preference key names through a Bundle. Chart
 * listeners are stored in companion-object fields through setEODChartClick, which picks the slot
 * by call order. When the screen is opened from the signal scanner, onCreate polls a Handler until
 * all three listeners are set. Then moveToRequiredSegmentChartFragment switches to the tab for the
 * given segment and passes it the symbol. onDestroy clears the listeners, the counter and any
 * pending posts.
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
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter
import com.garvirix.prosignals.Interface.ChartClickListener
import com.garvirix.prosignals.R
import com.garvirix.prosignals.fragments.LiveChartListChildFragment
import com.garvirix.prosignals.utils.Utility

class EODChartActivity : AppCompatActivity() {
    private lateinit var context: Context
    private lateinit var toolbar: Toolbar
    private lateinit var smartTabLayout: SmartTabLayout
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Shared state lives in the companion object, so it outlives any one activity instance and
     * other code can reach it; onDestroy resets it.
     */
    companion object{
        var chartClickListenerCount = 0
        var clickChartNSECashEOD: ChartClickListener? = null
        var clickChartNSEFutEOD: ChartClickListener? = null
        var clickChartMCXEOD: ChartClickListener? = null
        var viewPager: ViewPager? = null

        /**
         * Each array's positions match the tab indices in moveToRequiredSegmentChartFragment, so a
         * segment in either naming, such as "NSE Fut EOD" or "NSE Fut EOD Signals", selects page
         * 1.
         */
        var segmentArrayForSignalScanner: Array<String>? = arrayOf("NSE Cash EOD Signals","NSE Fut EOD Signals","MCX EOD Signals")
        var segmentArrayForLiveChart: Array<String>? = arrayOf("NSE Cash EOD","NSE Fut EOD","MCX EOD")

        /**
         * Assigns by call order, not by segment. The first call after a reset fills NSE Cash and
         * sets the count to 1, the second fills NSE Fut and sets it to 2, and the third fills MCX
         * and wraps back to 0. A fourth call overwrites NSE Cash, so registrations must come in
         * tab order.
         */
        fun setEODChartClick(chartClickListener: ChartClickListener) {
            if(chartClickListenerCount == 0){
                clickChartNSECashEOD = chartClickListener
                chartClickListenerCount = 1
            }else if(chartClickListenerCount == 1){
                clickChartNSEFutEOD = chartClickListener
                chartClickListenerCount = 2
            }else if(chartClickListenerCount == 2){
                clickChartMCXEOD = chartClickListener
                chartClickListenerCount = 0
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eod_chart)
        firebaseAnalytics = Firebase.analytics
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "EOD Chart Screen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, "EODChartActivity")
        }

        initViews()

        context = application

        //receiving data
        val segment = intent.getStringExtra("eod_segment_key")
        val symbol = intent.getStringExtra("eod_symbol_key")
        // Defaults to false, so without this extra the screen only shows the tabs and never jumps
        // to a segment.
        val isChartClickedFromSignalScanner = intent.getBooleanExtra("eod_is_chart_clicked_from_signal_scanner_key",false)

        handler = Handler()
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow)
        supportActionBar!!.title = this.resources.getString(R.string.activity_eod_chart_toolbar_title)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack))
        toolbar.setNavigationOnClickListener {
            // Drops any queued retry runnable before finishing, so no poll runs after the screen
            // is closed.
            handler.removeCallbacksAndMessages(null)
            finish()
        }

        val bundleNseCash = Bundle()
        bundleNseCash.putString("param_live_signals_table_name_bundle_key","NSE_Cash_Eod_Chart")
        bundleNseCash.putString("param_live_signals_table_name_symbol_name","pref_table_nse_cash_eod_chart_symbol_name")
        bundleNseCash.putString("param_live_signals_table_name_image_url","pref_table_nse_cash_eod_chart_image_url")

        val bundleNseFut = Bundle()
        bundleNseFut.putString("param_live_signals_table_name_bundle_key","NSE_Future_Eod_Chart")
        bundleNseFut.putString("param_live_signals_table_name_symbol_name","pref_table_nse_future_eod_chart_symbol_name")
        bundleNseFut.putString("param_live_signals_table_name_image_url","pref_table_nse_future_eod_chart_image_url")

        val bundleMcx = Bundle()
        bundleMcx.putString("param_live_signals_table_name_bundle_key","MCX_Eod_Chart")
        bundleMcx.putString("param_live_signals_table_name_symbol_name","pref_table_mcx_eod_chart_symbol_name")
        bundleMcx.putString("param_live_signals_table_name_image_url","pref_table_mcx_eod_chart_image_url")

        // Tab order here fixes page indices 0, 1 and 2, which both the listener rotation and
        // moveToRequiredSegmentChartFragment assume.
        val pagerAdapter = FragmentStatePagerItemAdapter(
                supportFragmentManager, FragmentPagerItems.with(application)
                .add(R.string.eod_chart_nse_cash, LiveChartListChildFragment::class.java,bundleNseCash)
                .add(R.string.eod_chart_nse_future, LiveChartListChildFragment::class.java,bundleNseFut)
                .add(R.string.eod_chart_mcx, LiveChartListChildFragment::class.java,bundleMcx)
                .create())
        viewPager!!.adapter = pagerAdapter
        // With three pages, a limit of 2 keeps every page retained whichever page is current.
        viewPager!!.offscreenPageLimit = 2
        smartTabLayout.setViewPager(viewPager)

        if(isChartClickedFromSignalScanner) {
            runnable = Runnable {
                // Jumps only when all three listeners are non-null. Otherwise it reposts itself
                // every 100 ms until they are, or until the navigation click or onDestroy clears
                // the handler.
                if (clickChartMCXEOD != null && (clickChartNSECashEOD != null) && clickChartNSEFutEOD != null) {
                    moveToRequiredSegmentChartFragment(segment,symbol)
                } else {
                    // retry after 100 milliseconds
                    handler.postDelayed(runnable, 100)
                }
            }
            handler.postDelayed(runnable, 100)
        }

    }

    private fun initViews(){
        toolbar = findViewById(R.id.activity_eod_chart_toolbar)
        smartTabLayout = findViewById(R.id.activity_eod_chart_smart_tab_layout)
        viewPager = findViewById(R.id.activity_eod_chart_view_pager)
    }

    /**
     * Selects the tab, then forwards segment and symbol to that tab's listener. A null or
     * unrecognised segment matches no branch and does nothing. A matched branch needs its listener
     * set, which the polling in onCreate waits for before calling.
     */
    fun moveToRequiredSegmentChartFragment(segment: String?, symbol: String?) {
        when (segment) {
            segmentArrayForLiveChart!![0], segmentArrayForSignalScanner!![0] -> {
                viewPager!!.currentItem = 0
                clickChartNSECashEOD!!.onClickChartFromSignalScanner(segment, symbol)
            }
            segmentArrayForLiveChart!![1], segmentArrayForSignalScanner!![1] -> {
                viewPager!!.currentItem = 1
                clickChartNSEFutEOD!!.onClickChartFromSignalScanner(segment, symbol)
            }
            segmentArrayForLiveChart!![2], segmentArrayForSignalScanner!![2] -> {
                viewPager!!.currentItem = 2
                clickChartMCXEOD!!.onClickChartFromSignalScanner(segment, symbol)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resetting the rotation makes the next instance fill slots starting again from NSE Cash.
        chartClickListenerCount = 0
        // The next instance waits for its own tabs' listeners, not this one's.
        clickChartNSECashEOD = null
        clickChartNSEFutEOD = null
        clickChartMCXEOD = null
        handler.removeCallbacksAndMessages(null)
        Utility.isEODChartActivityIsOpen = false
        Utility.isLiveChartFragmentCreated = true
    }
}
