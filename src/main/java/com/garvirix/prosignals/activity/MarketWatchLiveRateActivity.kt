/*
 * Shows live rates for the scripts of one market watchlist picked from a spinner, and lets the
 * user create, rename and delete watchlists and add or delete scripts through Retrofit calls.
 * Watchlists come from the server on first launch through getWatchList, which also rewrites the
 * DatabaseHelper table, and from that table on later launches. setSpinnerAdapter then fixes the
 * selected list, and its id drives getLiveRate. Polling runs as a Runnable posted on handler, with
 * the request in flight held in reqCall. Each list change, return from script selection, resume or
 * regained network first clears handler posts, cancels reqCall if it was executed, empties both
 * row lists and only then calls getLiveRate again. PreferenceUtils holds the shared state: the
 * saved watchlist id, the first-launch flag and the view type (1 list, 2 grid).
 */
package com.garvirix.prosignals.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zenrevia.rgtslibrary.LoadingDialog
import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.zenrevia.rgtslibrary.MaterialEditTextDialog
import com.zenrevia.rgtslibrary.interfaces.DialogInterface
import com.garvirix.prosignals.DatabaseHelper
import com.garvirix.prosignals.Interface.ItemClickListener
import com.garvirix.prosignals.Interface.ItemLongClickListener
import com.garvirix.prosignals.Interface.SpinnerDeleteListener
import com.garvirix.prosignals.Interface.SpinnerMarketWatchNameListener
import com.garvirix.prosignals.R
import com.garvirix.prosignals.adapter.MarketWatchLiveRateAdapter
import com.garvirix.prosignals.adapter.SpinnerCustomAdapter
import com.garvirix.prosignals.model.WatchlistDetailsModel
import com.garvirix.prosignals.receiver.NetworkStateReceiver
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.AddMarketWatchListResponse
import com.garvirix.prosignals.retrofit.model.DeleteMarketWatchListResponse
import com.garvirix.prosignals.retrofit.model.DeleteScriptResponse
import com.garvirix.prosignals.retrofit.model.EditWatchlistTitleResponse
import com.garvirix.prosignals.retrofit.model.GetMarketWatchListResponse
import com.garvirix.prosignals.retrofit.model.GetMarketWatchListResult
import com.garvirix.prosignals.retrofit.model.MarketWatchLiveRateResponse
import com.garvirix.prosignals.retrofit.model.MarketWatchLiveRateResult
import com.garvirix.prosignals.utils.PreferenceUtils
import com.garvirix.prosignals.utils.Utility

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * The activity is its own row click and long-click listener, its spinner's delete and name
 * listener, and the NetworkStateReceiver listener, so all user and connectivity events arrive at
 * the override methods below.
 */
