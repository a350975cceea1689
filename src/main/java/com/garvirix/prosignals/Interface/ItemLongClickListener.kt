/*
 * Callback for a long press on a market watch row. The row list is passed in with the call and may
 * be null.
 */
package com.garvirix.prosignals.Interface

import android.view.View
import com.garvirix.prosignals.retrofit.model.MarketWatchLiveRateResult

interface ItemLongClickListener {
    /**
     * Long press on a market watch row; position indexes arrayListSorted, the rows as shown.
     */
    fun onLongClick(view: View?, position: Int, arrayListSorted: ArrayList<MarketWatchLiveRateResult>?)
}
