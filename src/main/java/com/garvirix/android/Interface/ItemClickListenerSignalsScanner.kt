/*
 * Contract through which adapter rows report a tap and what was tapped.
 */
package com.garvirix.android.Interface

import android.view.View

interface ItemClickListenerSignalsScanner {
    fun onClickSignalsScanner(view: View?, position: Int, viewItem: Int)
}
