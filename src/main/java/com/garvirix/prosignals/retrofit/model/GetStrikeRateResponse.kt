/*
 * data is a list of GetStrikeRateResult, null when absent.
 */
package com.garvirix.prosignals.retrofit.model

import java.util.ArrayList

class GetStrikeRateResponse {
    var error: Boolean = false
    var message: String? = null
    var data: ArrayList<GetStrikeRateResult>? = null
}
