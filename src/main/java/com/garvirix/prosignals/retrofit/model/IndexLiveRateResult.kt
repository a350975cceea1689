/*
 * Live index quote held as strings: symbol, last traded price, change and change percentage, all
 * from capitalised JSON keys.
 */
package com.garvirix.prosignals.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class IndexLiveRateResult {
    @SerializedName("Symbol")
    @Expose
    var symbol : String?= null

    @SerializedName("LTP")
    @Expose
    var LTP : String?= null

    @SerializedName("Change")
    @Expose
    var change : String?= null

    @SerializedName("Changep")
    @Expose
    var changep : String?= null

}
