/*
 * data is a list of GetSymbolsResult, null when absent.
 */
package com.garvirix.prosignals.retrofit.model

import java.util.ArrayList

class GetSymbolsResponse {
    var error: Boolean = false
    var message: String? = null
    var data: ArrayList<GetSymbolsResult>? = null
}