class MarketWatchLiveRateActivity : AppCompatActivity(), ItemClickListener, ItemLongClickListener,
    SpinnerDeleteListener, SpinnerMarketWatchNameListener,
    NetworkStateReceiver.NetworkStateReceiverListener {


    /**
     * Name of the built-in list; adding, renaming and script deletion are refused while this name
     * is selected at spinner position 0, and no list may be renamed to it.
     */
    private var DEFAULT_TEXT = "Default"
    /**
     * Label of the extra last spinner row, appended only while there are fewer than five user
     * lists; tapping it opens the create dialog instead of selecting a list.
     */
    private var NEW_WATCHLIST_TEXT = "+ New WatchList"

    private lateinit var dbHelper: DatabaseHelper

    lateinit var relativeLayoutNoItem: RelativeLayout
    lateinit var relativeLayoutRecyclerView: RelativeLayout

    private lateinit var networkStateReceiver: NetworkStateReceiver

    /**
     * Data of the last getWatchList answer; assigned before the error flag is checked, so it is
     * also replaced by an error answer's data.
     */
    private var marketWatchListResult: ArrayList<GetMarketWatchListResult>? = null

    private lateinit var context: Context
    /**
     * Live-rate request most recently created by the polling runnable; every restart cancels it
     * first so an answer for the old list is not handled as a response.
     */
    private var reqCall: Call<MarketWatchLiveRateResponse>? = null

    /**
     * Watchlists in spinner order, defaults first and user lists after; spinner position i maps to
     * index i here, since the only extra spinner row is the trailing new-watchlist label.
     */
    private var arrayListMarketWatchDetails: ArrayList<WatchlistDetailsModel> = ArrayList()

    /**
     * Rows read by list-mode long-click deletion; cleared together with the adapter's own list
     * before every restart of polling.
     */
    var marketWatchLiveRateResult: ArrayList<MarketWatchLiveRateResult> = ArrayList()
    var adapterMarketWatchLiveRate: MarketWatchLiveRateAdapter? = null

    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var linearLayoutManager: LinearLayoutManager

    lateinit var mLoadingDialog: LoadingDialog
    private lateinit var mAlertDialog: MaterialAlertDialog
    private lateinit var mEditTextDialog: MaterialEditTextDialog

    private lateinit var preferenceUtils: PreferenceUtils
    private var token: String? = null
    private lateinit var toolbar: Toolbar
    private lateinit var ivListGridImage: ImageView
    private lateinit var ivDeleteWatchlist: ImageView
    private lateinit var ivEditWatchlistTitle: ImageView
    private lateinit var ivAddScript: ImageView
    private lateinit var spinner: Spinner
    private lateinit var spinnerAdapter: SpinnerCustomAdapter
    /**
     * Spinner labels, parallel to arrayListMarketWatchDetails plus the optional trailing
     * new-watchlist label; also searched for duplicate names when creating or renaming.
     */
    private var spinnerTitleList: ArrayList<String> = ArrayList()
    /**
     * Request code for the script-selection screen, matched in onActivityResult.
     */
    private var ADD_SCRIPT_CODE = 1001
    /**
     * Number of user-created lists; the new-watchlist row is offered only below 5, e.g. 4 adds the
     * row and 5 does not.
     */
    private var countUserWatchList = 0
    private var selectedSpinnerItemWatchlistName: String? = null
    private var selectedSpinnerItemWatchlistId: String? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var llyNoInternet: RelativeLayout
    /**
     * Position of the last real watchlist shown; restored when the new-watchlist row is tapped so
     * the spinner does not rest on that row.
     */
    private var tempSpinnerPosition = 0
    /**
     * Set after a successful create or rename so setSpinnerAdapter selects the list named
     * tempNewWatchlistName instead of the saved id; reset to false once used.
     */
    private var isNewWatchlistCreated = false
    private var tempNewWatchlistName: String? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Order matters: views are found first, then preferenceUtils and the adapter are created,
     * because setRecyclerViewAdapterView reads the stored view type and attaches the adapter to
     * the RecyclerView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_watchlive_rate)
        // The application context is used to register and unregister the network receiver, so both
        // calls go to the same object; it also backs toasts and the layout managers.
        context = this.application
        firebaseAnalytics = Firebase.analytics
        initViews()
        preferenceUtils = PreferenceUtils.getInstance(this)
        token = preferenceUtils.token


        mLoadingDialog = LoadingDialog.Builder(this)
            .setTitle("Please Wait")
            .setMessage("Loading live rates...").build()
        // Shown at once and closed later by a watchlist or live-rate path, or by getLiveRate when
        // there is no connection.
        mLoadingDialog.show()

        dbHelper = DatabaseHelper(this)

        /** ToolBar initialization**/
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow)
        supportActionBar!!.title = resources.getString(R.string.activity_market_watch_toolbar_title)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack))
        toolbar.setNavigationOnClickListener {
            finish()
        }

        adapterMarketWatchLiveRate = MarketWatchLiveRateAdapter(this)
        adapterMarketWatchLiveRate!!.setClickListener(this)
        adapterMarketWatchLiveRate!!.setLongClickListener(this)

        setRecyclerViewAdapterView()

        /** --------------------------------------------
         * First Launch or not ?
         * Get latest watchlist from server on first launch
         * or
         * Get saved Watchlist from localDB
         * ---------------------------------------------*/
        if (preferenceUtils.isMarketWatchFirstLaunch!!) {
            // With no local data yet, getWatchList fills the spinner and the DB, clears the flag,
            // picks the first list and starts polling itself.
            getWatchList()
        } else {
            countUserWatchList = 0
            spinnerTitleList = ArrayList()
            // Lists in the order getWatchList last inserted them: defaults first, then user lists.
            arrayListMarketWatchDetails = dbHelper.getMarketWatchlist()!!
            for (i in 0 until arrayListMarketWatchDetails.size) {
                spinnerTitleList.add(arrayListMarketWatchDetails[i].mwName!!)
            }
            // Counts every stored list but one, e.g. 4 stored lists give 3, which is below 5, so
            // the new-watchlist row is appended.
            countUserWatchList = spinnerTitleList.size - 1
            if (countUserWatchList < 5) {
                spinnerTitleList.add(NEW_WATCHLIST_TEXT)
            }
            setSpinnerAdapter()
            // Reads back the id that setSpinnerAdapter has just saved, and the name kept in
            // preferences.
            selectedSpinnerItemWatchlistId =
                preferenceUtils.marketWatchlistSavedSpinnerItemMWID
            selectedSpinnerItemWatchlistName =
                preferenceUtils.marketWatchlistSavedSpinnerItemMWName
        }


        /** --------------------------------------------
         * Last Selected Item view type
         * List view ?
         * OR
         * Grid view ?
         * ---------------------------------------------*/
        if (preferenceUtils.marketWatchlistItemViewTypeListGrid == null ||
            preferenceUtils.marketWatchlistItemViewTypeListGrid!! != 1
        ) {
            ivListGridImage.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_list_view,
                    null
                )
            )

        } else {
            ivListGridImage.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_grid_view,
                    null
                )
            )
        }

        /** --------------------------------------------
         * Button click
         * Add script
         * ---------------------------------------------*/
        ivAddScript.setOnClickListener {
            // Blocked only when the Default name is selected and it is at position 0; a user list
            // at any other position is not blocked.
            if (selectedSpinnerItemWatchlistName!! == DEFAULT_TEXT && spinner.selectedItemPosition == 0) {
                mAlertDialog =
                    MaterialAlertDialog.Builder(this)
                        .setMessage("You can't add script in $DEFAULT_TEXT watchlist, please select other watchlist to add script")
                        .setCancelable(true)
                        .setNegativeButton(
                            "OK"
                        ) { dialogInterface, _ -> dialogInterface.dismiss() }
                        .build()
                mAlertDialog.show()
                return@setOnClickListener
            }
            // Pending polling is dropped before leaving; onActivityResult restarts it for the same
            // list.
            handler.removeCallbacksAndMessages(null)
            val i = Intent(this, WatchListScriptSelection::class.java)
            // The selection screen gets the user id and the selected list id; its result comes
            // back under ADD_SCRIPT_CODE.
            i.putExtra("uid", preferenceUtils.userID)
            i.putExtra("mwid", selectedSpinnerItemWatchlistId)
            startActivityForResult(i, ADD_SCRIPT_CODE)

        }

        /** --------------------------------------------
         * Button click
         * Edit Watchlist Name
         * ---------------------------------------------*/
        ivEditWatchlistTitle.setOnClickListener {

            if (selectedSpinnerItemWatchlistName!! == DEFAULT_TEXT && spinner.selectedItemPosition == 0) {
                mAlertDialog =
                    MaterialAlertDialog.Builder(this)
                        .setMessage("You can't edit $DEFAULT_TEXT watchlist, please select other watchlist")
                        .setCancelable(true)
                        .setNegativeButton(
                            "OK"
                        ) { dialogInterface, _ -> dialogInterface.dismiss() }
                        .build()
                mAlertDialog.show()
                return@setOnClickListener
            }


            mEditTextDialog = MaterialEditTextDialog.Builder(this)
                .setTitle("Rename watchlist: $selectedSpinnerItemWatchlistName")
                .setCancelable(true)
                .setPositiveButton(
                    "Ok"
                ) { dialogInterface: DialogInterface, _: Int, text: String ->


                    if (text == DEFAULT_TEXT) {
                        dialogInterface.showErrorMessage("You can't change the name: Default watchlist")
                        return@setPositiveButton
                    }

                    if (text == selectedSpinnerItemWatchlistName) {
                        dialogInterface.showErrorMessage("Name should not same name.")
                        return@setPositiveButton
                    }
                    if (spinnerTitleList.contains(text)) {
                        dialogInterface.showErrorMessage("Name already exists.")
                        return@setPositiveButton
                    }

                    // The dialog closes only once every check has passed; on an error it stays
                    // open showing the message.
                    dialogInterface.dismiss()
                    editWatchlistTitle(text)


                }.build()

            mEditTextDialog.show()

        }


        /** --------------------------------------------
         * Button click
         * List or Grid view change
         * ---------------------------------------------*/
        ivListGridImage.setOnClickListener {
            // Toggles the stored type: anything but 2, null included, becomes grid (2), and 2
            // becomes list (1); the icon and the layout are then set to match.
            if (preferenceUtils.marketWatchlistItemViewTypeListGrid == null || preferenceUtils.marketWatchlistItemViewTypeListGrid!! != 2) {   // currently showing list view
                ivListGridImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_grid_view,
                        null
                    )
                )
                preferenceUtils.marketWatchlistItemViewTypeListGrid = 2
                setRecyclerViewAdapterView()
            } else {   // currently showing Grid view
                ivListGridImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_list_view,
                        null
                    )
                )
                preferenceUtils.marketWatchlistItemViewTypeListGrid = 1
                setRecyclerViewAdapterView()
            }

            // Rebinds the existing rows so they are drawn with the new layout manager.
            adapterMarketWatchLiveRate!!.notifyDataSetChanged()


        }

        // Starts from empty rows so the first poll is not mixed with stale data.
        marketWatchLiveRateResult.clear()
        adapterMarketWatchLiveRate!!.clearArrayList()
        // On first launch the id is still unknown at this point; getWatchList starts polling when
        // its answer arrives.
        if (!preferenceUtils.isMarketWatchFirstLaunch!!) {
            if (selectedSpinnerItemWatchlistId != null) {
                Log.e("NMarket", "From - MainActivity")
                getLiveRate()
            }
        }

        networkStateReceiver = NetworkStateReceiver()
        networkStateReceiver.addListener(this)
        // Registered for the connectivity broadcast on the application context and unregistered in
        // onDestroy; networkAvailable and networkUnavailable are this activity's listener methods
        // for it.
        context.registerReceiver(
            networkStateReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    /**
     * Deletes the list at spinner index position on the server and, on success, reloads every list
     * through getWatchList, which rebuilds the spinner, the DB copy and the selection; position
     * must be a real list index, not the new-watchlist row.
     */
    private fun deleteWatchlist(position: Int) {

        mLoadingDialog.setMessage("Deleting Watchlist")
        mLoadingDialog.show()


        val apiService = ApiClient
            .getClient()?.create(ApiInterface::class.java)
        val call = apiService?.deleteMarketWatchList(
            preferenceUtils.userID,
            arrayListMarketWatchDetails[position].mwID, "Bearer ${token!!}"
        ) ?: return

        call.enqueue(object : Callback<DeleteMarketWatchListResponse> {
            override fun onResponse(
                call: Call<DeleteMarketWatchListResponse>,
                response: Response<DeleteMarketWatchListResponse>
            ) {

                // A null body, which Retrofit gives for non-2xx replies, is routed into onFailure
                // as an HttpException, so both cases share one path.
                val marketWatchListResponse = response.body() ?: return onFailure(call, HttpException(response))
                mLoadingDialog.dismiss()
                if (!marketWatchListResponse.error) {
                    Toast.makeText(context, "Watchlist deleted.", Toast.LENGTH_SHORT).show()
                    // If the deleted list was the saved one, no id matches in setSpinnerAdapter
                    // and the spinner's own current position is used.
                    getWatchList()
                } else {
                    mAlertDialog =
                        MaterialAlertDialog.Builder(this@MarketWatchLiveRateActivity)
                            .setMessage(marketWatchListResponse.message!!)
                            .setCancelable(true)
                            .setNegativeButton(
                                "OK"
                            ) { dialogInterface, _ -> dialogInterface.dismiss() }
                            .build()
                    mAlertDialog.show()
                }


            }

            // A failure only closes the loading dialog; no message is shown.
            override fun onFailure(call: Call<DeleteMarketWatchListResponse>, t: Throwable) {
                mLoadingDialog.dismiss()

            }
        })


    }

    /**
     * Creates a list named text. On success it records the name and sets the flag, so that the
     * reload in getWatchList selects the new list.
     */
    private fun addNewWatchList(text: String) {
        mLoadingDialog.setMessage("Creating new Watchlist")
        mLoadingDialog.show()


        val apiService = ApiClient
            .getClient()?.create(ApiInterface::class.java)
        val call = apiService?.addMarketWatchList(
            text, preferenceUtils.userID, "Bearer ${token!!}"
        ) ?: return

        call.enqueue(object : Callback<AddMarketWatchListResponse> {
            override fun onResponse(
                call: Call<AddMarketWatchListResponse>,
                response: Response<AddMarketWatchListResponse>
            ) {

                // Same null-body rule as the other calls: an empty reply ends in the failure
                // dialog below.
                val marketWatchListResponse = response.body() ?: return onFailure(call, HttpException(response))
                mLoadingDialog.dismiss()
                if (!marketWatchListResponse.error) {


                    // setSpinnerAdapter uses these two fields to find the new list by name among
                    // the reloaded entries.
                    tempNewWatchlistName = text
                    isNewWatchlistCreated = true

                    getWatchList()

                } else {
                    mAlertDialog =
                        MaterialAlertDialog.Builder(this@MarketWatchLiveRateActivity)
                            .setMessage(marketWatchListResponse.message!!)
                            .setCancelable(true)
                            .setNegativeButton(
                                "OK"
                            ) { dialogInterface, _ -> dialogInterface.dismiss() }
                            .build()
                    mAlertDialog.show()
                }


            }

            override fun onFailure(call: Call<AddMarketWatchListResponse>, t: Throwable) {

                mLoadingDialog.dismiss()
                mAlertDialog =
                    MaterialAlertDialog.Builder(this@MarketWatchLiveRateActivity)
                        .setMessage("Failed to add new watchlist, please retry.")
                        .setCancelable(true)
                        .setNegativeButton(
                            "OK"
                        ) { dialogInterface, _ -> dialogInterface.dismiss() }
                        .build()
                mAlertDialog.show()

            }
        })


    }

    /**
     * Renames the list identified by selectedSpinnerItemWatchlistId to text. Success takes the
     * same path as a new list, so the reload selects the list under its new name.
     */
    private fun editWatchlistTitle(text: String) {
        mLoadingDialog.setMessage("Renaming watchlist")

        mLoadingDialog.show()


        val apiService = ApiClient
            .getClient()?.create(ApiInterface::class.java)
        val call = apiService?.editWatchlistTitle(
            selectedSpinnerItemWatchlistId, text, "Bearer ${token!!}"
        ) ?: return

        call.enqueue(object : Callback<EditWatchlistTitleResponse> {
            override fun onResponse(
                call: Call<EditWatchlistTitleResponse>,
                response: Response<EditWatchlistTitleResponse>
            ) {

                val marketWatchListResponse = response.body() ?: return onFailure(call, HttpException(response))
                mLoadingDialog.dismiss()
                if (!marketWatchListResponse.error) {
                    // Reuses the create flag: the reload matches text against the reloaded names
                    // and selects that row.
                    tempNewWatchlistName = text
                    isNewWatchlistCreated = true
                    getWatchList()
                } else {
                    mAlertDialog =
                        MaterialAlertDialog.Builder(this@MarketWatchLiveRateActivity)
                            .setMessage(marketWatchListResponse.message!!)
                            .setCancelable(true)
                            .setNegativeButton(
                                "OK"
                            ) { dialogInterface, _ -> dialogInterface.dismiss() }
                            .build()
                    mAlertDialog.show()
                }


            }

            override fun onFailure(call: Call<EditWatchlistTitleResponse>, t: Throwable) {

                mLoadingDialog.dismiss()
                mAlertDialog =
                    MaterialAlertDialog.Builder(this@MarketWatchLiveRateActivity)
                        .setMessage("Failed to edit watchlist: $selectedSpinnerItemWatchlistName, please try again.")
                        .setCancelable(true)
                        .setNegativeButton(
                            "OK"
                        ) { dialogInterface, _ -> dialogInterface.dismiss() }
                        .build()
                mAlertDialog.show()

            }
        })


    }


    /** --------------------------------------------
     * Set adapter view for items in recyclerview
     * List view OR Grid view
     * ---------------------------------------------*/
    private fun setRecyclerViewAdapterView() {
        // Type 1 gives a vertical list with no side margins and type 2 a three-column grid with
        // side margins on the container. Any other value, null included, leaves the layout manager
        // and margins unchanged and only reattaches the adapter.
        if (preferenceUtils.marketWatchlistItemViewTypeListGrid == 1) {  // last selection: list view
            val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            dividerItemDecoration.setDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.divider_list_view,
                    null
                )!!
            )
            recyclerView.addItemDecoration(dividerItemDecoration)

            linearLayoutManager = LinearLayoutManager(context)
            recyclerView.layoutManager = linearLayoutManager

            val relativeParams =
                relativeLayoutRecyclerView.layoutParams as RelativeLayout.LayoutParams
            // setMargins takes raw pixels, so the grid's 10 is pixels, not dp.
            relativeParams.setMargins(0, 0, 0, 0)

            relativeLayoutRecyclerView.layoutParams = relativeParams

        } else if (preferenceUtils.marketWatchlistItemViewTypeListGrid == 2) {  //last selection: grid view

            val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            dividerItemDecoration.setDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.divider_grid_view,
                        null
                    )!!
            )
            recyclerView.addItemDecoration(dividerItemDecoration)
            // Three columns per row in grid mode.
            gridLayoutManager = GridLayoutManager(context, 3)
            recyclerView.layoutManager = gridLayoutManager

            val relativeParams =
                relativeLayoutRecyclerView.layoutParams as RelativeLayout.LayoutParams
            relativeParams.setMargins(10, 0, 10, 0)
            relativeLayoutRecyclerView.layoutParams = relativeParams
        }

        // Clears scroll listeners and assigns the same adapter again so its rows are laid out by
        // the current manager.
        recyclerView.clearOnScrollListeners()
        recyclerView.adapter = adapterMarketWatchLiveRate

    }


    /** --------------------------------------------
     * Initialize Views
     * ---------------------------------------------*/
    private fun initViews() {
        // Must run after setContentView, since every view is looked up in that layout.
        llyNoInternet = findViewById(R.id.activity_market_watch_live_rate_no_internet_lly)
        relativeLayoutRecyclerView = findViewById(R.id.activity_market_watch_live_rate_recycler_view_rly)
        relativeLayoutNoItem = findViewById(R.id.activity_market_watch_live_rate_recycler_view_rly_no_item)
        toolbar = findViewById(R.id.activity_market_watch_live_rate_toolbar)
        spinner = findViewById(R.id.activity_market_watch_live_rate_spinner)
        ivListGridImage = findViewById(R.id.activity_market_watch_live_rate_grid_list_view)
        ivDeleteWatchlist = findViewById(R.id.activity_market_watch_live_rate_delete_view)
        ivEditWatchlistTitle = findViewById(R.id.activity_market_watch_live_rate_edit_view)
        ivAddScript = findViewById(R.id.activity_market_watch_live_rate_plus_view)
        recyclerView = findViewById(R.id.activity_market_watch_live_rate_rly_view)
    }


    /** --------------------------------------------
     *  Get Watchlist from server, to populate spinner
     * ---------------------------------------------*/
    private fun getWatchList() {


        // Fetches all of the user's lists, rebuilds the spinner data with defaults first and user
        // lists after, replaces the DB copy, stores today's date, and then starts polling for the
        // selected list.
        mLoadingDialog.setMessage("Getting watchlist")
        mLoadingDialog.show()


        val apiService = ApiClient
            .getClient()?.create(ApiInterface::class.java)
        val call = apiService?.getMarketWatchList(
            preferenceUtils.userID, "Bearer ${token!!}"
        ) ?: return

        call.enqueue(object : Callback<GetMarketWatchListResponse> {
            override fun onResponse(
                call: Call<GetMarketWatchListResponse>,
                response: Response<GetMarketWatchListResponse>
            ) {

                val marketWatchListResponse = response.body() ?: return onFailure(call, HttpException(response))
                marketWatchListResult = marketWatchListResponse.data
                mLoadingDialog.dismiss()
                if (!marketWatchListResponse.error) {

                    countUserWatchList = 0
                    spinnerTitleList = ArrayList()
                    arrayListMarketWatchDetails = ArrayList()

                    // Only user lists (isdefault 0) count toward the limit of five; e.g. one
                    // default and three user lists give 3, so the new-watchlist row is added.
                    for (i in marketWatchListResult!!.indices) {
                        if (marketWatchListResult!![i].isdefault!!.toInt() == 0)
                            countUserWatchList++


                    }


                    // First add Default watchlists in array
                    for (i in marketWatchListResult!!.indices) {

                        val watchlistDetailsModel =
                            WatchlistDetailsModel()
                        if (marketWatchListResult!![i].isdefault!!.toInt() == 1) {

                            watchlistDetailsModel.mwName =
                                marketWatchListResult!![i].title!!
                            watchlistDetailsModel.mwID =
                                marketWatchListResult!![i].id!!
                            arrayListMarketWatchDetails.add(
                                watchlistDetailsModel
                            )
                            spinnerTitleList.add(marketWatchListResult!![i].title!!)
                        }

                    }
                    // Next add user created watchlist in array
                    for (i in marketWatchListResult!!.indices) {
                        val watchlistDetailsModel =
                            WatchlistDetailsModel()
                        if (marketWatchListResult!![i].isdefault!!.toInt() == 0) {

                            watchlistDetailsModel.mwName =
                                marketWatchListResult!![i].title!!
                            watchlistDetailsModel.mwID =
                                marketWatchListResult!![i].id!!
                            arrayListMarketWatchDetails.add(
                                watchlistDetailsModel
                            )
                            spinnerTitleList.add(marketWatchListResult!![i].title!!)
                        }
                    }


                    /** Entry inside DB */
                    dbHelper.deleteMarketWatchlist() // delete existing data from watchlist
                    dbHelper.insertMarketWatchlist(arrayListMarketWatchDetails)

                    /** Set date to sharedPref */
                    val sdf = SimpleDateFormat("dd/MM/yyyy")
                    val currentDate = sdf.format(Date())
                    preferenceUtils.currentDate = currentDate


                    if (countUserWatchList < 5) {
                        spinnerTitleList.add(NEW_WATCHLIST_TEXT)
                    }

                    // A list is picked here only on first launch: index 0, which is the first
                    // default list if there is one and otherwise the first user list. Its id and
                    // name are saved so later launches start from it.
                    if (preferenceUtils.isMarketWatchFirstLaunch!!) {
                        preferenceUtils.isMarketWatchFirstLaunch = false

                        selectedSpinnerItemWatchlistId =
                            arrayListMarketWatchDetails[0].mwID.toString()
                        selectedSpinnerItemWatchlistName =
                            arrayListMarketWatchDetails[0].mwName.toString()
                        preferenceUtils.marketWatchlistSavedSpinnerItemMWID = selectedSpinnerItemWatchlistId
                        preferenceUtils.marketWatchlistSavedSpinnerItemMWName =
                            selectedSpinnerItemWatchlistName

                    }
                    // Must follow the rebuild, because it indexes arrayListMarketWatchDetails by
                    // spinner position.
                    setSpinnerAdapter()


                    if (selectedSpinnerItemWatchlistId != null) {
                        Log.e("NMarket", "From - getWatchList")
                        // Polls the list that setSpinnerAdapter has just selected.
                        getLiveRate()
                    }


                } else {
                    mAlertDialog =
                        MaterialAlertDialog.Builder(this@MarketWatchLiveRateActivity)
                            .setMessage(marketWatchListResponse.message!!)
                            .setCancelable(true)
                            .setNegativeButton(
                                "OK"
                            ) { dialogInterface, _ -> dialogInterface.dismiss() }
                            .build()
                    mAlertDialog.show()
                }


            }

            override fun onFailure(call: Call<GetMarketWatchListResponse>, t: Throwable) {
                mLoadingDialog.dismiss()


            }
        })


    }


    /** --------------------------------------------
     *  Get live data of scripts
     * ---------------------------------------------*/
    val handler = Handler()
    /**
     * Latest polling task built by getLiveRate; anything posted on handler is dropped by
     * removeCallbacksAndMessages(null), this task included.
     */
    var runnable: Runnable? = null

    /**
     * MarketWatchLiveRateCallback shows each answer and runs this again 500 ms later. The runnable
     * goes through the handler so removeCallbacksAndMessages can drop it before it runs. The call is
     * kept in reqCall so it can be cancelled while in flight.
     */
    private fun getLiveRate() {

        // With no connection it shows the no-internet layout, closes the loading dialog and
        // schedules nothing; onResume or networkAvailable start polling again later.
        if (!Utility.isInternetAvailable(context)) {
            llyNoInternet.visibility = View.VISIBLE
            mLoadingDialog.dismiss()
            return
        }
        llyNoInternet.visibility = View.GONE


        Log.e("NMarket", "WatchList ID- $selectedSpinnerItemWatchlistId")
        // Each run builds a new client, service and call and overwrites reqCall before enqueueing,
        // so a later cancel always targets the newest request.
        runnable = Runnable {
            val apiService =
                ApiClient
                    .getClient()?.create(ApiInterface::class.java)
            reqCall = apiService?.getMarketWatchLiveRate(
                preferenceUtils.userID,
                selectedSpinnerItemWatchlistId, "Bearer ${token!!}"
            )
            reqCall?.enqueue(MarketWatchLiveRateCallback(this))

        }
        // Even with zero delay, the task runs on a later main-thread message, after the current
        // code has returned.
        handler.postDelayed(runnable!!, 0)
    }



    /** --------------------------------------------
     *  Delete Script
     * ---------------------------------------------*/
    private fun deleteScript(mwScriptID: String) {
        // Deletes one script by its id without a loading dialog. This method does not refresh the
        // rows; a success only shows a toast.
        val apiService =
            ApiClient
                .getClient()?.create(ApiInterface::class.java)
        val call = apiService?.deleteScript(mwScriptID, "Bearer ${token!!}") ?: return
        call.enqueue(object : Callback<DeleteScriptResponse> {
            override fun onResponse(
                call: Call<DeleteScriptResponse>,
                response: Response<DeleteScriptResponse>
            ) {
                // An empty reply is routed into the empty onFailure below.
                val deleteScriptResponse = response.body() ?: return onFailure(call, HttpException(response))

                if (!deleteScriptResponse.error) {
                    Toast.makeText(
                        this@MarketWatchLiveRateActivity,
                        "Script deleted.",
                        Toast.LENGTH_SHORT
                    ).show()

                } else {
                    mAlertDialog =
                        MaterialAlertDialog.Builder(this@MarketWatchLiveRateActivity)
                            .setCancelable(true)
                            .setMessage(deleteScriptResponse.message!!)
                            .setNegativeButton(
                                "ok"
                            ) { dialogInterface, _ -> dialogInterface.dismiss() }
                            .build()
                    mAlertDialog.show()
                }

            }

            // A failure is ignored and no message is shown.
            override fun onFailure(call: Call<DeleteScriptResponse>, t: Throwable) {

            }
        })
    }


    /** --------------------------------------------
     *  Set adapter to spinner
     * ---------------------------------------------*/
    private fun setSpinnerAdapter() {
        // Rebuilds the spinner from spinnerTitleList, chooses its position, and copies that list's
        // id and name into the selection fields and the saved id.
        spinnerAdapter = SpinnerCustomAdapter(
            this,
            R.layout.item_spinner_custom_layout,
            R.layout.spinner_item,
            spinnerTitleList
        )
        spinnerAdapter.setOnDeleteClickListener(this)
        spinnerAdapter.setOnMarketWatchNameClickListener(this)
        spinner.adapter = spinnerAdapter

        if (isNewWatchlistCreated) {
            for (i in 0 until arrayListMarketWatchDetails.size) {
                // Matches by name, so if two lists share the name the last match wins.
                if (tempNewWatchlistName!! == arrayListMarketWatchDetails[i].mwName) {
                    spinner.setSelection(i)
                }
            }
            isNewWatchlistCreated = false

        } else {
            for (i in 0 until arrayListMarketWatchDetails.size) {

                // If no id matches, setSelection is never called and the spinner keeps the
                // position it has after the new adapter is set.
                if (arrayListMarketWatchDetails[i].mwID == preferenceUtils.marketWatchlistSavedSpinnerItemMWID) {
                    spinner.setSelection(i)

                }
            }

        }
        // The list shown is the one whose rates are polled, to which the plus icon adds, and to
        // which a cancelled "+ New WatchList" returns.
        tempSpinnerPosition = spinner.selectedItemPosition
        // The spinner position equals the list index here, because this method never selects the
        // trailing new-watchlist row.
        selectedSpinnerItemWatchlistId = arrayListMarketWatchDetails[tempSpinnerPosition].mwID
        selectedSpinnerItemWatchlistName = arrayListMarketWatchDetails[tempSpinnerPosition].mwName
        // Saving the id makes the next launch and the next reload pick this same list.
        preferenceUtils.marketWatchlistSavedSpinnerItemMWID = selectedSpinnerItemWatchlistId

    }

    /** --------------------------------------------
     *  Get current date
     * ---------------------------------------------*/
    private fun getCurrentDate(): String {
        // Formats the current time as dd/MM/yyyy in the default locale and time zone, the same
        // pattern getWatchList stores.
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        val sDate = Date()
        return sdf.format(sDate)
    }

    /** --------------------------------------------
     *  Script is clicked : collapse if expanded
     * ---------------------------------------------*/
    override fun onClick(view: View?, position: Int) {
        // Passes the tapped row to the adapter's refreshAdapterCollapseChild; no request is made.
        adapterMarketWatchLiveRate!!.refreshAdapterCollapseChild(position)
    }


    /** --------------------------------------------
     *  Script is long clicked : confirm and delete script
     * ---------------------------------------------*/
    override fun onLongClick(
        view: View?,
        position: Int,
        arrayListSorted: ArrayList<MarketWatchLiveRateResult>?
    ) {

        // Same built-in-list guard as for adding scripts.
        if (selectedSpinnerItemWatchlistName!! == DEFAULT_TEXT && spinner.selectedItemPosition == 0) {
            mAlertDialog =
                MaterialAlertDialog.Builder(this)
                    .setMessage("You can't delete script in $DEFAULT_TEXT watchlist")
                    .setCancelable(true)
                    .setNegativeButton(
                        "OK"
                    ) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .build()
            mAlertDialog.show()
            return
        }
        // List mode reads the row from this activity's marketWatchLiveRateResult and grid mode
        // from the arrayListSorted the adapter passes in, so position must index the list that
        // matches the current mode.
        if (preferenceUtils.marketWatchlistItemViewTypeListGrid == null
            || preferenceUtils.marketWatchlistItemViewTypeListGrid!! != 2
        ) { // show delete dialog for list item
            mAlertDialog =
                MaterialAlertDialog.Builder(this)
                    .setCancelable(true)
                    .setTitle("Delete Script")
                    .setMessage("Are you sure want to delete: ${marketWatchLiveRateResult[position].symbol!!} ?")
                    .setNegativeButton(
                        "Delete"
                    ) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        // The negative button, labelled Delete, confirms; cancelling the dialog
                        // deletes nothing.
                        deleteScript(marketWatchLiveRateResult[position].id!!)
                    }
                    .build()
            mAlertDialog.show()
        } else {    // show delete dialog for grid item
            mAlertDialog =
                MaterialAlertDialog.Builder(this)
                    .setCancelable(true)
                    .setTitle("Delete Script")
                    .setMessage("Are you sure want to delete: ${arrayListSorted!![position].symbol!!} ?")
                    .setNegativeButton(
                        "Delete"
                    ) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        deleteScript(arrayListSorted[position].id!!)
                    }
                    .build()
            mAlertDialog.show()
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops every pending post so no polling runs after destruction, and unregisters from the
        // same application context used in onCreate.
        handler.removeCallbacksAndMessages(null)
        networkStateReceiver.removeListener(this)
        context.unregisterReceiver(networkStateReceiver)
    }

    /** --------------------------------------------
     *  Implemented Interface Method : Delete clicked in Spinner
     * ---------------------------------------------*/
    override fun onDeleteClick(view: View?, position: Int) {
        // Calls Spinner's onDetachedFromWindow by reflection, which closes the open dropdown
        // before a dialog is shown; a failed lookup or call is only printed.
        if (spinner != null) {
            try {
                val method =
                    Spinner::class.java.getDeclaredMethod("onDetachedFromWindow")
                method.isAccessible = true
                method.invoke(spinner)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        mAlertDialog =
            MaterialAlertDialog.Builder(this)
                .setTitle("Delete watchlist")
                .setMessage("Are you sure want to delete: ${arrayListMarketWatchDetails[position].mwName} ?")
                .setCancelable(true)
                .setNegativeButton(
                    "Delete",
                    R.drawable.ic_delete_material_dialog_button
                ) { dialogInterface, _ ->

                    dialogInterface.dismiss()
                    deleteWatchlist(position)


                }
                .build()
        mAlertDialog.show()


    }

    /** --------------------------------------------
     *  Implemented Interface Method : Spinner TextView is clicked
     * ---------------------------------------------*/
    override fun onMarketWatchNameClick(name: String?, view: View?, position: Int) {

        if (spinner != null) {
            try {
                val method =
                    Spinner::class.java.getDeclaredMethod("onDetachedFromWindow")
                method.isAccessible = true
                method.invoke(spinner)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        // The new-watchlist label is never stored as the selected name.
        if (name != NEW_WATCHLIST_TEXT) selectedSpinnerItemWatchlistName = name

        if (name == NEW_WATCHLIST_TEXT) {
            // Returns the spinner to the last real list, so cancelling the dialog leaves the
            // current list and its polling unchanged.
            spinner.setSelection(tempSpinnerPosition)

            // Only names already shown in the spinner are refused; unlike renaming, Default is
            // refused here only when a list with that name is listed.
            mEditTextDialog = MaterialEditTextDialog.Builder(this)
                .setTitle("Enter new watchList name:")
                .setCancelable(true)
                .setPositiveButton(
                    "Ok"
                ) { dialogInterface: DialogInterface, _: Int, text: String ->

                    if (spinnerTitleList.contains(text)) {
                        dialogInterface.showErrorMessage("Name already exists.")
                        return@setPositiveButton
                    }

                    dialogInterface.dismiss()

                    addNewWatchList(text)


                }.build()
            mEditTextDialog.show()
        } else {

            mLoadingDialog.setMessage("Getting Scripts")
            mLoadingDialog.show()
            // Recorded so a later tap on the new-watchlist row comes back to this list.
            tempSpinnerPosition = position


            selectedSpinnerItemWatchlistId = arrayListMarketWatchDetails[position].mwID
            preferenceUtils.marketWatchlistSavedSpinnerItemMWID =
                arrayListMarketWatchDetails[position].mwID.toString()
            spinner.setSelection(position)

            // Stops in this order: drop pending posts, cancel a started call, empty both row
            // lists, then poll the new list, so no rows of the old list remain.
            handler.removeCallbacksAndMessages(null)
            if (reqCall != null) {
                // isExecuted is true once the call has been enqueued; cancelling makes Retrofit
                // report it to its callback as a failure instead of a response.
                if (reqCall!!.isExecuted) {
                    reqCall!!.cancel()
                }
            }
            marketWatchLiveRateResult.clear()
            adapterMarketWatchLiveRate!!.clearArrayList()
            Log.e("NMarket", "From - onMarketWatchNameClick")
            if (selectedSpinnerItemWatchlistId != null) {
                getLiveRate()
            }

        }

    }

    /**
     * Both outcomes of the script-selection screen restart polling for the current list and differ
     * only in the loading message, so an added script shows up in the next poll.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ADD_SCRIPT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                mLoadingDialog.setMessage("Adding new script")
                mLoadingDialog.show()
                handler.removeCallbacksAndMessages(null)
                if (reqCall != null) {
                    if (reqCall!!.isExecuted) {
                        reqCall!!.cancel()
                    }
                }
                marketWatchLiveRateResult.clear()
                adapterMarketWatchLiveRate!!.clearArrayList()
                Log.e("NMarket", "From - onActivityResult If")
                if (selectedSpinnerItemWatchlistId != null) {
                    getLiveRate()
                }
            } else {
                mLoadingDialog.setMessage("Getting scripts")
                mLoadingDialog.show()
                handler.removeCallbacksAndMessages(null)
                if (reqCall != null) {
                    if (reqCall!!.isExecuted) {
                        reqCall!!.cancel()
                    }
                }
                marketWatchLiveRateResult.clear()
                adapterMarketWatchLiveRate!!.clearArrayList()
                Log.e("NMarket", "From - onActivityResult Else")
                if (selectedSpinnerItemWatchlistId != null) {
                    getLiveRate()
                }
            }
        }
    }

    /**
     * onResume also runs right after onCreate, so polling started there is restarted here as well;
     * without a connection only the banner is shown and polling is not restarted.
     */
    override fun onResume() {
        super.onResume()



        if (!Utility.isInternetAvailable(context)) {
            llyNoInternet.visibility = View.VISIBLE
        } else {
            mLoadingDialog.setMessage("Getting scripts")
            mLoadingDialog.show()
            handler.removeCallbacksAndMessages(null)
            if (reqCall != null) {
                if (reqCall!!.isExecuted) {
                    reqCall!!.cancel()
                }
            }
            marketWatchLiveRateResult.clear()
            adapterMarketWatchLiveRate!!.clearArrayList()
            if (selectedSpinnerItemWatchlistId != null) {
                Log.e("NMarket", "From - onResume")
                getLiveRate()
            }
            llyNoInternet.visibility = View.GONE
        }

    }

    /**
     * Stops polling whenever the screen leaves the foreground, including while the
     * script-selection screen is open.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
        if (reqCall != null) {
            if (reqCall!!.isExecuted) {
                reqCall!!.cancel()
            }
        }
    }

    /**
     * Restarts polling from scratch when connectivity returns, using the same stop steps as a list
     * change.
     */
    override fun networkAvailable() {
        mLoadingDialog.setMessage("Getting scripts")
        mLoadingDialog.show()
        handler.removeCallbacksAndMessages(null)
        if (reqCall != null) {
            if (reqCall!!.isExecuted) {
                reqCall!!.cancel()
            }
        }
        marketWatchLiveRateResult.clear()
        adapterMarketWatchLiveRate!!.clearArrayList()
        if (selectedSpinnerItemWatchlistId != null) {
            Log.e("NMarket", "From - networkAvailable")
            getLiveRate()
        }
        llyNoInternet.visibility = View.GONE
    }

    /**
     * Shows the banner and stops polling; rows already shown stay until the next restart clears
     * them.
     */
    override fun networkUnavailable() {
        llyNoInternet.visibility = View.VISIBLE
        handler.removeCallbacksAndMessages(null)
        if (reqCall != null) {
            if (reqCall!!.isExecuted) {
                reqCall!!.cancel()
            }
        }
    }


}
