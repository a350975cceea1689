/*
 * Hosts a three-tab pager of LiveChartListChildFragment pages, one per market segment. Its
 * companion keeps the state those pages and other screens share: the pager and one
 * ChartClickListener per segment. Pages register through setChartClick, which fills the slots in
 * call order. moveToRequiredSegmentChartFragment then uses those slots to switch to a segment's
 * tab and forward the symbol, so the pager and the slots must be set before a move is requested.
 * onDestroyView clears them all and resets the registration counter.
 */
package com.garvirix.prosignals.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter
import com.garvirix.prosignals.Interface.ChartClickListener
import com.garvirix.prosignals.R
import com.garvirix.prosignals.customviews.ExtendedViewPager

class LiveChartFragment : Fragment() {

    // Companion object Setup
    companion object {
        /**
         * Picks which slot the next setChartClick call fills; it only cycles through 0, 1 and 2.
         */
        var chartClickListenerCount = 0
        /**
         * Companion fields outlive any one fragment instance; onDestroyView sets these references
         * back to null.
         */
        var activityContext: Activity? = null
        var myContext: Context? = null

        var clickChartNSECash: ChartClickListener? = null
        var clickChartNSEFut: ChartClickListener? = null
        var clickChartMCX: ChartClickListener? = null

        // View Pager
        var viewPager: ExtendedViewPager? = null


        // For Segments Array
        var segmentArrayForSignalScanner: Array<String> = arrayOf("NSE Signals", "NSE Fut Signals", "MCX Signals")
        /**
         * Each index names the same tab in both arrays, so a segment given in either naming
         * reaches the same page.
         */
        var segmentArrayForLiveChart: Array<String> = arrayOf("NSE Cash", "NSE Fut", "MCX")


        // For setting chart click listener interface's object in different segments child fragment
        fun setChartClick(chartClickListener: ChartClickListener) {
            Log.e("NAction", "In Live Chart setChartClick Function")
            // The slot depends only on call order: the first call fills NSE Cash, the second NSE
            // Fut and the third MCX, and a fourth call wraps round and overwrites NSE Cash.
            when (chartClickListenerCount) {
                0 -> {
                    clickChartNSECash = chartClickListener
                    chartClickListenerCount = 1
                }
                1 -> {
                    clickChartNSEFut = chartClickListener
                    chartClickListenerCount = 2
                }
                2 -> {
                    clickChartMCX = chartClickListener
                    chartClickListenerCount = 0
                }
            }
        }

        // For moving user to the requested segment's chart
        fun moveToRequiredSegmentChartFragment(segment: String?, symbol: String?) {

            Log.e("NAction", "In Live Chart Function")

            // A null or unknown segment matches no branch and is only logged; for example, "NSE
            // Fut Signals" selects page 1 and the NSE Fut listener.
            when (segment) {

                segmentArrayForLiveChart[0], segmentArrayForSignalScanner[0] -> {
                    // Both non-null assertions throw if the view has been destroyed or that slot
                    // has not been registered yet.
                    viewPager!!.currentItem = 0
                    clickChartNSECash!!.onClickChartFromSignalScanner(segment, symbol)
                    Log.e("NAction", "In LiveChart Function current Item: 0 & segment:$segment")
                }
                segmentArrayForLiveChart[1], segmentArrayForSignalScanner[1] -> {
                    viewPager!!.currentItem = 1
                    clickChartNSEFut!!.onClickChartFromSignalScanner(segment, symbol)
                    Log.e("NAction", "In LiveChart Function current Item: 1 & segment:$segment")
                }
                segmentArrayForLiveChart[2], segmentArrayForSignalScanner[2] -> {
                    viewPager!!.currentItem = 2
                    clickChartMCX!!.onClickChartFromSignalScanner(segment, symbol)
                    Log.e("NAction", "In LiveChart Function current Item: 2 & segment:$segment")
                }
                else -> Log.e("NAction", "In Live Chart Function else & segment:$segment")

            }
        }

    }

    private lateinit var smartTabLayout: SmartTabLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Stored in the companion; onViewCreated reads it to build the pager items, and
        // onDestroyView clears it.
        activityContext = activity
        myContext = activity

        Log.e("NAction", "InLive ChartFragment")

        return inflater.inflate(R.layout.fragment_live_chart, null, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)

        /** SetUp View Pager */

        // NSE Cash
        val bundleNSECash = Bundle()
        // All three tabs get the same three keys with different values, which is how one child
        // class serves every segment.
        bundleNSECash.putString("param_live_signals_table_name_bundle_key", "NSE_Cash_Chart")
        bundleNSECash.putString("param_live_signals_table_name_symbol_name", "pref_table_nse_cash_chart_symbol_name")
        bundleNSECash.putString("param_live_signals_table_name_image_url", "pref_table_nse_cash_chart_image_url")

        // NSE Future
        val bundleNSEFut = Bundle()
        bundleNSEFut.putString("param_live_signals_table_name_bundle_key", "NSE_Future_Chart")
        bundleNSEFut.putString("param_live_signals_table_name_symbol_name", "pref_table_nse_future_chart_symbol_name")
        bundleNSEFut.putString("param_live_signals_table_name_image_url", "pref_table_nse_future_chart_image_url")

        // MCX
        val bundleMCX = Bundle()
        bundleMCX.putString("param_live_signals_table_name_bundle_key", "MCX_Chart")
        bundleMCX.putString("param_live_signals_table_name_symbol_name", "pref_table_mcx_chart_symbol_name")
        bundleMCX.putString("param_live_signals_table_name_image_url", "pref_table_mcx_chart_image_url")

        // The tab order here must match indices 0 to 2 in moveToRequiredSegmentChartFragment;
        // childFragmentManager nests the pages inside this fragment.
        val adapter = FragmentStatePagerItemAdapter(
                childFragmentManager, FragmentPagerItems.with(activityContext)

                // NSE Cash
                .add(R.string.live_chart_nse_cash, LiveChartListChildFragment::class.java, bundleNSECash)

                // NSE Future
                .add(R.string.live_chart_nse_future, LiveChartListChildFragment::class.java, bundleNSEFut)

                // MCX
                .add(R.string.live_chart_mcx, LiveChartListChildFragment::class.java, bundleMCX)

                .create())
        viewPager!!.adapter = adapter
        // With three pages, a limit of 2 keeps all of them instantiated whichever tab is selected.
        viewPager!!.offscreenPageLimit = 2
        // Bound after the adapter is set, since the tab strip builds its tabs from the pager's
        // adapter.
        smartTabLayout.setViewPager(viewPager)

    }

    private fun initViews(view: View) {
        /*  Smart Tab Layout   */
        smartTabLayout = view.findViewById(R.id.fragment_live_chart_smart_tab_layout)

        /*  View Pager  */
        viewPager = view.findViewById<ExtendedViewPager>(R.id.fragment_live_chart_view_pager)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Resetting the counter lets the children of a recreated view register from the NSE Cash
        // slot again; the activity, pager and children of this view are let go.
        chartClickListenerCount = 0
        activityContext = null
        myContext = null
        // After this, a call to moveToRequiredSegmentChartFragment throws on the pager until a new
        // view is created.
        viewPager = null
        clickChartNSECash = null
        clickChartNSEFut = null
        clickChartMCX = null
    }
}
