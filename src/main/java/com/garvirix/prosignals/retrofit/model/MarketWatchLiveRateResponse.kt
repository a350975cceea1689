/*
 * data starts as an empty list, so a body without it yields no rows.
 */
package com.garvirix.prosignals.retrofit.model

import java.util.ArrayList

class MarketWatchLiveRateResponse {
    var error: Boolean = false
    var message: String? = null
    var data: ArrayList<MarketWatchLiveRateResult> = ArrayList()
}
