/*
 * Shows a list of pivot and technical trading levels as collapsible cards in a RecyclerView and
 * lets each card be shared as plain text. Records enter through updateArrayList, which copies the
 * non-null ones and clears any expansion; onBindViewHolder then reads that list and
 * collapsedPosition to style each card and fill its numbers through decimalFormatter.
 * refreshAdapterCollapseChild toggles which single card is open, but the holder's click handling
 * never calls it, so whoever receives clicks decides when to toggle. The share icons call
 * shareLevels to build a text block and send it with an ACTION_SEND intent.
 */
package com.garvirix.prosignals.adapter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvirix.prosignals.Interface.ItemClickListenerPivotTech
import com.garvirix.prosignals.Interface.ItemLongClickListenerPivotTech
import com.garvirix.prosignals.R
import com.garvirix.prosignals.retrofit.model.PivotTechLevelResult
import java.text.DecimalFormat

/**
 * The Activity is used both to load drawables while binding and to start share intents. Binding
 * dereferences it with !!, so a null context only works while the list is empty.
 */
class PivotTechScriptListAdapter(private val context: Activity?) :
    RecyclerView.Adapter<PivotTechScriptListAdapter.ItemHolder>() {

    /**
     * Optional callbacks. While they are null, taps and long presses on a card do nothing beyond
     * the adapter's own handling.
     */
    private var clickListener: ItemClickListenerPivotTech? = null
    private var longClickListener: ItemLongClickListenerPivotTech? = null
    /**
     * Index of the one expanded card, or -1 when every card is collapsed; onBindViewHolder reads
     * it for every row.
     */
    private var collapsedPosition = -1
    /**
     * Holds the last position passed to refreshAdapterCollapseChild, so a second tap on the same
     * row can be told apart from a tap on a new row.
     */
    private var oldPosition = -1
    /**
     * The adapter owns this list and only refills it in place, so outside changes to the caller's
     * list are not seen until updateArrayList runs again.
     */
    private val arrayListPivotTechLevel = ArrayList<PivotTechLevelResult>()

    /**
     * An inner class, so it can reach the adapter's context, listeners and list.
     */
    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {

        val linearLayout: RelativeLayout = view.findViewById(R.id.pivot_tech_item_lly)
        val linearLayoutChild: LinearLayout = view.findViewById(R.id.pivot_tech_item_child_lly)

        val ivUpDownArrow: ImageView = view.findViewById(R.id.pivot_tech_item_arrow_up_down)
        val ivShareWhatsApp: ImageView = view.findViewById(R.id.pivot_tech_item_iv_whatsapp)
        val ivShareTelegram: ImageView = view.findViewById(R.id.pivot_tech_item_iv_telegram)
        val ivShareAll: ImageView = view.findViewById(R.id.pivot_tech_item_iv_share)

        val tvSymbolName: TextView = view.findViewById(R.id.pivot_tech_item_symbol_name)
        val tvExpiryDate: TextView = view.findViewById(R.id.pivot_tech_item_exp_date)
        val tvSegmentName: TextView = view.findViewById(R.id.pivot_tech_item_segment_name)
        val tvPHighValue: TextView = view.findViewById(R.id.pivot_tech_item_p_high_value)
        val tvPLowValue: TextView = view.findViewById(R.id.pivot_tech_item_p_low_value)
        val tvPCloseValue: TextView = view.findViewById(R.id.pivot_tech_item_p_close_value)
        val tvUpdate: TextView = view.findViewById(R.id.pivot_tech_item_update)

        val tvPivotPointValue: TextView = view.findViewById(R.id.pivot_tech_item_tv_pivot_point_value)

        val tvR1: TextView = view.findViewById(R.id.pivot_tech_item_tv_resistance_value_1)
        val tvR2: TextView = view.findViewById(R.id.pivot_tech_item_tv_resistance_value_2)
        val tvR3: TextView = view.findViewById(R.id.pivot_tech_item_tv_resistance_value_3)

        val tvS1: TextView = view.findViewById(R.id.pivot_tech_item_tv_support_value_1)
        val tvS2: TextView = view.findViewById(R.id.pivot_tech_item_tv_support_value_2)
        val tvS3: TextView = view.findViewById(R.id.pivot_tech_item_tv_support_value_3)

        val tvBuyAbove: TextView = view.findViewById(R.id.pivot_tech_item_tv_buy_above_value)
        val tvSellBelow: TextView = view.findViewById(R.id.pivot_tech_item_tv_sell_below_value)

        val tvBT1: TextView = view.findViewById(R.id.pivot_tech_item_tv_bt_1_value)
        val tvBT2: TextView = view.findViewById(R.id.pivot_tech_item_tv_bt_2_value)
        val tvBT3: TextView = view.findViewById(R.id.pivot_tech_item_tv_bt_3_value)
        val tvBSL: TextView = view.findViewById(R.id.pivot_tech_item_tv_bsl_value)

        val tvST1: TextView = view.findViewById(R.id.pivot_tech_item_tv_st_1_value)
        val tvST2: TextView = view.findViewById(R.id.pivot_tech_item_tv_st_2_value)
        val tvST3: TextView = view.findViewById(R.id.pivot_tech_item_tv_st_3_value)
        val tvSSL: TextView = view.findViewById(R.id.pivot_tech_item_tv_ssl_value)

        // One onClick serves the card root and the three share icons, and onClick tells them apart
        // by identity. Only the root gets a long-click handler.
        init {
            view.setOnClickListener(this)
            ivShareWhatsApp.setOnClickListener(this)
            ivShareAll.setOnClickListener(this)
            ivShareTelegram.setOnClickListener(this)
            view.setOnLongClickListener(this)
        }

        // The share branches build their text from adapterPosition at tap time, so the shared
        // levels match the row the holder is bound to now, not the row it was first created for.
        override fun onClick(view: View) {

            if (view == ivShareAll) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(
                    Intent.EXTRA_SUBJECT, "Pro Signals"
                )
                intent.putExtra(Intent.EXTRA_TEXT,shareLevels(adapterPosition))
                // For the chooser path a null context is skipped silently, while the two targeted
                // branches below use !! instead.
                if (context != null) {
                    context.startActivity(
                        Intent.createChooser(intent, "Share with")
                    )
                }
            } else if (view == ivShareWhatsApp) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                // Restricting the intent to one package makes startActivity throw
                // ActivityNotFoundException when that app is absent, and the catch turns this into
                // a toast.
                intent.setPackage("com.whatsapp")
                intent.putExtra(
                    Intent.EXTRA_TEXT,shareLevels(adapterPosition)
                )
                try {
                    context!!.startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        context,
                        "WhatsApp have not been installed.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else if (view == ivShareTelegram) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.setPackage("org.telegram.messenger")
                intent.putExtra(
                    Intent.EXTRA_TEXT,shareLevels(adapterPosition)
                )
                try {
                    context!!.startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        context,
                        "Telegram have not been installed.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                // Reached only for the card root, because the three icons are matched above.
                if (clickListener != null) {
                    clickListener!!.onClick(view, adapterPosition)
                }
            }
        }

        override fun onLongClick(view: View): Boolean {
            if (longClickListener != null) {
                longClickListener!!.onLongClick(view, adapterPosition)
            }
            // Always returns true, so the long press counts as consumed even when no listener is
            // set.
            return true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pivot_technical_level, parent, false)
        return ItemHolder(view)
    }

    /**
     * Views are recycled, so every branch sets the background, elevation, child visibility and
     * arrow together. If one were skipped, a reused view could keep the expanded look of the row
     * it showed before.
     */
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

        // With -1 no card is open. Any other value opens only the row whose index equals it, for
        // example collapsedPosition 3 expands row 3 and collapses rows 0–2 and 4 onward.
        if (collapsedPosition == -1) {
            holder.linearLayout.background =
                ResourcesCompat.getDrawable(context!!.resources, R.drawable.rounded_bg_white, null)
            holder.linearLayout.elevation = 0.0f
            holder.linearLayoutChild.visibility = View.GONE
            holder.ivUpDownArrow.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.resources, R.drawable.ic_down_pivot_tech, null
                )
            )
        } else {
            if (collapsedPosition == position) {
                holder.linearLayout.background =
                    ResourcesCompat.getDrawable(context!!.resources, R.drawable.rounded_search_bar_bg, null)
                // The raised elevation and the different background set the expanded card apart
                // from the flat collapsed cards.
                holder.linearLayout.elevation = 20.0f
                holder.linearLayoutChild.visibility = View.VISIBLE
                holder.ivUpDownArrow.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_up_pivot_tech,
                        null
                    )
                )
            } else {
                holder.linearLayout.background =
                    ResourcesCompat.getDrawable(context!!.resources, R.drawable.rounded_bg_white, null)
                holder.linearLayout.elevation = 0.0f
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

        // Text fields use toString() directly, so a null property shows as the word "null".
        // Numeric fields go through decimalFormatter instead.
        holder.tvSymbolName.text = arrayListPivotTechLevel[position].SYMBOL.toString()
        holder.tvExpiryDate.text = arrayListPivotTechLevel[position].Expiry.toString()
        holder.tvSegmentName.text = arrayListPivotTechLevel[position].segment.toString()
        // The update value is concatenated as it is, with no formatting.
        holder.tvUpdate.text = "Levels updated for date " + arrayListPivotTechLevel[position].update
        holder.tvPHighValue.text =
            decimalFormatter(arrayListPivotTechLevel[position].Previous_Day_High.toString())
        holder.tvPLowValue.text =
            decimalFormatter(arrayListPivotTechLevel[position].Previous_Day_Low.toString())
        holder.tvPCloseValue.text =
            decimalFormatter(arrayListPivotTechLevel[position].Previous_Day_Close.toString())

        //Pivot Point Values
        holder.tvPivotPointValue.text =
            decimalFormatter(arrayListPivotTechLevel[position].Pivot_Point.toString())

        //Resistance
        holder.tvR1.text =
            decimalFormatter(arrayListPivotTechLevel[position].Resistance_1.toString())
        holder.tvR2.text =
            decimalFormatter(arrayListPivotTechLevel[position].Resistance_2.toString())
        holder.tvR3.text =
            decimalFormatter(arrayListPivotTechLevel[position].Resistance_3.toString())

        //Support
        holder.tvS1.text =
            decimalFormatter(arrayListPivotTechLevel[position].Support_1.toString())
        holder.tvS2.text =
            decimalFormatter(arrayListPivotTechLevel[position].Support_2.toString())
        holder.tvS3.text =
            decimalFormatter(arrayListPivotTechLevel[position].Support_3.toString())

        //Buy Above
        holder.tvBuyAbove.text =
            decimalFormatter(arrayListPivotTechLevel[position].BUY_Above.toString())

        //Sell
        holder.tvSellBelow.text =
            decimalFormatter(arrayListPivotTechLevel[position].SELL_Below.toString())

        //Buy Targets
        holder.tvBT1.text =
            decimalFormatter(arrayListPivotTechLevel[position].BTGT1.toString())
        holder.tvBT2.text =
            decimalFormatter(arrayListPivotTechLevel[position].BTGT2.toString())
        holder.tvBT3.text =
            decimalFormatter(arrayListPivotTechLevel[position].BTGT3.toString())

        //Sell Targets
        holder.tvST1.text =
            decimalFormatter(arrayListPivotTechLevel[position].STGT1.toString())
        holder.tvST2.text =
            decimalFormatter(arrayListPivotTechLevel[position].STGT2.toString())
        holder.tvST3.text =
            decimalFormatter(arrayListPivotTechLevel[position].STGT3.toString())

        //Buy & Sell Stop Loss
        holder.tvBSL.text =
            decimalFormatter(arrayListPivotTechLevel[position].BSL.toString())
        holder.tvSSL.text =
            decimalFormatter(arrayListPivotTechLevel[position].SSL.toString())
    }

    /**
     * Returns "" for empty input. Otherwise it parses the text as a Double and always prints two
     * decimals, because minimumFractionDigits 2 raises the "#.##" pattern's minimum. For example
     * "1234.5" becomes "1234.50" and "7" becomes "7.00". The pattern has no grouping, so no
     * thousands separators appear. The decimal separator follows the default locale.
     */
    fun decimalFormatter(value: String): String {
        // A new formatter is built on every call, about twenty times per bind, and none is shared
        // between calls.
        val df = DecimalFormat("#.##")
        return if (value == "") {
            ""
        } else {
            df.minimumFractionDigits = 2
            val newValue = value.toDouble()
            df.format(newValue).toString()
        }
    }

    override fun getItemCount(): Int {
        return arrayListPivotTechLevel.size
    }

    fun setClickListener(itemClickListener: ItemClickListenerPivotTech?) {
        clickListener = itemClickListener
    }

    fun setLongClickListener(itemLongClickListener: ItemLongClickListenerPivotTech?) {
        longClickListener = itemLongClickListener
    }

    /**
     * Toggles the expanded card. Tapping row 3 sets both fields to 3. Tapping row 3 again resets
     * both to -1. Tapping row 5 while row 3 is open moves the expansion straight to 5. oldPosition
     * is an Int, so a null argument always takes the first branch, where the !! throws.
     */
    fun refreshAdapterCollapseChild(position: Int?) {
        if (oldPosition != position) {
            collapsedPosition = position!!
            oldPosition = position
            // Rebinds every visible row, because both the newly opened and the previously opened
            // card must restyle.
            notifyDataSetChanged()
        } else {
            collapsedPosition = -1
            oldPosition = -1
            notifyDataSetChanged()
        }
    }

    /**
     * Clears expansion before swapping data, because an old index would otherwise open whatever
     * record now sits at that position. Null entries are dropped, so indices shift past them, and
     * a null list throws at the !!.
     */
    fun updateArrayList(arrayList: ArrayList<out PivotTechLevelResult?>?) {
        collapsedPosition = -1
        oldPosition = -1
        arrayListPivotTechLevel.clear()
        arrayListPivotTechLevel.addAll(arrayList!!.filterNotNull())
        notifyDataSetChanged()
    }

    /**
     * Builds the sharable text for one row: previous-day close, low and high, then buy and sell
     * entries with three targets and a stop loss each, then the pivot point with R1–R3 and S1–S3,
     * and finally the update date and a closing promotional line. Numbers go through
     * decimalFormatter, so the same parse rules and two-decimal output apply as on screen.
     */
    fun shareLevels(position: Int): String {

        //Basic Information
        val symbol = arrayListPivotTechLevel[position].SYMBOL
        // SYMBOL and segment are used without formatting, so a null value appears as "null" in the
        // heading.
        val segment = arrayListPivotTechLevel[position].segment
        val pClose = decimalFormatter(arrayListPivotTechLevel[position].Previous_Day_Close.toString())
        val pLow = decimalFormatter(arrayListPivotTechLevel[position].Previous_Day_Low.toString())
        val pHigh = decimalFormatter(arrayListPivotTechLevel[position].Previous_Day_High.toString())

        //Buy & Sell Signal
        val buyAbove = decimalFormatter(arrayListPivotTechLevel[position].BUY_Above.toString())
        val bt1 = decimalFormatter(arrayListPivotTechLevel[position].BTGT1.toString())
        val bt2 = decimalFormatter(arrayListPivotTechLevel[position].BTGT2.toString())
        val bt3 = decimalFormatter(arrayListPivotTechLevel[position].BTGT3.toString())
        val bsl = decimalFormatter(arrayListPivotTechLevel[position].BSL.toString())
        val sellBelow = decimalFormatter(arrayListPivotTechLevel[position].SELL_Below.toString())
        val st1 = decimalFormatter(arrayListPivotTechLevel[position].STGT1.toString())
        val st2 = decimalFormatter(arrayListPivotTechLevel[position].STGT2.toString())
        val st3 = decimalFormatter(arrayListPivotTechLevel[position].STGT3.toString())
        val ssl = decimalFormatter(arrayListPivotTechLevel[position].SSL.toString())

        //Pivot Points
        val pivotPoint = decimalFormatter(arrayListPivotTechLevel[position].Pivot_Point.toString())
        val r1 = decimalFormatter(arrayListPivotTechLevel[position].Resistance_1.toString())
        val r2 = decimalFormatter(arrayListPivotTechLevel[position].Resistance_2.toString())
        val r3 = decimalFormatter(arrayListPivotTechLevel[position].Resistance_3.toString())
        val sup1 = decimalFormatter(arrayListPivotTechLevel[position].Support_1.toString())
        val sup2 = decimalFormatter(arrayListPivotTechLevel[position].Support_2.toString())
        val sup3 = decimalFormatter(arrayListPivotTechLevel[position].Support_3.toString())

        // The two-space padding after "P Low" and "P High" lines up the colons with "P Close" in
        // monospaced views. The update value is read again here, unformatted, for the last levels
        // line.
        return "Pivot & Technical levels for $symbol ($segment)\n" +
                "\n" +
                "P Close : $pClose\n" +
                "P Low   : $pLow\n" +
                "P High  : $pHigh\n" +
                "\n" +
                "\n" +
                "==== Technical Levels ====\n" +
                "\n" +
                "Buy Above : $buyAbove\n" +
                "T1 : $bt1\n" +
                "T2 : $bt2\n" +
                "T3 : $bt3\n" +
                "SL : $bsl\n" +
                "\n" +
                "Sell Below : $sellBelow\n" +
                "T1 : $st1\n" +
                "T2 : $st2\n" +
                "T3 : $st3\n" +
                "SL : $ssl\n" +
                "\n" +
                "\n" +
                "==== Pivot Points ====\n" +
                "\n" +
                "Pivot Point : $pivotPoint\n" +
                "\n" +
                "R1 : $r1\n" +
                "R2 : $r2\n" +
                "R3 : $r3\n" +
                "\n" +
                "S1 : $sup1\n" +
                "S2 : $sup2\n" +
                "S3 : $sup3\n" +
                "\n" +
                "Levels Updated for : ${arrayListPivotTechLevel[position].update}\n" +
                "\n" +
                "Download \"Pro Signals\" App for more Pivot and Technical levels. https://play.google.com/store/apps/details?id=com.garvirix.prosignals"

    }
}
