/*
 * Shows the user's active recent alerts in a list backed by the local database, and lets the user
 * add or delete them through a server API. Adding runs a chain of dialogs: segment, then a symbol
 * from that segment's local table, then an alert type from server config, then an indicator
 * subtype only for types other than "1", then a time frame. The choices are then posted, and the
 * returned alert is stored locally. Deleting asks for confirmation on long press, deletes on the
 * server, then removes the local row and the list entry. On view creation the list comes from the
 * database, and while a preference flag is false the server's list is also pulled in.
 */
package com.garvirix.prosignals.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenrevia.rgtslibrary.LoadingDialog
import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.garvirix.prosignals.DatabaseHelper
import com.garvirix.prosignals.Interface.ItemLongClickListenerActiveRecentAlerts
import com.garvirix.prosignals.R
import com.garvirix.prosignals.adapter.ActiveRecentAlertsAdapter
import com.garvirix.prosignals.model.RecentAlertsModel
import com.garvirix.prosignals.retrofit.ApiClient
import com.garvirix.prosignals.retrofit.ApiInterface
import com.garvirix.prosignals.retrofit.model.AddRecentAlertsResponse
import com.garvirix.prosignals.retrofit.model.ConfigAlertTimeFrame
import com.garvirix.prosignals.retrofit.model.ConfigAlertType
import com.garvirix.prosignals.retrofit.model.ConfigIndicatorAlertType
import com.garvirix.prosignals.retrofit.model.ConfigResponse
import com.garvirix.prosignals.retrofit.model.GetActiveRecentAlertsResponse
import com.garvirix.prosignals.retrofit.model.LiveSignalsChildren
import com.garvirix.prosignals.utils.PreferenceUtils

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

import unnamed.OnSpinerItemClick
import unnamed.SpinnerDialog

/**
 * Acts as the click listener for the add-alert text and as the adapter's long-click listener, so
 * both the add and the delete flows start in this class.
 */
class ActiveRecentAlertFragment : Fragment(), View.OnClickListener, ItemLongClickListenerActiveRecentAlerts {
    /**
     * Both context fields are set from the host activity in onCreateView, and later code unwraps
     * them with !!, so they must not be used before the view is created.
     */
    private var activityContext: Activity? = null
    private var myContext: Context? = null

    private var tvSelectAlert: TextView? = null
    /**
     * Holds whichever chained dialog is open; each step builds a new Dialog into this field, and
     * the cancel and item lambdas read the field when clicked, so they act on the latest dialog.
     */
    private var dialogCategory: Dialog? = null
    /**
     * Labels for the first dialog; index i here pairs with table name segmentTableArray[i], so the
     * order of the two arrays must stay aligned.
     */
    private val categoryArray = arrayOf("NSE Cash", "NSE Fut", "MCX")

    private var preferenceUtils: PreferenceUtils? = null
    private var mLoadingDialog: LoadingDialog? = null
    private var dbHelper: DatabaseHelper? = null
    private var listViewCategory: ListView? = null

    private var recyclerView: RecyclerView? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var activeRecentAlertsAdapter: ActiveRecentAlertsAdapter? = null
    private var mAlertDialog: MaterialAlertDialog? = null

    /**
     * Rows of the chosen segment's table; arrayListSymbolName holds their names in the same order.
     */
    private var arrayListSignals = ArrayList<LiveSignalsChildren>()
    private var arrayListSymbolName = ArrayList<String>()
    /**
     * The list handed to the adapter; it is replaced from the database after each fetch or save,
     * and indexed by adapter position on delete.
     */
    private var arrayListSavedAlerts = ArrayList<RecentAlertsModel>()
    /**
     * Config lists filled by getAlertsType and reused for later symbol picks while
     * isDataDownloaded is true.
     */
    private var arrayListAlertType = ArrayList<ConfigAlertType>()
    private var arrayListBuySellTimeFrame = ArrayList<ConfigAlertTimeFrame>()
    private var arrayListIndicatorTimeFrame = ArrayList<ConfigAlertTimeFrame>()
    private var arrayListIndicatorAlertSubType = ArrayList<ConfigIndicatorAlertType>()
    /**
     * Local table names; indices 0 to 2 pair with the three category labels.
     */
    private val segmentTableArray = arrayOf(
        "NSE_Cash_Chart", "NSE_Future_Chart", "MCX_Chart",
        "NSE_Cash_Eod_Chart", "NSE_Future_Eod_Chart", "MCX_Eod_Chart"
    )

