/*
 * Backs a spinner of watch-list names, drawing each drop-down row from item_spinner_custom_layout
 * and sending taps on a row's name or delete icon to listeners set from outside. The count, the
 * items and the row text all come from the arrayList passed in, not from ArrayAdapter's own
 * storage. getDropDownView reuses rows through a ViewHolder kept in the view's tag. It styles the
 * two fixed entries "+ New WatchList" and "Default" without a delete icon. Listeners can be set at
 * any time, because the click handlers read them only when a tap happens.
 */
package com.garvirix.prosignals.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.garvirix.prosignals.Interface.SpinnerDeleteListener
import com.garvirix.prosignals.Interface.SpinnerMarketWatchNameListener
import com.garvirix.prosignals.R
import java.util.ArrayList

/**
 * The superclass is given the layout id and no items, so every count and item lookup depends on
 * the overrides below reading arrayList.
 */
class SpinnerCustomAdapter(
    private var activity: Activity?,
    private var resourceID: Int,
    private var textViewResourceId: Int,
    private var arrayList: ArrayList<String>
) : ArrayAdapter<String>(
    activity!!, textViewResourceId
), AdapterView.OnItemClickListener {

    private var spinnerDeleteListener: SpinnerDeleteListener? = null
    private var spinnerMarketWatchNameListener: SpinnerMarketWatchNameListener? = null

    override fun getCount(): Int {
        return arrayList.size
    }
    override fun getItem(position: Int): String {
        return arrayList[position]
    }
    override fun getItemId(position: Int): Long {
        // The id is simply the position, so ids change whenever entries are inserted or removed
        // ahead of a row.
        return position.toLong()
    }

    @SuppressLint("ViewHolder", "SetTextI18n")
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        var holder = ViewHolder()

        // A new row is inflated and its views are stored in a tag only when there is no row to
        // recycle; otherwise the holder saved earlier is read back from the tag.
        if (convertView == null) {
            val inflater = activity!!.layoutInflater
            convertView = inflater.inflate(R.layout.item_spinner_custom_layout, null, true)!!

            holder.rlyBackground = convertView.findViewById<RelativeLayout>(R.id.item_spinner_rly)
            holder.mwName = convertView.findViewById<TextView>(R.id.item_spinner_mw_name)
            holder.ivDelete = convertView.findViewById<ImageView>(R.id.item_spinner_delete_image)

            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        holder.mwName!!.text = arrayList[position]

        // Matching is by exact text, so a user watch list with the same name would be styled as
        // the fixed entry and lose its delete icon.
        if(arrayList[position] == "+ New WatchList"){
            holder.mwName!!.setTextColor(activity!!.resources.getColor(R.color.colorWhite))
            holder.rlyBackground!!.setBackgroundColor(activity!!.resources.getColor(R.color.colorBlue))
            holder.ivDelete!!.visibility = View.GONE
        }
        else if(arrayList[position] == "Default"){
            holder.mwName!!.setTextColor(activity!!.resources.getColor(R.color.colorBlack))
            holder.rlyBackground!!.setBackgroundColor(activity!!.resources.getColor(R.color.colorWhite))
            holder.ivDelete!!.visibility = View.GONE
        }
        else{
            holder.mwName!!.setTextColor(activity!!.resources.getColor(R.color.colorBlack))
            holder.rlyBackground!!.setBackgroundColor(activity!!.resources.getColor(R.color.colorWhite))
            // Each branch sets the text colour, background and delete visibility, so a recycled
            // row never keeps styling from a different entry.
            holder.ivDelete!!.visibility = View.VISIBLE
        }

        // Handlers are replaced on every call so the captured position matches the row now shown;
        // a null listener makes the tap do nothing.
        holder.ivDelete!!.setOnClickListener {
            if(spinnerDeleteListener != null){
                spinnerDeleteListener!!.onDeleteClick(it, position)
            }
        }

        holder.mwName!!.setOnClickListener {
            if(spinnerMarketWatchNameListener != null){
                // The name passed on is read from arrayList at the time of the tap, using the
                // position captured when the row was drawn.
                spinnerMarketWatchNameListener!!.onMarketWatchNameClick(
                    arrayList[position], it, position)
            }
        }
        return convertView
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // do nothing
    }

    fun setOnDeleteClickListener(spinnerDeleteListener: SpinnerDeleteListener) {
        this.spinnerDeleteListener = spinnerDeleteListener
    }

    fun setOnMarketWatchNameClickListener(spinnerMarketWatchNameListener: SpinnerMarketWatchNameListener) {
        this.spinnerMarketWatchNameListener = spinnerMarketWatchNameListener
    }

    inner class ViewHolder {
        var mwName: TextView? = null
        var rlyBackground: RelativeLayout? = null
        var ivDelete: ImageView? = null
    }
}
