/*
 * Callback fired when a market watch name is clicked, with a nullable name, view and position.
 */
package com.garvirix.prosignals.Interface

import android.view.View

interface SpinnerMarketWatchNameListener {

    fun onMarketWatchNameClick(name: String?,view: View?, position: Int)


}
