/*
 * Shows a live chart image for one symbol of a signals table and keeps it current by polling, next
 * to a technical ratings panel fetched from the API. The arguments give the table name and the two
 * SharedPreferences keys under which the selected symbol and image URL are stored. onViewCreated
 * reads these, picks the segment, builds the autocomplete list and tags, and defines two Handler
 * loops: runnable reloads the image through Glide every 5 s, and runnableRating refreshes the
 * ratings every 90 s. loadImage counts a view in the database, saves the selection and starts both
 * loops. The autocomplete, tag, scanner-callback, resume and network-regained paths each clear
 * both handlers and cancel the pending rating call before calling it.
 */
package com.garvirix.prosignals.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import co.lujun.androidtagview.TagContainerLayout
import co.lujun.androidtagview.TagView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ortiz.touchview.TouchImageView
import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.garvirix.prosignals.DatabaseHelper
import com.garvirix.prosignals.Interface.ChartClickListener
import com.garvirix.prosignals.Interface.ChartClickListenerMarketScanner
import com.garvirix.prosignals.R
import com.garvirix.prosignals.activity.EODChartActivity
import com.garvirix.prosignals.activity.FullScreenLiveSignalImageActivity
import com.garvirix.prosignals.activity.MarketScannerLiveChartActivity
import com.garvirix.prosignals.model.SavedSymbolTag
import com.garvirix.prosignals.receiver.NetworkStateReceiver
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.LiveSignalsChildren
import com.garvirix.prosignals.retrofit.model.SignalRatingsResponse
import com.garvirix.prosignals.utils.PreferenceUtils
import com.garvirix.prosignals.utils.Utility

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import uk.co.senab.photoview.PhotoViewAttacher

