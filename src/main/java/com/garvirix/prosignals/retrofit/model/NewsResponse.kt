/*
 * Gson-bound envelope for news, with an error flag, a message and a list of NewsResult items.
 */
package com.garvirix.prosignals.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class NewsResponse {
    @SerializedName("error")
    @Expose
    var error = false

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: ArrayList<NewsResult>? = null
    
}
