/*
 * data is a list of IndexLiveRateResult, null when absent.
 */
package com.garvirix.prosignals.retrofit.model

import java.util.ArrayList

class IndexLiveRateResponse {
    var error: Boolean = false
    var message: String? = null
    var data: ArrayList<IndexLiveRateResult>? = null
}
