/*
 * Shows live market rates in a RecyclerView, either as an expandable list or as a grid, chosen by
 * the marketWatchlistItemViewTypeListGrid preference when holders are created and bound. Each
 * refreshAdapterLiveRateData call keeps the previous snapshot beside the new one. The list path
 * compares rows by position and colours LTP, bid and ask by their direction of change. The grid
 * path works on a copy sorted with CustomComparator: it matches old rows by symbol to colour the
 * LTP and shades each cell along a green or red gradient by its rank. Callers should call
 * refreshAdapterLiveRateData before any bind, because the grid path reads arrays that only that
 * method fills.
 */
package com.garvirix.prosignals.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvirix.prosignals.Interface.ItemClickListener
import com.garvirix.prosignals.Interface.ItemLongClickListener
import com.garvirix.prosignals.R
import com.garvirix.prosignals.comparator.CustomComparator
import com.garvirix.prosignals.retrofit.model.MarketWatchLiveRateResult
import com.garvirix.prosignals.utils.PreferenceUtils
import kotlin.math.floor

class MarketWatchLiveRateAdapter(private val context: Activity) : androidx.recyclerview.widget.RecyclerView.Adapter<MarketWatchLiveRateAdapter.ItemHolder>()
{
    /**
     * Optional callbacks, set by setClickListener and setLongClickListener; while they are null,
     * taps are ignored.
     */
    private var clickListener: ItemClickListener? = null
    private var longClickListener: ItemLongClickListener? = null

    private val preferenceUtils = PreferenceUtils.getInstance(context)

    /**
     * One adapter-wide record of the direction of the last LTP move seen in any bound row (0 down,
     * 1 up), used to colour the change text of list rows whose LTP did not move. It is not stored
     * per row, so its value depends on bind order.
     */
    private var changesColor = 0
    private var isChangesColorChanged = false

    /**
     * Snapshots for list mode: the old list holds the previous refresh and the new list holds the
     * current one, compared index by index.
     */
    private val oldMarketWatchLiveRateResult = ArrayList<MarketWatchLiveRateResult>()
    private val newMarketWatchLiveRateResult = ArrayList<MarketWatchLiveRateResult>()
    /**
     * Snapshots for grid mode: newArrayListSorted is the sorted current data, and
     * oldArrayListSorted is the previous sorted data, searched by symbol.
     */
    private val newArrayListSorted = ArrayList<MarketWatchLiveRateResult>()
    private val oldArrayListSorted = ArrayList<MarketWatchLiveRateResult>()
    /**
     * One entry per row of newArrayListSorted: -1 when its change percent is negative, 1
     * otherwise. It selects the red or green gradient.
     */
    private val arrayListColorState = ArrayList<Int>()
    /**
     * Index of the expanded list row, or -1 when none is expanded. oldPosition remembers the last
     * toggled row, so a second tap on it collapses it.
     */
    private var collapsedPosition = -1
    private var oldPosition = -1

    /**
     * While true, the next refresh seeds the old snapshot from the incoming data, so the first
     * bind finds no change and shows no highlight. clearArrayList sets these back to true.
     */
    private var isFirstLaunchListView = true
    private var isFirstLaunchGridView = true

    /**
     * Indexed by the two month digits of an 8-character expiry minus one, so "03" selects "Mar".
     */
    private val arrayMonths = arrayOf("Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec")

    /**
     * Two-stop gradients. Stop 0 is used at rank 1 and stop 1 at the last rank of its group, as
     * set in positionsGreen and positionsRed.
     */
    private val colorsGreen = intArrayOf(
            Color.parseColor("#006704"),
            Color.parseColor("#41A645")
    )
    private val colorsRed = intArrayOf(
            Color.parseColor("#FF5044"),
            Color.parseColor("#A50A00")
    )
    /**
     * Rank range of each gradient, [1, count], rebuilt on each refresh that has a non-zero count.
     * They are only dereferenced for rows of the matching sign, so a null or old value is never
     * used when its count is zero.
     */
    private var positionsGreen: FloatArray? = null
    private var positionsRed: FloatArray? = null

    /**
     * Counts of negative and non-negative change percents from the last refresh. posNumber also
     * offsets red ranks in grid binding.
     */
    private var negNumber = 0
    private var posNumber = 0

