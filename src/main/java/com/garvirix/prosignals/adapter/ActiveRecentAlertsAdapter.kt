/*
 * Shows recent alert records in a RecyclerView, one row per record with its symbol, segment, name,
 * isName and time text. onCreateViewHolder inflates a row, and ItemHolder looks up its views once.
 * onBindViewHolder then fills those views from the list entry at the given position. A long press
 * on a row goes to the registered long-click listener, together with the row's adapter position
 * and the current list. refreshAdapter swaps in a copy of new data and redraws every row.
 */
package com.garvirix.prosignals.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garvirix.prosignals.Interface.ItemClickListenerPivotTech
import com.garvirix.prosignals.Interface.ItemLongClickListenerActiveRecentAlerts
import com.garvirix.prosignals.R
import com.garvirix.prosignals.model.RecentAlertsModel

class ActiveRecentAlertsAdapter(
    private val activity: Activity?,
    private var arrayListActiveRecentAlerts: ArrayList<RecentAlertsModel>?
) : RecyclerView.Adapter<ActiveRecentAlertsAdapter.ItemHolder>() {

    private var longClickListener: ItemLongClickListenerActiveRecentAlerts? = null
    private var clickListener: ItemClickListenerPivotTech? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_active_recent_alerts, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // Each value is force-unwrapped, so a null list, or a null field in any record, throws
        // NullPointerException during binding instead of showing blank text.
        holder.tvSymbol.text = arrayListActiveRecentAlerts!![position].symbol!!
        holder.tvSegment.text = arrayListActiveRecentAlerts!![position].segment!!
        holder.tvName.text = arrayListActiveRecentAlerts!![position].name!!
        holder.tvISName.text = arrayListActiveRecentAlerts!![position].isName!!
        holder.tvTimeFrame.text = arrayListActiveRecentAlerts!![position].time!!
    }

    override fun getItemCount(): Int {
        // This also throws if the list is null, so the adapter needs a non-null list before
        // RecyclerView asks for a count.
        return arrayListActiveRecentAlerts!!.size
    }

    fun setClickListener(itemClickListener: ItemClickListenerPivotTech?) {
        clickListener = itemClickListener
    }

    fun setLongClickListener(itemLongClickListener: ItemLongClickListenerActiveRecentAlerts?) {
        longClickListener = itemLongClickListener
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnLongClickListener {


        val linearLayout = itemView.findViewById<LinearLayout>(R.id.item_active_recent_alerts_lly)
        val tvSymbol = itemView.findViewById<TextView>(R.id.item_active_recent_alerts_symbol)
        val tvSegment = itemView.findViewById<TextView>(R.id.item_active_recent_alerts_segment)
        val tvName = itemView.findViewById<TextView>(R.id.item_active_recent_alerts_type)
        val tvISName = itemView.findViewById<TextView>(R.id.item_active_recent_alerts_is_name)
        val tvTimeFrame = itemView.findViewById<TextView>(R.id.item_active_recent_alerts_time_frame)


        init {
            // The holder is its own long-click handler, so each inflated row gets it once rather
            // than on every bind.
            itemView.setOnLongClickListener(this)

        }

        override fun onLongClick(view: View): Boolean {
            // The listener receives the adapter's own list instance, not a copy. adapterPosition
            // can be RecyclerView.NO_POSITION (-1) while a row is being removed.
            if (longClickListener != null) longClickListener!!.onLongClick(
                view,
                adapterPosition,
                arrayListActiveRecentAlerts
            )
            // Returning true consumes the press even when no listener is set, so no ordinary click
            // follows a long press on a row.
            return true

        }


    }

    fun refreshAdapter(arrayList: ArrayList<RecentAlertsModel>?) {
        // A fresh list is filled from the argument, so later changes to the caller's list do not
        // reach the adapter until the next refresh. A null argument throws only after the old list
        // has been replaced by this empty one.
        arrayListActiveRecentAlerts = ArrayList()
        arrayListActiveRecentAlerts!!.addAll(arrayList!!)
        notifyDataSetChanged()

    }

}
