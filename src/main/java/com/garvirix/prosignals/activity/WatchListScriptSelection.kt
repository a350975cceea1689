/*
 * Guides the user through a chain of dropdowns (segment, instrument type, symbol, option type,
 * strike rate, expiry date) and adds the chosen script to a watchlist through authenticated
 * Retrofit calls. Each choice arrives in onItemSelected or in the symbol search dialog. That
 * handler hides every later row, stores the choice in a selected* field and, where needed, starts
 * getSymbols, getStrikeRate or getExpiry. The callback of that request refills a shared list,
 * swaps the spinner adapter and shows the next row. Futures go from symbol to expiry, options go
 * from symbol to option type to strike to expiry, and NSE goes from segment to symbol and then
 * straight to the add button. A successful add resets the form and makes back and up return
 * RESULT_OK.
 */
package com.garvirix.prosignals.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zenrevia.rgtslibrary.LoadingDialog
import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.garvirix.prosignals.R
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.AddNewScriptResponse
import com.garvirix.prosignals.retrofit.model.GetExpiryResponse
import com.garvirix.prosignals.retrofit.model.GetExpiryResult
import com.garvirix.prosignals.retrofit.model.GetStrikeRateResponse
import com.garvirix.prosignals.retrofit.model.GetStrikeRateResult
import com.garvirix.prosignals.retrofit.model.GetSymbolsResponse
import com.garvirix.prosignals.retrofit.model.GetSymbolsResult
import com.garvirix.prosignals.utils.PreferenceUtils

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException

import unnamed.OnSpinerItemClick
import unnamed.SpinnerDialog

/**
 * Every spinner shares one onItemSelected, which tells them apart by view id; the symbol is picked
 * in a SpinnerDialog opened from tvScriptSymbol, and although spinnerSymbol gets an adapter,
 * onItemSelected has no branch for it.
 */
class WatchListScriptSelection : AppCompatActivity(), AdapterView.OnItemSelectedListener {

    private lateinit var spinnerSegment: Spinner
    private lateinit var spinnerInstrumentType: Spinner
    private lateinit var spinnerSymbol: Spinner
    lateinit var spinnerOptionType: Spinner
    private lateinit var spinnerStrikeRate: Spinner
    private lateinit var spinnerExpiryDate: Spinner

    private lateinit var llyInstrumentType: LinearLayout
    private lateinit var llySymbol: LinearLayout
    lateinit var llyOptionType: LinearLayout
    private lateinit var llySegment: LinearLayout
    lateinit var llyExpiryDate: LinearLayout
    lateinit var llyStrikeRate : LinearLayout

    /**
     * These are lateinit, so reading one before the segment spinner's position-0 branch or another
     * assignment throws UninitializedPropertyAccessException; addNewScript reads all six together
     * with the other three selected* fields.
     */
    private lateinit var selectedStrike:String
    private lateinit var selectedExpiryDate:String
    private lateinit var selectedOptionType:String

    /**
     * Index 0 is the placeholder; handlers compare selectedSegment with entries 1 to 4 and branch
     * on spinner position, so this order decides which branch each segment takes.
     */
    val arraySegments = arrayOf("Select Segment", "FONSE", "MCX","NSE","NSECD")

    lateinit var selectedSegment: String

    /**
     * The instrument spinner's position indexes straight into the array of the current segment,
     * because that same array backs its adapter; here entries 1 and 2 take the futures path in the
     * symbol dialog and entries 3 and 4 the options path.
     */
    val arrayFONSEInstrumentType = arrayOf("Select Instrument Type", "FUTIDX", "FUTSTK", "OPTIDX" ,"OPTSTK")

    /**
     * FC takes the futures path, with expiry right after the symbol; OC takes the options path.
     */
    val arrayMCXInstrumentType = arrayOf("Select Instrument Type", "FC", "OC")

    /**
     * NSE has only EQ; the segment branch assigns it directly and the instrument row stays hidden.
     */
    private val arrayNSEInstrumentType = arrayOf("Select Instrument Type", "EQ")

