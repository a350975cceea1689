/*
 * Shows a list of trading signals fetched from the server, lets the user narrow it by market
 * segment and by symbol text, and opens a chart when a row is tapped. getSignalsScanner posts a
 * runnable on the handler that sends the request; each successful response replaces
 * arrayListSignalsScannerResult, rebuilds arrayListSignalsScannerFinal for the chosen segment,
 * hands it to the adapter and reposts the same runnable, so polling goes on until the handler's
 * callbacks are removed. Reset, Refresh, onResume and networkAvailable stop the pending poll and
 * any executed call before fetching again, while search, onPause and networkUnavailable only stop
 * them. The two lists and selectedSpinnerSegment are the shared state that filtering and row
 * clicks work on.
 */
package com.garvirix.prosignals.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.garvirix.android.Interface.ItemClickListenerSignalsScanner
import com.garvirix.android.adapter.SignalsScannerAdapter
import com.garvirix.prosignals.R
import com.garvirix.prosignals.activity.EODChartActivity
import com.garvirix.prosignals.activity.MainActivity
import com.garvirix.prosignals.receiver.NetworkStateReceiver
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.SignalsScannerResponse
import com.garvirix.prosignals.retrofit.model.SignalsScannerResult
import com.garvirix.prosignals.utils.PreferenceUtils
import com.garvirix.prosignals.utils.Utility
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class SignalsScannerFragment : Fragment(), ItemClickListenerSignalsScanner, View.OnClickListener,
    NetworkStateReceiver.NetworkStateReceiverListener {

    private lateinit var myContext: Context
    private lateinit var spinner: Spinner
    private var token: String? = null
    /**
     * Labels shown in the spinner; each index lines up with the same index of segmentArray.
     */
    private val spinnerArray = arrayOf(
        "All Signals", "NSE Cash", "NSE Fut", "MCX",
        "NSE Cash EOD", "NSE Fut EOD", "MCX EOD"
    )
    /**
     * Segment values compared against each result's segment; spinner position 2 ("NSE Fut")
     * selects "NSE Fut Signals", and indices 4 to 6 are the EOD segments that
     * onClickSignalsScanner routes to EODChartActivity.
     */
    val segmentArray = arrayOf(
        "All Signals", "NSE Signals", "NSE Fut Signals", "MCX Signals",
        "NSE Cash EOD Signals", "NSE Fut EOD Signals", "MCX EOD Signals"
    )

    lateinit var recyclerView: RecyclerView
    private lateinit var relativeLayoutNoInternet: RelativeLayout
    private lateinit var relativeLayoutRecyclerView: RelativeLayout
    lateinit var relativeLayoutNoItem: RelativeLayout
    lateinit var adapterSignalsScanner: SignalsScannerAdapter
    private lateinit var preferenceUtils: PreferenceUtils
    private lateinit var etSymbolName: EditText
    private lateinit var ivReset: ImageView
    private lateinit var ivSearch: ImageView
    private lateinit var networkStateReceiver: NetworkStateReceiver
    /**
     * The most recent request, kept so later handlers can cancel it; it is cancelled only once
     * executed, that is, after enqueue.
     */
    private var reqCall: Call<SignalsScannerResponse>? = null
    lateinit var tvErrorMsgNoItem: TextView
    lateinit var tvRefresh: TextView
    private var mAlertDialog: MaterialAlertDialog? = null
    private lateinit var activityContext: Activity


    lateinit var progressBar: ProgressBar
    /**
     * Every result from the last successful response; the filters copy from it and never modify
     * it.
     */
    var arrayListSignalsScannerResult = ArrayList<SignalsScannerResult>()
    /**
     * The list actually shown: the adapter receives it and onClickSignalsScanner indexes it by row
     * position, so it must stay in step with what the adapter displays.
     */
    var arrayListSignalsScannerFinal = ArrayList<SignalsScannerResult>()
    /**
     * Holds a segmentArray value once the spinner reports a selection; the start value is not "All
     * Signals", so a response arriving before any selection is filtered by segment equality rather
     * than copied whole.
     */
    var selectedSpinnerSegment = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activityContext = activity as Activity
        myContext = this.activity as Context
        // With a null root the attachToRoot flag has no effect and the inflated layout root
        // becomes the fragment's view.
        return inflater.inflate(R.layout.fragment_signals_scanner, null, true)
    }

    /**
     * Views are bound first because every later step uses the lateinit view fields, and the
     * adapter is created before setRecyclerViewAdapterView attaches it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        preferenceUtils = PreferenceUtils.getInstance(activityContext)
        adapterSignalsScanner = SignalsScannerAdapter(activityContext)
        adapterSignalsScanner.setClickListener(this)

        // Only toggles the banner here; getSignalsScanner repeats the same check and skips the
        // request when offline.
        if (!Utility.isInternetAvailable(activityContext)) {
            relativeLayoutNoInternet.visibility = View.VISIBLE
        } else {
            relativeLayoutNoInternet.visibility = View.GONE
        }

        token = preferenceUtils.token
        setSpinnerAdapter()
        setRecyclerViewAdapterView()

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Maps the spinner position to its segment value and refilters the data already
                // loaded, without sending a new request.
                selectedSpinnerSegment = segmentArray[position]
                filterSignals()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        
        // Starts on the no-item panel until the first response decides what to show.
        recyclerView.visibility = View.GONE
        relativeLayoutNoItem.visibility = View.VISIBLE
        getSignalsScanner()
        ivSearch.setOnClickListener(this)
        ivReset.setOnClickListener(this)
        tvRefresh.setOnClickListener(this)
        networkStateReceiver = NetworkStateReceiver()
        networkStateReceiver.addListener(this)
        // This receiver is unregistered in onDestroyView, and the two calls must stay paired.
        activityContext.registerReceiver(
            networkStateReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    /**
     * The three controls share this handler; Reset and Refresh run the same steps, clearing the
     * spinner and symbol field and starting a new fetch.
     */
    override fun onClick(v: View?) {
        if (v == ivReset) {
            recyclerView.visibility = View.GONE
            relativeLayoutNoItem.visibility = View.VISIBLE
            tvErrorMsgNoItem.text = "Please wait\nFetching Signals"
            tvRefresh.visibility = View.GONE
            handler.removeCallbacksAndMessages(null)
            // Stops the queued poll and the executed request so they do not run alongside the new
            // fetch.
            reqCall?.let { if (it.isExecuted) it.cancel() }
            spinner.setSelection(0)
            etSymbolName.setText("")
            getSignalsScanner()
        } else if (v == tvRefresh) {
            tvRefresh.visibility = View.GONE
            recyclerView.visibility = View.GONE
            relativeLayoutNoItem.visibility = View.VISIBLE
            tvErrorMsgNoItem.text = "Please wait\nFetching Signals"
            handler.removeCallbacksAndMessages(null)
            reqCall?.let { if (it.isExecuted) it.cancel() }
            spinner.setSelection(0)
            etSymbolName.setText("")
            getSignalsScanner()
        } else if (v == ivSearch) {
            // Search halts polling, so the narrowed list is not replaced by the next response;
            // polling resumes only after Reset, Refresh, onResume or networkAvailable.
            handler.removeCallbacksAndMessages(null)
            reqCall?.let { if (it.isExecuted) it.cancel() }
            // An empty field shows a toast and leaves the list unchanged.
            if (etSymbolName.text.toString() == "") {
                Toast.makeText(activityContext, "Enter symbol", Toast.LENGTH_LONG).show()
            } else {
                // Filters arrayListSignalsScannerFinal in place through a copy, so each search
                // narrows the previous result; only a segment change, Reset or Refresh rebuilds it
                // from the full list.
                val temp: ArrayList<SignalsScannerResult> = ArrayList()
                temp.addAll(arrayListSignalsScannerFinal)
                arrayListSignalsScannerFinal.clear()

                for (i in temp.indices) {
                    // Substring match of the upper-cased input against the symbol as stored:
                    // typing "bc" matches a symbol "ABCD", but a symbol stored in lower case would
                    // never match.
                    if (temp[i].symbol.toString()
                            .contains(etSymbolName.text.toString().toUpperCase())
                    ) {
                        arrayListSignalsScannerFinal.add(temp[i])
                    }
                }
                // No match hides the list and offers Refresh, which reloads everything.
                if (arrayListSignalsScannerFinal.size < 1) {
                    relativeLayoutNoItem.visibility = View.VISIBLE
                    tvErrorMsgNoItem.text = "No such signals\ntry another or Refresh"
                    tvRefresh.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    relativeLayoutNoItem.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    adapterSignalsScanner.updateArrayList(arrayListSignalsScannerFinal)
                }
            }
        }
    }

    /**
     * Rebuilds the displayed list from the full results for the chosen segment; "All Signals"
     * copies every result, any other value keeps only exact segment matches. Unlike the response
     * path, it leaves the no-item text and Refresh button as they were.
     */
    fun filterSignals() {
        if (selectedSpinnerSegment == segmentArray[0]) {
            arrayListSignalsScannerFinal.clear()
            for (i in arrayListSignalsScannerResult.indices) {
                arrayListSignalsScannerFinal.add(arrayListSignalsScannerResult[i])
            }
        } else {
            arrayListSignalsScannerFinal.clear()
            for (i in arrayListSignalsScannerResult.indices) {
                if (selectedSpinnerSegment == arrayListSignalsScannerResult[i].segment.toString()) {
                    arrayListSignalsScannerFinal.add(arrayListSignalsScannerResult[i])
                }
            }
        }

        if (arrayListSignalsScannerFinal.size < 1) {
            recyclerView.visibility = View.GONE
            relativeLayoutNoItem.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            relativeLayoutNoItem.visibility = View.GONE
        }
        adapterSignalsScanner.updateArrayList(arrayListSignalsScannerFinal)
    }

    /**
     * Created with the no-argument constructor, it posts to the looper of the thread that builds
     * the fragment; all polling goes through it, so removeCallbacksAndMessages(null) stops every
     * pending fetch.
     */
    val handler = Handler()
    /**
     * Assigned on each getSignalsScanner call and reposted by its own onResponse, which is how
     * polling repeats.
     */
    lateinit var runnable: Runnable
    /**
     * When offline it shows the banner and sends nothing, leaving the progress bar visible;
     * otherwise it posts the request runnable with no delay.
     */
    private fun getSignalsScanner() {
        progressBar.visibility = View.VISIBLE
        if (!Utility.isInternetAvailable(activityContext)) {
            relativeLayoutNoInternet.visibility = View.VISIBLE
        } else {
            relativeLayoutNoInternet.visibility = View.GONE
            runnable = Runnable {
                val apiService =
                    ApiClient.getClient()?.create(ApiInterface::class.java)

                // token must be non-null here, since !! throws otherwise; if the client or service
                // is null, reqCall becomes null and nothing is sent.
                reqCall = apiService?.getSignalsScanner("Bearer ${token!!}")
                reqCall?.enqueue(object : Callback<SignalsScannerResponse> {
                    override fun onResponse(
                        call: Call<SignalsScannerResponse>,
                        response: Response<SignalsScannerResponse>
                    ) {

                        progressBar.visibility = View.GONE
                        // A response without a body goes to onFailure.
                        val responseSignalsScanner = response.body() ?: return onFailure(call, HttpException(response))
                        // An error flag of true or null both fall to the else branch, which shows
                        // the no-item panel without changing its text.
                        if (responseSignalsScanner.error == false) {

                            arrayListSignalsScannerResult.clear()
                            // The cast expects data to be an ArrayList; the new list replaces the
                            // old object, so the clear above only empties the list being
                            // discarded.
                            arrayListSignalsScannerResult =
                                responseSignalsScanner.data as ArrayList<SignalsScannerResult>

                            // Same segment filter as filterSignals, plus the empty-result text and
                            // Refresh button below.
                            if (selectedSpinnerSegment == segmentArray[0]) {
                                arrayListSignalsScannerFinal.clear()
                                Log.e("NSize", "In All Signal ")
                                for (i in arrayListSignalsScannerResult.indices) {
                                    arrayListSignalsScannerFinal.add(arrayListSignalsScannerResult[i])
                                }
                            } else {
                                Log.e("NSize", "In Else part")
                                Log.e("NSize", "Selected segment : " + selectedSpinnerSegment)

                                arrayListSignalsScannerFinal.clear()
                                for (i in arrayListSignalsScannerResult.indices) {
                                    if (selectedSpinnerSegment == arrayListSignalsScannerResult[i].segment.toString()) {
                                        arrayListSignalsScannerFinal.add(arrayListSignalsScannerResult[i])
                                    }
                                }
                            }

                            if (arrayListSignalsScannerFinal.size < 1) {
                                recyclerView.visibility = View.GONE
                                relativeLayoutNoItem.visibility = View.VISIBLE
                                tvErrorMsgNoItem.text = "No Signals found\nSearch other signal or Refresh"
                                tvRefresh.visibility = View.VISIBLE
                            } else {
                                relativeLayoutNoItem.visibility = View.GONE
                                recyclerView.visibility = View.VISIBLE

                            }
                            adapterSignalsScanner.updateArrayList(arrayListSignalsScannerFinal)
                        } else {
                            // Polling continues after a server-reported error too, since the
                            // repost below runs after both branches.
                            relativeLayoutNoItem.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                        }
                        // Poll the signals again after 150 seconds
                        handler.postDelayed(runnable, 150000)
                    }

                    // Failures do not repost the runnable, so polling stops until Refresh, Reset,
                    // onResume or networkAvailable starts it again.
                    override fun onFailure(call: Call<SignalsScannerResponse>, throwable: Throwable) {
                        progressBar.visibility = View.GONE
                        recyclerView.visibility = View.GONE
                        relativeLayoutNoItem.visibility = View.VISIBLE
                        tvErrorMsgNoItem.text = "Error Found\nWhile fetching signal"
                        tvRefresh.visibility = View.VISIBLE

                    }
                })

            }
            // A zero delay runs the request on the handler's next turn rather than inside this
            // call.
            handler.postDelayed(runnable, 0)
        }
    }

    /**
     * Display labels come from spinnerArray; positions in it are what the selection listener maps
     * into segmentArray.
     */
    private fun setSpinnerAdapter() {
        val spinnerAdapter = ArrayAdapter(
            activityContext,
            R.layout.spinner_item_signals_scanner, spinnerArray
        )
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_drop_down_layout_pivot_technical)
        spinner.adapter = spinnerAdapter
    }

    private fun setRecyclerViewAdapterView() {
        val mDividerItemDecoration = DividerItemDecoration(
            activityContext,
            DividerItemDecoration.VERTICAL
        )
        // The !! throws if the divider drawable cannot be loaded.
        mDividerItemDecoration.setDrawable(
            ResourcesCompat.getDrawable(
                activityContext.resources,
                R.drawable.divider_list_view,
                null
            )!!
        )
        recyclerView.addItemDecoration(mDividerItemDecoration)
        val layoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(activityContext)

        recyclerView.layoutManager = layoutManager
        recyclerView.clearOnScrollListeners()
        recyclerView.adapter = adapterSignalsScanner

    }

    /**
     * Must run before any other method touches the view fields, since they are lateinit and throw
     * until assigned here.
     */
    fun initViews(view: View) {
        tvErrorMsgNoItem =
            view.findViewById(R.id.frag_signals_scanner_tv_error_msg_no_item)
        tvRefresh = view.findViewById(R.id.frag_signals_scanner_tv_refresh_btn)
        spinner = view.findViewById(R.id.frag_signals_scanner_controls_spinner)
        progressBar = view.findViewById(R.id.frag_signals_scanner_progress_bar)
        ivReset = view.findViewById(R.id.frag_signals_scanner_controls_iv_reset)
        ivSearch = view.findViewById(R.id.frag_signals_scanner_controls_iv_search)
        etSymbolName =
            view.findViewById(R.id.frag_signals_scanner_controls_et_symbol_name)
        recyclerView = view.findViewById(R.id.frag_signals_scanner_recycler_view)
        relativeLayoutNoInternet =
            view.findViewById(R.id.frag_signals_scanner_rly_no_internet)
        relativeLayoutRecyclerView =
            view.findViewById(R.id.frag_signals_scanner_recycler_view_rly)
        relativeLayoutNoItem = view
            .findViewById(R.id.frag_signals_scanner_recycler_view_rly_no_item)
    }

    /**
     * viewItem 0 toggles the row's expanded state; any other value opens a chart for the row at
     * position in arrayListSignalsScannerFinal, using the EOD chart activity for the three EOD
     * segments and the live chart fragment otherwise. The first comparison's !! throws for a row
     * with a null segment.
     */
    override fun onClickSignalsScanner(view: View?, position: Int, viewItem: Int) {
        if (viewItem == 0) {
            adapterSignalsScanner.refreshAdapterCollapseChild(position)
        } else if (arrayListSignalsScannerFinal[position].segment!! == segmentArray[4]
            || arrayListSignalsScannerFinal[position].segment == segmentArray[5]
            || arrayListSignalsScannerFinal[position].segment == segmentArray[6]
        ) {
            // These shared flags record which chart screen is open before EODChartActivity starts.
            Utility.isLiveChartFragmentCreated = false
            Utility.isEODChartActivityIsOpen = true
            Utility.isMarketScannerLiveChartActivityOpen = false
            val intent = Intent(activityContext, EODChartActivity::class.java)
            intent.putExtra(
                "eod_segment_key",
                arrayListSignalsScannerFinal[position].segment.toString()
            )
            intent.putExtra(
                "eod_symbol_key",
                arrayListSignalsScannerFinal[position].symbol!!.toString()
            )
            intent.putExtra("eod_is_chart_clicked_from_signal_scanner_key", true)
            startActivity(intent)
        } else {
            // Non-EOD segments switch to the live chart inside MainActivity instead of starting a
            // new activity.
            MainActivity.moveToLiveChartFragment(
                arrayListSignalsScannerFinal[position].segment.toString(),
                arrayListSignalsScannerFinal[position].symbol!!.toString()
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping pending polls keeps the runnable from firing after the view is destroyed.
        handler.removeCallbacksAndMessages(null)
        // Detaches this listener before unregistering so the receiver no longer calls back into a
        // fragment whose views are gone.
        networkStateReceiver.removeListener(this)
        activityContext.unregisterReceiver(networkStateReceiver)
    }

    /**
     * Each return to the foreground shows the waiting text and restarts polling from a fresh
     * request.
     */
    override fun onResume() {
        super.onResume()
        recyclerView.visibility = View.GONE
        relativeLayoutNoItem.visibility = View.VISIBLE
        tvErrorMsgNoItem.text = "Please wait\nFetching Signals"
        tvRefresh.visibility = View.GONE
        handler.removeCallbacksAndMessages(null)
        reqCall?.let { if (it.isExecuted) it.cancel() }
        getSignalsScanner()
    }

    /**
     * Stops polling and the executed request while the fragment is not in the foreground; onResume
     * restarts both.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
        reqCall?.let { if (it.isExecuted) it.cancel() }
    }

    /**
     * Called by the receiver when connectivity returns; it restarts the fetch and then hides the
     * offline banner.
     */
    override fun networkAvailable() {
        recyclerView.visibility = View.GONE
        relativeLayoutNoItem.visibility = View.VISIBLE
        tvErrorMsgNoItem.text = "Please wait\nFetching Signals"
        tvRefresh.visibility = View.GONE
        handler.removeCallbacksAndMessages(null)
        reqCall?.let { if (it.isExecuted) it.cancel() }
        getSignalsScanner()
        relativeLayoutNoInternet.visibility = View.GONE
    }

    /**
     * Stops polling and the executed request and shows the offline banner; the list keeps its last
     * contents.
     */
    override fun networkUnavailable() {
        handler.removeCallbacksAndMessages(null)
        reqCall?.let { if (it.isExecuted) it.cancel() }
        relativeLayoutNoInternet.visibility = View.VISIBLE
    }
}
