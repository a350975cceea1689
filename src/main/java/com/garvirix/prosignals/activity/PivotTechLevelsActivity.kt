/*
 * The screen keeps a local list of saved scripts for each market segment and shows the pivot and
 * technical levels the server computes for them. Picking an entry in the spinner sets
 * spinnerSegment and then calls getPivotTechnicalLevel. That method reads the saved scripts from
 * DatabaseHelper as a JSON object, posts it with the stored token, and passes the matching rows to
 * PivotTechScriptListAdapter. To add a script, the user taps the plus icon, chooses a segment if
 * needed, and picks from a searchable list of that segment's server scripts; the pick is written
 * to the database and the levels are loaded again. A long press deletes the row's saved script
 * after confirmation and reloads the same way.
 */
package com.garvirix.prosignals.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.JsonObject
import com.zenrevia.rgtslibrary.LoadingDialog
import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.garvirix.prosignals.DatabaseHelper
import com.garvirix.prosignals.Interface.ItemClickListenerPivotTech
import com.garvirix.prosignals.Interface.ItemLongClickListenerPivotTech
import com.garvirix.prosignals.R
import com.garvirix.prosignals.adapter.PivotTechScriptListAdapter
import com.garvirix.prosignals.model.PivotTechSavedLevel
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.PivotTechLevelResponse
import com.garvirix.prosignals.retrofit.model.PivotTechLevelResult
import com.garvirix.prosignals.retrofit.model.PivotTechSegmentScriptListResponse
import com.garvirix.prosignals.retrofit.model.PivotTechSegmentScriptResult
import com.garvirix.prosignals.utils.PreferenceUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import unnamed.OnSpinerItemClick
import unnamed.SpinnerDialog

/**
 * The activity is its own click listener for the plus icon and its own row click and long-click
 * listener for the adapter, so the two onClick overloads are told apart only by their parameter
 * lists.
 */
class PivotTechLevelsActivity : AppCompatActivity(), View.OnClickListener, ItemClickListenerPivotTech, ItemLongClickListenerPivotTech {

