/*
 * Lists triggered alerts read from the database and routes taps on them. onViewCreated finds the
 * RecyclerView, opens a DatabaseHelper, loads the alerts, creates the adapter with this fragment
 * as click listener, then attaches everything in setRecyclerViewAdapterView. The adapter, helper
 * and alert list sit in the companion object, so updateTriggeredAlerts can reload them from
 * outside while a view exists; onDestroyView clears the first two. A tap either toggles a row's
 * collapsed state or opens a chart screen picked by the alert's segment.
 */
package com.garvirix.prosignals.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvirix.prosignals.DatabaseHelper
import com.garvirix.prosignals.Interface.ItemClickListenerTriggeredRecentAlert
import com.garvirix.prosignals.R
import com.garvirix.prosignals.activity.EODChartActivity
import com.garvirix.prosignals.activity.MainActivity
import com.garvirix.prosignals.adapter.TriggeredRecentAlertsAdapter
import com.garvirix.prosignals.model.TriggeredAlertModel
import com.garvirix.prosignals.utils.Utility

class TriggeredRecentAlertFragment : Fragment(), ItemClickListenerTriggeredRecentAlert {

    private var activityContext: Activity? = null
    private var myContext: Context? = null

    private lateinit var recyclerView: RecyclerView
    private var linearLayoutManager: LinearLayoutManager?= null

    /**
     * Only entries 1, 3 and 4 are read, by exact string match against an alert's segment in the
     * click handler.
     */
    private val segmentArray = arrayOf("All Signals", "MCX EOD Signals", "MCX Signals", "NSE Cash EOD Signals", "NSE Fut EOD Signals", "NSE Fut Signals", "NSE Signals")

    companion object {
        private var adapterTriggeredAlert: TriggeredRecentAlertsAdapter? = null
        private var dbHelper: DatabaseHelper?= null
        // Click positions index into this list, so it must be the same list last given to the
        // adapter.
        private var arrayListTriggeredAlert: ArrayList<TriggeredAlertModel> = ArrayList()

        // Does nothing while no view is created; otherwise reloads the whole list and hands
        // it to the adapter, keeping click positions aligned.
        fun updateTriggeredAlerts() {
            if (dbHelper != null){
                // Replaces the list reference rather than mutating it, then passes the new one on.
                arrayListTriggeredAlert = dbHelper!!.getTriggeredAlerts()
                adapterTriggeredAlert?.updateArrayList(arrayListTriggeredAlert)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activityContext = activity
        myContext = activity
        // With a null root the attachToRoot flag has no effect and the inflated layout itself is
        // returned.
        return inflater.inflate(R.layout.fragment_recent_alerts_triggered, null, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come first: setRecyclerViewAdapterView reads the lateinit recyclerView and would
        // throw if it were unset.
        initViews(view)

        dbHelper = DatabaseHelper(activityContext)
        arrayListTriggeredAlert = dbHelper!!.getTriggeredAlerts()

        // Created before setRecyclerViewAdapterView, which dereferences it with !!.
        adapterTriggeredAlert = TriggeredRecentAlertsAdapter(activityContext)
        adapterTriggeredAlert!!.setClickListener(this)
        setRecyclerViewAdapterView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter holds this view's activity: updateTriggeredAlerts does nothing until a new view.
        adapterTriggeredAlert = null
        dbHelper = null
    }

    fun initViews(view: View) {
        recyclerView = view.findViewById<RecyclerView>(R.id.frag_recent_alerts_triggered_recycler_view)
    }

    private fun setRecyclerViewAdapterView() {
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // Throws if the drawable resource resolves to null.
        val divider: Drawable = ResourcesCompat.getDrawable(resources, R.drawable.divider_list_view, null)!!
        dividerItemDecoration.setDrawable(divider)
        recyclerView.addItemDecoration(dividerItemDecoration)

        // activityContext was set in onCreateView, which runs before onViewCreated.
        linearLayoutManager = LinearLayoutManager(activityContext!!)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapterTriggeredAlert!!

        adapterTriggeredAlert!!.updateArrayList(arrayListTriggeredAlert)
    }

    override fun onClickTriggeredRecentAlert(view: View, position: Int, viewItem: Int) {
        // viewItem 0 toggles the row at position; any other value opens a chart for that alert.
        if (viewItem == 0){
            adapterTriggeredAlert!!.refreshAdapterCollapseChild(position)
        } else{
            // EOD segments open the EOD chart screen, the rest the live chart
            if (arrayListTriggeredAlert[position].segment!! == segmentArray[1] ||
                arrayListTriggeredAlert[position].segment!! == segmentArray[3] ||
                arrayListTriggeredAlert[position].segment!! == segmentArray[4]) {
                // Flags in Utility mark the EOD chart activity as the open chart screen before it
                // launches.
                Utility.isLiveChartFragmentCreated = false
                Utility.isEODChartActivityIsOpen = true
                Utility.isMarketScannerLiveChartActivityOpen = false

                val intent = Intent(activityContext!!, EODChartActivity::class.java)
                intent.putExtra("eod_segment_key", arrayListTriggeredAlert[position].segment!!.toString())
                intent.putExtra("eod_symbol_key", arrayListTriggeredAlert[position].symbol!!.toString())
                // Sets the flag keyed as a chart click from the signal scanner.
                intent.putExtra("eod_is_chart_clicked_from_signal_scanner_key", true)
                startActivity(intent)
            } else{
                // Every segment outside the three EOD names goes to MainActivity with its segment
                // and symbol.
                MainActivity.moveToLiveChartFragment(arrayListTriggeredAlert[position].segment!!.toString(), arrayListTriggeredAlert[position].symbol!!.toString())
            }
        }
    }
}
