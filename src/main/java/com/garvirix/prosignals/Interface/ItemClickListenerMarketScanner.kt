/*
 * Callback that receives the clicked view and its position for market scanner items.
 */
package com.garvirix.prosignals.Interface

import android.view.View

interface ItemClickListenerMarketScanner {

    fun onClickMarketScanner(view: View, position: Int)
}
