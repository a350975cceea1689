/*
 * One market scanner indicator row with id, symbol, date-time, close, volume, score and segment,
 * all kept as nullable strings.
 */
package com.garvirix.prosignals.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MarketScannerIndicatorsResult
 {

     @SerializedName("id")
     @Expose
    var id: String? = null

     @SerializedName("symbol")
     @Expose
    var symbol: String? = null

     @SerializedName("DateTime")
     @Expose
    var dateTime: String? = null

     @SerializedName("Close")
     @Expose
    var close: String? = null

     // The capitalised property name breaks the pattern of its siblings, but Gson still binds it
     // through the "Volume" key.
     @SerializedName("Volume")
     @Expose
    var Volume: String? = null

     @SerializedName("Score")
     @Expose
    var score: String? = null

     @SerializedName("segment")
     @Expose
    var segment: String? = null


}
