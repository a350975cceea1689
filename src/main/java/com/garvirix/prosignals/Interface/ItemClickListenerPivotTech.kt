/*
 * Click callback that receives a nullable view and its position.
 */
package com.garvirix.prosignals.Interface

import android.view.View

interface ItemClickListenerPivotTech {
    fun onClick(view: View?, position: Int)
}
