/*
 * Wraps one symbol string read from the capitalised "Symbol" JSON key.
 */
package com.garvirix.prosignals.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetSymbolsResult {

    @SerializedName("Symbol")
    @Expose
    var symbol : String? = null

}