    /**
     * FUTCUR takes the futures path and OPTCUR the options path.
     */
    val arrayNSECDInstrumentType = arrayOf("Select Instrument Type", "FUTCUR", "OPTCUR")

    lateinit var selectedInstrumentType: String

    private val arrayOptionType = arrayOf("Select Option Type", "CE", "PE")

    /**
     * getSymbols fills this with no placeholder, so a dialog position is a direct index; each tap
     * on tvScriptSymbol hands this same list object to a new SpinnerDialog.
     */
    val arrayListSymbols = ArrayList<String>()

    /**
     * Index 0 is a placeholder added by getExpiry, matching the expiry spinner position that
     * onItemSelected ignores.
     */
    val arrayListExpiry = ArrayList<String>()

    /**
     * Parallel to arrayListStrikeRateMultiplier: both get a placeholder first and then one entry
     * per strike result, so equal positions belong to the same strike.
     */
    val arrayListStrikeRate = ArrayList<String>()

    val arrayListStrikeRateMultiplier = ArrayList<String>()

    lateinit var tvScriptSymbol: TextView

    lateinit var tvAddScript: TextView

    private lateinit var preferenceUtils: PreferenceUtils

    /**
     * Read once in onCreate; every request sends it as a Bearer header through token!!, so a null
     * token throws as soon as a request is built.
     */
    private var token: String? = null

    private lateinit var context: Context

    private lateinit var toolbar: Toolbar

    lateinit var selectedSymbol: String

    /**
     * Set on the first successful add and never cleared, so back and up still return RESULT_OK
     * after the form is reset.
     */
    private var isScriptAdded = false

    lateinit var loadingDialog: LoadingDialog

    /**
     * uid and mwid come from the launching intent's extras, are null if those are absent, and are
     * passed to the add request unchanged.
     */
    private var uid: String? = null

    private var mwid: String? = null

