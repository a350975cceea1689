/*
 * Long-click callback that receives a nullable view and its position.
 */
package com.garvirix.prosignals.Interface

import android.view.View

interface ItemLongClickListenerPivotTech {
    fun onLongClick(view: View?, position: Int)
}
