/*
 * Shows a list of SignalsScannerResult entries in a RecyclerView, with at most one row expanded at
 * a time. updateArrayList copies the entries in, and refreshAdapterCollapseChild records which row
 * to expand. onBindViewHolder then styles each row from that state and fills in its values. Both
 * of those calls end in notifyDataSetChanged, so every visible row is rebound. Taps on a row or
 * its chart icon go through ItemHolder to the listener given to setClickListener.
 */
package com.garvirix.android.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.garvirix.android.Interface.ItemClickListenerSignalsScanner
import com.garvirix.prosignals.R
import com.garvirix.prosignals.retrofit.model.SignalsScannerResult

class SignalsScannerAdapter(private val context: Activity?) :
    RecyclerView.Adapter<SignalsScannerAdapter.ItemHolder>() {
    /**
     * Adapter-owned list. updateArrayList refills it in place, so the caller's list object is not
     * kept.
     */
    private var arrayListSignals: ArrayList<SignalsScannerResult> = ArrayList()
    /**
     * Index of the one expanded row, or -1 when all rows are collapsed. onBindViewHolder reads it.
     */
    private var collapsedPosition = -1
    /**
     * Mirrors collapsedPosition so that a second tap on the same index can be recognised and
     * collapse the row.
     */
    private var oldPosition = -1
    /**
     * Optional. While it is null, taps are ignored.
     */
    private var clickListener: ItemClickListenerSignalsScanner? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignalsScannerAdapter.ItemHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return ItemHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.item_signals_scanner, parent, false
        ))
    }

    override fun onBindViewHolder(holder: SignalsScannerAdapter.ItemHolder, position: Int) {
        // The -1 branch and the final else style a row the same way. Only the row whose index
        // equals collapsedPosition is shown expanded, with elevation, a visible child section and
        // an up arrow.
        if (collapsedPosition == -1) {
            // context!! throws if the adapter was built with a null Activity. After it, later uses
            // of context in this method are smart-cast to non-null, which is why the colour
            // lookups below need no !!.
            holder.linearLayout.background = ResourcesCompat.getDrawable(
                    context!!.resources, R.drawable.rounded_bg_white, null
            )
            holder.linearLayout.elevation = 0F
            holder.linearLayoutChild.visibility = View.GONE
            holder.ivUpDownArrow.setImageDrawable(
                    ResourcesCompat.getDrawable(
                            context.resources,
                            R.drawable.ic_down_pivot_tech,
                            null
                    )
            )
        } else if (collapsedPosition == position) {
            holder.linearLayout.background = ResourcesCompat.getDrawable(
                    context!!.resources, R.drawable.rounded_search_bar_bg, null
            )
            holder.linearLayout.elevation = 20F
            holder.linearLayoutChild.visibility = View.VISIBLE
            holder.ivUpDownArrow.setImageDrawable(
                    ResourcesCompat.getDrawable(context.resources, R.drawable.ic_up_pivot_tech, null)
            )
        } else {
            holder.linearLayout.background = ResourcesCompat.getDrawable(
                    context!!.resources, R.drawable.rounded_bg_white, null
            )
            holder.linearLayout.elevation = 0F
            holder.linearLayoutChild.visibility = View.GONE
            holder.ivUpDownArrow.setImageDrawable(
                    ResourcesCompat.getDrawable(
                            context.resources,
                            R.drawable.ic_down_pivot_tech,
                            null
                    )
            )
        }

        // A row shows a green Buy Above only when buyabove differs from "0" and sellbelow equals
        // "0"; any other case shows a red Sell Below. For example, buyabove "150" with sellbelow
        // "0" shows Buy Above 150, while both "0" shows Sell Below 0.
        if (arrayListSignals[position].buyabove!="0" && arrayListSignals[position].sellbelow=="0") {
            holder.viewIndicatorParent.setBackgroundColor(
                    ResourcesCompat.getColor(context.resources, R.color.colorGreen, null)
                )
            holder.viewIndicatorChild.setBackgroundColor(
                    ResourcesCompat.getColor(context.resources, R.color.colorGreen, null)
                )
            holder.tvBuyAboveSellBelowTitle.text = "Buy Above"
            holder.tvBuyAboveSellBelowValue.text = arrayListSignals[position].buyabove.toString()
            holder.tvBuyAboveSellBelowValue.setTextColor(
                    ResourcesCompat.getColor(context.resources, R.color.colorGreen, null)
            )
        } else {
            holder.viewIndicatorParent.setBackgroundColor(
                    ResourcesCompat.getColor(context.resources, R.color.colorRed, null)
            )
            holder.viewIndicatorChild.setBackgroundColor(
                    ResourcesCompat.getColor(context.resources, R.color.colorRed, null)
            )
            holder.tvBuyAboveSellBelowTitle.text = "Sell Below"
            holder.tvBuyAboveSellBelowValue.text = arrayListSignals[position].sellbelow.toString()
            holder.tvBuyAboveSellBelowValue.setTextColor(
                    ResourcesCompat.getColor(context.resources, R.color.colorRed, null)
            )

        }

        // Every text is rewritten on each bind because holders are recycled between positions.
        holder.tvSymbol.text = arrayListSignals[position].symbol.toString()
        holder.tvSegment.text = arrayListSignals[position].segment.toString()
        holder.tvSLValue.text = arrayListSignals[position].sl.toString()
        holder.tvEntry.text = arrayListSignals[position].entry.toString()
        holder.tvTarget1Value.text = arrayListSignals[position].tar1.toString()
        holder.tvTarget2Value.text = arrayListSignals[position].tar2.toString()
        holder.tvTarget3Value.text = arrayListSignals[position].tar3.toString()
        holder.tvTimeFrame.text = arrayListSignals[position].timeframe.toString()

    }

    /**
     * Counts the adapter's own copy, so the count changes only after updateArrayList.
     */
    override fun getItemCount(): Int {
        return arrayListSignals.size
    }

    fun setClickListener(itemClickListener: ItemClickListenerSignalsScanner?) {
        clickListener = itemClickListener
    }

    // Tapping the already expanded row collapses it; any other row becomes the expanded one
    fun refreshAdapterCollapseChild(position: Int?) {
        // Example: with row 3 expanded, passing 3 resets both fields to -1, and passing 5 expands
        // row 5 instead. A null position fails the first test and throws at position!!.
        if (position != null && oldPosition == position) {
            collapsedPosition = -1
            oldPosition = -1
            // A full rebind is needed because the previously expanded row must also revert to the
            // collapsed style.
            notifyDataSetChanged()
        } else {
            collapsedPosition = position!!
            oldPosition = position
            notifyDataSetChanged()
        }
    }

    fun updateArrayList(arrayList: ArrayList<SignalsScannerResult>?) {
        // The list is cleared before the null assertion, so a null argument leaves it empty before
        // throwing.
        arrayListSignals.clear()
        arrayListSignals.addAll(arrayList!!)
        // collapsedPosition is not reset here, so after new data the row at the same index stays
        // expanded.
        notifyDataSetChanged()
    }

    /**
     * An inner class so that onClick can reach the adapter's clickListener. Views are looked up
     * once per holder and reused on every bind.
     */
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val linearLayout: LinearLayout = itemView.findViewById(R.id.signals_scanner_item_lly)
        val linearLayoutChild: LinearLayout = itemView.findViewById(R.id.signals_scanner_item_child_lly)
        val ivUpDownArrow: ImageView = itemView.findViewById(R.id.signals_scanner_item_iv_arrow_up_down)
        val viewIndicatorParent: View = itemView.findViewById(R.id.signals_scanner_item_view_indicator_parent)
        val viewIndicatorChild: View = itemView.findViewById(R.id.signals_scanner_item_view_indicator_child)
        val tvSymbol: TextView = itemView.findViewById(R.id.signals_scanner_item_symbol_name)
        val tvSegment: TextView = itemView.findViewById(R.id.signals_scanner_item_segment_name)
        val tvBuyAboveSellBelowTitle: TextView = itemView.findViewById(R.id.signals_scanner_item_tv_buy_sell_title)
        val tvBuyAboveSellBelowValue: TextView = itemView.findViewById(R.id.signals_scanner_item_buy_sell_value)
        val tvSLValue: TextView = itemView.findViewById(R.id.signals_scanner_item_sl_value)
        val tvTarget1Value: TextView = itemView.findViewById(R.id.signals_scanner_item_target_1_value)
        val tvTarget2Value: TextView = itemView.findViewById(R.id.signals_scanner_item_target_2_value)
        val tvTarget3Value: TextView = itemView.findViewById(R.id.signals_scanner_item_target_3_value)
        val tvEntry: TextView = itemView.findViewById(R.id.signals_scanner_item_entry)
        val tvTimeFrame: TextView = itemView.findViewById(R.id.signals_scanner_item_tv_time_frame)
        val ivChart: ImageView = itemView.findViewById(R.id.signals_scanner_item_iv_chart)

        // viewItem is 1 for the chart icon and 0 for the row itself
        override fun onClick(view: View) {
            // adapterPosition can be RecyclerView.NO_POSITION while the row is being removed. It
            // is passed on unchanged.
            if (view == ivChart) {
                if (clickListener != null) {
                    clickListener!!.onClickSignalsScanner(view, adapterPosition, 1)
                }
            } else {
                if (clickListener != null) {
                    clickListener!!.onClickSignalsScanner(view, adapterPosition, 0)
                }
            }
        }

        init {
            // The chart icon has its own listener, so a tap on it is consumed there and reports 1
            // instead of also reaching the row listener.
            itemView.setOnClickListener(this@ItemHolder)
            ivChart.setOnClickListener(this@ItemHolder)
        }
    }
}