    lateinit var mAlertDialog: MaterialAlertDialog

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watchlist_selection)

        //firebase analytics
        firebaseAnalytics = Firebase.analytics

        // The Toasts shown in the request callbacks use this application context.
        context = application

        initViews()

        //get preference instance for token
        preferenceUtils = PreferenceUtils.getInstance(this)
        token = preferenceUtils.token

        uid = intent.getStringExtra("uid")
        mwid = intent.getStringExtra("mwid")

        //loading dialog
        loadingDialog = LoadingDialog.Builder(this)
            .setCancelable(false)
            .setTitle("Please Wait...")
            .setMessage("Adding script in watchList")
            .build()

        val adapterSegment: ArrayAdapter<String> = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySegments)
        adapterSegment.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerSegment.setAdapter(adapterSegment)

        val adapterOptionType: ArrayAdapter<String> = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayOptionType)
        adapterOptionType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerOptionType.setAdapter(adapterOptionType)

        // Listeners are set after the adapters; the segment spinner's position-0 branch is what
        // gives all six lateinit selections their first value.
        spinnerSegment.onItemSelectedListener = this
        spinnerInstrumentType.onItemSelectedListener = this
        spinnerSymbol.onItemSelectedListener = this
        spinnerOptionType.onItemSelectedListener = this
        spinnerStrikeRate.onItemSelectedListener = this
        spinnerExpiryDate.onItemSelectedListener = this

        // A new searchable dialog is built on each tap, so it lists whatever getSymbols loaded
        // last.
        tvScriptSymbol.setOnClickListener {

            val spinnerDialog = SpinnerDialog(
                this,
                arrayListSymbols,
                "Search Script Symbol"
            )
            spinnerDialog.setTitleColor(resources.getColor(R.color.colorExtraDarkGray))
            spinnerDialog.setSearchIconColor(resources.getColor(R.color.colorExtraDarkGray))
            spinnerDialog.setSearchTextColor(resources.getColor(R.color.colorExtraDarkGray))
            spinnerDialog.setItemColor(resources.getColor(R.color.colorBlack))
            spinnerDialog.setItemDividerColor(resources.getColor(R.color.colorTransparent))
            spinnerDialog.setCloseColor(resources.getColor(R.color.colorPrimary))
            spinnerDialog.setCancellable(true)
            spinnerDialog.isShowKeyBoard(true)

            spinnerDialog.bindOnSpinerListener(object : OnSpinerItemClick {
                override fun onClick(item: String?, position: Int) {

                    tvScriptSymbol.setText(item)
                    // item!! throws if the dialog passes a null item.
                    selectedSymbol = item!!

                    // Hiding these first drops any expiry, strike or option type shown for the old
                    // symbol; the branches below reopen only the next step.
                    llyExpiryDate.visibility = View.GONE
                    llyStrikeRate.visibility = View.GONE
                    llyOptionType.visibility = View.GONE

                    // FUTIDX and FUTSTK load expiries at once; OPTIDX and OPTSTK need an option
                    // type first, then a strike, then an expiry.
                    if (selectedSegment == arraySegments.get(1)) {

                        if (selectedInstrumentType == arrayFONSEInstrumentType.get(1) || selectedInstrumentType == arrayFONSEInstrumentType.get(2)){
                            llyExpiryDate.visibility = View.VISIBLE
                            getExpiry(selectedSegment, selectedInstrumentType, selectedSymbol)
                        } else if (selectedInstrumentType == arrayFONSEInstrumentType.get(3) || selectedInstrumentType == arrayFONSEInstrumentType.get(4)){
                            // Back to the placeholder so CE or PE has to be picked again, which
                            // fires onItemSelected and fetches strikes for the new symbol; a
                            // Spinner does not report a reselection of the item it already shows.
                            spinnerOptionType.setSelection(0)
                            llyOptionType.visibility = View.VISIBLE
                        }
                    }

                    else if (selectedSegment == arraySegments.get(2)) {

                        if (selectedInstrumentType == arrayMCXInstrumentType.get(1)){
                            llyExpiryDate.visibility = View.VISIBLE
                            getExpiry(selectedSegment, selectedInstrumentType, selectedSymbol)
                        } else if (selectedInstrumentType == arrayMCXInstrumentType.get(2)){
                            spinnerOptionType.setSelection(0)
                            llyOptionType.visibility = View.VISIBLE
                        }
                    }

                    else if (selectedSegment == arraySegments.get(3)) {
                        // NSE needs no expiry, strike or option type, so the add button appears as
                        // soon as a symbol is chosen.
                        selectedSymbol = arrayListSymbols.get(position)
                        tvAddScript.visibility = View.VISIBLE
                    }

                    else if (selectedSegment == arraySegments.get(4)) {

                        if (selectedInstrumentType == arrayNSECDInstrumentType.get(1)) {
                            llyExpiryDate.visibility = View.VISIBLE
                            getExpiry(selectedSegment, selectedInstrumentType, selectedSymbol)
                        } else if (selectedInstrumentType == arrayNSECDInstrumentType.get(2)) {
                            spinnerOptionType.setSelection(0)
                            llyOptionType.visibility = View.VISIBLE
                        }
                    }
                }
            })

            spinnerDialog.showSpinnerDialog()
        }

        tvAddScript.setOnClickListener{
            // All six fields are sent on every path. For futures and NSE, option type and strike
            // are not picked here and go out as last assigned, which is an empty string after
            // segment position 0, an instrument type change or a reset.
            addNewScript(selectedSegment, selectedInstrumentType, selectedSymbol, selectedOptionType, selectedStrike, selectedExpiryDate)
        }
    }

    //initializing views
    fun initViews(){
        //initializing views
        toolbar = findViewById(R.id.activity_watchlist_selection_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow)
        supportActionBar!!.title = resources.getString(R.string.activity_watchlist_selection_toolbar)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack))

        // Up navigation mirrors onBackPressed: RESULT_OK only after at least one successful add.
        toolbar.setNavigationOnClickListener {
            if (isScriptAdded) {
                setResult(RESULT_OK, Intent())
                finish()
            } else {
                finish()
            }
        }

        tvAddScript = findViewById(R.id.activity_watchlist_selection_tv_add_script)
        llySegment = findViewById(R.id.activity_watchlist_selection_lly_segment)
        llyInstrumentType = findViewById(R.id.activity_watchlist_selection_lly_instrument_type)
        llySymbol = findViewById(R.id.activity_watchlist_selection_lly_symbol)
        llyOptionType = findViewById(R.id.activity_watchlist_selection_lly_option_type)
        llyStrikeRate = findViewById(R.id.activity_watchlist_selection_lly_strike_rate)
        llyExpiryDate = findViewById(R.id.activity_watchlist_selection_lly_expiry_date)


        spinnerSegment = findViewById(R.id.activity_watchlist_selection_spinner_segment)
        spinnerInstrumentType = findViewById(R.id.activity_watchlist_selection_spinner_instrument_type)
        spinnerSymbol = findViewById(R.id.activity_watchlist_selection_spinner_symbol)
        spinnerOptionType = findViewById(R.id.activity_watchlist_selection_spinner_option_type)
        spinnerStrikeRate = findViewById(R.id.activity_watchlist_selection_spinner_strike_rate)
        spinnerExpiryDate = findViewById(R.id.activity_watchlist_selection_spinner_expiry_date)

        tvScriptSymbol = findViewById(R.id.activity_watchlist_selection_tv_symbol)

        // Only the segment row starts visible; each later row is revealed by the step before it.
        llyInstrumentType.visibility = View.GONE
        llySymbol.visibility = View.GONE
        llyOptionType.visibility = View.GONE
        llyStrikeRate.visibility = View.GONE
        llyExpiryDate.visibility = View.GONE
        tvAddScript.visibility = View.GONE

    }

    /**
     * Each branch hides the rows after its own step before showing the next, so changing an
     * earlier choice never leaves a later row on screen.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

        if (parent.id == R.id.activity_watchlist_selection_spinner_segment) {

            llyInstrumentType.visibility = View.GONE
            llySymbol.visibility = View.GONE
            llyOptionType.visibility = View.GONE
            llyStrikeRate.visibility = View.GONE
            llyExpiryDate.visibility = View.GONE
            tvAddScript.visibility = View.GONE

            when (position) {

                // Placeholder: all six fields become empty strings, so the add request sends an
                // empty string for anything not picked since.
                0 -> {

                    //empty all selected value
                    selectedSegment = ""
                    selectedInstrumentType = ""
                    selectedSymbol = ""
                    selectedOptionType = ""
                    selectedStrike = ""
                    selectedExpiryDate = ""
                }

                // Installing a new adapter puts the instrument spinner back on its first entry, so
                // the instrument type has to be picked again for each new segment.
                1 -> { //fonse segment

                    selectedSegment = arraySegments[position]
                    llyInstrumentType.visibility = View.VISIBLE

                    val adapterFONSEInstrumentType: ArrayAdapter<String> = ArrayAdapter<String>(
                        this,
                        android.R.layout.simple_spinner_item,
                        arrayFONSEInstrumentType
                    )
                    adapterFONSEInstrumentType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinnerInstrumentType.setAdapter(adapterFONSEInstrumentType)

                }

                2 -> { //mcx segment

                    selectedSegment = arraySegments[position]
                    llyInstrumentType.visibility = View.VISIBLE

                    val adapterMCXInstrumentType: ArrayAdapter<String> = ArrayAdapter<String>(
                        this,
                        android.R.layout.simple_spinner_item,
                        arrayMCXInstrumentType
                    )
                    adapterMCXInstrumentType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinnerInstrumentType.setAdapter(adapterMCXInstrumentType)

                }

                // NSE skips the instrument step: EQ is assigned here, its row stays hidden and
                // symbols load at once; the NSE adapter is still installed, so the hidden spinner
                // does not keep the previous segment's list.
                3 -> { //nse segment

                    selectedSegment = arraySegments[position]
                    selectedInstrumentType = arrayNSEInstrumentType[1]

                    llyInstrumentType.visibility = View.GONE
                    llySymbol.visibility = View.VISIBLE

                    val adapterNSEInstrumentType: ArrayAdapter<String> =
                        ArrayAdapter<String>(
                            this,
                            android.R.layout.simple_spinner_item,
                            arrayNSEInstrumentType
                        )
                    adapterNSEInstrumentType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinnerInstrumentType.setAdapter(adapterNSEInstrumentType)


                    getSymbols(selectedSegment, "EQ")


                }

                4 -> { //nsecd segment

                    selectedSegment = arraySegments[position]
                    llyInstrumentType.visibility = View.VISIBLE

                    val adapterNSECDInstrumentType: ArrayAdapter<String> = ArrayAdapter<String>(
                        this,
                        android.R.layout.simple_spinner_item,
                        arrayNSECDInstrumentType
                    )
                    adapterNSECDInstrumentType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinnerInstrumentType.setAdapter(adapterNSECDInstrumentType)

                }
            }

        } else if (parent.id == R.id.activity_watchlist_selection_spinner_instrument_type) {

            // A new instrument type drops the option type and strike picked for the last one.
            selectedOptionType = ""
            selectedStrike = ""
            llySymbol.visibility = View.GONE
            llyOptionType.visibility = View.GONE
            llyStrikeRate.visibility = View.GONE
            llyExpiryDate.visibility = View.GONE
            tvAddScript.visibility = View.GONE

            // On the placeholder the rows stay hidden and nothing is fetched.
            if (position != 0) {

                llySymbol.visibility = View.VISIBLE

                // For example, FONSE at position 3 gives OPTIDX and MCX at position 2 gives OC;
                // the NSE branch always yields EQ.
                if (selectedSegment == arraySegments.get(1)) {
                    selectedInstrumentType = arrayFONSEInstrumentType[position]
                }

                else if (selectedSegment == arraySegments.get(2)) {
                    selectedInstrumentType = arrayMCXInstrumentType[position]
                }

                else if (selectedSegment == arraySegments.get(3)) {
                    selectedInstrumentType = "EQ"
                }

                else if (selectedSegment == arraySegments.get(4)){
                    selectedInstrumentType = arrayNSECDInstrumentType[position]
                }

                // The symbol row is shown now and filled when the call returns.
                getSymbols(selectedSegment, selectedInstrumentType)
            }

        } else if (parent.id == R.id.activity_watchlist_selection_spinner_option_type) {

            llyStrikeRate.visibility = View.GONE
            llyExpiryDate.visibility = View.GONE
            tvAddScript.visibility = View.GONE

            // Picking the placeholder leaves selectedOptionType as it was; only CE or PE starts
            // the strike fetch.
            if (position != 0){
                selectedOptionType = arrayOptionType.get(position)
                getStrikeRate(selectedSegment, selectedInstrumentType, selectedSymbol, selectedOptionType)
            }

        } else if (parent.id == R.id.activity_watchlist_selection_spinner_strike_rate) {

            llyExpiryDate.visibility = View.GONE
            tvAddScript.visibility = View.GONE

            if (position != 0){

                // Strike rates are shown divided by their multiplier, so the product restores the
                // value to send. For example, strikePrice "1750000" with multiplier "100" is shown
                // as "17500", and picking it sends "1750000"; "1750050" is shown as "17500.5". Both
                // lists start with a placeholder, so one position indexes the same entry in each.
                val finalStrikeRate = BigDecimal(arrayListStrikeRate.get(position)).multiply(BigDecimal(arrayListStrikeRateMultiplier.get(position))).setScale(0, RoundingMode.HALF_UP)

                // setScale(0, HALF_UP) removes the error left by the DECIMAL64 division. For
                // example, strike 100 with multiplier 3 is shown as 33.33333333333333, whose
                // product is 99.99999999999999 and rounds back to 100.
                selectedStrike = finalStrikeRate.toString()

                // The options path reaches expiries only here, after a strike; futures call
                // getExpiry straight from the symbol dialog.
                getExpiry(selectedSegment, selectedInstrumentType, selectedSymbol)
            }
        } else if (parent.id == R.id.activity_watchlist_selection_spinner_expiry_date) {

            tvAddScript.visibility = View.GONE

            // The add button appears only after a real expiry; index 0 of arrayListExpiry is the
            // placeholder.
            if (position != 0){

                tvAddScript.visibility = View.VISIBLE

                selectedExpiryDate = arrayListExpiry.get(position)

            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }

    //get symbols list
    private fun getSymbols(
        segment: String,
        instrtype: String
    ) {

        // The one loadingDialog is shared by all requests, and each sets its own message before
        // show(); it was built non-cancelable, so closing it is left to the callbacks.
        loadingDialog.setMessage("Loading symbols")
        loadingDialog.show()

        //api call
        val apiService: ApiInterface? =
            ApiClient.getClient()?.create(ApiInterface::class.java)
        val call = apiService?.getSymbols(segment, instrtype, "Bearer ${token!!}")

        call?.enqueue(object : Callback<GetSymbolsResponse?> {
            override fun onResponse(call: Call<GetSymbolsResponse?>, response: retrofit2.Response<GetSymbolsResponse?>) {

                val adapterSymbols: ArrayAdapter<String>

                // return onFailure(...) ends onResponse there, so the dismiss at the bottom is
                // skipped and onFailure closes the dialog instead.
                val responseGetSymbols: GetSymbolsResponse = response.body() ?: return onFailure(call, HttpException(response))

                // response.body() is null for non-2xx responses, which go to onFailure. When
                // error is true, the previous symbol list is kept and the dialog just closes.
                if (responseGetSymbols.error == false) {

                    arrayListSymbols.clear()
                    // selectedSymbol keeps its old value until a new pick in the dialog; only the
                    // label is reset.
                    tvScriptSymbol.setText("Select script symbol")

                    // data!! and each symbol!! throw if the server leaves them null.
                    val dataSymbols: ArrayList<GetSymbolsResult> = responseGetSymbols.data!!

                    for (i in dataSymbols.indices) {

                        arrayListSymbols.add(dataSymbols.get(i).symbol!!)
                    }

                    // spinnerSymbol receives the list too, but choices there reach no branch of
                    // onItemSelected.
                    adapterSymbols = ArrayAdapter<String>(
                        this@WatchListScriptSelection,
                        android.R.layout.simple_spinner_item,
                        arrayListSymbols
                    )
                    adapterSymbols.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinnerSymbol.setAdapter(adapterSymbols)

                }

                loadingDialog.dismiss()
            }

            // Both real failures and missing bodies end here in a dismissible alert, unlike the
            // Toast used by the other requests.
            override fun onFailure(call: Call<GetSymbolsResponse?>, t: Throwable) {

                loadingDialog.dismiss()

                mAlertDialog = MaterialAlertDialog.Builder(this@WatchListScriptSelection)
                    .setMessage("Failed to load, please try again.")
                    .setCancelable(true)
                    .setNegativeButton("OK") { dialogInterface, i -> dialogInterface.dismiss() }
                    .build()

                mAlertDialog.show()

            }
        })
    }

    //get strike rate list
    private fun getStrikeRate(
        segment: String,
        instrtype: String,
        symbol: String,
        optionType: String
    ) {

        loadingDialog.setMessage("Getting strike rates")
        loadingDialog.show()

        //api call
        val apiService: ApiInterface? =
            ApiClient.getClient()?.create(ApiInterface::class.java)
        val call = apiService?.getStrikeRate(segment, instrtype, symbol, optionType, "Bearer ${token!!}")

        call?.enqueue(object : Callback<GetStrikeRateResponse?> {
            override fun onResponse(call: Call<GetStrikeRateResponse?>, response: retrofit2.Response<GetStrikeRateResponse?>) {

                val adapterStrikeRate: ArrayAdapter<String>

                // As in getSymbols, a missing body goes to onFailure, which here shows only a
                // Toast.
                val responseGetStrikeRate: GetStrikeRateResponse = response.body() ?: return onFailure(call, HttpException(response))

                // error == false fails for both true and null; then the old strike lists stay, yet
                // the row below is still shown.
                if (responseGetStrikeRate.error == false) {

                    arrayListStrikeRate.clear()
                    arrayListStrikeRateMultiplier.clear()

                    val dataStrikeRate: ArrayList<GetStrikeRateResult>? = responseGetStrikeRate.data

                    // Matching placeholders keep both lists the same length and aligned, so one
                    // spinner position indexes both.
                    arrayListStrikeRate.add("Select strike rate")
                    arrayListStrikeRateMultiplier.add("Select strike rate multiplier")

                    // The shown strike is strikePrice divided by multiplier. DECIMAL64 rounds
                    // non-terminating quotients to 16 digits instead of throwing, but a zero
                    // multiplier still throws ArithmeticException. stripTrailingZeros turns 17500
                    // into 1.75E+4, and toPlainString prints it back as 17500.
                    for (i in dataStrikeRate!!.indices) {

                        //strike rates are shown divided by their multiplier
                        arrayListStrikeRate.add(BigDecimal(dataStrikeRate.get(i).strikePrice!!).divide(BigDecimal(dataStrikeRate.get(i).multiplier!!), MathContext.DECIMAL64).stripTrailingZeros().toPlainString())
                        // The raw multiplier string is kept so the strike handler can multiply the
                        // shown value back.
                        arrayListStrikeRateMultiplier.add(dataStrikeRate.get(i).multiplier!!)
                    }

                    adapterStrikeRate = ArrayAdapter<String>(
                        this@WatchListScriptSelection,
                        android.R.layout.simple_spinner_item,
                        arrayListStrikeRate
                    )
                    adapterStrikeRate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinnerStrikeRate.setAdapter(adapterStrikeRate)

                }

                // The strike row opens after any parsed response, error flag or not.
                llyStrikeRate.visibility = View.VISIBLE
                loadingDialog.dismiss()
            }

            override fun onFailure(call: Call<GetStrikeRateResponse?>, t: Throwable) {

                loadingDialog.dismiss()
                // The strike row stays hidden here, because the option type branch hid it before
                // the call.
                Toast.makeText(context, "Failed", Toast.LENGTH_LONG).show()
            }
        })
    }

    //get expiry dates
    fun getExpiry(
        segment: String,
        instrtype: String,
        symbol: String
    ) {

        loadingDialog.setMessage("Loading expiry dates")
        loadingDialog.show()

        //api call
        val apiService: ApiInterface? =
            ApiClient.getClient()?.create(ApiInterface::class.java)
        // This getFutExpiry request serves both the futures path and the options path; the option
        // type and strike are not sent.
        val call = apiService?.getFutExpiry(segment, instrtype, symbol, "Bearer ${token!!}")

        call?.enqueue(object : Callback<GetExpiryResponse?> {
            override fun onResponse(call: Call<GetExpiryResponse?>, response: retrofit2.Response<GetExpiryResponse?>) {

                val adapterExpiryDate: ArrayAdapter<String>

                val responseGetExpiryDate: GetExpiryResponse = response.body() ?: return onFailure(call, HttpException(response))

                if (responseGetExpiryDate.error == false) {

                    arrayListExpiry.clear()

                    val dataExpiryDate: ArrayList<GetExpiryResult>? = responseGetExpiryDate.data

                    // The placeholder lines up with the spinner position that the expiry branch
                    // ignores.
                    arrayListExpiry.add("Select expiry date")

                    for (i in dataExpiryDate!!.indices) {

                        arrayListExpiry.add(dataExpiryDate.get(i).expiryDate!!)
                    }

                    adapterExpiryDate = ArrayAdapter<String>(
                        this@WatchListScriptSelection,
                        android.R.layout.simple_spinner_item,
                        arrayListExpiry
                    )
                    adapterExpiryDate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinnerExpiryDate.setAdapter(adapterExpiryDate)

                }

                // This runs also when error is true, and the row then shows whatever
                // arrayListExpiry held before.
                llyExpiryDate.visibility = View.VISIBLE
                loadingDialog.dismiss()
            }

            override fun onFailure(call: Call<GetExpiryResponse?>, t: Throwable) {

                loadingDialog.dismiss()
                // On the futures path the symbol dialog already showed the expiry row, so it stays
                // visible after a failure; on the options path it stays hidden.
                Toast.makeText(context, "Failed", Toast.LENGTH_LONG).show()
            }
        })
    }

    //add new script
    private fun addNewScript(
        segment: String,
        instrType: String,
        symbol: String,
        optionType: String,
        strike: String,
        expiryDate: String
    ) {

        loadingDialog.setMessage("Adding new script in watchlist")
        loadingDialog.show()

        //api call
        val apiService: ApiInterface? =
            ApiClient.getClient()?.create(ApiInterface::class.java)
        // Parameters arrive in form order, but the request gets uid and mwid first, then instrType
        // before segment and expiryDate before symbol.
        val call = apiService?.addNewScriptToWatchList(uid, mwid, instrType, segment, expiryDate, symbol, optionType, strike, "Bearer ${token!!}")

        call?.enqueue(object : Callback<AddNewScriptResponse?> {
            override fun onResponse(call: Call<AddNewScriptResponse?>, response: retrofit2.Response<AddNewScriptResponse?>) {

                val responseAddScript: AddNewScriptResponse = response.body() ?: return onFailure(call, HttpException(response))

                // The dialog closes before body() is checked, or in onFailure, so it never stays open.
                loadingDialog.dismiss()

                // Only an explicit error == false counts as success; true or null shows the
                // server's message in an alert.
                if (responseAddScript.error == false) {

                    Toast.makeText(context, "Script added successfully", Toast.LENGTH_LONG).show()

                    // Recorded before the reset so back and up return RESULT_OK even though the
                    // form is now empty.
                    isScriptAdded = true

                    resetAllSelection()

                } else {

                    mAlertDialog = MaterialAlertDialog.Builder(this@WatchListScriptSelection)
                        .setTitle("Failed to add")
                        .setMessage(responseAddScript.message.toString())
                        .setPositiveButton("OK") { dialogInterface, i -> dialogInterface.dismiss() }
                        .build()

                    mAlertDialog.show()
                }
            }

            override fun onFailure(call: Call<AddNewScriptResponse?>, t: Throwable) {

                loadingDialog.dismiss()
                // Nothing is hidden or cleared on failure, so the add button stays available with
                // the same selections.
                Toast.makeText(context, "Failed", Toast.LENGTH_LONG).show()

            }
        })
    }

    //parameters reset
    private fun resetAllSelection() {

        // Fields are cleared here as well as in the segment's position-0 branch, so they are empty
        // before the spinner reports the change.
        selectedSegment = ""
        selectedInstrumentType = ""
        selectedSymbol = ""
        selectedOptionType = ""
        selectedStrike = ""
        selectedExpiryDate = ""

        // The other spinners keep their adapters while hidden and get new ones as the steps are
        // repeated; tvScriptSymbol keeps the old text until the next successful getSymbols resets
        // it.
        spinnerSegment.setSelection(0)

        llyInstrumentType.visibility = View.GONE
        llySymbol.visibility = View.GONE
        llyOptionType.visibility = View.GONE
        llyStrikeRate.visibility = View.GONE
        llyExpiryDate.visibility = View.GONE
        tvAddScript.visibility = View.GONE
    }

    /**
     * RESULT_OK is reported only when at least one add succeeded on this screen; otherwise the
     * activity's default result stands, which is RESULT_CANCELED.
     */
    override fun onBackPressed() {

        //result has to be set before the activity finishes
        if (isScriptAdded) {
            setResult(RESULT_OK, Intent())
        }

        super.onBackPressed()

        finish()
    }

}
