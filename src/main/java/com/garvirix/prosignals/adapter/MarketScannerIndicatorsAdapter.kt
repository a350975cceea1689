/*
 * Feeds a RecyclerView of market scanner rows from a list of MarketScannerIndicatorsResult held in
 * the adapter. updateArrayList copies the supplied items into a fresh list and triggers a full
 * redraw. After that, getItemCount and onBindViewHolder read from that list. Each bound row shows
 * the symbol, segment, date-time and close price, and turns the numeric score into a coloured
 * trend label. Taps on a row or on its chart icon go through ItemHolder to the listener registered
 * with setClickListener, tagged so the receiver can tell the two apart.
 */
package com.garvirix.prosignals.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvirix.prosignals.Interface.ItemClickListenerMarketScannerIndicators
import com.garvirix.prosignals.R
import com.garvirix.prosignals.retrofit.model.MarketScannerIndicatorsResult

/**
 * The context is used only to resolve the trend colours in onBindViewHolder.
 */
class MarketScannerIndicatorsAdapter(private val context: Context) :
    RecyclerView.Adapter<MarketScannerIndicatorsAdapter.ItemHolder>() {

    /**
     * Starts as an empty list rather than null, so getItemCount returns 0 before the first
     * updateArrayList call. The !! reads throughout the adapter depend on it never being set to
     * null.
     */
    private var arrayListMarketScannerIndicators: ArrayList<MarketScannerIndicatorsResult>? =
        ArrayList()
    /**
     * Stays null until setClickListener is called, and until then ItemHolder.onClick ignores taps.
     */
    private var clickListener: ItemClickListenerMarketScannerIndicators? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val inflate: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_market_scanner_indicators,
            parent, false
        )
        return ItemHolder(inflate)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

        // Each field goes through toString() before display, so a null field shows as the text
        // "null".
        holder.tvSymbol.text = this.arrayListMarketScannerIndicators!![position].symbol.toString()
        holder.tvSegment.text = this.arrayListMarketScannerIndicators!![position].segment.toString()
        holder.tvEntry.text = this.arrayListMarketScannerIndicators!![position].dateTime.toString()
        holder.tvLTPValue.text = this.arrayListMarketScannerIndicators!![position].close.toString()

        // The score is compared as text against "0" to "8": 0 is Strong Bearish, 1 and 2 Bearish,
        // 3 and 4 Neutral, 5 and 6 Bullish, 7 and 8 Strong Bullish. Bearish labels are red,
        // neutral blue and bullish green. For example, a score of 4 becomes "4", matches the fifth
        // branch and shows Neutral in blue. Any other value matches no branch, so neither the text
        // nor the colour is set on this bind.
        if (this.arrayListMarketScannerIndicators!![position].score.toString() == "0") {
            holder.tvMarketTrendValue.text = "Strong Bearish"
            holder.tvMarketTrendValue.setTextColor(
                ResourcesCompat.getColor(
                    this.context.resources,
                    R.color.colorRed, null
                )
            )
        } else if (this.arrayListMarketScannerIndicators!![position].score.toString() == "1") {
            holder.tvMarketTrendValue.text = "Bearish"
            holder.tvMarketTrendValue.setTextColor(
                ResourcesCompat.getColor(
                    this.context.resources,
                    R.color.colorRed, null
                )
            )
        } else if (this.arrayListMarketScannerIndicators!![position].score.toString() == "2") {
            holder.tvMarketTrendValue.text = "Bearish"
            holder.tvMarketTrendValue.setTextColor(
                ResourcesCompat.getColor(
                    this.context.resources,
                    R.color.colorRed, null
                )
            )
        } else if (this.arrayListMarketScannerIndicators!![position].score.toString() == "3") {
            holder.tvMarketTrendValue.text = "Neutral"
            holder.tvMarketTrendValue.setTextColor(
                ResourcesCompat.getColor(
                    this.context.resources,
                    R.color.colorBlue, null
                )
            )
        } else if (this.arrayListMarketScannerIndicators!![position].score.toString() == "4") {
            holder.tvMarketTrendValue.text = "Neutral"
            holder.tvMarketTrendValue.setTextColor(
                ResourcesCompat.getColor(
                    this.context.resources,
                    R.color.colorBlue, null
                )
            )
        } else if (this.arrayListMarketScannerIndicators!![position].score.toString() == "5") {
            holder.tvMarketTrendValue.text = "Bullish"
            holder.tvMarketTrendValue.setTextColor(
                ResourcesCompat.getColor(
                    this.context.resources,
                    R.color.colorGreen, null
                )
            )
        } else if (this.arrayListMarketScannerIndicators!![position].score.toString() == "6") {
            holder.tvMarketTrendValue.text = "Bullish"
            holder.tvMarketTrendValue.setTextColor(
                ResourcesCompat.getColor(
                    this.context.resources,
                    R.color.colorGreen, null
                )
            )
        } else if (this.arrayListMarketScannerIndicators!![position].score.toString() == "7") {
            holder.tvMarketTrendValue.text = "Strong Bullish"
            holder.tvMarketTrendValue.setTextColor(
                ResourcesCompat.getColor(
                    this.context.resources,
                    R.color.colorGreen, null
                )
            )
        } else if (this.arrayListMarketScannerIndicators!![position].score.toString() == "8") {
            holder.tvMarketTrendValue.text = "Strong Bullish"
            holder.tvMarketTrendValue.setTextColor(
                ResourcesCompat.getColor(
                    this.context.resources,
                    R.color.colorGreen, null
                )
            )
        }

    }

    /**
     * Reports the size of the current list, which is 0 until updateArrayList supplies data.
     */
    override fun getItemCount(): Int {
        return this.arrayListMarketScannerIndicators!!.size
    }

    /**
     * Looks up the row's views once when the row is inflated. It registers itself for taps on both
     * the whole row and the chart image, and one onClick handles both.
     */
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val tvSymbol = itemView.findViewById<TextView>(R.id.item_market_scanner_item_symbol_name)
        val tvSegment = itemView.findViewById<TextView>(R.id.item_market_scanner_item_segment_name)
        val tvLTPValue = itemView.findViewById<TextView>(R.id.item_market_scanner_item_ltp_value)
        val tvMarketTrendValue =
            itemView.findViewById<TextView>(R.id.item_market_scanner_item_market_trend_value)
        val tvEntry = itemView.findViewById<TextView>(R.id.item_market_scanner_item_entry)
        val ivChart = itemView.findViewById<ImageView>(R.id.item_market_scanner_item_iv_chart)


        init {
            itemView.setOnClickListener(this)
            ivChart.setOnClickListener(this)
        }

        /**
         * Reads adapterPosition at tap time, so the index passed on is the row's current position
         * rather than the one it had when bound.
         */
        override fun onClick(v: View) {
            if (clickListener != null) {

                // 1 for the chart icon, 0 for the row itself
                if (v == ivChart) {
                    clickListener!!.onClickMarketScannerIndicators(v, adapterPosition, 1)
                } else {
                    clickListener!!.onClickMarketScannerIndicators(v, adapterPosition, 0)
                }

            }
        }

    }

    fun setClickListener(itemClickListener: ItemClickListenerMarketScannerIndicators) {
        clickListener = itemClickListener
    }

    /**
     * Builds a new list and copies the items into it, so later changes to the caller's list do not
     * change what is shown until this is called again. A null argument throws at the !!.
     * notifyDataSetChanged redraws every row because no finer-grained change is reported.
     */
    fun updateArrayList(arrayList: ArrayList<MarketScannerIndicatorsResult>?) {
        arrayListMarketScannerIndicators = ArrayList()
        arrayListMarketScannerIndicators!!.addAll(arrayList!!)
        notifyDataSetChanged()

    }

}
