/*
 * Callback for a long press on an alert subscription. It is handed the list that position refers
 * to, which may be null.
 */
package com.garvirix.prosignals.Interface

import android.view.View
import com.garvirix.prosignals.model.RecentAlertsModel

interface ItemLongClickListenerActiveRecentAlerts {
    /**
     * Long press on an alert subscription; position indexes arrayList.
     */
    fun onLongClick(view: View?, position: Int, arrayList: ArrayList<RecentAlertsModel>?)
}