    /**
     * Choices collected across the dialog chain and sent together by saveRecentAlerts.
     */
    private var selectedSegment: String? = null
    private var selectedSymbol: String? = null
    private var selectedAlertType: String? = null
    private var selectedIndicatorSubType: String? = null
    private var selectedAlertTimeFrame: String? = null

    /**
     * Becomes true once any alert type or time frame item arrives; after that, picking a symbol
     * goes straight to the alert type dialog without a network call.
     */
    private var isDataDownloaded: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Later dialogs, the loading dialog and the database helper are built from this context.
        activityContext = activity
        myContext = activity
        return inflater.inflate(R.layout.fragment_recent_alerts_active, null, true)
    }

    /**
     * Order matters: views are found first, the adapter is created before
     * setRecyclerViewAdapterView reads it with !!, and the server fetch comes last because its
     * callback refreshes that adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        mLoadingDialog =
            LoadingDialog.Builder(activityContext!!).setTitle("Please wait...").setMessage("Loading alert types")
                .build()
        preferenceUtils = PreferenceUtils.getInstance(activityContext!!)
        dbHelper = DatabaseHelper(activityContext)

        tvSelectAlert!!.setOnClickListener(this)

        // Stored alerts appear at once from the database, without waiting for the network.
        arrayListSavedAlerts = dbHelper!!.getActiveRecentAlerts()
        activeRecentAlertsAdapter = ActiveRecentAlertsAdapter(
            activityContext, arrayListSavedAlerts
        )
        activeRecentAlertsAdapter!!.setLongClickListener(this)
        setRecyclerViewAdapterView()

        // The fetch runs only while the flag is false; its callback sets the flag to true only on
        // a successful non-error response, so a failed attempt is retried the next time the view
        // is created.
        if (!preferenceUtils!!.isRecentActiveAlertFirstTimeLaunch)
            getActiveRecentAlerts()
    }

    fun initViews(view: View) {
        tvSelectAlert = view.findViewById<TextView>(R.id.frag_recent_alert_active_tv_select_alerts)
        recyclerView = view.findViewById<RecyclerView>(R.id.frag_recent_alert_recycle_view)
    }

    override fun onClick(v: View?) {
        if (v == tvSelectAlert) {
            dialogAddScript()
        }
    }

    /**
     * Adds a divider decoration and a vertical linear layout manager, then attaches the adapter.
     */
    private fun setRecyclerViewAdapterView() {
        val dividerItemDecoration =
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                setDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.divider_list_view, null)!!
                )
            }
        recyclerView!!.addItemDecoration(dividerItemDecoration)
        linearLayoutManager = LinearLayoutManager(activityContext!!)
        recyclerView!!.run {
            layoutManager = linearLayoutManager
            clearOnScrollListeners()
            adapter = activeRecentAlertsAdapter!!
        }
    }

    /**
     * First step of adding an alert: a cancellable dialog that lists the three segment labels.
     */
    private fun dialogAddScript() {
        dialogCategory = Dialog(activityContext!!)
        dialogCategory!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogCategory!!.setCancelable(true)
        dialogCategory!!.setCanceledOnTouchOutside(true)
        dialogCategory!!.setContentView(R.layout.recent_alert_active_fargment_category_dialog_view)
        listViewCategory = dialogCategory!!.findViewById<ListView>(R.id.recent_alert_active_frag_dialog_list_view)
        val tvCancel = dialogCategory!!.findViewById<TextView>(R.id.recent_alert_active_frag_dialog_tv_cancel)

        val adapter = ArrayAdapter(
            activityContext!!, R.layout.dialog_pivot_technical_segment_view, categoryArray
        )
        listViewCategory!!.adapter = adapter
        // The clicked index i is stored as the segment label and passed on as a table index; for
        // example, "NSE Fut" at index 1 reads the "NSE_Future_Chart" table.
        listViewCategory!!.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, i, _ ->

                selectedSegment = categoryArray[i]
                dialogCategory!!.dismiss()
                showChartSymbolNameList(i)
            }
        tvCancel.setOnClickListener { dialogCategory!!.dismiss() }
        dialogCategory!!.show()
    }

    /**
     * position must be non-null and a valid index into segmentTableArray, or the !! or the array
     * access throws.
     */
    private fun showChartSymbolNameList(position: Int?) {
        arrayListSignals.clear()
        arrayListSymbolName.clear()
        // Resets the three ids to "0" before each new flow, so a buy/sell path, which never picks
        // a subtype, sends "0" as the indicator subtype.
        selectedIndicatorSubType = "0"
        selectedAlertType = "0"
        selectedAlertTimeFrame = "0"
        // The list is replaced by the database result; every row needs a non-null name, or the
        // loop's !! throws.
        arrayListSignals = dbHelper!!.getLiveSignalsTable(segmentTableArray[position!!])
        for (i in 0 until arrayListSignals.size) {
            arrayListSymbolName.add(arrayListSignals[i].name!!)
        }
        val dialog = SpinnerDialog(
            activityContext!!,
            arrayListSymbolName,
            "Search Script Symbol"
        )
        dialog.setTitleColor(resources.getColor(R.color.colorExtraDarkGray))
        dialog.setSearchIconColor(resources.getColor(R.color.colorExtraDarkGray))
        dialog.setSearchTextColor(resources.getColor(R.color.colorExtraDarkGray))
        dialog.setItemColor(resources.getColor(R.color.colorBlack))
        dialog.setItemDividerColor(resources.getColor(R.color.colorTransparent))
        dialog.setCloseColor(resources.getColor(R.color.colorPrimary))
        dialog.setCancellable(true) // for cancellable
        dialog.isShowKeyBoard(true) // it show automatic keyboard in Spinner Dialog when open
        // Picking a symbol either reuses the cached config or first fetches it; both paths lead to
        // showAlertType.
        dialog.bindOnSpinerListener(OnSpinerItemClick { item, _ ->
            selectedSymbol = item
            when {
                isDataDownloaded -> showAlertType()
                else -> getAlertsType()
            }
        })
        // Dismisses the loading dialog after the spinner is shown.
        dialog.showSpinnerDialog()
        mLoadingDialog!!.dismiss()
    }

    /**
     * Fetches alert configuration with the stored bearer token, showing the loading dialog until a
     * response or failure arrives; if no client or call can be made, nothing is sent.
     */
    fun getAlertsType() {
        mLoadingDialog!!.show()
        var call: Call<ConfigResponse>? = null
        val retrofit: Retrofit? = ApiClient.getClient()
        val apiInterface = retrofit?.create(ApiInterface::class.java)
        if (apiInterface != null)
            call = apiInterface.getConfig("Bearer " + preferenceUtils!!.token)
        if (call != null) {
            call.enqueue(object : Callback<ConfigResponse> {
                override fun onFailure(call: Call<ConfigResponse>, t: Throwable) {
                    mLoadingDialog!!.dismiss()
                }

                override fun onResponse(call: Call<ConfigResponse>, response: Response<ConfigResponse>) {
                    // A missing body is routed to onFailure, which only hides the loading dialog.
                    val apiResponse: ConfigResponse = response.body() ?: return onFailure(call, HttpException(response))
                    mLoadingDialog!!.dismiss()
                    // When the error flag is set, the loading dialog is hidden and no dialog
                    // follows.
                    if (!apiResponse.error) {
                        arrayListBuySellTimeFrame.clear()
                        arrayListAlertType.clear()
                        // The data object and each of its four lists must be non-null, or the !!
                        // throws.
                        for (data in apiResponse.data!!.indicator!!) {
                            arrayListIndicatorAlertSubType.add(data)
                        }
                        for (data in apiResponse.data!!.alert_type_management!!) {
                            arrayListAlertType.add(data)
                            isDataDownloaded = true
                        }
                        for (data in apiResponse.data!!.indicator_alert_frame!!) {
                            arrayListIndicatorTimeFrame.add(data)
                            isDataDownloaded = true
                        }
                        for (data in apiResponse.data!!.buy_sell_alert_frame!!) {
                            arrayListBuySellTimeFrame.add(data)
                            isDataDownloaded = true
                        }
                        // showAlertType is skipped when there are no buy/sell frames and either
                        // indicator frames or alert types are missing; for example, buy/sell 0,
                        // indicator 3, alert types 0 returns here.
                        if (arrayListBuySellTimeFrame.size < 1) {
                            if (arrayListIndicatorTimeFrame.size < 1) {
                                return
                            } else if (arrayListAlertType.size < 1) {
                                return
                            }
                        }
                        showAlertType()
                    }
                }
            })
        }
    }

    /**
     * Lists the alert type names in a new dialog built like the segment dialog.
     */
    private fun showAlertType() {
        dialogCategory = Dialog(activityContext!!)
        dialogCategory!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogCategory!!.setCancelable(true)
        dialogCategory!!.setCanceledOnTouchOutside(true)
        dialogCategory!!.setContentView(R.layout.recent_alert_active_fargment_category_dialog_view)
        listViewCategory = dialogCategory!!.findViewById<ListView>(R.id.recent_alert_active_frag_dialog_list_view)
        val tvCancel = dialogCategory!!.findViewById<TextView>(R.id.recent_alert_active_frag_dialog_tv_cancel)
        val tvTitle = dialogCategory!!.findViewById<TextView>(R.id.recent_alert_active_frag_dialog_tv_title)
        val alertTypeList = ArrayList<String>()
        for (data in arrayListAlertType) {
            data.name?.let { alertTypeList.add(it) }
        }
        tvTitle.text = "Select Alert Type"

        val adapter = ArrayAdapter(
            activityContext!!, R.layout.dialog_pivot_technical_segment_view, alertTypeList
        )

        listViewCategory!!.adapter = adapter
        listViewCategory!!.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, i, _ ->
                selectedAlertType = arrayListAlertType[i].id
                dialogCategory!!.dismiss()
                // Id "1" goes straight to the buy/sell time frames (type 1); any other id first
                // asks for an indicator subtype, then shows indicator frames (type 2).
                if (selectedAlertType == "1") {
                    showAlertTimeFrame(1)
                } else {
                    showIndicatorSubType()
                }
            }
        tvCancel.setOnClickListener { dialogCategory!!.dismiss() }
        dialogCategory!!.show()
    }

    /**
     * Lists indicator subtype names; the clicked index picks the id from
     * arrayListIndicatorAlertSubType, and the flow continues to the indicator time frames.
     */
    private fun showIndicatorSubType() {
        dialogCategory = Dialog(activityContext!!)
        dialogCategory!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogCategory!!.setCancelable(true)
        dialogCategory!!.setCanceledOnTouchOutside(true)
        dialogCategory!!.setContentView(R.layout.recent_alert_active_fargment_category_dialog_view)
        listViewCategory = dialogCategory!!.findViewById<ListView>(R.id.recent_alert_active_frag_dialog_list_view)
        val tvCancel = dialogCategory!!.findViewById<TextView>(R.id.recent_alert_active_frag_dialog_tv_cancel)
        val tvTitle = dialogCategory!!.findViewById<TextView>(R.id.recent_alert_active_frag_dialog_tv_title)
        tvTitle.text = "Select Indicator type"
        val indicatorSubType = ArrayList<String>()
        for (data in arrayListIndicatorAlertSubType) {
            data.name?.let { indicatorSubType.add(it) }
        }

        val adapter = ArrayAdapter(
            activityContext!!, R.layout.dialog_pivot_technical_segment_view, indicatorSubType
        )

        listViewCategory!!.adapter = adapter
        listViewCategory!!.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, i, _ ->
                selectedIndicatorSubType = arrayListIndicatorAlertSubType[i].id
                dialogCategory!!.dismiss()
                showAlertTimeFrame(2)
            }
        tvCancel.setOnClickListener { dialogCategory!!.dismiss() }
        dialogCategory!!.show()
    }

    /**
     * type 1 builds labels from the buy/sell frames and any other value uses the indicator frames;
     * the click handler reads the id from that same list, so index i matches the label shown.
     */
    private fun showAlertTimeFrame(type: Int) {
        dialogCategory = Dialog(activityContext!!)
        dialogCategory!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogCategory!!.setCancelable(true)
        dialogCategory!!.setCanceledOnTouchOutside(true)
        dialogCategory!!.setContentView(R.layout.recent_alert_active_fargment_category_dialog_view)
        listViewCategory = dialogCategory!!.findViewById<ListView>(R.id.recent_alert_active_frag_dialog_list_view)
        val tvCancel = dialogCategory!!.findViewById<TextView>(R.id.recent_alert_active_frag_dialog_tv_cancel)
        val tvTitle = dialogCategory!!.findViewById<TextView>(R.id.recent_alert_active_frag_dialog_tv_title)
        tvTitle.text = "Select alert time frame"
        val alertTimeList = ArrayList<String>()
        if (type == 1) {
            for (data in arrayListBuySellTimeFrame) {
                // Each label joins time and type with a space; for example, time "15" and type
                // "Min" show as "15 Min".
                alertTimeList.add(data.time + " " + data.type)
            }
        } else {
            for (data in arrayListIndicatorTimeFrame) {
                alertTimeList.add(data.time + " " + data.type)
            }
        }

        val adapter = ArrayAdapter(
            activityContext!!, R.layout.dialog_pivot_technical_segment_view, alertTimeList
        )
        listViewCategory!!.adapter = adapter
        listViewCategory!!.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, i, _ ->
                if (type == 1) {
                    selectedAlertTimeFrame = arrayListBuySellTimeFrame[i].id
                } else {
                    selectedAlertTimeFrame = arrayListIndicatorTimeFrame[i].id
                }
                dialogCategory!!.dismiss()
                // The save request is sent only after this last pick, so all selected fields are
                // set by then.
                saveRecentAlerts()
            }
        tvCancel.setOnClickListener { dialogCategory!!.dismiss() }
        dialogCategory!!.show()
    }

    /**
     * Posts the collected choices and, on success, stores the returned alert locally and reloads
     * the list; on an error flag it shows the server's message.
     */
    private fun saveRecentAlerts() {
        // These title and message changes stay on the shared loading dialog for its later shows.
        mLoadingDialog!!.setTitle("Saving")
        mLoadingDialog!!.setMessage("Saving recent alerts.")
        mLoadingDialog!!.show()
        var call: Call<AddRecentAlertsResponse>? = null
        val retrofit: Retrofit? = ApiClient.getClient()
        val apiInterface = retrofit?.create(ApiInterface::class.java)
        if (apiInterface != null)
            // Sends the user id, alert type id, time frame id, segment label, symbol name and
            // indicator subtype id, in that order, with the bearer token.
            call = apiInterface.saveRecentAlert(
                preferenceUtils!!.userID, selectedAlertType,
                selectedAlertTimeFrame, selectedSegment, selectedSymbol, selectedIndicatorSubType,
                "Bearer " + preferenceUtils!!.token
            )
        if (call != null) {
            call.enqueue(object : Callback<AddRecentAlertsResponse> {
                override fun onFailure(call: Call<AddRecentAlertsResponse>, t: Throwable) {
                    mLoadingDialog!!.dismiss()
                }

                override fun onResponse(
                    call: Call<AddRecentAlertsResponse>,
                    response: Response<AddRecentAlertsResponse>
                ) {
                    val apiResponse: AddRecentAlertsResponse = response.body() ?: return onFailure(call, HttpException(response))
                    mLoadingDialog!!.dismiss()
                    if (!apiResponse.error) {
                        val data = apiResponse.data
                        // The success dialog is built only when the activity reference exists; the
                        // next line unwraps it with !!.
                        mAlertDialog =
                            activityContext?.let {
                                MaterialAlertDialog.Builder(it).setCancelable(true).setTitle("Saved!")
                                    .setMessage(data!!.symbol + " successfully added for alert.")
                                    .setPositiveButton(
                                        "OK"
                                    ) { dialog, _ -> dialog.dismiss() }.build()
                            }
                        mAlertDialog!!.show()
                        // The local row is built from the server's returned data rather than the
                        // local selections, with the time frame stored as the "time type" label,
                        // as in the dialogs.
                        dbHelper!!.addRecentAlerts(
                            data!!.id!!,
                            data.segment!!,
                            data.symbol!!,
                            data.name!!,
                            data.is_name!!,
                            data.time + " " + data.type
                        )
                        // The whole list is reloaded from the database rather than appended to, so
                        // the screen matches the stored rows.
                        arrayListSavedAlerts.clear()
                        arrayListSavedAlerts = dbHelper!!.getActiveRecentAlerts()
                        activeRecentAlertsAdapter!!.refreshAdapter(arrayListSavedAlerts)
                    } else {
                        mAlertDialog =
                            activityContext?.let {
                                MaterialAlertDialog.Builder(it).setCancelable(true)
                                    .setMessage(apiResponse.message!!)
                                    .setNegativeButton(
                                        "OK"
                                    ) { dialog, _ -> dialog.dismiss() }.build()
                            }
                        mAlertDialog!!.show()
                    }
                }
            })
        }
    }

    /**
     * Builds a confirmation dialog whose "Delete" button is the negative button; it passes the
     * server alert id, the local row id and the pressed position to deleteAlerts.
     */
    override fun onLongClick(view: View?, position: Int, arrayList: ArrayList<RecentAlertsModel>?) {
        mAlertDialog =
            activityContext?.let {
                MaterialAlertDialog.Builder(it).setCancelable(true)
                    .setTitle("Delete " + arrayList!![position].symbol + "?")
                    .setMessage("Are you sure want to delete " + arrayList[position].symbol + " alert ?")
                    .setNegativeButton(
                        "Delete"
                    ) { dialog, _ ->
                        dialog.dismiss()
                        deleteAlerts(
                            arrayList[position].alertID,
                            arrayList[position].id, position
                        )
                    }.build()
            }
        mAlertDialog!!.show()
    }

    /**
     * alert_id names the alert in the server request; id names the local database row; position
     * indexes arrayListSavedAlerts.
     */
    private fun deleteAlerts(alert_id: String?, id: Int?, position: Int) {
        mLoadingDialog!!.setTitle("Deleting")
        mLoadingDialog!!.setMessage("Please wait, deleting this alerts!")
        mLoadingDialog!!.show()
        var call: Call<AddRecentAlertsResponse>? = null
        val retrofit: Retrofit? = ApiClient.getClient()
        val apiInterface = retrofit?.create(ApiInterface::class.java)
        if (apiInterface != null)
            call = apiInterface.deleteActiveRecentAlerts(
                preferenceUtils!!.userID, alert_id, "Bearer " + preferenceUtils!!.token
            )
        if (call != null) {
            call.enqueue(object : Callback<AddRecentAlertsResponse> {
                override fun onFailure(call: Call<AddRecentAlertsResponse>, t: Throwable) {
                    mLoadingDialog!!.dismiss()
                }

                override fun onResponse(
                    call: Call<AddRecentAlertsResponse>, response: Response<AddRecentAlertsResponse>
                ) {
                    val apiResponse: AddRecentAlertsResponse = response.body() ?: return onFailure(call, HttpException(response))
                    mLoadingDialog!!.dismiss()
                    if (!apiResponse.error) {
                        // The server delete succeeded, so the local row is deleted by id, and the
                        // list entry at the long-pressed position is removed before the adapter is
                        // refreshed.
                        Toast.makeText(context, "Alert deleted!", Toast.LENGTH_LONG).show()
                        dbHelper!!.deleteRecentAlerts(id)
                        arrayListSavedAlerts.remove(arrayListSavedAlerts[position])
                        activeRecentAlertsAdapter!!.refreshAdapter(arrayListSavedAlerts)
                    } else {
                        // On an error flag, the local row and list stay unchanged, and the
                        // server's message is shown.
                        mAlertDialog =
                            activityContext?.let {
                                MaterialAlertDialog.Builder(it).setCancelable(true)
                                    .setMessage(apiResponse.message!!)
                                    .setNegativeButton(
                                        "OK"
                                    ) { dialog, which -> dialog.dismiss() }.build()
                            }
                        mAlertDialog!!.show()
                    }
                }
            })
        }
    }

    /**
     * Pulls the user's active alerts from the server into the local database, with no loading
     * dialog shown.
     */
    private fun getActiveRecentAlerts() {
        var call: Call<GetActiveRecentAlertsResponse>? = null
        val retrofit: Retrofit? = ApiClient.getClient()
        val apiInterface = retrofit?.create(ApiInterface::class.java)
        if (apiInterface != null)
            call = apiInterface.getActiveRecentAlerts(preferenceUtils!!.userID, "Bearer " + preferenceUtils!!.token)
        if (call != null) {
            call.enqueue(object : Callback<GetActiveRecentAlertsResponse> {
                // Left empty, so network failures and missing bodies are ignored and the
                // first-launch flag stays false.
                override fun onFailure(call: Call<GetActiveRecentAlertsResponse>, t: Throwable) {

                }

                override fun onResponse(
                    call: Call<GetActiveRecentAlertsResponse>,
                    response: Response<GetActiveRecentAlertsResponse>
                ) {
                    // A missing body goes to onFailure. The error flag is checked only once a body
                    // exists.
                    val apiResponse: GetActiveRecentAlertsResponse = response.body() ?: return onFailure(call, HttpException(response))
                    if (!apiResponse.error) {
                        // Each server alert is inserted with the same fields and the same "time
                        // type" label that saveRecentAlerts stores.
                        for (data in apiResponse.data!!) {
                            dbHelper!!.addRecentAlerts(
                                data.id!!,
                                data.segment!!,
                                data.symbol!!,
                                data.name!!,
                                data.is_name!!,
                                data.time + " " + data.type
                            )
                        }
                        // Set only after every row is inserted, so onViewCreated skips this fetch
                        // on later views.
                        preferenceUtils!!.setIsRecentActiveAlertFirstTimeLaunch(true)
                        // The list is reloaded from the database, so server rows and rows already
                        // stored appear together.
                        arrayListSavedAlerts.clear()
                        arrayListSavedAlerts = dbHelper!!.getActiveRecentAlerts()
                        activeRecentAlertsAdapter!!.refreshAdapter(arrayListSavedAlerts)
                    }
                }
            })
        }
    }
}