class LiveChartListChildFragment : Fragment(), NetworkStateReceiver.NetworkStateReceiverListener {
    private var activityContext: Activity? = null
    /**
     * Target of the most recent Glide load. Each new target overwrites it, and the callbacks
     * compare against it to drop results from earlier loads.
     */
    private var chartTarget: CustomTarget<Drawable?>? = null
    internal var ivChart: TouchImageView? = null
    private var pref: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * These are keys, not values: the SharedPreferences names read from the arguments under which
     * this instance stores its symbol and its image URL.
     */
    private var prefSymbolName: String? = null
    private var prefImageURL: String? = null
    private var selectedSymbol: String? = null
    private var selectedSegment: String? = null
    /**
     * Image URL polled by runnable. "blank" means nothing was stored and no table row supplied
     * one.
     */
    private var selectedImageURL: String? = null
    private var llyNoInternet: RelativeLayout? = null
    private var llyRatings: LinearLayout? = null
    private var autoCompleteTextView: AutoCompleteTextView? = null
    private var symbolNameArray // symbolName array for autocomplete text view
            : Array<String?>? = null
    internal var fabRotating: FloatingActionButton? = null
    private var signalsArrayList: ArrayList<LiveSignalsChildren>? = null
    private var bundle: Bundle? = null
    private var tableName: String? = null // Table Name passed in the arguments
    private var dbHelper: DatabaseHelper? = null //To save symbolName and Click count in local database
    internal var progressBar: ProgressBar? = null
    /**
     * Drives the image polling loop (runnable). Calling removeCallbacksAndMessages(null) on it
     * stops the loop.
     */
    internal var handler: Handler? = null
    internal var runnable: Runnable? = null
    /**
     * Drives the ratings loop (runnableRating), stopped the same way as handler.
     */
    private var handlerRating: Handler? = null
    private var runnableRating: Runnable? = null
    internal var isRunning = false
    private var mAttache: PhotoViewAttacher? = null
    private var myContext: Context? = null
    private var mAlertDialog: MaterialAlertDialog? = null
    private var preferenceUtils: PreferenceUtils? = null
    private var networkStateReceiver: NetworkStateReceiver? = null
    private var scaleFactorIV: Float? = 1F
    private var scaleX: Float? = null
    private var scaleY: Float? = null
    private var isZoom = false
    private var tagView: TagContainerLayout? = null
    /**
     * Symbol names currently shown as tags, rebuilt by refreshTopSymbol.
     */
    private var arrayListSavedSymbolTag: ArrayList<String> = ArrayList<String>()
    private var tvRatingOfSignals: TextView? = null
    private var tvEMA: TextView? = null
    private var tvTrend: TextView? = null
    /**
     * Latest enqueued rating request, kept so that selection changes and lifecycle stops can
     * cancel it.
     */
    private var reqCallRating: Call<SignalRatingsResponse>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The fragment is attached at this point, so activity is non-null; both context fields are
        // later used with !!.
        activityContext = activity
        myContext = activity
        Log.e("NAction", "In LiveChartChild fragment created")
        return inflater.inflate(R.layout.fragment_live_chart_list_child, null, true)
    }

    /**
     * Runs after onViewCreated, so the views, handlers and runnable already exist when loadImage
     * is called at the end.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.e("NAction", "LiveChartChild fragment created onActivity Created")
        // Only the first true flag registers a callback. Each callback routes a scanner's chart
        // click into showChartFromSignalsScannerOrMarketScanner on this fragment.
        if (Utility.isLiveChartFragmentCreated) {
            LiveChartFragment.setChartClick(object : ChartClickListener {
                override fun onClickChartFromSignalScanner(selectedSegment: String, symbolName: String?) {
                    showChartFromSignalsScannerOrMarketScanner(selectedSegment, symbolName)
                }
            })
        } else if (Utility.isEODChartActivityIsOpen) {
            EODChartActivity.setEODChartClick(object : ChartClickListener {
                override fun onClickChartFromSignalScanner(selectedSegment: String, symbolName: String?) {
                    showChartFromSignalsScannerOrMarketScanner(selectedSegment, symbolName)
                }
            })
        } else if (Utility.isMarketScannerLiveChartActivityOpen) {
            MarketScannerLiveChartActivity.setChartClickMarketScanner(object : ChartClickListenerMarketScanner {
                override fun onClickChartFromMarketScanner(selectedSegment: String, symbolName: String?) {
                    showChartFromSignalsScannerOrMarketScanner(selectedSegment, symbolName)
                }
            })
        }
        // register the network listener
        networkStateReceiver = NetworkStateReceiver()
        networkStateReceiver!!.addListener(this)
        // Registered here and unregistered in onDestroyView. The receiver drives networkAvailable()
        // and networkUnavailable().
        activityContext!!.registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        // First start of both loops. onResume follows and calls loadImage again, which clears
        // these posts and restarts them.
        loadImage()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        Log.e("NAction", "LiveChartChild fragment onViewCreated")
        // Same private preferences file that PreferenceUtils names. The editor is reused by
        // saveSignalDetails.
        pref = activityContext!!.getSharedPreferences(PreferenceUtils.PREF_NAME, Context.MODE_PRIVATE)
        editor = pref?.edit()
        // Stays hidden until an image has loaded; runnable and networkAvailable show it again.
        fabRotating!!.visibility = View.GONE
        dbHelper = DatabaseHelper(activityContext)
        preferenceUtils = PreferenceUtils.getInstance(activityContext!!)
        // Created on the main thread, so both handlers run their posted runnables on the main
        // looper.
        handler = Handler()
        handlerRating = Handler()
        bundle = arguments
        // These argument keys are required: bundle!! throws if the fragment was created without
        // arguments.
        tableName = bundle!!.getString("param_live_signals_table_name_bundle_key")
        prefSymbolName = bundle!!.getString("param_live_signals_table_name_symbol_name")
        prefImageURL = bundle!!.getString("param_live_signals_table_name_image_url")

        // The tags depend only on tableName, so they can be built before the segment and the
        // selection are known.
        refreshTopSymbol()

        // Maps the table to the API segment string. Any other table name leaves selectedSegment
        // null, which getSignalRating treats as a non-EOD segment and still requests.
        if (tableName == "NSE_Cash_Chart") {
            selectedSegment = "nse_cash"
        } else if (tableName == "NSE_Future_Chart") {
            selectedSegment = "nse_futures"
        } else if (tableName == "MCX_Chart") {
            selectedSegment = "mcx"
        } else if (tableName == "NSE_Cash_Eod_Chart") {
            selectedSegment = "nse_cash_eod"
        } else if (tableName == "NSE_Future_Eod_Chart") {
            selectedSegment = "nse_futures_eod"
        } else if (tableName == "MCX_Eod_Chart") {
            selectedSegment = "mcx_eod"
        }

        /*Get current slide data from local shared preference to maintain the live signals state */
        selectedSymbol = pref!!.getString(prefSymbolName, "blank")
        // "blank" is the sentinel for a missing key. It is checked below and in the FAB click
        // handler.
        selectedImageURL = pref!!.getString(prefImageURL, "blank")

        /*Getting array list from local database from selected list and we set the name and Image URL*/
        signalsArrayList = dbHelper!!.getLiveSignalsTable(tableName)

        // The first row is used when no URL was stored under prefImageURL and the table has rows.
        if (selectedImageURL!! == "blank" && signalsArrayList!!.size > 0) {
            // Symbol and URL are both taken from row 0, so a stored symbol that has no stored URL
            // is replaced as well.
            selectedSymbol = signalsArrayList!![0].name
            selectedImageURL = signalsArrayList!![0].imagelink
        }

        /*Set the Header text to bold effect*/
        makeBoldSymbol(selectedSymbol!!)
        // Immediate rating fetch; the ratings loop posted by loadImage repeats it every 90 s.
        getSignalRating()//Call Api Once for signal Rating
        /*Runnable task for handler to set the image on UI after some delay */
        runnable = Runnable {
            // Each tick re-checks connectivity, so the chart and no-internet layouts follow the
            // network even between receiver broadcasts.
            if (Utility.isInternetAvailable(activityContext!!)) {
                ivChart!!.visibility = View.VISIBLE
                llyNoInternet!!.visibility = View.GONE
                fabRotating!!.visibility = View.VISIBLE
            } else {
                fabRotating!!.visibility = View.GONE
                ivChart!!.visibility = View.GONE
                llyNoInternet!!.visibility = View.VISIBLE
                llyRatings!!.visibility = View.INVISIBLE
            }
            // Both caches are bypassed so that every tick downloads the image again instead of
            // showing a cached copy of the same URL. Glide.with(this) ties the request to this
            // fragment's lifecycle.
            Glide.with(this).load(selectedImageURL)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true)).into(object : CustomTarget<Drawable?>() {
                    // Only the latest load shows its image and reposts the runnable.
                    init { chartTarget = this }
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable?>?
                    ) {
                        // An earlier target that completes late returns here, so only one chain of
                        // 5 s reposts stays alive.
                        if (chartTarget !== this) return
                        ivChart!!.setImageDrawable(resource)
                        progressBar!!.visibility = View.GONE
                        isRunning = true
                        fabRotating!!.visibility = View.VISIBLE
                        // The 5 s interval is measured from when the previous image arrived, not
                        // at a fixed rate.
                        handler!!.postDelayed(runnable!!, 5000)
                    }

                    override fun onLoadStarted(placeholder: Drawable?) {
                        super.onLoadStarted(placeholder)
                        Log.d("GlideExampleActivity", "Load Started")
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        Log.d("GlideExampleActivity", "Load Failed")
                        // A stale failure neither hides the progress bar nor reposts, since
                        // reposting would start a second loop.
                        if (chartTarget !== this) return
                        progressBar!!.visibility = View.GONE

                        // Retry loading the image after a failure
                        handler!!.postDelayed(runnable!!, 5000)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }


        /*Runnable task for handler to refresh the signal rating periodically */
        runnableRating = Runnable {
            // The repost happens whether or not the fetch ran, so the loop keeps ticking while
            // offline until a handler clear stops it.
            if (Utility.isInternetAvailable(activityContext!!))
                getSignalRating()
            handlerRating!!.postDelayed(runnableRating!!, 90000)
        }
        /*For AutoComplete text view getting all symbol name array from db and add to array */
        symbolNameArray = arrayOfNulls(signalsArrayList!!.size)

        // Each index in symbolNameArray matches the same index in signalsArrayList. A row with a
        // null name throws here.
        for (i in signalsArrayList!!.indices) {
            symbolNameArray!![i] = signalsArrayList!![i].name!!
        }
        val adapter =
            ArrayAdapter(myContext!!, android.R.layout.simple_list_item_1, symbolNameArray!!)
        autoCompleteTextView!!.setAdapter(adapter)

        /*On selecting any symbol name from auto complete we call the handler to change the image and override the value in shared preference */
        autoCompleteTextView!!.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, _, _ ->
                hideKeyboard(activity)
                // The typed text is matched against the row names. With duplicate names the last
                // match wins, and no match leaves the previous symbol and URL selected.
                for (i in signalsArrayList!!.indices) {
                    if (signalsArrayList!![i].name!! == autoCompleteTextView!!.text.toString().trim()) {
                        selectedSymbol = autoCompleteTextView!!.text.toString().trim()
                        selectedImageURL = signalsArrayList!![i].imagelink
                        makeBoldSymbol(selectedSymbol!!)
                    }
                }

                makeBoldSymbol(selectedSymbol!!)
                // Pending ticks are dropped before loadImage posts new ones at delay 0, so only
                // one image loop and one ratings loop run.
                handler!!.removeCallbacksAndMessages(null)
                handlerRating!!.removeCallbacksAndMessages(null)
                // isExecuted is true once the call is enqueued. Cancelling a finished call has no
                // effect, and cancelling a pending one ends in onFailure.
                if (reqCallRating != null && reqCallRating!!.isExecuted){
                    reqCallRating!!.cancel()
                }
                loadImage()
                getSignalRating()//Call Api again on new symbol
            }

        fabRotating!!.setOnClickListener {
            // Nothing opens until a real URL is selected; the sentinel and the empty string both
            // count as no URL.
            if (selectedImageURL!! == "blank" || selectedImageURL == "") {
            } else {
                val intent = Intent(activity, FullScreenLiveSignalImageActivity::class.java)
                intent.putExtra("singleURL", selectedImageURL)
                activity?.startActivity(intent)
            }
        }

        tagView!!.setOnTagClickListener(object : TagView.OnTagClickListener {
            override fun onTagClick(position: Int, text: String?) {
                // Tag clicks use the same name matching as the autocomplete, keyed on the tag
                // text, and trigger the same reset and reload.
                for (i in signalsArrayList!!.indices) {
                    if (signalsArrayList!![i].name!! == text.toString().trim()) {
                        selectedSymbol = text.toString().trim()
                        selectedImageURL = signalsArrayList!![i].imagelink
                    }
                }

                makeBoldSymbol(selectedSymbol!!)
                handler!!.removeCallbacksAndMessages(null)
                handlerRating!!.removeCallbacksAndMessages(null)
                if (reqCallRating != null && reqCallRating!!.isExecuted){
                    reqCallRating!!.cancel()
                }
                loadImage()
                getSignalRating()//Call Api again on new symbol
            }

            override fun onTagLongClick(position: Int, text: String?) {
            }

            override fun onSelectedTagDrag(position: Int, text: String?) {
            }

            override fun onTagCrossClick(position: Int) {
            }
        })
    }

    /**
     * Must run before any other method touches the views. The ratings panel starts hidden and is
     * shown only by a successful rating response.
     */
    fun initViews(view: View) {
        ivChart = view.findViewById(R.id.fragment_live_chart_iv_chart)
        llyNoInternet = view.findViewById(R.id.fragment_live_chart_no_internet_lly)
        llyRatings = view.findViewById(R.id.fragment_live_chart_chart_rating_lly)
        autoCompleteTextView = view.findViewById(R.id.fragment_live_chart_auto_complete_text_view)
        fabRotating = view.findViewById(R.id.fragment_live_chart_float_btn_rotating)
        progressBar = view.findViewById(R.id.fragment_live_chart_progress_bar)
        tagView = view.findViewById(R.id.fragment_live_chart_tag_view)
        tvRatingOfSignals = view.findViewById(R.id.fragment_live_chart_tv_rating_of_signals)
        tvEMA = view.findViewById(R.id.fragment_live_chart_tv_rating_ema)
        tvTrend = view.findViewById(R.id.fragment_live_chart_tv_rating_trend)
        llyRatings!!.visibility = View.INVISIBLE
    }

    /*Set the Image on the basis of selectedSymbolName and selectedURL*/
    fun loadImage() {
        // The FAB stays hidden and the image stays empty until the next successful load. isZoom is
        // reset for the new symbol.
        fabRotating!!.visibility = View.GONE
        isZoom = false
        ivChart!!.setImageDrawable(null)
        // Each call counts as one view: the stored count for (tableName, selectedSymbol) is read,
        // incremented and written back, so 4 becomes 5. Calls from onResume and networkAvailable
        // count too.
        var count = dbHelper!!.getSignalCount(tableName!!, selectedSymbol!!)
        count += 1
        dbHelper!!.updateCountInSignal(tableName!!, selectedSymbol!!, count)
        // Runs after the increment, so the tags are built from the updated count.
        refreshTopSymbol()
        // Persists the selection so that a recreated fragment reopens on it.
        saveSignalDetails()

        if (Utility.isInternetAvailable(activityContext!!)) {
            ivChart!!.visibility = View.VISIBLE
            llyNoInternet!!.visibility = View.GONE
            progressBar!!.visibility = View.VISIBLE
            // Both loops start at delay 0. While offline neither is posted, so nothing polls until
            // networkAvailable or onResume calls this again.
            handler!!.postDelayed(runnable!!, 0)
            handlerRating!!.postDelayed(runnableRating!!, 0)
            // Clears any typed query and shows the current symbol as the hint instead.
            autoCompleteTextView!!.text = null
            autoCompleteTextView!!.hint = selectedSymbol.toString().trim()
        } else {
            ivChart!!.visibility = View.GONE
            llyNoInternet!!.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the tag strip from getTopSymbols in the order returned, stopping at the first row
     * whose count is 0. For example, counts [5, 3, 0, 2] give two tags.
     */
    private fun refreshTopSymbol() {
        val topSymbolModelArrayList: ArrayList<SavedSymbolTag>? =
            dbHelper!!.getTopSymbols(tableName)
        arrayListSavedSymbolTag.clear()
        for (i in topSymbolModelArrayList!!.indices) {
            if (i == 6) { // Show at most six symbol tags
                break
            } else {
                // A null count does not stop the loop; that row is still added.
                if (topSymbolModelArrayList[i].count != null && topSymbolModelArrayList[i].count == 0) {
                    break
                }
            }
            // A row with a null symbolName throws on !!.
            arrayListSavedSymbolTag.add(topSymbolModelArrayList[i].symbolName!!)
        }
        // An empty result leaves the previously shown tags in place.
        if (arrayListSavedSymbolTag.size != 0) {
            tagView!!.tags = arrayListSavedSymbolTag
        }
    }

    /**
     * Builds "Technical Ratings of " followed by the selectedSymbol field in bold. For symbol ABC
     * the prefix is 21 characters, so the bold span covers indices 21 to 24.
     */
    private fun makeBoldSymbol(selectedSymbolName: String) {
        val builder = SpannableStringBuilder()
        builder.append("Technical Ratings of ")
        val boldSpan = StyleSpan(Typeface.BOLD)
        val start = builder.length
        builder.append(selectedSymbol)
        val end = builder.length
        builder.setSpan(boldSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val spannedString = SpannedString(
            builder
        )
        tvRatingOfSignals!!.setText(spannedString)
    }

    /*save the selected url and symbol name in shared preference to maintain the state of live signals box*/
    private fun saveSignalDetails() {
        // apply writes asynchronously. The keys come from the arguments, so each instance keeps
        // its own selection.
        editor!!.putString(prefSymbolName, selectedSymbol).apply()
        editor!!.putString(prefImageURL, selectedImageURL).apply()
    }

    /**
     * Pairs with onActivityCreated: the receiver registered there is unregistered here, and both
     * loops and the rating call stop before the views go away.
     */
    override fun onDestroyView() {
        handler!!.removeCallbacksAndMessages(null)
        handlerRating!!.removeCallbacksAndMessages(null)
        if (reqCallRating != null && reqCallRating!!.isExecuted){
            reqCallRating!!.cancel()
        }
        // unregister network receiver, registered again when the view is created again
        networkStateReceiver!!.removeListener(this)
        activityContext!!.unregisterReceiver(networkStateReceiver)
        super.onDestroyView()
    }

    /**
     * The parameter is used only for the fallback View; the input service and the focused view
     * come from activity.
     */
    private fun hideKeyboard(context: Activity?) {
        val imm = activity?.getSystemService(
            Activity.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity?.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(context)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Entry point for the scanner callbacks registered in onActivityCreated. segment is only
     * logged, and the symbol must be in this table's name list.
     */
    fun showChartFromSignalsScannerOrMarketScanner(segment: String?, symbol: String?) {
        Log.e("NAction", "Before if selected segment:" + segment + " and selected symbol:" + symbol)

        // symbolNameArray is built in onViewCreated, so a callback that arrives before then throws
        // on !!.
        if (symbolNameArray!!.contains(symbol)) {
            for (i in signalsArrayList!!.indices) {
                if (symbol.toString() == signalsArrayList!![i].name.toString()) {
                    selectedSymbol = signalsArrayList!![i].name
                    selectedImageURL = signalsArrayList!![i].imagelink
                }
            }

            handler!!.removeCallbacksAndMessages(null)
            handlerRating!!.removeCallbacksAndMessages(null)
            if (reqCallRating != null && reqCallRating!!.isExecuted){
                reqCallRating!!.cancel()
            }
            makeBoldSymbol(selectedSymbol!!)
            loadImage()
            autoCompleteTextView!!.text = null
            autoCompleteTextView!!.hint = selectedSymbol.toString().trim()
            getSignalRating() //Api called on chart change from the market or signal scanner
        } else {
            Log.e(
                "NAction",
                "selected segment:" + segment + " and selected symbol:" + symbol
            )
            // An unknown symbol leaves the current chart and its loops running.
            Toast.makeText(activityContext, "No such chart", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Hides the panel, then for non-EOD segments requests ratings for the current symbol and
     * segment with the stored token. EOD tables never send a request, so their panel stays hidden.
     */
    fun getSignalRating(){
        llyRatings!!.visibility = View.INVISIBLE
        if (selectedSegment!="nse_cash_eod" && selectedSegment!="nse_futures_eod" && selectedSegment!="mcx_eod") {
            // A null client or service yields a null call, and no request is sent.
            val apiService = ApiClient.getClient()?.create(ApiInterface::class.java)
            val call = apiService?.getSignalRatings(
                selectedSymbol,
                selectedSegment,
                "Bearer " + preferenceUtils!!.token
            )
            // Stored before enqueue so that any later selection change can cancel it.
            reqCallRating = call
            call?.enqueue(object : Callback<SignalRatingsResponse?> {
                override fun onResponse(
                    call: Call<SignalRatingsResponse?>,
                    response: Response<SignalRatingsResponse?>
                ) {
                    // A missing body is routed to onFailure with an HttpException, which only
                    // hides the progress bar.
                    response.body() ?: return onFailure(call, HttpException(response))
                    // When error is true the panel stays hidden, as it was at the start of this
                    // call.
                    if (!response.body()!!.error) {
                        llyRatings!!.visibility = View.VISIBLE
                        val trend = response.body()!!.trend//0-->Strong Bearish 1,2-->Bearish 3,4-->Neutral 5,6-->Bullish 7,8-->Strong Bullish
                        val ema = response.body()!!.EMA//0-->Strong Bearish 1,100-->Bearish 11,110-->Bullish 111-->Strong Bullish
                        // For example, EMA "11" shows Bullish on green and "100" shows Bearish on
                        // red. A code outside these cases keeps the previous text and background.
                        when (ema) {
                            "0" -> {
                                tvEMA!!.text = "Strong Bearish"
                                changeEMABackground(0)
                            }
                            "110", "11" -> {
                                tvEMA!!.text = "Bullish"
                                changeEMABackground(1)
                            }
                            "1", "100" -> {
                                tvEMA!!.text = "Bearish"
                                changeEMABackground(0)
                            }
                            "111" -> {
                                tvEMA!!.text = "Strong Bullish"
                                changeEMABackground(1)
                            }
                        }
                        // Trend has a neutral band ("3", "4") shown on blue; for example, "6"
                        // shows Bullish on green. Other codes keep the previous text and
                        // background.
                        when (trend) {
                            "0" -> {
                                tvTrend!!.text = "Strong Bearish"
                                changeTrendBackground(0)
                            }
                            "1", "2" -> {
                                tvTrend!!.text = "Bearish"
                                changeTrendBackground(0)
                            }
                            "3", "4" -> {
                                tvTrend!!.text = "Neutral"
                                changeTrendBackground(2)
                            }
                            "5", "6" -> {
                                tvTrend!!.text = "Bullish"
                                changeTrendBackground(1)
                            }
                            "7", "8" -> {
                                tvTrend!!.text = "Strong Bullish"
                                changeTrendBackground(1)
                            }
                        }
                    }
                }

                // Also reached on cancellation and on network errors. The panel stays hidden until
                // the next ratings tick or selection change.
                override fun onFailure(call: Call<SignalRatingsResponse?>, t: Throwable) {
                    progressBar!!.visibility = View.GONE
                }
            })
        }
    }

    /**
     * Codes 0 and 1 set red or green; any other value leaves the background unchanged. The
     * drawable is resolved through HomeFragment.activityContext, which must be non-null here.
     */
    private fun changeEMABackground(colorEMA: Int?){
        when (colorEMA) {
            0 -> {
                //For Red
                tvEMA!!.background = ResourcesCompat.getDrawable(HomeFragment.activityContext!!.resources,R.drawable.rounded_corner_bg_dark_red, null)

            }
            1 -> { //For Green
                tvEMA!!.background = ResourcesCompat.getDrawable(HomeFragment.activityContext!!.resources,R.drawable.rounded_corner_bg_dark_green, null)

            }
        }
    }

    /**
     * Codes 0, 1 and 2 set red, green or blue; other values leave the background unchanged. The
     * same HomeFragment.activityContext precondition applies.
     */
    private fun changeTrendBackground(colorTrend: Int?){
        when (colorTrend) {
            0 -> {
                //For Red
                tvTrend!!.background = ResourcesCompat.getDrawable(HomeFragment.activityContext!!.resources, R.drawable.rounded_corner_bg_dark_red, null)

            }
            1 -> { //For Green
                tvTrend!!.background = ResourcesCompat.getDrawable(HomeFragment.activityContext!!.resources, R.drawable.rounded_corner_bg_dark_green, null)

            }
            2 -> { // For Blue
                tvTrend!!.background = ResourcesCompat.getDrawable(HomeFragment.activityContext!!.resources, R.drawable.rounded_corner_bg_dark_blue, null)

            }
        }
    }

    /**
     * Resume restarts from scratch: pending ticks and the rating call are dropped, then loadImage
     * counts the view and reposts both loops.
     */
    override fun onResume() {
        super.onResume()
        handler!!.removeCallbacksAndMessages(null)
        handlerRating!!.removeCallbacksAndMessages(null)
        if (reqCallRating != null && reqCallRating!!.isExecuted){
            reqCallRating!!.cancel()
        }
        loadImage()

    }

    /**
     * Nothing polls while the fragment is paused; onResume restarts the loops.
     */
    override fun onPause() {
        super.onPause()
        handler!!.removeCallbacksAndMessages(null)
        handlerRating!!.removeCallbacksAndMessages(null)
        if (reqCallRating != null && reqCallRating!!.isExecuted){
            reqCallRating!!.cancel()
        }
    }

    /**
     * Called by the receiver when connectivity returns. It shows the chart views and restarts
     * everything through loadImage.
     */
    override fun networkAvailable() {
        handler!!.removeCallbacksAndMessages(null)
        handlerRating!!.removeCallbacksAndMessages(null)
        if (reqCallRating != null && reqCallRating!!.isExecuted){
            reqCallRating!!.cancel()
        }
        ivChart!!.visibility = View.VISIBLE
        llyNoInternet!!.visibility = View.GONE
        fabRotating!!.visibility = View.VISIBLE
        loadImage()
    }

    /**
     * Stops both loops and the rating call and shows the offline layout. Polling stays off until
     * networkAvailable or onResume.
     */
    override fun networkUnavailable() {
        handler!!.removeCallbacksAndMessages(null)
        handlerRating!!.removeCallbacksAndMessages(null)
        if (reqCallRating != null && reqCallRating!!.isExecuted){
            reqCallRating!!.cancel()
        }
        fabRotating!!.visibility = View.GONE
        ivChart!!.visibility = View.GONE
        llyNoInternet!!.visibility = View.VISIBLE
        llyRatings!!.visibility = View.INVISIBLE

    }
}
