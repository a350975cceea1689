/*
 * Shows the symbols that match a chosen market scanner, segment and time frame, and opens a chart
 * when one is tapped. On the first launch it downloads the scanner list, stores it through
 * DatabaseHelper and saves the first entry as the default scanner. On later launches it reads that
 * list back from the database. The chosen scanner id and name, the segment index and the
 * time-frame index are kept in PreferenceUtils and restored when the view is built. Spinner
 * changes, the scanner dialog, reset and refresh all call getMarketScannerData, whose answer fills
 * the adapter or the no-item panel; a connectivity receiver only toggles the no-internet panel.
 */
package com.garvirix.prosignals.fragments

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.garvirix.prosignals.DatabaseHelper
import com.garvirix.prosignals.Interface.ItemClickListenerMarketScannerIndicators
import com.garvirix.prosignals.R
import com.garvirix.prosignals.activity.MarketScannerLiveChartActivity
import com.garvirix.prosignals.adapter.MarketScannerIndicatorsAdapter
import com.garvirix.prosignals.model.MarketScannerListModel
import com.garvirix.prosignals.receiver.NetworkStateReceiver
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.MarketScannerIndicatorsResponse
import com.garvirix.prosignals.retrofit.model.MarketScannerIndicatorsResult
import com.garvirix.prosignals.retrofit.model.MarketScannerResponse
import com.garvirix.prosignals.utils.PreferenceUtils
import com.garvirix.prosignals.utils.Utility

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Acts as its own listener for network changes, result-row taps and clicks on the header controls,
 * so each callback below must tell its sources apart by the arguments it receives.
 */
