/*
 * Pairs a strike price with a multiplier, both bound from capitalised JSON keys and kept as
 * strings.
 */
package com.garvirix.prosignals.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetStrikeRateResult {
    @SerializedName("StrikePrice")
    @Expose
    var strikePrice: String?= null

    @SerializedName("Multiplier")
    @Expose
    var multiplier: String?= null

}
