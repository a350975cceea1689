/*
 * Callback for triggered recent alerts, taking a view, a position and a viewItem value.
 */
package com.garvirix.prosignals.Interface

import android.view.View

interface ItemClickListenerTriggeredRecentAlert {
    fun onClickTriggeredRecentAlert(view: View, position: Int,viewItem: Int)
}
