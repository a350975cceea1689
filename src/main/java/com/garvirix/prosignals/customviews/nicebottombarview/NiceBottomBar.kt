/*
 * Builds one TextView per title in init and recolours all of them on each selection. A tap moves
 * the highlight first and then reports the position.
 */
package com.garvirix.prosignals.customviews.nicebottombarview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.garvirix.prosignals.R

/**
 * The main screen's bottom bar: one item per page, the active one highlighted. A tap reports the
 * item's position.
 */
class NiceBottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * The order here fixes each item's position: the first title is 0 and the last is 4.
     */
    private val titles = intArrayOf(
        R.string.activity_main_title_frag_live_chart,
        R.string.activity_main_title_frag_recent_alerts,
        R.string.activity_main_title_frag_signal_scanner,
        R.string.activity_main_title_frag_market_scanner,
        R.string.activity_main_title_frag_home
    )
    private val items = ArrayList<TextView>()
    /**
     * Null until setOnItemSelected is called, so taps before that only move the highlight.
     */
    private var onItemSelected: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        for ((position, title) in titles.withIndex()) {
            val item = TextView(context)
            item.setText(title)
            item.gravity = Gravity.CENTER
            // setActiveItem runs before the callback, so the listener already sees the new
            // highlight.
            item.setOnClickListener {
                setActiveItem(position)
                onItemSelected?.invoke(position)
            }
            // Width 0 with weight 1 shares the bar's width equally among the items.
            addView(item, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            items.add(item)
        }
        setActiveItem(0)
    }

    fun setOnItemSelected(onItemSelected: (Int) -> Unit) {
        this.onItemSelected = onItemSelected
    }

    /**
     * Unlike a tap, a call from code never reaches onItemSelected. A position outside 0 to 4
     * leaves every item inactive.
     */
    fun setActiveItem(position: Int) {
        for ((index, item) in items.withIndex()) {
            val active = index == position
            item.setTextColor(ContextCompat.getColor(context, if (active) R.color.colorPrimary else R.color.colorGray))
            item.setTypeface(null, if (active) Typeface.BOLD else Typeface.NORMAL)
            item.isSelected = active
        }
    }
}