    /**
     * Caches every view a row may show; the list and grid layouts both have to supply these ids.
     * The whole row view forwards clicks and long clicks to the adapter's listeners.
     */
    inner class ItemHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view), View.OnClickListener,
            View.OnLongClickListener
    {
        var symbolName: TextView
        var ltp: TextView
        var changes: TextView
        var bidValue: TextView
        var bidQtyValue: TextView
        var askValue: TextView
        var askQtyValue: TextView
        var expDate: TextView
        var segmentName: TextView
        var linearLayout: RelativeLayout
        var linearLayoutParent: LinearLayout
        var linearLayoutChild: LinearLayout

        var openValue: TextView
        var highValue: TextView
        var lowValue: TextView
        var pCloseValue: TextView
        var volumeValue: TextView
        var openInterestValue: TextView

        init
        {
            symbolName = view.findViewById(R.id.watchlist_item_symbol_name)
            ltp = view.findViewById(R.id.watchlist_item_ltp)
            changes = view.findViewById(R.id.watchlist_item_changes)
            bidValue = view.findViewById(R.id.watchlist_item_bid_value)
            bidQtyValue = view.findViewById(R.id.watchlist_item_bid_qty_value)
            askValue = view.findViewById(R.id.watchlist_item_ask_value)
            askQtyValue = view.findViewById(R.id.watchlist_item_ask_qty_value)
            expDate = view.findViewById(R.id.watchlist_item_exp_date)
            segmentName = view.findViewById(R.id.watchlist_item_segment_name)
            linearLayout = view.findViewById(R.id.watch_list_item_lly)
            linearLayoutParent = view.findViewById(R.id.watch_list_item_parent_lly)
            linearLayoutChild = view.findViewById(R.id.watch_list_item_child_lly)

            openValue = view.findViewById(R.id.watchlist_item_open_value)
            highValue = view.findViewById(R.id.watchlist_item_high_value)
            lowValue = view.findViewById(R.id.watchlist_item_low_value)
            pCloseValue = view.findViewById(R.id.watchlist_item_pclose_value)
            volumeValue = view.findViewById(R.id.watchlist_item_volume_value)
            openInterestValue = view.findViewById(R.id.watchlist_item_open_interest_value)

            view.setOnClickListener(this)
            view.setOnLongClickListener(this)
        }

        override fun onClick(v: View)
        {
            // adapterPosition can be RecyclerView.NO_POSITION while the item is being removed or
            // rebound, and it is passed on unchanged.
            if (clickListener != null)
            {
                clickListener!!.onClick(v, adapterPosition)
            }
        }

        override fun onLongClick(v: View): Boolean
        {
            // The listener receives the sorted grid list together with the position.
            if (longClickListener != null)
            {
                longClickListener!!.onLongClick(v, adapterPosition, newArrayListSorted)
            }

            // Returning true consumes the long press, so no ordinary click follows it.
            return true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder
    {
        // 1 selects the list layout, 2 the grid layout, and any other value falls back to the list
        // layout.
        return when (preferenceUtils.marketWatchlistItemViewTypeListGrid)
        {
            1 ->
            {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.watch_list_item_list_view, parent, false)
                ItemHolder(view)
            }
            2 ->
            {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.watch_list_item_grid_view, parent, false)
                ItemHolder(view)
            }

            else ->
            {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.watch_list_item_list_view, parent, false)
                ItemHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int)
    {
        // Only the value 1 takes the list binding; every other value, 2 included, goes through the
        // grid binding below.
        when (preferenceUtils.marketWatchlistItemViewTypeListGrid)
        {
            1 ->
            {
                // With no row expanded, every row gets the flat white background and hides its
                // detail section. Otherwise only the row at collapsedPosition is raised and shows
                // its details. Both branches reset recycled holders fully.
                if (collapsedPosition == -1)
                {
                    holder.linearLayout.background = ResourcesCompat.getDrawable(context.resources, R.drawable.rounded_bg_white, null)
                    holder.linearLayout.elevation = 0F
                    holder.linearLayoutChild.visibility = View.GONE
                }
                else
                {
                    if (collapsedPosition == position)
                    {
                        holder.linearLayout.background = ResourcesCompat.getDrawable(context.resources, R.drawable.rounded_search_bar_bg, null)
                        holder.linearLayout.elevation = 20F
                        holder.linearLayoutChild.visibility = View.VISIBLE
                    }
                    else
                    {
                        holder.linearLayout.background = ResourcesCompat.getDrawable(context.resources, R.drawable.rounded_bg_white, null)
                        holder.linearLayout.elevation = 0F
                        holder.linearLayoutChild.visibility = View.GONE
                    }
                }

                holder.symbolName.text = newMarketWatchLiveRateResult[position].symbol

                // Options on FONSE or MCX show the strike price and option type after the symbol,
                // so rows that share an underlying can be told apart.
                if ((newMarketWatchLiveRateResult[position].exch == "FONSE" || newMarketWatchLiveRateResult[position].exch == "MCX")
                        && (newMarketWatchLiveRateResult[position].instrtype == "OPTIDX" || newMarketWatchLiveRateResult[position].instrtype == "OPTSTK"))
                {
                    holder.symbolName.text = "${newMarketWatchLiveRateResult[position].symbol} ${newMarketWatchLiveRateResult[position].strikeprice} ${newMarketWatchLiveRateResult[position].opttype}"
                }

                holder.segmentName.text = newMarketWatchLiveRateResult[position].exch
                holder.ltp.text = newMarketWatchLiveRateResult[position].ltp
                holder.bidValue.text = newMarketWatchLiveRateResult[position].bid
                holder.bidQtyValue.text = newMarketWatchLiveRateResult[position].bqty
                holder.askValue.text = newMarketWatchLiveRateResult[position].ask
                holder.askQtyValue.text = newMarketWatchLiveRateResult[position].aqty

                holder.openValue.text = newMarketWatchLiveRateResult[position].open
                holder.highValue.text = newMarketWatchLiveRateResult[position].high
                holder.lowValue.text = newMarketWatchLiveRateResult[position].low
                holder.pCloseValue.text = newMarketWatchLiveRateResult[position].pclose
                holder.volumeValue.text = newMarketWatchLiveRateResult[position].volume
                holder.openInterestValue.text = newMarketWatchLiveRateResult[position].oi

                holder.changes.text = "${newMarketWatchLiveRateResult[position].change}(${newMarketWatchLiveRateResult[position].changepercent}%)"
                // An 8-character expiry is read as year(4), month(2), day(2) and shown as "day Mon
                // year". Other values are shown as they are, except that NSE rows get an empty
                // date.
                if (newMarketWatchLiveRateResult[position].expiry.toString().length == 8)
                {
                    holder.expDate.text = "${newMarketWatchLiveRateResult[position].expiry.toString().substring(6)} ${arrayMonths[(newMarketWatchLiveRateResult[position].expiry.toString().substring(4, 6)).toInt() - 1]} ${(newMarketWatchLiveRateResult[position].expiry.toString().substring(0, 4))}"
                }
                else
                {
                    if (newMarketWatchLiveRateResult[position].exch.toString() == "NSE")
                    {
                        holder.expDate.setText("")
                    }
                    else
                    {
                        holder.expDate.text = newMarketWatchLiveRateResult[position].expiry.toString()
                    }
                }

                // Must run after the texts are set. It colours LTP, bid and ask by comparing
                // against the previous snapshot at the same index.
                setBackgroundInLtpBidAskForListView(holder, position)
            }
            else ->
            {
                holder.symbolName.text = newArrayListSorted[position].symbol
                holder.ltp.text = newArrayListSorted[position].ltp
                holder.expDate.text = newArrayListSorted[position].expiry
                holder.changes.text = "${newArrayListSorted[position].change}(${newArrayListSorted[position].changepercent}%)"

                if (newArrayListSorted[position].expiry.toString().length == 8)
                {
                    holder.expDate.text = "${newArrayListSorted[position].expiry.toString().substring(6)} ${arrayMonths[(newArrayListSorted[position].expiry.toString().substring(4, 6)).toInt() - 1]} ${(newArrayListSorted[position].expiry.toString().substring(0, 4))}"
                }
                else
                {
                    if (newArrayListSorted[position].exch.toString() == "NSE")
                    {
                        holder.expDate.setText("")
                    }
                    else
                    {
                        holder.expDate.text = newArrayListSorted[position].expiry.toString()
                    }
                }

                // Grid cells are shaded by rank. Green rows use rank position+1 on [1, posNumber].
                // Red rows subtract posNumber, so when all non-negative rows come first, the first
                // negative row gets rank 1. Example: posNumber 5, position 2 gives rank 3, halfway
                // between the two green stops.
                if (arrayListColorState[position] != -1)
                {
                    if (arrayListColorState[position] != 1)
                    {
                        holder.linearLayout.setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color.colorWhite, null))
                    }
                    else
                    {
                        holder.linearLayout.setBackgroundColor(getColorFromGradient(colorsGreen, positionsGreen!!, (position + 1).toFloat()))
                    }
                }
                else
                {
                    holder.linearLayout.setBackgroundColor(getColorFromGradient(colorsRed, positionsRed!!, (position + 1 - posNumber).toFloat()))
                }

                // Must run after the texts are set. It colours only the LTP, against the old
                // sorted entry with the same symbol.
                setBackgroundInLtpForGridView(holder, position)
            }
        }
    }

    /**
     * Both snapshot lists are filled from the same non-null items, so this count also bounds
     * indexes into newArrayListSorted and arrayListColorState.
     */
    override fun getItemCount(): Int
    {
        return newMarketWatchLiveRateResult.size
    }

    fun setClickListener(itemClickListener: ItemClickListener?)
    {
        clickListener = itemClickListener
    }

    fun setLongClickListener(itemLongClickListener: ItemLongClickListener?)
    {
        longClickListener = itemLongClickListener
    }

    /**
     * Strips thousands separators before parsing, so "1,234.50" parses as 1234.5.
     */
    private fun removeCommas(value: String): String {
        return value.replace(Regex(","), "")
    }

    /**
     * For each of LTP, bid and ask: equal values clear the highlight and use black text, a lower
     * value uses the red drawable and text, and a higher value uses green. Values are compared as
     * doubles after comma removal. Only the LTP branch updates the shared changesColor state.
     */
    private fun setBackgroundInLtpBidAskForListView(holder: ItemHolder, position: Int)
    {
        // LTP color
        if (removeCommas(newMarketWatchLiveRateResult[position].ltp.toString()).toDouble() == removeCommas(oldMarketWatchLiveRateResult[position].ltp.toString()).toDouble())
        {
            // When LTP is unchanged, the change text keeps the colour of the last direction
            // recorded by any row, but only once a move has been recorded.
            holder.ltp.background = null
            holder.ltp.setTextColor(context.resources.getColor(R.color.colorBlack))

            if (isChangesColorChanged)
            {
                if (changesColor == 0)
                {
                    holder.changes.setTextColor(context.resources.getColor(R.color.colorRed))
                }
                else
                {
                    holder.changes.setTextColor(context.resources.getColor(R.color.colorGreen))
                }
            }
        }
        else if (removeCommas(newMarketWatchLiveRateResult[position].ltp.toString()).toDouble() < removeCommas(oldMarketWatchLiveRateResult[position].ltp.toString()).toDouble())
        {
            // negative color
            holder.ltp.setBackground(ResourcesCompat.getDrawable(context.resources, R.drawable.rounded_corner_bg_red, null))
            holder.ltp.setTextColor(context.resources.getColor(R.color.colorRed))
            holder.changes.setTextColor(context.resources.getColor(R.color.colorRed))
            changesColor = 0
            isChangesColorChanged = true
        }
        else if (removeCommas(newMarketWatchLiveRateResult[position].ltp.toString()).toDouble() > removeCommas(oldMarketWatchLiveRateResult[position].ltp.toString()).toDouble())
        {
            // positive color
            holder.ltp.setBackground(ResourcesCompat.getDrawable(context.resources, R.drawable.rounded_corner_bg_green, null))
            holder.ltp.setTextColor(context.resources.getColor(R.color.colorGreen))
            holder.changes.setTextColor(context.resources.getColor(R.color.colorGreen))
            changesColor = 1
            isChangesColorChanged = true
        }

        // BID
        if (removeCommas(newMarketWatchLiveRateResult[position].bid.toString()).toDouble() == removeCommas(oldMarketWatchLiveRateResult[position].bid.toString()).toDouble())
        {
            holder.bidValue.background = null
            holder.bidValue.setTextColor(context.resources.getColor(R.color.colorBlack))
        }
        else if (removeCommas(newMarketWatchLiveRateResult[position].bid.toString()).toDouble() < removeCommas(oldMarketWatchLiveRateResult[position].bid.toString()).toDouble())
        {
            // negative color
            holder.bidValue.setBackground(ResourcesCompat.getDrawable(context.resources, R.drawable.rounded_corner_bg_red, null))
            holder.bidValue.setTextColor(context.resources.getColor(R.color.colorRed))
        }
        else if (removeCommas(newMarketWatchLiveRateResult[position].bid.toString()).toDouble() > removeCommas(oldMarketWatchLiveRateResult[position].bid.toString()).toDouble())
        {
            // positive color

            holder.bidValue.setBackground(ResourcesCompat.getDrawable(context.resources, R.drawable.rounded_corner_bg_green, null))
            holder.bidValue.setTextColor(context.resources.getColor(R.color.colorGreen))
        }

        // ASK
        if (removeCommas(newMarketWatchLiveRateResult[position].ask.toString()).toDouble() == removeCommas(oldMarketWatchLiveRateResult[position].ask.toString()).toDouble())
        {
            holder.askValue.background = null
            holder.askValue.setTextColor(context.resources.getColor(R.color.colorBlack))
        }
        else if (removeCommas(newMarketWatchLiveRateResult[position].ask.toString()).toDouble() < removeCommas(oldMarketWatchLiveRateResult[position].ask.toString()).toDouble())
        {
            // negative color
            holder.askValue.setBackground(ResourcesCompat.getDrawable(context.resources, R.drawable.rounded_corner_bg_red, null))
            holder.askValue.setTextColor(context.resources.getColor(R.color.colorRed))
        }
        else if (removeCommas(newMarketWatchLiveRateResult[position].ask.toString()).toDouble() > removeCommas(oldMarketWatchLiveRateResult[position].ask.toString()).toDouble())
        {
            // positive color
            holder.askValue.setBackground(ResourcesCompat.getDrawable(context.resources, R.drawable.rounded_corner_bg_green, null))
            holder.askValue.setTextColor(context.resources.getColor(R.color.colorGreen))
        }
    }

    /**
     * Sorting can move a symbol to another index, so the previous LTP is found by a linear scan on
     * symbol, and the loop stops at the first match. If no symbol matches, the LTP background is
     * left as it is.
     */
    private fun setBackgroundInLtpForGridView(holder: ItemHolder, position: Int)
    {
        for (i in 0 until oldArrayListSorted.size)
        {
            if (newArrayListSorted[position].symbol.toString() == oldArrayListSorted[i].symbol.toString())
            {
                if (removeCommas(newArrayListSorted[position].ltp.toString()).toDouble() == removeCommas(oldArrayListSorted[i].ltp.toString()).toDouble())
                {
                    holder.ltp.background = null
                }
                else if (removeCommas(newArrayListSorted[position].ltp.toString()).toDouble() < removeCommas(oldArrayListSorted[i].ltp.toString()).toDouble())
                {
                    // negative color
                    holder.ltp.setBackground(ResourcesCompat.getDrawable(context.resources, R.drawable.rounded_corner_bg_dark_red_grid_view, null))
                }
                else if (removeCommas(newArrayListSorted[position].ltp.toString()).toDouble() > removeCommas(oldArrayListSorted[i].ltp.toString()).toDouble())
                {
                    // positive color
                    holder.ltp.setBackground(ResourcesCompat.getDrawable(context.resources, R.drawable.rounded_corner_bg_dark_green_grid_view, null))
                }

                break
            }
        }
    }

    /**
     * Rotates the snapshots, then rebuilds the sorted list, sign counts, colour states and
     * gradient ranges before one full notify. On the first call the old lists are copies of
     * liveRates, so nothing is highlighted. After that, they hold the previous new lists.
     */
    fun refreshAdapterLiveRateData(liveRates: ArrayList<MarketWatchLiveRateResult>?)
    {
        if (isFirstLaunchListView)
        {
            oldMarketWatchLiveRateResult.addAll(liveRates!!.filterNotNull())
        }
        else
        {
            oldMarketWatchLiveRateResult.clear()
            oldMarketWatchLiveRateResult.addAll(newMarketWatchLiveRateResult.filterNotNull())
        }

        isFirstLaunchListView = false

        newMarketWatchLiveRateResult.clear()
        // Both new lists hold the same item objects, so fields written on sorted items are also
        // visible through newMarketWatchLiveRateResult.
        newMarketWatchLiveRateResult.addAll(liveRates!!.filterNotNull())

        if (isFirstLaunchGridView)
        {
            oldArrayListSorted.addAll(liveRates.filterNotNull())
        }
        else
        {
            oldArrayListSorted.clear()
            oldArrayListSorted.addAll(newArrayListSorted.filterNotNull())
        }

        isFirstLaunchGridView = false

        newArrayListSorted.clear()
        newArrayListSorted.addAll(liveRates.filterNotNull())

        // Fills changepercentdouble from the comma-stripped change percent text before the list is
        // sorted with CustomComparator.
        for (i in 0 until newArrayListSorted.size)
        {
            newArrayListSorted[i].changepercentdouble = removeCommas(newArrayListSorted[i].changepercent!!.toString()).toDouble()
        }

        newArrayListSorted.sortWith(CustomComparator())

        negNumber = 0
        posNumber = 0

        arrayListColorState.clear()

        // Zero counts as non-negative. Example: change percents -1.2, 0, 3.4 give negNumber 1,
        // posNumber 2 and colour states -1, 1, 1 in sorted order.
        for (i in 0 until newArrayListSorted.size)
        {
            if(removeCommas(newArrayListSorted[i].changepercent!!.toString()).toDouble() < 0)
            {
                negNumber += 1
                arrayListColorState.add(-1)
            }
            else
            {
                posNumber += 1
                arrayListColorState.add(1)
            }
        }

        if(negNumber != 0)    positionsRed = floatArrayOf(1f, (negNumber).toFloat())
        if(posNumber != 0)    positionsGreen = floatArrayOf(1f, (posNumber).toFloat())

        notifyDataSetChanged()
    }

    /**
     * Empties all four snapshots and re-arms first-launch seeding. It does not notify the
     * RecyclerView or clear the colour states, so the next refreshAdapterLiveRateData call
     * rebuilds what binding reads.
     */
    fun clearArrayList()
    {
        newMarketWatchLiveRateResult.clear()
        oldMarketWatchLiveRateResult.clear()
        newArrayListSorted.clear()
        oldArrayListSorted.clear()
        isFirstLaunchListView = true
        isFirstLaunchGridView = true
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshAdapterCollapseChild(position: Int?)
    {
        if (oldPosition == position)
        {
            collapsedPosition = -1
            oldPosition = -1
            notifyDataSetChanged()
        }
        else
        {
            collapsedPosition = position!!
            oldPosition = position
            notifyDataSetChanged()
        }
    }

    /**
     * Maps v onto a piecewise-linear gradient: at or below the first position it gives the first
     * colour, at or above the last it gives the last colour. In between it blends the two colours
     * that surround v. With positions [1, 1] the first check returns colours[0], so the zero-width
     * segment is never divided by.
     */
    private fun getColorFromGradient(colors: IntArray, positions: FloatArray, v: Float): Int
    {
        // Colours and positions must pair one to one; otherwise require throws
        // IllegalArgumentException.
        require(colors.isNotEmpty() && colors.size == positions.size)

        when
        {
            colors.size == 1 -> return colors[0]
            v <= positions[0] -> return colors[0]
            v >= positions[positions.size - 1] -> return colors[positions.size - 1]
        }

        for (i in 1 until positions.size)
        {
            if (v <= positions[i])
            {
                val pv: Float = positions[i - 1]
                val nv: Float = positions[i]
                // t is v's fraction of the way from pv to nv. For pv 1, nv 5 and v 3, t is 0.5.
                return lerpColor(colors[i - 1], colors[i], (v - pv) / (nv - pv))
            }
        }

        throw RuntimeException()
    }

    /**
     * Blends each ARGB channel linearly by t and rounds down. t 0 returns colorA, and t 1 returns
     * colorB.
     */
    private fun lerpColor(colorA: Int, colorB: Int, t: Float): Int
    {
        val alpha: Int = floor(Color.alpha(colorA) * (1 - t) + Color.alpha(colorB) * t.toDouble()).toInt()
        val red: Int = floor(Color.red(colorA) * (1 - t) + Color.red(colorB) * t.toDouble()).toInt()
        val green: Int = floor(Color.green(colorA) * (1 - t) + Color.green(colorB) * t.toDouble()).toInt()
        val blue: Int = floor(Color.blue(colorA) * (1 - t) + Color.blue(colorB) * t.toDouble()).toInt()
        return Color.argb(alpha, red, green, blue)
    }
}