class MarketScannerFragment : Fragment(), NetworkStateReceiver.NetworkStateReceiverListener,
    ItemClickListenerMarketScannerIndicators, View.OnClickListener {

    /**
     * Set in onCreateView from the host activity. Every later method uses it for views,
     * preferences, the database and the receiver, so nothing may run before onCreateView.
     */
    private lateinit var myContext: Context
    private lateinit var progressBar: ProgressBar
    private lateinit var adapterMarketScannerIndicators: MarketScannerIndicatorsAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var relativeLayoutNoInternet: RelativeLayout
    private lateinit var relativeLayoutNoItem: RelativeLayout
    private lateinit var dialogMarketScannerList: Dialog
    /**
     * Scanner names shown by the picker dialog, filled in the same order as
     * arrayListMarketScannerList. A tapped dialog row's position is used to index that list, so
     * the two must be rebuilt together.
     */
    private var indicatorsArray: Array<String?> = arrayOf()

    /* dialog view init */
    private lateinit var listViewMarketScanner: ListView

    private lateinit var tvErrorMsgNoItem: TextView
    private lateinit var tvRefresh: TextView
    private lateinit var tvIndicatorsName: TextView

    private lateinit var spinnerSegment: Spinner
    private lateinit var spinnerTimeFrame: Spinner
    private lateinit var llyTimeFrame: LinearLayout
    private lateinit var llyEODTimeFrame: LinearLayout

    /* image view */
    private lateinit var ivReset: ImageView
    private lateinit var ivFilter: ImageView
    private lateinit var preferenceUtils: PreferenceUtils
    private lateinit var networkStateReceiver: NetworkStateReceiver
    private lateinit var dbHelper: DatabaseHelper
    /**
     * Gates the fetch in both spinner listeners. It is set on any response that has a body, even
     * one flagged as an error, but not after a transport failure or an empty body.
     */
    private var isFirstTimeAPICalled = false
    private var reqCall: Call<MarketScannerIndicatorsResponse>? = null
    private var mAlertDialog: MaterialAlertDialog? = null

    /**
     * Read once in onViewCreated and sent as a Bearer header by both requests. Both requests
     * unwrap it with !!, so a missing token throws when the request is built.
     */
    private var token: String? = null
    private var indicatorName: String? = ""
    /**
     * The scanner id sent with every scanner request. The dialog, the first-launch default and the
     * saved preference all change it, and the header text follows it each time.
     */
    private var indicatorID: String? = ""
    /**
     * Its starting value is replaced in onViewCreated from the saved segment index before the
     * first request is made.
     */
    private var selectedSpinnerSegment = "nse_cash"
    /**
     * Replaced in onViewCreated from the saved time-frame index. The segment listener sets it to
     * an empty string for the EOD segments, so EOD requests carry no time frame.
     */
    private var selectedSpinnerTimeFrame = "5 Min"
    private var arrayListMarketScannerIndicatorsResults: ArrayList<MarketScannerIndicatorsResult> =
        ArrayList()
    private var arrayListMarketScannerList: ArrayList<MarketScannerListModel> = ArrayList()
    /**
     * Labels for the segment spinner. They match segmentArray by index: positions 0 to 2 are
     * intraday and positions 3 to 5 are their EOD forms.
     */
    private var spinnerArray =
        arrayOf("NSE Cash", "NSE Fut", "MCX", "NSE Cash EOD", "NSE Fut EOD", "MCX EOD")
    /**
     * Request values for each segment label above, picked by spinner position. For example,
     * position 4, "NSE Fut EOD", sends "nse_futures_eod".
     */
    private var segmentArray = arrayOf(
        "nse_cash",
        "nse_futures",
        "mcx",
        "nse_cash_eod",
        "nse_futures_eod",
        "mcx_eod"
    )
    /**
     * Used both as the time-frame spinner labels and as the value sent to the server, so a label
     * edited here changes the request as well.
     */
    private var timeFrameArray = arrayOf("5 Minutes", "15 Minutes", "1 Hour")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must be set here rather than in onViewCreated, which reads it on its first use.
        myContext = activity as Context
        // With a null parent the third argument has no effect, and the inflated layout root itself
        // is returned.
        return inflater.inflate(R.layout.fragment_market_scanner_indicators, null, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run first, because every lateinit view used below is bound here.
        initViews(view)
        dbHelper = DatabaseHelper(myContext)
        preferenceUtils = PreferenceUtils.getInstance(myContext)
        token = preferenceUtils.token

        // The flag is cleared only after a successful list response, so a failed first download is
        // tried again the next time the view is created.
        if (preferenceUtils.isMarketScannerFirstLaunch!!) {
            /* Market Scanner list Api */
            getMarketScannerIndicatorsList()
        } else {
            arrayListMarketScannerList = dbHelper.getMarketScannerList()
            // Sized to the stored list so that each dialog row lines up with its scanner entry. A
            // stored entry with a null name throws on the !! below.
            indicatorsArray = arrayOfNulls(arrayListMarketScannerList.size)
            for (i in 0 until arrayListMarketScannerList.size) {
                indicatorsArray[i] = arrayListMarketScannerList[i].name!!
            }
        }
        // On a first launch the list request is still in flight here. These read whatever was
        // stored before, until the list's answer sets, shows and fetches the default.
        indicatorName = preferenceUtils.marketScannerSavedIndicatorsName
        indicatorID = preferenceUtils.marketScannerSavedIndicatorsID
        tvIndicatorsName.text = indicatorName


        // Sets the initial state of the no-internet banner. Afterwards the receiver callbacks and
        // onResume keep it up to date.
        if (!Utility.isInternetAvailable(myContext)) {
            relativeLayoutNoInternet.visibility = View.VISIBLE
        } else relativeLayoutNoInternet.visibility = View.GONE

        // Created before setRecyclerViewAdapterView, which attaches it to the list. The fragment
        // receives the row taps.
        adapterMarketScannerIndicators = MarketScannerIndicatorsAdapter(myContext)
        adapterMarketScannerIndicators.setClickListener(this)

        setRecyclerViewAdapterView()
        setSpinnerSegmentAdapter()
        setSpinnerTimeFrameAdapter()

        // Reads the saved indexes straight into the request values, so the first fetch at the end
        // of this method uses the last saved selection even before the spinners report anything.
        selectedSpinnerSegment = segmentArray[preferenceUtils.marketScannerIndicatorsSpinnerSavedItem]
        selectedSpinnerTimeFrame =
            timeFrameArray[preferenceUtils.marketScannerIndicatorsSpinnerTimeFrameSavedItem]

        // Keeps the segment choice, the visible time-frame row and the saved index in step. For
        // example, position 3 hides the time-frame spinner, clears the time frame and sends
        // "nse_cash_eod".
        spinnerSegment.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                // Intraday segments take back the saved time-frame index, because an earlier EOD
                // choice may have blanked the time frame.
                if (position == 0 || position == 1 || position == 2) {
                    llyTimeFrame.visibility = View.VISIBLE
                    llyEODTimeFrame.visibility = View.GONE
                    selectedSpinnerTimeFrame =
                        timeFrameArray[preferenceUtils.marketScannerIndicatorsSpinnerTimeFrameSavedItem]
                } else {
                    selectedSpinnerTimeFrame = ""
                    llyTimeFrame.visibility = View.GONE
                    llyEODTimeFrame.visibility = View.VISIBLE
                }

                selectedSpinnerSegment = segmentArray[position]
                // The index is saved for any selection, including the restore made by setSelection
                // below, so the next view starts on the same segment.
                preferenceUtils.setMarketScannerIndicatorsSpinnerSavedItem(position)

                // Stays false until the first scanner response arrives. Selections made before
                // then, including the setSelection restore, only update state; the fetch at the
                // end of onViewCreated does the initial load.
                if (isFirstTimeAPICalled) {
                    recyclerView.visibility = View.GONE
                    relativeLayoutNoItem.visibility = View.VISIBLE
                    tvErrorMsgNoItem.text = "Please wait\nfetching scanner"
                    tvRefresh.visibility = View.GONE

                    getMarketScannerData()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // A time-frame change saves its index and, once a response has arrived, fetches again with
        // the current segment and scanner.
        spinnerTimeFrame.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                selectedSpinnerTimeFrame = timeFrameArray[position]
                preferenceUtils.setMarketScannerIndicatorsSpinnerTimeFrameSavedItem(position)
                if (isFirstTimeAPICalled) {
                    recyclerView.visibility = View.GONE
                    relativeLayoutNoItem.visibility = View.VISIBLE
                    tvErrorMsgNoItem.text = "Please wait\nfetching scanner"
                    tvRefresh.visibility = View.GONE

                    getMarketScannerData()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Both listeners are already in place, so restoring the saved positions passes through
        // them. At that point they only update state, because no scanner response has arrived yet.
        spinnerSegment.setSelection(preferenceUtils.marketScannerIndicatorsSpinnerSavedItem)
        spinnerTimeFrame.setSelection(preferenceUtils.marketScannerIndicatorsSpinnerTimeFrameSavedItem)

        tvRefresh.setOnClickListener(this)
        ivReset.setOnClickListener(this)
        ivFilter.setOnClickListener(this)
        tvIndicatorsName.setOnClickListener(this)
        // Shows a waiting message in place of the list until the request below answers.
        recyclerView.visibility = View.GONE
        relativeLayoutNoItem.visibility = View.VISIBLE
        tvErrorMsgNoItem.text = "please wait\nfetching Indicators symbol"
        tvRefresh.visibility = View.GONE

        // The initial scanner fetch. It uses indicatorID as read above, which on a first launch is
        // whatever was stored before the list response replaces it.
        getMarketScannerData()

        // Registered for each created view and unregistered in onDestroyView. Its callbacks only
        // switch the no-internet banner.
        networkStateReceiver = NetworkStateReceiver()
        networkStateReceiver.addListener(this)
        myContext.registerReceiver(
            networkStateReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    /**
     * Fetches the scanner catalogue, stores each entry through DatabaseHelper, rebuilds the
     * dialog's data from the database, and makes the first stored entry the saved default scanner.
     */
    private fun getMarketScannerIndicatorsList() {
        progressBar.visibility = View.VISIBLE

        val listCall: Call<MarketScannerResponse>? =
            ApiClient.getClient()?.create(ApiInterface::class.java)
                ?.getMarketScanner("Bearer ${token!!}")

        listCall?.enqueue(object : Callback<MarketScannerResponse?> {
            override fun onResponse(
                call: Call<MarketScannerResponse?>,
                response: Response<MarketScannerResponse?>
            ) {

                progressBar.visibility = View.GONE
                // An empty body is routed to onFailure wrapped in an HttpException. In this call
                // that only hides the progress bar, so the first-launch flag stays set.
                val apiResponse = response.body() ?: return onFailure(call, HttpException(response))
                if (!apiResponse.error) {
                    val marketScannerList = apiResponse.data!!
                    val marketScannerListSize: Int = marketScannerList.size

                    if (marketScannerListSize != 0) {
                        relativeLayoutNoItem.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                        for (i in marketScannerList.indices) {
                            // Every field is turned into a string with toString, so a null value
                            // is stored as the text "null" rather than failing.
                            dbHelper.addMarketScanner(
                                marketScannerList[i].id.toString(),
                                marketScannerList[i].name.toString(),
                                marketScannerList[i].image.toString(),
                                marketScannerList[i].indictors_order.toString()
                            )
                        }

                    } else {
                        relativeLayoutNoItem.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    }
                    // Re-reads from the database instead of the response, so the list and array
                    // match what later launches load in onViewCreated.
                    arrayListMarketScannerList = dbHelper.getMarketScannerList()
                    indicatorsArray = arrayOfNulls(arrayListMarketScannerList.size)
                    for (i in 0 until arrayListMarketScannerList.size) {
                        indicatorsArray[i] = arrayListMarketScannerList[i].name!!
                    }
                    // set Default available indicators list
                    if (arrayListMarketScannerList.isNotEmpty()) {
                        preferenceUtils.marketScannerSavedIndicatorsID = "${arrayListMarketScannerList[0].scannerId}"
                        preferenceUtils.marketScannerSavedIndicatorsName = "${arrayListMarketScannerList[0].name}"
                        // The scanner shown so far used what was stored before: show and fetch the default.
                        indicatorID = preferenceUtils.marketScannerSavedIndicatorsID
                        indicatorName = preferenceUtils.marketScannerSavedIndicatorsName
                        tvIndicatorsName.text = indicatorName
                        getMarketScannerData()
                    }

                    // Also cleared when the server returns an empty list, so an empty catalogue is
                    // not requested again on later launches.
                    preferenceUtils.isMarketScannerFirstLaunch = false
                } else {
                    relativeLayoutNoItem.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<MarketScannerResponse?>, t: Throwable) {
                progressBar.visibility = View.GONE
            }
        })
    }

    /**
     * Requests the symbols for the current segment, scanner id and time frame. Every refresh path
     * calls it after setting those fields, and its answer decides which of the list or the no-item
     * panel is shown.
     */
    private fun getMarketScannerData() {
        /* Market scanner indicators Api */
        progressBar.visibility = View.VISIBLE

        val marketScannerCall: Call<MarketScannerIndicatorsResponse?>? =
            ApiClient.getClient()?.create(ApiInterface::class.java)
                ?.getMarketScannerIndicators(
                    selectedSpinnerSegment,
                    indicatorID.toString(),
                    selectedSpinnerTimeFrame,
                    "Bearer ${token!!}"
                )


        marketScannerCall?.enqueue(object : Callback<MarketScannerIndicatorsResponse?> {
            override fun onResponse(
                call: Call<MarketScannerIndicatorsResponse?>,
                response: Response<MarketScannerIndicatorsResponse?>
            ) {

                progressBar.visibility = View.GONE
                // An empty body goes to onFailure, which shows the error text and the refresh
                // button but leaves isFirstTimeAPICalled unchanged.
                val searchResponse = response.body() ?: return onFailure(call, HttpException(response))
                isFirstTimeAPICalled = true
                if (!searchResponse.error) {
                    // Empties the list the adapter may still hold before the new list takes its
                    // place.
                    arrayListMarketScannerIndicatorsResults.clear()
                    // Replaces the reference instead of copying. onClickMarketScannerIndicators
                    // indexes this same list, so adapter positions and list positions agree.
                    arrayListMarketScannerIndicatorsResults = searchResponse.data!!

                    // An empty result shows the filter hint and the refresh button. The adapter
                    // still receives the empty list, so old rows are cleared from the screen.
                    if (arrayListMarketScannerIndicatorsResults.size < 1) {
                        recyclerView.visibility = View.GONE
                        relativeLayoutNoItem.visibility = View.VISIBLE
                        tvErrorMsgNoItem.text =
                            "No indicator\nSymbol not found as per your criteria\ntry another filter"
                        tvRefresh.visibility = View.VISIBLE
                    } else {
                        relativeLayoutNoItem.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    }
                    adapterMarketScannerIndicators.updateArrayList(
                        arrayListMarketScannerIndicatorsResults
                    )
                } else {
                    relativeLayoutNoItem.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                }
            }

            // Any transport error lands here. The refresh button is shown so the same request can
            // be sent again with the current selection.
            override fun onFailure(call: Call<MarketScannerIndicatorsResponse?>, t: Throwable) {
                // error case
                progressBar.visibility = View.GONE
                recyclerView.visibility = View.GONE
                relativeLayoutNoItem.visibility = View.VISIBLE
                tvErrorMsgNoItem.text = "Error Found\nWhile fetching scanner"
                tvRefresh.visibility = View.VISIBLE
            }
        })
    }

    /**
     * The adapter's rows follow spinnerArray's order, which is the order segmentArray is indexed
     * by.
     */
    private fun setSpinnerSegmentAdapter() {
        val spinnerSignalsAdapter =
            ArrayAdapter(myContext, R.layout.spinner_item_signals_scanner, spinnerArray)
        spinnerSignalsAdapter.setDropDownViewResource(R.layout.spinner_drop_down_layout_pivot_technical)
        spinnerSegment.adapter = spinnerSignalsAdapter
    }

    /**
     * Built from timeFrameArray, so a spinner position can index that array directly in the
     * listener.
     */
    private fun setSpinnerTimeFrameAdapter() {
        val spinnerSignalsAdapter =
            ArrayAdapter(myContext, R.layout.spinner_item_signals_scanner, timeFrameArray)
        spinnerSignalsAdapter.setDropDownViewResource(R.layout.spinner_drop_down_layout_pivot_technical)
        spinnerTimeFrame.adapter = spinnerSignalsAdapter
    }

    /**
     * Adds a divider decoration each time it is called. It is called once per created view.
     */
    private fun setRecyclerViewAdapterView() {
        /* RecyclerView Adapter */

        val itemDecoration = DividerItemDecoration(myContext, DividerItemDecoration.VERTICAL)
        // The !! throws if the divider drawable cannot be loaded.
        itemDecoration.setDrawable(
            ResourcesCompat.getDrawable(
                myContext.resources,
                R.drawable.divider_list_view,
                null
            )!!
        )
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.layoutManager = LinearLayoutManager(myContext)
        recyclerView.clearOnScrollListeners()
        recyclerView.adapter = adapterMarketScannerIndicators
    }

    /**
     * Binds every view field except the dialog's list view, which showMarketScannerList binds each
     * time it opens.
     */
    private fun initViews(view: View) {
        tvIndicatorsName =
            view.findViewById(R.id.activity_market_scanner_indicators_tv_indicators_name)
        tvRefresh = view.findViewById(R.id.activity_market_scanner_indicators_tv_refresh_btn)
        tvErrorMsgNoItem =
            view.findViewById(R.id.activity_market_scanner_indicators_tv_error_msg_no_item)
        llyTimeFrame =
            view.findViewById(R.id.activity_market_scanner_indicators_controls_spinner_time_frame_lly)
        llyEODTimeFrame =
            view.findViewById(R.id.activity_market_scanner_indicators_controls_eod_frame_lly)
        recyclerView = view.findViewById(R.id.activity_market_scanner_indicators_recycler_view)
        progressBar = view.findViewById(R.id.activity_market_scanner_indicators_progress_bar)
        relativeLayoutNoInternet =
            view.findViewById(R.id.activity_market_scanner_indicators_rly_no_internet)
        relativeLayoutNoItem = view.findViewById(R.id.activity_market_scanner_indicators_rly_no_item)
        spinnerSegment = view.findViewById(R.id.activity_market_scanner_indicators_controls_spinner)
        spinnerTimeFrame =
            view.findViewById(R.id.activity_market_scanner_indicators_controls_spinner_time_frame)
        ivReset = view.findViewById(R.id.activity_market_scanner_indicators_controls_iv_reset)
        ivFilter = view.findViewById(R.id.activity_market_scanner_indicators_controls_iv_filter_scanner)
    }

    /**
     * Taps whose viewItem is 0 are ignored. Any other value opens the chart for the tapped result,
     * using the adapter position to index the same list the adapter was given.
     */
    override fun onClickMarketScannerIndicators(view: View?, position: Int, viewItem: Int) {
        if (viewItem != 0) {
            // Sets the shared Utility flags that mark the market-scanner chart as the open chart
            // screen before it starts.
            Utility.isLiveChartFragmentCreated = false
            Utility.isEODChartActivityIsOpen = false
            Utility.isMarketScannerLiveChartActivityOpen = true
            // Chooses the EOD flag by the spinner's current position rather than by the stored
            // segment string. For example, position 5 sends "mcx_eod" with the EOD extra set to
            // true.
            if (spinnerSegment.selectedItemPosition == 0 || spinnerSegment.selectedItemPosition == 1 || spinnerSegment.selectedItemPosition == 2) {
                val intent = Intent(myContext, MarketScannerLiveChartActivity::class.java)
                intent.putExtra(
                    "market_scanner_cart_segment_key",
                    selectedSpinnerSegment
                )
                intent.putExtra(
                    "market_scanner_cart_symbol_key",
                    arrayListMarketScannerIndicatorsResults[position].symbol.toString()
                )
                intent.putExtra("market_scanner_cart_is_eod_segment", false)
                startActivity(intent)
            } else {
                val intent = Intent(myContext, MarketScannerLiveChartActivity::class.java)
                intent.putExtra(
                    "market_scanner_cart_segment_key",
                    selectedSpinnerSegment
                )
                intent.putExtra(
                    "market_scanner_cart_symbol_key",
                    arrayListMarketScannerIndicatorsResults[position].symbol.toString()
                )
                intent.putExtra("market_scanner_cart_is_eod_segment", true)
                startActivity(intent)
            }
        }

    }

    /**
     * Reset and refresh both send the same request again with the current selection. The filter
     * icon and the scanner name both open the picker.
     */
    override fun onClick(view: View) {
        // Compares view references, so only these four bound views have any effect here.
        if (view == ivReset) {
            recyclerView.visibility = View.GONE
            relativeLayoutNoItem.visibility = View.VISIBLE
            tvErrorMsgNoItem.text = "Please wait\nFetching Indicators symbol"
            tvRefresh.visibility = View.GONE
            getMarketScannerData()
        } else if (view == tvRefresh) {
            tvRefresh.visibility = View.GONE
            recyclerView.visibility = View.GONE
            relativeLayoutNoItem.visibility = View.VISIBLE
            tvErrorMsgNoItem.text = "Please wait\nFetching Indicators symbol"
            getMarketScannerData()
        } else if (view == ivFilter) {
            showMarketScannerList()
        } else if (view == tvIndicatorsName) {
            showMarketScannerList()
        }
    }

    /**
     * Builds a new dialog each time it is opened, listing indicatorsArray. It must not open before
     * that array is filled; on a first launch this happens when the list response arrives.
     */
    private fun showMarketScannerList() {
        val supportedAdapter: ArrayAdapter<String?>

        dialogMarketScannerList= Dialog(myContext)
        dialogMarketScannerList.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogMarketScannerList.setCancelable(true)
        dialogMarketScannerList.setCanceledOnTouchOutside(true)
        dialogMarketScannerList.setContentView(R.layout.dialog_market_scanner_list_view)
        listViewMarketScanner = dialogMarketScannerList
            .findViewById(R.id.dialog_frag_market_scanner_list_view)
        val dialogRadioBtnCancelTxt =
            dialogMarketScannerList.findViewById<TextView>(R.id.dialog_frag_market_scanner_tv_cancel)

        // indicators list
        supportedAdapter = ArrayAdapter(
            myContext,
            R.layout.dialog_pivot_technical_segment_view, indicatorsArray
        )
        listViewMarketScanner.adapter = supportedAdapter
        // A row's position indexes arrayListMarketScannerList, which matches indicatorsArray by
        // construction. The choice is saved to preferences, shown in the header and fetched at
        // once.
        listViewMarketScanner.setOnItemClickListener { parent, view, position, id ->
            indicatorName = arrayListMarketScannerList[position].name.toString()
            indicatorID = arrayListMarketScannerList[position].scannerId.toString()
            preferenceUtils.marketScannerSavedIndicatorsID = "${arrayListMarketScannerList[position].scannerId}"
            preferenceUtils.marketScannerSavedIndicatorsName = arrayListMarketScannerList[position].name.toString()
            tvIndicatorsName.text = "${arrayListMarketScannerList[position].name}"
            dialogMarketScannerList.dismiss()
            recyclerView.visibility = View.GONE
            relativeLayoutNoItem.visibility = View.VISIBLE
            tvErrorMsgNoItem.text = "Please wait\nFetching scanner"
            tvRefresh.visibility = View.GONE

            getMarketScannerData()
        }

        // Cancel only closes the dialog. The current scanner and the list stay unchanged.
        dialogRadioBtnCancelTxt.setOnClickListener { dialogMarketScannerList.dismiss() }
        dialogMarketScannerList.show()
    }

    /**
     * Undoes the listener and the registration made in onViewCreated, once for each view
     * lifecycle.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        networkStateReceiver.removeListener(this)
        myContext.unregisterReceiver(networkStateReceiver)
    }

    /**
     * Repeats the connectivity check each time the screen comes back, so the banner shows the
     * current state.
     */
    override fun onResume() {
        super.onResume()
        if (!Utility.isInternetAvailable(myContext)) {
            relativeLayoutNoInternet.visibility = View.VISIBLE
        } else relativeLayoutNoInternet.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Only hides the banner. It does not send a new request, so the user must use refresh or reset
     * to reload.
     */
    override fun networkAvailable() {
        relativeLayoutNoInternet.visibility = View.GONE
    }

    /**
     * Shows the banner over whatever list or message is already on screen.
     */
    override fun networkUnavailable() {
        relativeLayoutNoInternet.visibility = View.VISIBLE
    }
}
