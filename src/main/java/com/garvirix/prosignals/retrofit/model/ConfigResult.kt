/*
 * Holds configuration lists that Gson binds from four JSON keys: alert types, two time-frame lists
 * and indicator types.
 */
package com.garvirix.prosignals.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

    class ConfigResult {
    @SerializedName("alert_type_management")
    @Expose
    var alert_type_management: ArrayList<ConfigAlertType>? = null

    /**
     * Both alert-frame lists use ConfigAlertTimeFrame as their element type and differ only in
     * their JSON keys.
     */
    @SerializedName("buy_sell_alert_frame")
    @Expose
    var buy_sell_alert_frame: ArrayList<ConfigAlertTimeFrame>?= null

    @SerializedName("indicator_alert_frame")
    @Expose
    var indicator_alert_frame: ArrayList<ConfigAlertTimeFrame>?= null

    @SerializedName("indicator")
    @Expose
    var indicator: ArrayList<ConfigIndicatorAlertType>? = null

}
