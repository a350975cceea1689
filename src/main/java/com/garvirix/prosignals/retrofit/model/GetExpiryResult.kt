/*
 * Holds one expiry date, bound as raw text from the capitalised "ExpiryDate" key.
 */
package com.garvirix.prosignals.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetExpiryResult {

    @SerializedName("ExpiryDate")
    @Expose
    var expiryDate : String? = null

}
