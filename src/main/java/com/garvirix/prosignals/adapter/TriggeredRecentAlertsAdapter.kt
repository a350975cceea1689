/*
 * Shows triggered alert records as expandable cards in a RecyclerView, with at most one row
 * expanded, because only one index is stored. updateArrayList replaces the rows.
 * refreshAdapterCollapseChild sets or clears the expanded index and redraws every row.
 * onBindViewHolder styles each card from that index and colours it green or red by comparing the
 * buyAbove and sellBelow strings. ItemHolder reports taps to the registered listener with code 1
 * for the chart icon and 0 for the rest of the row.
 */
package com.garvirix.prosignals.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvirix.prosignals.Interface.ItemClickListenerTriggeredRecentAlert
import com.garvirix.prosignals.R
import com.garvirix.prosignals.model.TriggeredAlertModel

/**
 * context is dereferenced with !! for every resource lookup while binding and for runOnUiThread,
 * so it has to be non-null before rows are bound or data is set.
 */
class TriggeredRecentAlertsAdapter(private val context : Activity?) : RecyclerView.Adapter<TriggeredRecentAlertsAdapter.ItemHolder>() {

    /**
     * Stays null until setClickListener is called; onClick calls it through ?., so taps before
     * then are dropped.
     */
    private var clickListener: ItemClickListenerTriggeredRecentAlert? = null
    /**
     * Last index passed to refreshAdapterCollapseChild, or -1 for none; it is only compared
     * against the next index to detect a repeat tap.
     */
    private var oldPosition = -1
    /**
     * Despite the name, this holds the index of the expanded row; -1 means every row is collapsed.
     */
    private var collapsedPosition = -1

    /**
     * Rows are cleared and refilled in place by updateArrayList, and getItemCount reads its size
     * directly.
     */
    private var arrayListSignals = arrayListOf<TriggeredAlertModel>()