    private lateinit var toolbar: Toolbar
    private lateinit var ivAddScript: ImageView
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var dbHelper: DatabaseHelper
    private lateinit var preferenceUtils: PreferenceUtils
    /**
     * Read once in onCreate and sent as a Bearer header; both network calls dereference it with
     * !!, so it must be set before the first spinner selection triggers a request.
     */
    private var token: String? = null
    private lateinit var mLoadingDialog: LoadingDialog
    private lateinit var mAlertDialog: MaterialAlertDialog
    private lateinit var spinner: Spinner
    private lateinit var recyclerView: RecyclerView
    private lateinit var relativeLayoutRecyclerView: RelativeLayout
    private lateinit var relativeLayoutNoItem: RelativeLayout
    private lateinit var context: Context
    private lateinit var adapterPivotTechScriptList: PivotTechScriptListAdapter
    /**
     * The three arrays line up by index: categoryArray is what the category dialog shows, and
     * dbCategoryArray holds the matching name stored in the database and sent to the server.
     */
    private var categoryArray: Array<String> = arrayOf("NSE Cash", "NSE Future", "MCX")
    private var dbCategoryArray: Array<String> = arrayOf("Cash", "Futures", "MCX")
    /**
     * spinnerArray is categoryArray with "All Script" in front, so spinner position p maps to
     * dbCategoryArray[p - 1]; for example "NSE Future" at position 2 maps to "Futures".
     */
    private var spinnerArray: Array<String> = arrayOf("All Script", "NSE Cash", "NSE Future", "MCX")
    /**
     * Request body built by DatabaseHelper for the current spinnerSegment; whether its "data"
     * array is empty decides if a request is made at all.
     */
    private var jsonObject: JsonObject? = null
    /**
     * Segment under which a newly picked script is saved; set by a concrete spinner choice or by
     * the category dialog.
     */
    private var addScriptSegment = ""
    /**
     * Either "All Script" or one of dbCategoryArray; it selects the saved scripts that are sent
     * and decides how the response is filtered.
     */
    private var spinnerSegment = ""
    private var arrayPivotTechSegmentScriptResult: ArrayList<PivotTechSegmentScriptResult> = ArrayList()
    /**
     * Rows handed to the adapter; the position passed to the row click and long-click callbacks
     * indexes this list.
     */
    private var arrayPivotTechLevelResult: ArrayList<PivotTechLevelResult> = ArrayList()
    /**
     * Saved scripts for spinnerSegment, reloaded on every successful level response; used both to
     * match non-Cash rows and to find the record to delete.
     */
    private var arrayPivotTechLevelDB: ArrayList<PivotTechSavedLevel> = ArrayList()
    /**
     * Display strings for the search dialog: Cash entries are the bare symbol, the rest are
     * "symbol - expiry", which showPivotTechnicalSymbol splits apart again.
     */
    private var arrayPivotTechSymbol: ArrayList<String> = ArrayList()
    private lateinit var dialogCategory: Dialog
    private lateinit var listViewCategory: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pivot_technical_levels)
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = Firebase.analytics
        val bundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "PivotTechLevels Screen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, "PivotTechLevelsActivity")
        }.bundle

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
        // The application context is used for toasts and for the recycler view's divider and
        // layout manager.
        context = application
        initViews()
        preferenceUtils = PreferenceUtils.getInstance(this)
        dbHelper = DatabaseHelper(this)
        // This runs before any list is read, so the first level request is built from the table
        // after deleteExpiredPivotTechLevelScript has run.
        dbHelper.deleteExpiredPivotTechLevelScript()
        token = preferenceUtils.token

        // A single adapter instance is created here; later calls to setRecyclerViewAdapterView
        // only reattach it and never replace it.
        adapterPivotTechScriptList = PivotTechScriptListAdapter(this)
        adapterPivotTechScriptList.setClickListener(this)
        adapterPivotTechScriptList.setLongClickListener(this)

        mLoadingDialog = LoadingDialog.Builder(this)
                .setTitle("Please Wait...").build()

        //create toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow)
        supportActionBar!!.title = resources.getString(R.string.activity_pivot_technical_levels_toolbar_title)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack))
        toolbar.setNavigationOnClickListener { finish() }

        // The selection restored here is set before the listener below is attached, but Spinner
        // reports it to onItemSelected once it lays out, and that report triggers the first load.
        setSpinnerAdapter()

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            // Position 0 ("All Script") leaves addScriptSegment untouched, which is why onClick
            // then routes adding through the category dialog. Position 3 ("MCX") sets both fields
            // to "MCX".
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val item = parent.getItemAtPosition(position).toString()
                // The display text is stored rather than the position, so that setSpinnerAdapter
                // can find it again by name.
                preferenceUtils.pivotTechnicalLevelsSpinnerItemName = item
                if (position == 0) {
                    spinnerSegment = "All Script"
                } else {
                    spinnerSegment = dbCategoryArray[position - 1]
                    addScriptSegment = dbCategoryArray[position - 1]
                }
                // The adapter is reattached before the request so the response has a list to
                // update.
                setRecyclerViewAdapterView()
                getPivotTechnicalLevel()
            }
        }
        ivAddScript.setOnClickListener(this)
    }


    private fun initViews() {
        toolbar = findViewById(R.id.activity_pivot_technical_levels_toolbar)
        ivAddScript = findViewById(R.id.activity_pivot_technical_levels_iv_plus_view)
        spinner = findViewById(R.id.activity_pivot_technical_levels_spinner)
        recyclerView = findViewById(R.id.activity_pivot_technical_levels_recycler_view)
        relativeLayoutRecyclerView = findViewById(R.id.activity_pivot_technical_levels_recycler_view_rly)
        relativeLayoutNoItem = findViewById(R.id.activity_pivot_technical_levels_recycler_view_rly_no_item)
    }

    override fun onClick(v: View?) {
        when (v) {
            // With a concrete segment selected, the script list for that segment is fetched
            // directly and the category dialog is skipped.
            ivAddScript -> {
                // with "All Script" selected the segment has to be chosen first
                if (spinnerSegment == "All Script") {
                    dialogAddScript()
                } else {
                    getPivotTechnicalSegmentScriptList(spinnerSegment)
                }
            }

            else -> {}
        }
    }

    /**
     * Restores the spinner entry saved under pivotTechnicalLevelsSpinnerItemName by matching its
     * text. If the saved name is not in spinnerArray, for instance because nothing was stored yet,
     * position 1 ("NSE Cash") is selected instead.
     */
    private fun setSpinnerAdapter() {
        val adapter = ArrayAdapter(this, R.layout.spinner_item, spinnerArray)
        spinner.adapter = adapter
        adapter.setDropDownViewResource(R.layout.spinner_drop_down_layout_pivot_technical)
        for (i in spinnerArray.indices) {
            if (spinnerArray.contains(preferenceUtils.pivotTechnicalLevelsSpinnerItemName)) {
                if (spinnerArray[i] == preferenceUtils.pivotTechnicalLevelsSpinnerItemName) {
                    spinner.setSelection(i)
                }
            } else {
                spinner.setSelection(1)
            }
        }
    }

    /**
     * Builds a new category dialog on each call. The tapped row index picks the segment from
     * dbCategoryArray, so tapping "MCX" at index 2 saves under "MCX" and requests that segment's
     * scripts.
     */
    private fun dialogAddScript() {
        dialogCategory = Dialog(this)
        dialogCategory.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogCategory.setCancelable(true)
        dialogCategory.setCanceledOnTouchOutside(true)
        dialogCategory.setContentView(R.layout.activity_pivot_technical_category_dialog_view)
        listViewCategory = dialogCategory.findViewById(R.id.activity_pivot_technical_levels_list_view)
        val tvCancel: TextView = dialogCategory.findViewById(R.id.activity_pivot_technical_dialog_tv_cancel)
        val adapter = ArrayAdapter(this, R.layout.dialog_pivot_technical_segment_view, categoryArray)
        listViewCategory.adapter = adapter
        listViewCategory.setOnItemClickListener { _, _, position, _ ->
            addScriptSegment = dbCategoryArray[position]
            dialogCategory.dismiss()
            getPivotTechnicalSegmentScriptList(dbCategoryArray[position])
        }
        tvCancel.setOnClickListener {
            dialogCategory.dismiss()
        }
        dialogCategory.show()
    }

    /**
     * Shows the loading dialog, fetches the scripts the server lists for segment, and opens the
     * search dialog with them; each outcome path dismisses the loading dialog.
     */
    private fun getPivotTechnicalSegmentScriptList(segment: String) {
        mLoadingDialog.setMessage("Loading script...")
        mLoadingDialog.show()
        val call = ApiClient.client?.create(ApiInterface::class.java)?.getPivotTechnicalSegmentScriptList(segment, "Bearer ${token!!}")
        call?.enqueue(object : Callback<PivotTechSegmentScriptListResponse> {
            override fun onResponse(call: Call<PivotTechSegmentScriptListResponse>, response: Response<PivotTechSegmentScriptListResponse>) {
                // A missing body, as with a non-2xx response, is sent to onFailure wrapped in an
                // HttpException, so it shows the same retry message as a network failure.
                val segmentScriptList = response.body() ?: return onFailure(call, HttpException(response))
                if (!segmentScriptList.error) {
                    arrayPivotTechSymbol.clear()
                    arrayPivotTechSegmentScriptResult.clear()
                    // The old list is cleared and then its reference is replaced by the server's
                    // list; data!! expects the server to send a list whenever error is false.
                    arrayPivotTechSegmentScriptResult = segmentScriptList.data!!
                    // Cash scripts are listed by symbol alone, while other segments append " -
                    // expiry" so that one symbol with several expiries gives several distinct
                    // entries.
                    if (segment == dbCategoryArray[0]) {
                        for (i in arrayPivotTechSegmentScriptResult.indices)
                            arrayPivotTechSymbol.add(arrayPivotTechSegmentScriptResult[i].SYMBOL.toString())
                    } else {
                        for (i in arrayPivotTechSegmentScriptResult.indices)
                            arrayPivotTechSymbol.add("${arrayPivotTechSegmentScriptResult[i].SYMBOL} - ${arrayPivotTechSegmentScriptResult[i].expiry}")
                    }
                    showPivotTechnicalSymbol()
                } else {
                    // A server-reported error shows the server's own message, which is
                    // dereferenced with !! and so is expected whenever error is true.
                    mAlertDialog = MaterialAlertDialog.Builder(this@PivotTechLevelsActivity).setMessage(segmentScriptList.message!!).setCancelable(true)
                            .setNegativeButton("OK") { dialog, _ ->
                                dialog.dismiss()
                            }
                            .build()
                    mAlertDialog.show()
                }
                mLoadingDialog.dismiss()
            }

            override fun onFailure(call: Call<PivotTechSegmentScriptListResponse>, t: Throwable) {
                mLoadingDialog.dismiss()
                mAlertDialog = MaterialAlertDialog.Builder(this@PivotTechLevelsActivity).setMessage("Failed to load, please try again.").setCancelable(true)
                        .setNegativeButton("OK") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .build()
                mAlertDialog.show()
            }
        })
    }

    /**
     * Opens a searchable, cancellable picker over arrayPivotTechSymbol; picking an entry saves it
     * to the database and reloads the list shown for the current spinner segment.
     */
    fun showPivotTechnicalSymbol() {
        val dialog = SpinnerDialog(this, arrayPivotTechSymbol, "Search Script Symbol")
        dialog.setTitleColor(resources.getColor(R.color.colorExtraDarkGray))
        dialog.setSearchIconColor(resources.getColor(R.color.colorExtraDarkGray))
        dialog.setSearchTextColor(resources.getColor(R.color.colorExtraDarkGray))
        dialog.setItemColor(resources.getColor(R.color.colorBlack))
        dialog.setItemDividerColor(resources.getColor(R.color.colorTransparent))
        dialog.setCloseColor(resources.getColor(R.color.colorPrimary))
        dialog.setCancellable(true) // for cancellable
        dialog.isShowKeyBoard(true)
        dialog.bindOnSpinerListener(object : OnSpinerItemClick {
            override fun onClick(item: String?, position: Int) {
                // The branch tests addScriptSegment instead of spinnerSegment because under "All
                // Script" the segment came from the category dialog.
                if (addScriptSegment == dbCategoryArray[0]) {
                    dbHelper.insertPivotAndTechnicalLevelScript(addScriptSegment, item.toString().trim(), "")
                    Toast.makeText(context, "$item successfully added", Toast.LENGTH_SHORT).show()
                } else {
                    // items are listed as "symbol - expiry"
                    val index = item!!.indexOf(" - ", 0, false)
                    val symbol = item.substring(0, index)
                    val expiry = item.substring(index + 3)
                    dbHelper.insertPivotAndTechnicalLevelScript(addScriptSegment, symbol.trim(), expiry.trim())
                    Toast.makeText(context, "$symbol successfully added", Toast.LENGTH_LONG).show()
                }
                // The reload uses spinnerSegment, so the new script only appears if it belongs to
                // the segment on screen or "All Script" is selected.
                setRecyclerViewAdapterView()
                getPivotTechnicalLevel()
            }
        })
        dialog.showSpinnerDialog()
    }

    /**
     * Sets a vertical divider, a linear layout manager and the shared adapter, and removes any
     * scroll listeners; it is called before every reload.
     */
    private fun setRecyclerViewAdapterView() {
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(ResourcesCompat.getDrawable(resources, R.drawable.divider_list_view, null)!!)
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.clearOnScrollListeners()
        recyclerView.adapter = adapterPivotTechScriptList
    }

    /**
     * Builds the request from the saved scripts of spinnerSegment. When there are none, it shows
     * the empty view and sends no request; otherwise it posts them and fills the list from the
     * response.
     */
    fun getPivotTechnicalLevel() {
        jsonObject = dbHelper.getJsonObjectPivotTechnicalLevel(spinnerSegment)
        if (jsonObject!!.get("data").asJsonArray.size() == 0) {
            relativeLayoutNoItem.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            relativeLayoutNoItem.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            mLoadingDialog.setMessage("Getting Pivot & Technical level")
            mLoadingDialog.show()
            val call = ApiClient.client?.create(ApiInterface::class.java)?.getPivotTechnicalLevel(jsonObject!!, "Bearer ${token!!}")
            call?.enqueue(object : Callback<PivotTechLevelResponse> {

                override fun onResponse(call: Call<PivotTechLevelResponse>, response: Response<PivotTechLevelResponse>) {
                    // As with the script list, a missing body is treated as a failure and goes to
                    // onFailure.
                    val pivotTechLevelResponseData = response.body() ?: return onFailure(call, HttpException(response))
                    if (!pivotTechLevelResponseData.error) {
                        arrayPivotTechLevelDB.clear()
                        val arrayPivotTechLevelData = pivotTechLevelResponseData.data
                        // The saved scripts are reloaded here so the matching below and any later
                        // long press use the same rows the request was built from.
                        arrayPivotTechLevelDB = dbHelper.getPivotTechnicalSavedLevel(spinnerSegment)
                        // Cash rows are shown as returned, with null entries dropped. For every
                        // other value, "All Script" included, a server row is kept only when both
                        // its symbol and expiry equal a saved script's, so the output follows the
                        // order of the saved list.
                        if (spinnerSegment == "Cash") {
                            arrayPivotTechLevelResult.clear()
                            arrayPivotTechLevelResult.addAll(arrayPivotTechLevelData!!.filterNotNull())
                        } else {
                            arrayPivotTechLevelResult.clear()
                            for (i in arrayPivotTechLevelDB.indices) {
                                for (j in arrayPivotTechLevelData!!.indices) {
                                    // Both sides go through toString, so the comparison is between
                                    // strings and a null on each side compares as equal text.
                                    if (arrayPivotTechLevelDB[i].symbol.toString() == arrayPivotTechLevelData[j].SYMBOL.toString()) {
                                        if (arrayPivotTechLevelDB[i].expiry.toString() == arrayPivotTechLevelData[j].Expiry.toString()) {
                                            // A new result object is built field by field from the
                                            // matched server row, so the list shown holds its own
                                            // objects.
                                            val pivotTechLevelResult = PivotTechLevelResult()
                                            pivotTechLevelResult.SYMBOL = arrayPivotTechLevelData[j].SYMBOL
                                            pivotTechLevelResult.Expiry = arrayPivotTechLevelData[j].Expiry
                                            pivotTechLevelResult.update = arrayPivotTechLevelData[j].update
                                            pivotTechLevelResult.segment = arrayPivotTechLevelData[j].segment
                                            pivotTechLevelResult.Previous_Day_High = arrayPivotTechLevelData[j].Previous_Day_High
                                            pivotTechLevelResult.Previous_Day_Low = arrayPivotTechLevelData[j].Previous_Day_Low
                                            pivotTechLevelResult.Previous_Day_Close = arrayPivotTechLevelData[j].Previous_Day_Close
                                            pivotTechLevelResult.Pivot_Point = arrayPivotTechLevelData[j].Pivot_Point
                                            pivotTechLevelResult.Resistance_1 = arrayPivotTechLevelData[j].Resistance_1
                                            pivotTechLevelResult.Resistance_2 = arrayPivotTechLevelData[j].Resistance_2
                                            pivotTechLevelResult.Resistance_3 = arrayPivotTechLevelData[j].Resistance_3
                                            pivotTechLevelResult.Support_1 = arrayPivotTechLevelData[j].Support_1
                                            pivotTechLevelResult.Support_2 = arrayPivotTechLevelData[j].Support_2
                                            pivotTechLevelResult.Support_3 = arrayPivotTechLevelData[j].Support_3
                                            pivotTechLevelResult.BUY_Above = arrayPivotTechLevelData[j].BUY_Above
                                            pivotTechLevelResult.SELL_Below = arrayPivotTechLevelData[j].SELL_Below
                                            pivotTechLevelResult.BTGT1 = arrayPivotTechLevelData[j].BTGT1
                                            pivotTechLevelResult.BTGT2 = arrayPivotTechLevelData[j].BTGT2
                                            pivotTechLevelResult.BTGT3 = arrayPivotTechLevelData[j].BTGT3
                                            pivotTechLevelResult.STGT1 = arrayPivotTechLevelData[j].STGT1
                                            pivotTechLevelResult.STGT2 = arrayPivotTechLevelData[j].STGT2
                                            pivotTechLevelResult.STGT3 = arrayPivotTechLevelData[j].STGT3
                                            pivotTechLevelResult.BSL = arrayPivotTechLevelData[j].BSL
                                            pivotTechLevelResult.SSL = arrayPivotTechLevelData[j].SSL
                                            arrayPivotTechLevelResult.add(pivotTechLevelResult)
                                        }
                                    }
                                }
                            }
                        }
                        // The same list instance is passed each time, cleared and refilled in
                        // place above.
                        adapterPivotTechScriptList.updateArrayList(arrayPivotTechLevelResult)
                    } else {
                        // On a server-reported error the list is hidden behind the empty view and
                        // the server's message is shown.
                        relativeLayoutNoItem.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                        mAlertDialog = MaterialAlertDialog.Builder(this@PivotTechLevelsActivity).setMessage(pivotTechLevelResponseData.message!!).setCancelable(true)
                                .setNegativeButton("OK") { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .build()
                        mAlertDialog.show()
                    }
                    mLoadingDialog.dismiss()
                }

                override fun onFailure(call: Call<PivotTechLevelResponse>, t: Throwable) {
                    mLoadingDialog.dismiss()
                    // Shows the throwable's message; for a missing body this is the message of the
                    // HttpException built in onResponse.
                    mAlertDialog = MaterialAlertDialog.Builder(this@PivotTechLevelsActivity).setMessage("" + t.localizedMessage).setCancelable(true)
                            .setNegativeButton("OK") { dialog, _ ->
                                dialog.dismiss()
                            }
                            .build()
                    mAlertDialog.show()

                }
            })
        }
    }

    /**
     * A plain tap only asks the adapter to expand or collapse the child view at that row.
     */
    override fun onClick(view: View?, position: Int) {
        adapterPivotTechScriptList.refreshAdapterCollapseChild(position)
    }

    /**
     * The row at position is mapped back to its saved record by symbol and expiry, because the
     * shown list and arrayPivotTechLevelDB differ in order and length; first throws if no saved
     * record matches.
     */
    override fun onLongClick(view: View?, position: Int) {
        // position indexes the rows shown; the saved script is the one with the row's symbol and expiry.
        val script = arrayPivotTechLevelDB.first { it.symbol == arrayPivotTechLevelResult[position].SYMBOL && it.expiry.toString() == arrayPivotTechLevelResult[position].Expiry.toString() }
        mAlertDialog = MaterialAlertDialog.Builder(this).setCancelable(true)
                .setTitle("Deleting script")
                .setMessage("Are you sure want to delete: ${script.symbol} ?")
                .setNegativeButton("Delete") { dialog, _ ->
                    dialog.dismiss()
                    // The record is deleted by its database id, which must be non-null, and the
                    // list is then rebuilt from the database and fetched again.
                    dbHelper.deletePivotTechnicalLevelScript(script.id!!)
                    setRecyclerViewAdapterView()
                    getPivotTechnicalLevel()
                }
                .build()
        mAlertDialog.show()
    }
}
