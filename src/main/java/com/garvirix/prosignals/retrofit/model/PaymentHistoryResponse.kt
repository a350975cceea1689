/*
 * Gson-bound envelope for payment history, with an error flag, a message and a list of
 * PaymentHistoryResult items.
 */
package com.garvirix.prosignals.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class PaymentHistoryResponse {

    @SerializedName("error")
    @Expose
    var error = false

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: ArrayList<PaymentHistoryResult>? = null

}
