/*
 * Callback for market scanner indicators, taking a nullable view, a position and an extra viewItem
 * value.
 */
package com.garvirix.prosignals.Interface

import android.view.View

interface ItemClickListenerMarketScannerIndicators {

    fun onClickMarketScannerIndicators(view: View?, position: Int,viewItem: Int)
}