    // allows for clicks events to be caught
    fun setClickListener(itemClickListener: ItemClickListenerTriggeredRecentAlert?) {
        this.clickListener = itemClickListener
    }

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_signals_scanner, parent, false)

        return ItemHolder(view)
    }



    // binds the data to the text view in each row
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // Each branch sets background, elevation, child visibility and arrow together, so a
        // recycled holder never keeps the expanded look of the row it showed before.
        if (collapsedPosition == -1) {
            holder.linearLayout.background = ResourcesCompat.getDrawable(
                context!!.resources,
                R.drawable.rounded_bg_white,
                null
            )
            holder.linearLayout.elevation = 0f
            holder.linearLayoutChild.visibility = View.GONE
            holder.ivUpDownArrow.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.ic_down_pivot_tech,
                    null
                )
            )
        } else {
            // Example: with collapsedPosition 2, row 2 gets the search-bar background, elevation
            // 20, a visible child layout and an up arrow, while rows 0, 1 and 3 take the collapsed
            // styling of the else branch.
            if (collapsedPosition == position) {
                holder.linearLayout.background = ResourcesCompat.getDrawable(
                    context!!.resources,
                    R.drawable.rounded_search_bar_bg,
                    null
                )
                holder.linearLayout.elevation = 20f
                holder.linearLayoutChild.visibility = View.VISIBLE
                holder.ivUpDownArrow.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_up_pivot_tech,
                        null
                    )
                )
            } else {
                holder.linearLayout.background = ResourcesCompat.getDrawable(
                    context!!.resources,
                    R.drawable.rounded_bg_white,
                    null
                )
                holder.linearLayout.elevation = 0f
                holder.linearLayoutChild.visibility = View.GONE
                holder.ivUpDownArrow.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_down_pivot_tech,
                        null
                    )
                )
            }
        }

        // Plain string comparison: the green Buy Above styling applies only when buyAbove is not
        // "0" and sellBelow is exactly "0". Example: buyAbove "150" with sellBelow "0" is green.
        // Both "0", or "150" with "140", fall to the red Sell Below branch.
        if (arrayListSignals[position].buyAbove != "0" && arrayListSignals[position].sellBelow == "0") {
            holder.viewIndicatorParent.setBackgroundColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.colorGreen,
                    null
                )
            )
            holder.viewIndicatorChild.setBackgroundColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.colorGreen,
                    null
                )
            )

            holder.tvBuyAboveSellBelowTitle.text = "Buy Above"
            holder.tvBuyAboveSellBelowValue.text = "${arrayListSignals[position].buyAbove}"
            holder.tvBuyAboveSellBelowValue.setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.colorGreen,
                    null
                )
            )
            // The stop-loss value always takes the opposite colour to the entry value, red for a
            // buy and green for a sell.
            holder.tvSLValue.setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.colorRed,
                    null
                )
            )
        } else {
            holder.viewIndicatorParent.setBackgroundColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.colorRed,
                    null
                )
            )
            holder.viewIndicatorChild.setBackgroundColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.colorRed,
                    null
                )
            )
            holder.tvBuyAboveSellBelowTitle.text = "Sell Below"
            holder.tvBuyAboveSellBelowValue.text = "${arrayListSignals[position].sellBelow}"
            holder.tvBuyAboveSellBelowValue.setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.colorRed,
                    null
                )
            )
            holder.tvSLValue.setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.colorGreen,
                    null
                )
            )
        }

        // Visibility is set in both cases because holders are recycled across rows with different
        // flags.
        if (arrayListSignals[position].isAdminAlert) {
            holder.tvIsAdminAlert.visibility = View.VISIBLE
        }
        else {
            holder.tvIsAdminAlert.visibility = View.GONE
        }

        // Every field goes through a string template, so a null field appears as the text null
        // instead of failing.
        holder.tvSymbol.text = "${arrayListSignals[position].symbol}"
        holder.tvSegment.text = "${arrayListSignals[position].segment}"
        holder.tvSLValue.text = "${arrayListSignals[position].stopLoss}"
        // Date and time share one view, joined by a single space.
        holder.tvTime.text = "${arrayListSignals[position].date} ${arrayListSignals[position].time}"
        holder.tvTarget1Value.text = "${arrayListSignals[position].target1}"
        holder.tvTarget2Value.text = "${arrayListSignals[position].target2}"
        holder.tvTarget3Value.text = "${arrayListSignals[position].target3}"
        holder.tvTimeFrame.text = "${arrayListSignals[position].timeFrame}"

    }

    // total number of rows
    override fun getItemCount(): Int {
        return arrayListSignals.size
    }


    // stores and recycles views as they are scrolled off screen
    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val linearLayout: LinearLayout = view.findViewById(R.id.signals_scanner_item_lly)
        val linearLayoutChild: LinearLayout = view.findViewById(R.id.signals_scanner_item_child_lly)
        val ivUpDownArrow: ImageView = view.findViewById(R.id.signals_scanner_item_iv_arrow_up_down)
        val viewIndicatorParent: View = view.findViewById(R.id.signals_scanner_item_view_indicator_parent)
        val viewIndicatorChild: View = view.findViewById(R.id.signals_scanner_item_view_indicator_child)
        val tvSymbol: TextView = view.findViewById(R.id.signals_scanner_item_symbol_name)
        val tvIsAdminAlert: TextView = view.findViewById(R.id.signals_scanner_item_tv_is_admin)
        val tvSegment: TextView = view.findViewById(R.id.signals_scanner_item_segment_name)
        val tvBuyAboveSellBelowTitle: TextView = view.findViewById(R.id.signals_scanner_item_tv_buy_sell_title)
        val tvBuyAboveSellBelowValue: TextView = view.findViewById(R.id.signals_scanner_item_buy_sell_value)
        val tvSLValue: TextView = view.findViewById(R.id.signals_scanner_item_sl_value)
        val tvTarget1Value: TextView = view.findViewById(R.id.signals_scanner_item_target_1_value)
        val tvTarget2Value: TextView = view.findViewById(R.id.signals_scanner_item_target_2_value)
        val tvTarget3Value: TextView = view.findViewById(R.id.signals_scanner_item_target_3_value)
        val tvTime: TextView = view.findViewById(R.id.signals_scanner_item_entry)
        val tvTimeFrame: TextView = view.findViewById(R.id.signals_scanner_item_tv_time_frame)
        val ivChart: ImageView = view.findViewById(R.id.signals_scanner_item_iv_chart)

        init {
            // The same handler serves the whole row and the chart icon; a tap on the icon is
            // consumed by the icon, so it reports code 1, not 0.
            view.setOnClickListener(this)
            ivChart.setOnClickListener(this)
        }

        // click listener
        override fun onClick(view: View) {
            if (view == ivChart) {
                // adapterPosition is the holder's current index in the adapter and can be
                // RecyclerView.NO_POSITION (-1) if the row is gone from the data before the tap is
                // handled.
                clickListener?.onClickTriggeredRecentAlert(view, adapterPosition, 1)
            }
            else {
                clickListener?.onClickTriggeredRecentAlert(view, adapterPosition, 0)
            }
        }
    }

    /**
     * Toggles the expanded row. Example: passing 3 expands row 3. Passing 3 again resets both
     * fields to -1 and collapses all rows. Passing 3 and then 5 expands row 5 and collapses row 3,
     * since only one index is kept. notifyDataSetChanged rebinds every row, so the previously
     * expanded card is redrawn collapsed.
     */
    fun refreshAdapterCollapseChild(position: Int?) {
        if (position != null && oldPosition == position) {
            collapsedPosition = -1
            oldPosition = -1
            notifyDataSetChanged()
        } else {
            collapsedPosition = position!!
            oldPosition = position
            notifyDataSetChanged()
        }
    }

    fun updateArrayList(arrayList: ArrayList<TriggeredAlertModel>?) {
        // The list is cleared before the null check on arrayList, so a null argument throws and
        // leaves the adapter empty. collapsedPosition is kept, so the same index stays expanded in
        // the new data.
        // runOnUiThread runs the change and its notify at once when already on the UI thread and
        // posts them otherwise. A null context throws here.
        context!!.runOnUiThread {
            arrayListSignals.clear()
            arrayListSignals.addAll(arrayList!!)
            // The whole list is swapped with no per-item diff, so every visible row is rebound
            // against the new data.
            notifyDataSetChanged()
        }
    }
}
