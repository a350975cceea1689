/*
 * Gson-bound envelope for the market watch list, with an error flag, a message and a list of
 * GetMarketWatchListResult items.
 */
package com.garvirix.prosignals.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class GetMarketWatchListResponse {

    @SerializedName("error")
    @Expose
    var error = false

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: ArrayList<GetMarketWatchListResult>? = null


}
